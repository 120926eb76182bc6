/*
 * Stand-in for the host SDK's report observer (the host SDK is not available here).
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

public interface WAPayReportObserver {
    /** The WA server has accepted this report. */
    void onReportSuccess(WAPayReportBean reportBean);
}
