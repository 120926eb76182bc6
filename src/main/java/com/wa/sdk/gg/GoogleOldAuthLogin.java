/*
 * Runs Google sign-in through the older GoogleSignIn activity flow, which is the flow
 * GoogleCredentialLogin falls back to. login registers a result handler with WACallbackManager
 * under a fixed request code, then starts the sign-in activity. The registered handler passes the
 * result to onActivityResult, which reads the account from the returned intent and stores it as
 * currentUser. It then either returns the result to the caller or sends the ID token to
 * loginWithWa through an OldAuthLoginCallback. The singleton keeps the last GoogleSignInClient for
 * signOut.
 */
package com.wa.sdk.gg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * google 旧版登录类<br/><pre>
 *     对 google sign-in login/auth 的封装</pre>
 */
public class GoogleOldAuthLogin {

    private GoogleSignInClient signInClient;
    private WAUser currentUser;//当前登录用户信息

    /**
     * Taken from the callback manager's GoogleLogin offset; the same value starts the sign-in
     * activity and keys the registered handler.
     */
    private final static int REQUEST_CODE = WACallbackManagerImpl.RequestCodeOffset.GoogleLogin.toRequestCode();

    /**
     * @return singleton instance
     */
    public static GoogleOldAuthLogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization makes that thread-safe without locking.
     */
    private static abstract class SingletonHolder {
        private static final GoogleOldAuthLogin INSTANCE = new GoogleOldAuthLogin();
    }

    private GoogleOldAuthLogin() {
        currentUser = null;
    }

    /**
     * 登录
     *
     * @param activity       activity
     * @param alreadyStarted 是否已开始登录（为true时不上报登录开始，成功后直接回调结果，不进行 WA 登录）
     * @param callback       WACallback
     * @param extra          extra
     */
    public void login(Activity activity, final boolean alreadyStarted, final WACallback callback, final String extra) {
        // Registration comes before the activity starts so a result has a handler. The lambda
        // captures this call's activity, callback, alreadyStarted and extra.
        WACallbackManager.getInstance().registerCallbackImpl(REQUEST_CODE, (resultCode, data) -> onActivityResult(activity, callback, alreadyStarted, extra, resultCode, data));
        if (!alreadyStarted) {
            LoginTrack.getInstance().ghwInitiatedPlatformLogin(activity, "GOOGLE");
        }
        startSignInIntent(activity, callback);
    }

    /**
     * 登出
     */
    public void signOut() {
        if (null != signInClient) {
            signInClient.signOut();
        }
    }

