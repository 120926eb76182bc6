package com.wa.sdk.gg.pay;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;

/**
 * Once billing has reconnected, starts the purchase again; a failed connection goes to the
 * purchase caller with the code it got.
 */
class ReconnectPurchaseCallback extends ForwardingCallback {
    final GoogleIab iab;
    final Activity activity;
    final String waProductId;
    final String extInfo;

    ReconnectPurchaseCallback(GoogleIab iab, Activity activity, String waProductId, String extInfo, WACallback callback) {
        super(callback);
        this.iab = iab;
        this.activity = activity;
        this.waProductId = waProductId;
        this.extInfo = extInfo;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        iab.purchase(activity, waProductId, extInfo, callback);
    }
}
