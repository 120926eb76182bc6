package com.wa.sdk.gg.pay;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.model.WACallback;

/**
 * Hands a retried product query's answer (given on the timer thread) to the caller on the main
 * thread.
 */
class QueryProductsCallback implements WACallback {
    final GoogleIab iab;
    final WACallback callback;

    QueryProductsCallback(GoogleIab iab, WACallback callback) {
        this.iab = iab;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        WAExecutor.getInstance().runOnMainThread(() -> callback.onSuccess(code, message, result));
    }

    @Override
    public void onCancel() {
        WAExecutor.getInstance().runOnMainThread(callback::onCancel);
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        WAExecutor.getInstance().runOnMainThread(() -> callback.onError(code, message, result, throwable));
    }
}
