package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Receives the details of a product that was not cached yet: found, the purchase goes on;
 * otherwise the purchase caller gets the error.
 */
class QuerySkuCallback extends ForwardingCallback {
    final GoogleIab iab;
    final String channelProductId;
    final Activity activity;
    final String waProductId;
    final String extInfo;

    QuerySkuCallback(GoogleIab iab, WACallback callback, String channelProductId, Activity activity, String waProductId, String extInfo) {
        super(callback);
        this.iab = iab;
        this.channelProductId = channelProductId;
        this.activity = activity;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        iab.startPurchase(activity, waProductId, (ProductInfo) result, extInfo, callback);
    }
}
