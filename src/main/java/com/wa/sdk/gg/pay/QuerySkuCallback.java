package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Receives the details of a product that was not cached yet: found, the purchase goes on;
 * otherwise the purchase caller gets the error.
 */
class QuerySkuCallback implements WACallback {
    final GoogleIab iab;
    final WACallback callback;
    final String channelProductId;
    final Activity activity;
    final String waProductId;
    final String extInfo;

    QuerySkuCallback(GoogleIab iab, WACallback callback, String channelProductId, Activity activity, String waProductId, String extInfo) {
        this.iab = iab;
        this.callback = callback;
        this.channelProductId = channelProductId;
        this.activity = activity;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        iab.startPurchase(activity, waProductId, (ProductInfo) result, extInfo, callback);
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