    private boolean onActivityResult(Activity activity, WACallback callback, final boolean alreadyStarted, final String extra, int resultCode, Intent data) {
        // Any non-OK result code, including RESULT_CANCELED when the user backs out, is tracked as
        // -100 and reported as error 400 with the code in the message.
        if (resultCode != Activity.RESULT_OK) {
            LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-100");
            LogUtil.e(GoogleConstants.TAG, "Google SignIn Result Code Not OK - " + resultCode);
            if (null != callback) {
                callback.onError(400, "Google SignIn result code is not ok - " + resultCode, null, null);
            }
            return true;
        }
        // The account is read from the returned intent asynchronously; the listeners below report
        // to the caller once the task completes.
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        task.addOnSuccessListener(account -> {

            WALoginResult googleLoginResult = new WALoginResult();

            // An account with no Android Account, or with a null or empty ID token, becomes a 400
            // result. Only a usable token sets currentUser.
            if (account.getAccount() == null) {
                googleLoginResult.setCode(400);
                googleLoginResult.setMessage("GoogleLogin failed--Get account failed");
            } else {
                String uid = account.getId();
                String idToken = account.getIdToken();
                if (idToken != null && !"".equals(idToken)) {
                    // Get userName
                    String username = account.getDisplayName();

                    googleLoginResult.setCode(200);
                    googleLoginResult.setMessage("GoogleLogin success");
                    googleLoginResult.setPlatformUserId(uid);
                    googleLoginResult.setPlatformToken(idToken);
                    // The display name fills the result's user id, as in the credential flow,
                    // while the account id and ID token are sent as platform user id and token.
                    googleLoginResult.setUserId(username);
                    //保存用户信息
                    currentUser = new WAUser();
                    currentUser.setId(uid);
                    currentUser.setPlatform("GOOGLE");
                    currentUser.setName(username);
                    // Get profile avatar
                    Uri myProfileUri = account.getPhotoUrl();
                    // Stores the whole URI. A null URI stores an empty string.
                    currentUser.setPicture((myProfileUri == null ? "" : myProfileUri.toString()));
                } else {
                    googleLoginResult.setCode(400);
                    googleLoginResult.setMessage("GoogleLogin failed: token is null");
                }
            }

            // A failed result is tracked as a failure (when this call started the login) and goes
            // to onError; no WA login runs.
            if (googleLoginResult.getCode() != 200) {
                if (!alreadyStarted) {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-1", "login failure:" + googleLoginResult.getMessage());
                }
                if (null != callback) {
                    callback.onError(googleLoginResult.getCode(), googleLoginResult.getMessage(), googleLoginResult, null);
                }
                return;
            }
            // With alreadyStarted the Google result goes straight to the caller, with no success
            // tracking or WA login.
            if (alreadyStarted) {
                if (null != callback) {
                    callback.onSuccess(200, "Login google account success\"", googleLoginResult);
                }
                return;
            }

            // Success is tracked only when this call started the login, and the WA login outcome
            // is routed through OldAuthLoginCallback.
            LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "200");
            WACallback waCallback = new OldAuthLoginCallback(this, callback);
            loginWithWa("GOOGLE", googleLoginResult.getPlatformUserId(), googleLoginResult.getPlatformToken(), extra, waCallback);
        });
        task.addOnFailureListener(exception -> {
            // login failed because getting account info failed
            if (!alreadyStarted) {
                // The failure listener covers errors while reading the account; it is tracked as
                // -1 when this call started the login and reported as error 400.
                LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-1", "login onFailure:" + (exception == null ? null : exception.getMessage()));
            }
            if (null != callback) {
                callback.onError(400, exception.getMessage(), null, null);
            }
        });
        return true;
    }

    /**
     * 拉起google登录activty
     */
    private void startSignInIntent(Activity activity, WACallback callback) {
        // getIdentifier returns 0 for a missing resource, which ends the login with error 400
        // before any client is created.
        int stringId = activity.getResources().getIdentifier("google_server_client_id", "string", activity.getPackageName());
        if (0 == stringId) {
            if (null != callback) {
                callback.onError(400, "string resource named \"google_server_client_id\" not found", null, null);
            }
            return;
        }
        String clientId = activity.getString(stringId);
        // Requests id, email and profile, plus an ID token for the server client id; loginWithWa
        // sends that token as the platform token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .requestIdToken(clientId)
                .build();
        signInClient = GoogleSignIn.getClient(activity, gso);
        Intent signInIntent = signInClient.getSignInIntent();
        // The result returns through the handler registered in login under REQUEST_CODE.
        activity.startActivityForResult(signInIntent, REQUEST_CODE);
    }

    /**
     * 获取 google 信息
     *
     * @param callback WACallbackImpl
     */
    public void getGoogleAccountInfo(WACallback callback) {
        // Without a callback nothing happens. Otherwise it returns currentUser, which only a
        // successful old-flow sign-in sets, or error 400.
        if (null != callback) {
            if (null == currentUser) {
                callback.onError(400, "Not login by google account.", null, null);
                return;
            }
            callback.onSuccess(200, "Get google account info success", currentUser);
        }
    }

    /**
     * 把第三方登录结果传给Wa server上层理<br/>
     * (内部使用)<br/>
     *
     * @param platform          登录平台
     * @param platformUserId    用户id
     * @param platformToken     用户token
     * @param extra             extra
     * @param loginObserver     WA server返回的登录结果
     */
    private void loginWithWa(String platform, String platformUserId, String platformToken, String extra, final WACallback loginObserver) {
        // A null user component ends the login with error 400 through reportError instead of
        // calling loginWA.
        WAIUser userService = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
        if (null == userService) {
            reportError(loginObserver, "Dependence of WA Sdk, you need integrate WA Sdk first");
            return;
        }
        String ghwThirdPartyLoginExtraInfo = "";

        // The extra info JSON carries googleNewAuth set to Y, the same as the credential flow
        // sends; if building it throws, an empty string is sent.
        try {
            JSONObject jo = new JSONObject();
            jo.putOpt("googleNewAuth", "Y");
            ghwThirdPartyLoginExtraInfo = jo.toString();
        } catch (JSONException e) {
            LogUtil.e(GoogleConstants.TAG, "OldAuthLogin", LogUtil.getStackTrace(e));
        }

        userService.loginWA(platform, platformUserId, platformToken, loginObserver, extra, ghwThirdPartyLoginExtraInfo);
    }

    private void reportError(WACallback callback, String error) {
        LogUtil.e(GoogleConstants.TAG, "OldAuthLogin", error);
        if (null != callback) {
            callback.onError(400, error, null, null);
        }
    }
}
