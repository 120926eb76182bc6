package com.wa.sdk.gg.pay;

import com.android.billingclient.api.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

/**
 * When the server has accepted a Google report that carries its purchase, keeps the bean for the
 * ghw_payment event and queues the purchase for consumption.
 */
class PayReportObserverAdapter implements WAPayReportObserver {
    final GooglePayReporter reporter;

    PayReportObserverAdapter(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onReportSuccess(WAPayReportBean reportBean) {
        Object purchase = reportBean.getExtra("extra_google_purchase");
        if (!"GOOGLE".equals(reportBean.getPlatform()) || !(purchase instanceof Purchase)) {
            return;
        }
        reporter.reportBeans.put(((Purchase) purchase).getOrderId(), reportBean);
        reporter.enqueuePurchase((Purchase) purchase);
    }
}
