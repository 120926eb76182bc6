package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Once billing has reconnected, starts the purchase again; a failed connection goes to the
 * purchase caller with the code it got.
 */
class ReconnectPurchaseCallback implements WACallback {
    final GoogleIab iab;
    final Activity activity;
    final String waProductId;
    final String extInfo;
    final WACallback callback;

    ReconnectPurchaseCallback(GoogleIab iab, Activity activity, String waProductId, String extInfo, WACallback callback) {
        this.iab = iab;
        this.activity = activity;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        iab.purchase(activity, waProductId, extInfo, callback);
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
