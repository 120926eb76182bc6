package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Receives the owned-item check: status ok launches the billing flow; cancel and errors go to the
 * purchase caller.
 */
class OwnedCheckCallback implements WACallback {
    final GoogleIab iab;
    final Activity activity;
    final ProductInfo product;
    final String waProductId;
    final String extInfo;
    final WACallback callback;

    OwnedCheckCallback(GoogleIab iab, Activity activity, ProductInfo product, String waProductId, String extInfo, WACallback callback) {
        this.iab = iab;
        this.activity = activity;
        this.product = product;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        iab.launchBillingFlow(activity, waProductId, product, extInfo, callback);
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
