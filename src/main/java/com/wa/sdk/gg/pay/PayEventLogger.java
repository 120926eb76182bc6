package com.wa.sdk.gg.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.gg.GoogleConstants;

/**
 * Logs the steps of a payment (initialize, query, purchase) under the module tag.
 */
final class PayEventLogger {

    private PayEventLogger() {
    }

    static void log(String step, String message) {
        LogUtil.i(GoogleConstants.TAG, "PayEvent", step + ": " + message);
    }
}
