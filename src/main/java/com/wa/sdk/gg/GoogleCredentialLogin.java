/*
 * Drives Google sign-in through Android Credential Manager from a lazily created singleton.
 * startLogin reads the server client id from a string resource and builds either a Sign in with
 * Google button option or a Google ID option. The ID option's filtering depends on a stored
 * show-all flag. The request goes to CredentialSignInCallback, which calls back into loginWithWa,
 * reportError and setCredentialShowAllAccount. The flag lives in the wa_sdk_config shared
 * preferences, so it persists across restarts and is shared by signOut, the retry path and
 * successful logins. signOut and getGoogleAccountInfo also delegate to GoogleOldAuthLogin.
 */
package com.wa.sdk.gg;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.ClearCredentialProviderConfigurationException;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google<br/><pre>
 *     对 google Credential Login 的封装，可以支持以下功能：
 *
 *     1. 失败回退：当检测到 play server 版本不支持时，会回退到旧的登录流程
 *     2. 取消登录支持：当取消google登录弹框时，走取消登录流程
 *     3. 无凭证时显示所有账号后重新登录</pre>
 */
public class GoogleCredentialLogin {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private volatile static GoogleCredentialLogin instance;

    /**
     * Set once initPlayServices has run; later calls return at once, even if the first check found
     * Play services unsupported. playServicesVersion is filled by the same call and is used here
     * in log messages.
     */
    private boolean playServicesChecked;

    /**
     * play server version
     */
    int playServicesVersion;

    /**
     * Replaced on every startLogin; signOut clears credential state only after a login has created
     * it.
     */
    private CredentialManager signInClient;

    WAUser currentUser;

    private GoogleCredentialLogin() {
    }

    /**
     * 登出
     */
    public void signOut() {
        if (null != signInClient) {
            // Clearing runs asynchronously on the network executor and its result is only logged.
            // A provider configuration error is logged at debug level.
            signInClient.clearCredentialStateAsync(new ClearCredentialStateRequest(), null, WAExecutor.getInstance().getExecutorNetwork(), new CredentialManagerCallback() {
                public void onClearSuccess(Void result) {
                    LogUtil.d(GoogleConstants.TAG, "CredentialLogin", "clear google credential success.");
                }

                @Override
                public void onError(Object error) {
                    onClearError((ClearCredentialException) error);
                }

                @Override
                public void onResult(Object result) {
                    onClearSuccess((Void) result);
                }

                public void onClearError(ClearCredentialException error) {
                    if (error instanceof ClearCredentialProviderConfigurationException) {
                        LogUtil.d(GoogleConstants.TAG, "CredentialLogin", "clear google credential error (play server version" + playServicesVersion + " not support):" + error);
                    } else {
                        LogUtil.w(GoogleConstants.TAG, "CredentialLogin", "clear google credential error:" + error);
                    }
                }
            });
        }
        // The next standard-flow login reads this flag, so after sign-out both its filter-by-authorized-accounts
        // and auto-select options are built as false.
        setCredentialShowAllAccount(true);
        // Also signs out the old-flow client, which does nothing if that flow never created one.
        GoogleOldAuthLogin.getInstance().signOut();
    }

    /**
     * 判断是否需要显示所有账号<br/>
     * (内部使用)<br/>
     * @return true = 显示所有账号
     */
    private boolean isCredentialShowAllAccount() {
        // A missing application context yields true, the same value sign-out stores. With a
        // context, the stored value is returned, defaulting to false when it was never written.
        Context context = WASdkProperties.getInstance().getApplicationContext();

        if (context == null) {
            LogUtil.e(GoogleConstants.TAG, "CredentialLogin", "isCredentialShowAllAccount context is null and return true.");
            return true;// 默认返回true
        }

        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        return spHelper.getBoolean("sp_key_credential_show_all_account", false);
    }

