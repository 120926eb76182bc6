package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;

/**
 * A step of a billing call: a cancel or an error goes on to the caller's callback; each step
 * decides what its success does.
 */
abstract class ForwardingCallback implements WACallback {
    final WACallback callback;

    ForwardingCallback(WACallback callback) {
        this.callback = callback;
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
