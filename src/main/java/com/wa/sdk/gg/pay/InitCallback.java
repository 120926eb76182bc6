package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;

/**
 * Passes the result of GoogleIab.init's billing connection (success, or the mapped error code) to
 * the caller.
 */
class InitCallback extends ForwardingCallback {
    final GoogleIab iab;

    InitCallback(GoogleIab iab, WACallback callback) {
        super(callback);
        this.iab = iab;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        if (callback != null) {
            callback.onSuccess(code, message, result);
        }
    }
}