    /**
     * singleton instance
     *
     * @return singleton instance
     */
    public static GoogleCredentialLogin getInstance() {
        // The unsynchronized check skips the lock once the instance exists. The second check
        // inside the lock stops two threads from both creating one.
        if (null == instance) {
            synchronized (GoogleCredentialLogin.class) {
                if (null == instance) {
                    instance = new GoogleCredentialLogin();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化 play service sdk，前置校验
     *
     * @param context Context
     */
    public void initPlayServices(Context context) {
        if (playServicesChecked) {
            return;
        }
        //拿当前版本
        playServicesVersion = GoogleApiAvailabilityLight.getInstance().getApkVersion(context);
        // The availability result only selects the log level; login proceeds either way, and an
        // unsupported provider is handled later by the fallback in CredentialSignInCallback.
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context, 230000000) == ConnectionResult.SUCCESS) {
            LogUtil.d(GoogleConstants.TAG, "CredentialLogin", "Play Server Version: " + playServicesVersion);
        } else {
            LogUtil.w(GoogleConstants.TAG, "CredentialLogin", "Play Server Version (not support): " + playServicesVersion);
        }
        playServicesChecked = true;
    }

    /**
     * 开始登录
     *
     * @param activity       Activity
     * @param alreadyStarted 是否已开始登录（为true时不上报登录开始，成功后直接回调结果，不进行 WA 登录）
     * @param callback       WACallback
     * @param extra          extra
     * @param buttonFlow     是否使用按钮登录流程（否则为标准登录流程）
     */
    public void startLogin(final Activity activity, final boolean alreadyStarted, final WACallback callback, final String extra, final boolean buttonFlow) {
        // Start tracking happens before the activity null check, so a null activity is tracked as
        // started and then fails with error 400.
        if (!alreadyStarted) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }

        if (null == activity) {
            reportError(callback, "activity is null");
            return;
        }

        //识别 id
        int googleSIdId = activity.getResources().getIdentifier("google_server_client_id", "string", activity.getPackageName());
        if (0 == googleSIdId) {
            reportError(callback, "string resource named \"google_server_client_id\" not found");
            return;
        }
        String googleServerClientId = activity.getString(googleSIdId);

        /**
         * 请求凭证
         *
         */
        GetCredentialRequest.Builder requestBuilder = new GetCredentialRequest.Builder();
        //是否显示所有账号（看 isCredentialShowAllAccount() 解释）
        boolean isShowAll = isCredentialShowAllAccount();
        // The button flow ignores isShowAll. The standard flow passes its negation to both
        // setFilterByAuthorizedAccounts and setAutoSelectEnabled.
        if (buttonFlow) {
            //按钮登录流程
            requestBuilder.addCredentialOption(new GetSignInWithGoogleOption.Builder(googleServerClientId).build());
        } else {
            //标准登录流程
            GetGoogleIdOption.Builder googleIdOption = new GetGoogleIdOption.Builder()
                    .setServerClientId(googleServerClientId)
                    .setFilterByAuthorizedAccounts(!isShowAll)
                    .setAutoSelectEnabled(!isShowAll);
            // Example: after sign-out isShowAll is true, so filtering and auto-select are both
            // false and the user picks from all accounts. After a successful login it is false, so
            // only previously authorized accounts are offered and one can be chosen automatically.
            requestBuilder.addCredentialOption(googleIdOption.build());
        }
        GetCredentialRequest request = requestBuilder.build();

        LogUtil.d(GoogleConstants.TAG, "CredentialLogin", "start google sign in with " + (buttonFlow ? "button flow" : "standard flow") + ". isShowAll:" + isShowAll);

        //获取 client，并开始登录
        signInClient = CredentialManager.create(activity);
        // The callback keeps isShowAll and buttonFlow as they were when the request was built,
        // so a retry or fallback reuses them.
        signInClient.getCredentialAsync(activity, request, null, WAExecutor.getInstance().getExecutorNetwork(),
                new CredentialSignInCallback(this,callback, alreadyStarted, activity, extra, isShowAll, buttonFlow));
    }


    void loginWithWa(String platform, String platformUserId, String platformToken, String extra, final WACallback callback) {
        // A null user component ends the login with error 400 instead of calling loginWA.
        WAIUser user = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == user) {
            reportError(callback, "Dependence of WA Sdk, you need integrate WA Sdk first");
            return;
        }
        String ghwThirdPartyLoginExtraInfo = "";

        // The extra info is the JSON object {"googleNewAuth":"Y"}; if building it throws, the
        // empty string is sent instead.
        try {
            JSONObject jo = new JSONObject();
            jo.putOpt("googleNewAuth", "Y");
            ghwThirdPartyLoginExtraInfo = jo.toString();
        } catch (JSONException e) {
            LogUtil.e(GoogleConstants.TAG, "CredentialLogin", LogUtil.getStackTrace(e));
        }

        user.loginWA(platform, platformUserId, platformToken, callback, extra, ghwThirdPartyLoginExtraInfo);
    }

    /**
     * 获取 google 信息（未通过 Credential 登录时取旧登录流程的信息）
     *
     * @param callback WACallbackImpl
     */
    public void getGoogleAccountInfo(WACallback callback) {
        // A credential-flow user takes priority; without one, the old flow's stored user or its
        // 400 error is returned.
        if (null != currentUser) {
            if (null != callback) {
                callback.onSuccess(200, "Get google account info success", currentUser);
            }
        } else {
            GoogleOldAuthLogin.getInstance().getGoogleAccountInfo(callback);
        }
    }

    /**
     * Errors from here always use code 400 with no content or throwable, and are logged even when
     * there is no callback.
     */
    final void reportError(WACallback callback, String error) {
        LogUtil.e(GoogleConstants.TAG, "CredentialLogin", error);
        if (null != callback) {
            callback.onError(400, error, null, null);
        }
    }

    /**
     * Without an application context nothing is written, so the flag keeps whatever value was
     * stored before.
     */
    void setCredentialShowAllAccount(final boolean credentialShowAllAccount) {
        final Context context = WASdkProperties.getInstance().getApplicationContext();
        if (context == null) {
            LogUtil.e(GoogleConstants.TAG, "CredentialLogin", "setCredentialShowAllAccount context is null, update failure.");
            return;// context为空，那么update一定会失败，这里减少调用
        }

        WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
        spHelper.saveBoolean("sp_key_credential_show_all_account", credentialShowAllAccount);
    }
}
