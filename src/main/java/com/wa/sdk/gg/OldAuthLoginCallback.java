/*
 * Passes the WA login result from the old Google sign-in flow back to the caller's WACallback. The
 * generic onSuccess and onError cast content to WALoginResult and forward to onLoginSuccess or
 * onLoginError, which do nothing without a caller callback. It behaves like
 * CredentialLoginCallback apart from the null-result message.
 */
package com.wa.sdk.gg;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

/**
 * sdk 登录回调（处理最终登录返回）<br/>
 */
class OldAuthLoginCallback implements WACallback {

    final GoogleOldAuthLogin owner;
    final WACallback callback;

    OldAuthLoginCallback(GoogleOldAuthLogin owner, WACallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    /**
     * sdk 登录成功<br/>
     * (处理登录结果)<br/>
     *
     * @param code    code
     * @param desc    desc
     * @param content content
     */
    public void onLoginSuccess(int code, String desc, WALoginResult content) {
        if (null == callback) {
            return;
        }
        //结果为空时返回400
        if (content == null) {
            // A null success result is reported as error 400, so the caller never gets a null
            // result from onSuccess.
            callback.onError(400, "Unknown error", null, null);
            return;
        }
        callback.onSuccess(code, desc, content);
    }

    /**
     * sdk 登录失败<br/>
     * (处理登录失败的回调)<br/>
     *
     * @param code      code
     * @param desc      desc
     * @param content   content
     * @param throwable exception
     */
    public void onLoginError(int code, String desc, WALoginResult content, Throwable throwable) {
        if (null == callback) {
            return;
        }
        if (content != null) {
            // Failed results are tagged with the GOOGLE platform before being forwarded.
            content.setPlatform("GOOGLE");
            content.setPlatformUserId(content.getPlatformUserId());
            content.setPlatformToken(content.getPlatformToken());
        }
        callback.onError(code, desc, content, throwable);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String desc, Object content, Throwable throwable) {
        // Content must be a WALoginResult or null; any other type throws ClassCastException.
        onLoginError(code, desc, (WALoginResult) content, throwable);
    }

    @Override
    public void onSuccess(int code, String desc, Object content) {
        onLoginSuccess(code, desc, (WALoginResult) content);
    }
}
