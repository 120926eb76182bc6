package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * Answers the purchase caller once the pay component has answered the report, by the purchase's
 * own code: 200 succeeds (or fails with the report's error), -100 cancels. The other codes were
 * answered in onPurchasesUpdated already, so the caller hears once.
 */
class ReportCallback implements WACallback {
    final GoogleIab iab;
    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    ReportCallback(GoogleIab iab, WACallback callback, WAPurchaseResult purchaseResult) {
        this.iab = iab;
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        answer(true, code, message, null);
    }

    @Override
    public void onCancel() {
        answer(false, -100, "report canceled", null);
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        answer(false, code, message, throwable);
    }

    private void answer(boolean reported, int code, String message, Throwable throwable) {
        if (callback == null) {
            return;
        }
        switch (purchaseResult.getCode()) {
            case 200:
                if (reported) {
                    callback.onSuccess(200, purchaseResult.getMessage(), purchaseResult);
                } else {
                    callback.onError(code, message, purchaseResult, throwable);
                }
                break;
            case -100:
                callback.onCancel();
                break;
            default:
                break;
        }
    }
}
