package com.wa.sdk.gg.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ends GoogleIab's busy state when the purchase interval (message 256) has passed.
 */
class PurchaseIntervalHandler extends Handler {
    private final GoogleIab iab;

    PurchaseIntervalHandler(GoogleIab iab) {
        super(Looper.getMainLooper());
        this.iab = iab;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            iab.endPurchase();
        }
    }
}
