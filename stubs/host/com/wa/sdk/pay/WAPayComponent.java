/*
 * Plain stand-in for the host SDK's pay component, whose WA pay server is not available here.
 * A report stays in the memory cache while the server has not confirmed it; this stand-in's server
 * accepts every report at once, then the observers and the callback are told.
 */
package com.wa.sdk.pay;

import android.content.Context;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WAPayComponent implements WAIPay {
    private static WAPayComponent instance;

    private final Map<String, WAPayReportBean> memoryCache = new ConcurrentHashMap<>();
    private final List<WAPayReportObserver> observers = new CopyOnWriteArrayList<>();

    public static synchronized WAPayComponent getInstance() {
        if (instance == null) {
            instance = new WAPayComponent();
        }
        return instance;
    }

    @Override
    public void initializePayReporter(Context context) {
        LogUtil.i("WAPayComponent", "pay reporter initialized for " + context.getPackageName());
    }

    @Override
    public void registerReportPurchaseObserver(WAPayReportObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    @Override
    public Map<String, WAPayReportBean> getPayReporterMemoryCache() {
        return memoryCache;
    }

    @Override
    public void reportPurchaseResult(WAPayReportBean reportBean, boolean needPay, WACallback callback) {
        String key = reportBean.getPlatform() + ":" + reportBean.getOrderId() + ":" + reportBean.getPlatformOrderId();
        memoryCache.put(key, reportBean);
        LogUtil.i("WAPayComponent", "report accepted (needPay=" + needPay + "): " + reportBean);
        memoryCache.remove(key);
        for (WAPayReportObserver observer : observers) {
            observer.onReportSuccess(reportBean);
        }
        if (callback != null) {
            callback.onSuccess(200, "Report success", reportBean);
        }
    }
}
