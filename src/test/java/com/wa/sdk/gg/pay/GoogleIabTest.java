/*
 * Drives GoogleIab through StandInBillingClient. Each test starts from freshHost with user
 * "100001" on server "s1" and two billing products, and host product ids are mapped to billing ids
 * with setChannelProducts. init and loadProducts run the connect step and then the product query,
 * waiting for each callback, because purchase refuses to run before products are cached. Outcomes
 * are read from Recorder answers and from lines logged by the billing client, WAPayComponent and
 * WATrackProxy.
 */
package com.wa.sdk.gg.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBillingClient;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.EncryptUtil;
import com.wa.sdk.gg.TestSupport;
import com.wa.sdk.gg.example.HostActivity;
import com.wa.sdk.pay.WAPayComponent;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/** Billing start, products, purchase, availability and disconnect. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIabTest {
    private Application app;
    private Activity activity;
    private GoogleIab iab;
    /**
     * This recorder collects the purchase answers. Tests that need a second answer create another
     * recorder so the two don't mix.
     */
    private final TestSupport.Recorder callback = new TestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshHost();
        WASdkProperties.getInstance().setUserId("100001");
        WASdkProperties.getInstance().setServerId("s1");
        // Prices are in micros: 990000 is shown as $0.99 and 4490000 as $4.49.
        StandInBillingClient.addProduct("gems_100", "100 Gems", 990000, "USD");
        StandInBillingClient.addProduct("gems_500", "500 Gems", 4490000, "USD");
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        iab = GoogleIab.getInstance();
    }

    /**
     * Waiting on the init answer settles the billing connection before any query or purchase.
     */
    private TestSupport.Recorder init() {
        TestSupport.Recorder initCallback = new TestSupport.Recorder();
        iab.init(app, initCallback);
        TestSupport.await(initCallback::answered);
        return initCallback;
    }

    /**
     * At least two ids are needed: the first maps to "wa.gems.100" and the second to
     * "wa.gems.500". Tests pass unknown billing ids to reach the failing path.
     */
    private TestSupport.Recorder loadProducts(String... channelProductIds) {
        init();
        iab.setChannelProducts(Arrays.asList(new WASdkPayChannel("wa.gems.100", channelProductIds[0]),
                new WASdkPayChannel("wa.gems.500", channelProductIds[1])));
        TestSupport.Recorder products = new TestSupport.Recorder();
        iab.queryProducts(products);
        TestSupport.await(products::answered);
        return products;
    }

    @Test
    public void initConnectsBillingAndStartsTheReporter() {
        TestSupport.Recorder initCallback = init();

        assertEquals("[success]", initCallback.answers.toString());
        assertEquals(200, initCallback.code);
        // init also starts GooglePayReporter, as its initialized flag shows.
        assertTrue(iab.isBillingConnected());
        assertTrue(GooglePayReporter.getInstance().initialized);
    }

    @Test
    public void billingSetupFailureMapsToItsCode() {
        // With billing unavailable, the setup failure reaches the callback as an error with code
        // -502.
        StandInBillingClient.setBillingAvailable(false);
        TestSupport.Recorder initCallback = init();

        assertEquals("[error]", initCallback.answers.toString());
        assertEquals(-502, initCallback.code);
    }

    @Test
    public void queryProductsGivesEachHostProductWithItsBillingPrice() {
        TestSupport.Recorder products = loadProducts("gems_100", "gems_500");

        // The result is a map keyed by host product id. For "wa.gems.500", 4490000 micros becomes
        // the price "$4.49" and the amount 4.49 (4490000 / 1,000,000), on channel GOOGLE.
        Map<?, ?> byId = (Map<?, ?>) products.result;
        assertEquals(2, byId.size());
        WAChannelProduct gems = (WAChannelProduct) byId.get("wa.gems.500");
        assertEquals("wa.gems.500 GOOGLE $4.49 USD 4.49", gems.getSku() + " " + gems.getChannel() + " "
                + gems.getPrice() + " " + gems.getPriceCurrencyCode() + " " + gems.getPriceAmount());
    }

    @Test
    public void queryProductsRetriesWhileProductsAreNotLoadedThenFails() {
        // When billing knows neither id, the query ends in error 400, and the retry counter is
        // back at 0 once the retries stop.
        TestSupport.Recorder products = loadProducts("unknown_1", "unknown_2");

        assertEquals("[error]", products.answers.toString());
        assertEquals(400, products.code);
        assertEquals(0, iab.retryCount);
    }

    @Test
    public void unpaidPurchaseLaunchesTheFlowForTheUserThenCancelsAndReports() {
        loadProducts("gems_100", "gems_500");
        // Nothing is paid, so the flow ends as a cancel. The launch log carries the account id
        // encrypted from user "100001", and WAPayComponent reports the order with orderStatus=2.
        iab.purchase(activity, "wa.gems.100", "ext", callback);
        TestSupport.await(callback::answered);

        assertEquals("[cancel]", callback.answers.toString());
        // The expected account id is computed with the same EncryptUtil call and key that the
        // purchase flow is expected to use.
        String accountId = EncryptUtil.encrypt("<ACCOUNT_ID_CIPHER_KEY>", "100001");
        assertEquals(1, TestSupport.logged("BillingClient", "launchBillingFlow gems_100 obfuscatedAccountId=" + accountId).size());
        assertEquals(1, TestSupport.logged("WAPayComponent", "orderStatus=2").size());
    }

    @Test
    public void paidPurchaseSucceedsIsReportedConsumedAndTrackedOnce() throws Exception {
        // This gives gems_100 a title containing an apostrophe before products load. The paid flow
        // below must still succeed with it.
        StandInBillingClient.addProduct("gems_100", "Hero's 100 Gems", 990000, "USD");
        loadProducts("gems_100", "gems_500");
        iab.purchase(activity, "wa.gems.100", "ext", callback);
        // Run the main looper up to the launched flow, then pay before the stand-in's sheet answers.
        for (int i = 0; i < 20 && TestSupport.logged("BillingClient", "launchBillingFlow").isEmpty(); i++) {
            // One task at a time, so the loop stops as soon as the launch is logged, at most 20
            // tasks.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // State 0 is purchased. The account id matches the current user, the same value the launch
        // log shows.
        Purchase paid = TestSupport.purchase("GPA.3301-1", "gems_100", 0, EncryptUtil.encrypt("<ACCOUNT_ID_CIPHER_KEY>", "100001"));
        // own lets billing queries see the purchase. The listener is then called directly with
        // response code 0, as billing would report a finished payment.
        StandInBillingClient.own(paid);
        ((StandInBillingClient) iab.getBillingClient()).purchasesUpdatedListener().onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(paid));
        // Tracking is the last step waited on. The checks below expect success, a report with
        // orderStatus=1, one consume of the purchase token, and exactly one tracking event.
        TestSupport.await(() -> !TestSupport.logged("WATrackProxy", "ghw_payment").isEmpty());

        assertEquals("[success]", callback.answers.toString());
        WAPurchaseResult result = (WAPurchaseResult) callback.result;
        assertEquals("gems_100 wa.gems.100 GPA.3301-1", result.getSku() + " " + result.getWAProductId() + " " + result.getPlatformOrderId());
        assertEquals(1, TestSupport.logged("WAPayComponent", "platformOrderId=GPA.3301-1, orderStatus=1").size());
        assertEquals(1, TestSupport.logged("BillingClient", "consume token-GPA.3301-1 ok").size());
        assertEquals(1, TestSupport.logged("WATrackProxy", "ghw_payment").size());
    }

    @Test
    public void playServicesAreAbsentAndDisconnectMakesPurchaseReconnectFirst() {
        // Robolectric provides no Play services, so this is false. After disconnect, purchase must
        // reconnect before it launches the flow, which then ends as a cancel.
        assertFalse(iab.isGooglePlayAvailable(app));
        loadProducts("gems_100", "gems_500");
        iab.disconnect();
        assertFalse(iab.isBillingConnected());

        iab.purchase(activity, "wa.gems.100", "ext", callback);
        TestSupport.await(callback::answered);
        assertTrue(iab.isBillingConnected());
        assertEquals("[cancel]", callback.answers.toString());
    }

    @Test
    public void purchaseRefusals() {
        init();
        iab.purchase(activity, "wa.gems.100", "ext", callback);
        // No await is needed: with an empty product cache, the refusal is answered before purchase
        // returns.
        assertEquals("error 400 Internal error: Product cache is empty!", "error " + callback.code + " " + callback.message);

        loadProducts("gems_100", "gems_500");
        TestSupport.Recorder unknown = new TestSupport.Recorder();
        iab.purchase(activity, "wa.unknown", "ext", unknown);
        // A host id missing from the loaded products is refused with code 400 and the message
        // exactly as the code writes it.
        assertEquals("error 400 sku dose not exists", unknown.answers.get(0) + " " + unknown.code + " " + unknown.message);
    }

    @Test
    public void secondPurchaseWithinTheBusyIntervalIsRefused() {
        loadProducts("gems_100", "gems_500");
        // The first purchase isn't awaited, so the second arrives within the busy interval and is
        // refused with -509.
        iab.purchase(activity, "wa.gems.100", "ext", callback);
        TestSupport.Recorder second = new TestSupport.Recorder();
        iab.purchase(activity, "wa.gems.500", "ext", second);

        assertEquals("[error]", second.answers.toString());
        assertEquals(-509, second.code);
    }

    @Test
    public void ownedUnconsumedProductIsRefusedAndReReportedFromTheCache() throws Exception {
        loadProducts("gems_100", "gems_500");
        // The owned gems_100 purchase has an empty account id and was never consumed.
        Purchase owned = TestSupport.purchase("GPA.3301-7", "gems_100", 0, "");
        StandInBillingClient.own(owned);
        // The cached report is matched by platform order id "GPA.3301-7". The purchase is refused
        // with -505, and the cached report is sent again with needPay=false.
        WAPayReportBean cached = new WAPayReportBean("GOOGLE", "100001", "s1", "wa-order-7", 990000, 990000, 100, "gem", 1);
        cached.setPlatformOrderId("GPA.3301-7");
        WAPayComponent.getInstance().getPayReporterMemoryCache().put("wa-order-7", cached);

        iab.purchase(activity, "wa.gems.100", "ext", callback);
        TestSupport.await(callback::answered);

        assertEquals("[error]", callback.answers.toString());
        assertEquals(-505, callback.code);
        assertEquals(1, TestSupport.logged("WAPayComponent", "needPay=false): WAPayReportBean{platform=GOOGLE, userId=100001, serverId=s1, orderId=wa-order-7").size());
    }
}
