/*
 * Stand-in for the host SDK's report result (the host SDK is not available here): the order status
 * a purchase code stands for.
 */
package com.wa.sdk.pay.model;

public class WAPayReportResult {
    public static final int STATUS_PAID = 1;
    public static final int STATUS_CANCELED = 2;
    public static final int STATUS_FAILED = 3;

    public static int fromPayStatus(int payCode) {
        switch (payCode) {
            case 200:
                return STATUS_PAID;
            case -100:
                return STATUS_CANCELED;
            default:
                return STATUS_FAILED;
        }
    }
}
