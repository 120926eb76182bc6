/*
 * Listener for one consume call started by GooglePayReporter, built with the purchase it consumes.
 * On an OK response it logs and tracks the payment. On any other code it logs a warning with the
 * debug message and tracks nothing. Both paths then clear the reporter's consuming flag and ask it
 * for the next purchase.
 */
package com.wa.sdk.gg.pay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GoogleConstants;

/**
 * Ends one consumption: tracks ghw_payment when it succeeded, then lets the next queued purchase
 * go.
 */
class ConsumeCallback implements ConsumeResponseListener {
    final GooglePayReporter reporter;
    final Purchase purchase;
    final ConsumeParams params;

    ConsumeCallback(GooglePayReporter reporter, Purchase purchase, ConsumeParams params) {
        this.reporter = reporter;
        this.purchase = purchase;
        this.params = params;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.d(GoogleConstants.TAG, "GooglePay Reporter", "consumed " + purchase.getOrderId());
            reporter.trackPaymentEvent(purchase);
        } else {
            LogUtil.w(GoogleConstants.TAG, "GooglePay Reporter", "consume " + purchase.getOrderId() + " failed: "
                    + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
        // The flag is cleared before consumeNext on both paths, so a failed consumption still lets
        // the next queued purchase start.
        reporter.consuming = false;
        reporter.consumeNext();
    }
}
