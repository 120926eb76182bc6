package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;

/**
 * Passes the result of GoogleIab.init's billing connection (success, or the mapped error code) to
 * the caller.
 */
class InitCallback implements WACallback {
    final GoogleIab iab;
    final WACallback callback;

    InitCallback(GoogleIab iab, WACallback callback) {
        this.iab = iab;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        if (callback != null) {
            callback.onSuccess(code, message, result);
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        if (callback != null) {
            callback.onError(code, message, result, throwable);
        }
    }
}
