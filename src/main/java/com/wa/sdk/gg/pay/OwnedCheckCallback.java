package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Receives the owned-item check: status ok launches the billing flow; cancel and errors go to the
 * purchase caller.
 */
class OwnedCheckCallback extends ForwardingCallback {
    final GoogleIab iab;
    final Activity activity;
    final ProductInfo product;
    final String waProductId;
    final String extInfo;

    OwnedCheckCallback(GoogleIab iab, Activity activity, ProductInfo product, String waProductId, String extInfo, WACallback callback) {
        super(callback);
        this.iab = iab;
        this.activity = activity;
        this.product = product;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        iab.launchBillingFlow(activity, waProductId, product, extInfo, callback);
    }
}
