/*
 * Handles the Credential Manager outcome of a Google sign-in started by
 * GoogleCredentialLogin.startLogin, moving both outcomes onto the main thread through WAExecutor.
 * On success it checks the credential type and reads the Google ID token, taking the token's "sub"
 * claim as the platform user id. It stores a WAUser on the login object, then either returns the
 * Google result directly or tracks it and hands the token to loginWithWa through a
 * CredentialLoginCallback. On failure it branches by exception type: cancel, retry with all
 * accounts, fall back to GoogleOldAuthLogin, or a 400 error.
 */
package com.wa.sdk.gg;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException;
import androidx.credentials.exceptions.NoCredentialException;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.LoginTrack;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

/**
 * 登录回调
 */
class CredentialSignInCallback implements CredentialManagerCallback {
    final GoogleCredentialLogin login;
    final WACallback callback;
    /**
     * When true, the caller already began the login: start and result tracking are skipped, and a
     * success is returned without a WA login.
     */
    final boolean alreadyStarted;
    final Activity activity;
    final String extra;
    final boolean showAllAccount;
    final boolean buttonFlow;

    CredentialSignInCallback(GoogleCredentialLogin login, WACallback callback, boolean alreadyStarted, Activity activity, String extra, boolean showAllAccount, boolean buttonFlow) {
        this.login = login;
        this.callback = callback;
        this.alreadyStarted = alreadyStarted;
        this.activity = activity;
        this.extra = extra;
        this.showAllAccount = showAllAccount;
        this.buttonFlow = buttonFlow;
    }

    /**
     * 成功回调
     *
     * @param signInResult GetCredentialResponse 对象
     */
    public void onCredentialResult(final GetCredentialResponse signInResult) {
        // Credential Manager delivers on the network executor given in startLogin, so handling
        // moves to the main thread before callbacks and tracking run.
        WAExecutor.getInstance().runOnMainThread(() -> handleCredential(signInResult, callback, alreadyStarted, activity, extra));
    }

    private void handleCredential(GetCredentialResponse result, WACallback callback, boolean alreadyStarted, Activity activity, String extra) {
        //获取凭证
        Credential credential = result.getCredential();
        String credentialType = credential.getType();
        Bundle credentialData = credential.getData();
        //注意，凭证类型需要为 ID_TOKEN_CREDENTIAL
        if (!"com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credentialType)) {
            login.reportError(callback, "credential is not ID_TOKEN_CREDENTIAL");
            return;
        }

        //登录成功后不再显示所有账号
        login.setCredentialShowAllAccount(false);

        // google_jwt JSON Web Token(JWT)
        GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credentialData);
        String userName = googleIdTokenCredential.getDisplayName();
        String idToken = googleIdTokenCredential.getIdToken();
        googleIdTokenCredential.getId();
        Uri profilePic = googleIdTokenCredential.getProfilePictureUri();

        // The platform user id is taken from the "sub" claim of the decoded ID token body.
        String platformUserId = WAUtil.decodedJwtBody(idToken).optString("sub");  //解析

        WALoginResult googleLoginResult = new WALoginResult();
        googleLoginResult.setCode(200);
        googleLoginResult.setMessage("Google Login Success.");
        googleLoginResult.setPlatformUserId(platformUserId);
        googleLoginResult.setPlatformToken(idToken);
        // The display name fills the result's user id, while the ID token is sent on as the
        // platform token.
        googleLoginResult.setUserId(userName);
        //保存用户信息
        login.currentUser = new WAUser();
        login.currentUser.setId(platformUserId);
        login.currentUser.setPlatform("GOOGLE");
        login.currentUser.setName(userName);
        login.currentUser.setPicture(null == profilePic ? "" : profilePic.toString());

        // With alreadyStarted the caller gets the Google result itself with code 200, and no
        // success tracking or WA login happens.
        if (alreadyStarted) {
            if (null != callback) {
                callback.onSuccess(200, "login google account success", googleLoginResult);
            }
            return;
        }

        LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "200");

        // Wraps the caller's callback so the WA login outcome is null-checked and platform-tagged
        // before it reaches the caller.
        WACallback waCallback = new CredentialLoginCallback(this, callback);
        //进行sdk 登录
        login.loginWithWa("GOOGLE", googleLoginResult.getPlatformUserId(), googleLoginResult.getPlatformToken(), extra, waCallback);
    }

    /**
     * 失败回调
     *
     * @param exception GetCredentialException 对象
     */
    public void onCredentialFailure(final GetCredentialException exception) {
        WAExecutor.getInstance().runOnMainThread(() -> handleSignInFailure(exception, alreadyStarted, activity, callback, showAllAccount, buttonFlow, extra));
    }

    private void handleSignInFailure(final GetCredentialException exception, boolean alreadyStarted, Activity activity, WACallback callback, boolean showAllAccount, boolean buttonFlow, String extra) {
        //取消时
        if (exception instanceof GetCredentialCancellationException) {
            LogUtil.d(GoogleConstants.TAG, "CredentialLogin", "sign in failed: cancel google login.");
            if (!alreadyStarted) {
                LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-100");
            }
            if (null != callback) {
                callback.onCancel();
            }
        }
        //无凭证
        else if (exception instanceof NoCredentialException) {
            LogUtil.d(GoogleConstants.TAG, "CredentialLogin", "sign in failed: no credential and isShowAll - " + showAllAccount);
            //按钮登录流程下直接失败
            if (buttonFlow) {
                if (!alreadyStarted) {
                    LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-1", "login failure:" + exception);
                }
                login.reportError(callback, "sign in failed, please login google account first and try again. " + exception.getClass().getSimpleName() + " - " + exception.getMessage());
            }
            //标准登录流程下，显示所有账号后重试
            else {
                // In the standard flow the flag is stored as true first, so the restarted request
                // turns off authorized-account filtering and auto-select.
                login.setCredentialShowAllAccount(true);

                //重新拉起 startLogin
                login.startLogin(activity, alreadyStarted, callback, extra, showAllAccount);
            }
        }
        //play server 不支持
        else if (exception instanceof GetCredentialProviderConfigurationException) {
            // A provider configuration error hands the login to GoogleOldAuthLogin with the same
            // activity, callback and extra. No tracking is posted here.
            LogUtil.w(GoogleConstants.TAG, "CredentialLogin", "sign in failed: play server version(" + login.playServicesVersion + ") not support credential login, try use old login.");

            //直接走旧流程
            GoogleOldAuthLogin.getInstance().login(activity, alreadyStarted, callback, extra);
        }
        //其他
        else {
            // Any other failure is tracked as -1 when this call started the login, and reported as
            // error 400 with the exception class and message.
            if (!alreadyStarted) {
                LoginTrack.getInstance().ghwPostThirdPartyLogin(activity, "GOOGLE", "-1", "login failure:" + exception);
            }
            login.reportError(callback, "sign in failed, please ensure a stable internet connection and try again. " + exception.getClass().getSimpleName() + " - " + exception.getMessage());
        }
    }

    @Override
    public void onResult(Object result) {
        // The casts expect GetCredentialResponse on success and GetCredentialException on failure. Any other type throws
        // ClassCastException.
        onCredentialResult((GetCredentialResponse) result);
    }

    @Override
    public void onError(Object error) {
        onCredentialFailure((GetCredentialException) error);
    }
}
