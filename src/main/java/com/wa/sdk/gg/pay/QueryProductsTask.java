/*
 * One delayed retry of a product query, run on its Timer's thread, with the retry count kept on
 * GoogleIab across tasks.
 */
package com.wa.sdk.gg.pay;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks GoogleIab.queryProducts again while the products load; after MAX_RETRIES tries the caller
 * gets 400.
 */
class QueryProductsTask extends TimerTask {
    static final int MAX_RETRIES = 3;

    final GoogleIab iab;
    final QueryProductsCallback queryCallback;
    final Timer timer;

    QueryProductsTask(GoogleIab iab, QueryProductsCallback queryCallback, Timer timer) {
        this.iab = iab;
        this.queryCallback = queryCallback;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Cancelling first ends the Timer after this run, so each retry needs a new Timer.
        timer.cancel();
        // With retryCount starting at 0, runs see 0, 1 and 2 and retry; the fourth sees 3, resets
        // the count for later queries and reports 400.
        if (iab.retryCount >= MAX_RETRIES) {
            iab.retryCount = 0;
            queryCallback.onError(400, "Query google products failed: products are not loaded", null, null);
            return;
        }
        iab.retryCount++;
        iab.queryProducts(queryCallback);
    }
}
