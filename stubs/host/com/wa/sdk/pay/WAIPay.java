/*
 * Stand-in for the host SDK's pay component type (the host SDK is not available here).
 */
package com.wa.sdk.pay;

import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Map;

public interface WAIPay {
    void initializePayReporter(Context context);

    void registerReportPurchaseObserver(WAPayReportObserver observer);

    /** Reports not yet confirmed by the server. */
    Map<String, WAPayReportBean> getPayReporterMemoryCache();

    void reportPurchaseResult(WAPayReportBean reportBean, boolean needPay, WACallback callback);
}
