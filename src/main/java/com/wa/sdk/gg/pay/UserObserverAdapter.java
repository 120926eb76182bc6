package com.wa.sdk.gg.pay;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.observer.WAUserObserver;

/**
 * On a host login, recovers unconsumed purchases and consumes the products the server lists, on the
 * task thread (the latter blocks on HTTP).
 */
class UserObserverAdapter implements WAUserObserver {
    final GooglePayReporter reporter;

    UserObserverAdapter(GooglePayReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void onLogin(WALoginResult result) {
        WAExecutor.getInstance().addExecTask(() -> {
            reporter.queryUnconsumedPurchases();
            reporter.consumeFinishedProducts();
        });
    }
}
