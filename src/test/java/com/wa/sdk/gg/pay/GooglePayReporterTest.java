/*
 * Exercises GooglePayReporter's recovery of purchases that billing still holds unconsumed, and its
 * consumption of products the host server lists as finished. Each test starts a loopback
 * HttpServer that records every form-encoded request under "/v1/pay/" and answers from a map keyed
 * by path. It points the SDK base URL at that server, fills the host properties, connects
 * GoogleIab, and registers an observer that collects the reports WAPayComponent sends. Tests then
 * own purchases in StandInBillingClient, trigger the reporter, and wait on logged lines or on the
 * request and report lists.
 */
package com.wa.sdk.gg.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBillingClient;
import com.sun.net.httpserver.HttpServer;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.EncryptUtil;
import com.wa.sdk.gg.GoogleLogTag;
import com.wa.sdk.gg.GoogleSdkInfo;
import com.wa.sdk.gg.TestSupport;
import com.wa.sdk.pay.WAPayComponent;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.user.WAUserComponent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Recovery of unconsumed purchases and server-directed consumption. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayReporterTest {
    /**
     * Account ids on test purchases are encrypted with this key, the same one GoogleIabTest uses
     * for user "100001".
     */
    private static final String KEY = "<ACCOUNT_ID_CIPHER_KEY>";

    private HttpServer server;
    /** The host server's answer by path; "productId" answers pick one by the requested product. */
    private final Map<String, String> answers = new HashMap<>();
    /**
     * The server thread appends requests and the observer may append reports off the test thread
     * while the test reads them, so both lists are copy-on-write.
     */
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final List<WAPayReportBean> reports = new CopyOnWriteArrayList<>();
    private GooglePayReporter reporter;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back when the base URL is set. A backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/v1/pay/", exchange -> {
            Map<String, String> form = new HashMap<>();
            try (InputStream in = exchange.getRequestBody()) {
                // The body is split on "&" and then on the first "=", so "=" can appear inside
                // values and a key with no value maps to "". For example,
                // "userId=100001&productId=gems_100" gives userId "100001" and productId
                // "gems_100".
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            // The path is stored in the same map under "path", so a form field named "path" is
            // overwritten.
            form.put("path", exchange.getRequestURI().getPath());
            requests.add(form);
            // A product-specific answer wins over the path answer. For example, path
            // "/v1/pay/get_last_order.do" with product "gems_100" first looks up
            // "/v1/pay/get_last_order.dogems_100". Every path a test triggers needs an entry.
            String answer = answers.getOrDefault(form.get("path") + form.get("productId"), answers.get(form.get("path")));
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // HTTP status is always 200; success or failure is carried in the JSON "code".
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();

        // The host is reset only after the server is up, because the base URL needs its chosen
        // port.
        Application app = TestSupport.freshHost();
        WASdkProperties properties = WASdkProperties.getInstance();
        properties.setSdkRequestBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        properties.setUserId("100001");
        properties.setServerId("s1");
        properties.setOS("15");
        properties.setClientId("client-1");
        properties.setSdkAppId("app-1");
        properties.setSdkAppKey("key-1");
        StandInBillingClient.addProduct("gems_100", "100 Gems", 990000, "USD");
        StandInBillingClient.addProduct("gems_500", "500 Gems", 4490000, "USD");
        // Waiting for the connection ensures the reporter's billing queries reach a connected
        // client.
        TestSupport.Recorder connected = new TestSupport.Recorder();
        GoogleIab.getInstance().init(app, connected);
        TestSupport.await(connected::answered);
        // Each report WAPayComponent sends is appended to reports, in the order received.
        WAPayComponent.getInstance().registerReportPurchaseObserver(reports::add);
        reporter = GooglePayReporter.getInstance();
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once and frees its port.
        server.stop(0);
    }

    private Purchase own(String orderId, String productId, int state, String userId) throws Exception {
        // A null user gives an empty account id, which means a purchase with no user. Any other
        // user id is encrypted with KEY.
        Purchase purchase = TestSupport.purchase(orderId, productId, state, userId == null ? "" : EncryptUtil.encrypt(KEY, userId));
        StandInBillingClient.own(purchase);
        return purchase;
    }

    /**
     * Waits until at least count tracking lines contain the event name.
     */
    private void awaitTracked(String event, int count) {
        TestSupport.await(() -> TestSupport.logged("WATrackProxy", event).size() >= count);
    }

    @Test
    public void cachedUnconfirmedReportIsSentAgainThenConsumedAndTracked() throws Exception {
        Purchase purchase = own("GPA.1", "gems_100", 0, "100001");
        WAPayReportBean cached = new WAPayReportBean("GOOGLE", "100001", "s1", "wa-order-1", 990000, 990000, 100, "gem", 1);
        cached.setPlatformOrderId("GPA.1");
        // The cached report carries its Purchase. The test expects that same instance to be
        // reported again, consumed and tracked, with no server request.
        cached.putExtra("extra_google_purchase", purchase);
        WAPayComponent.getInstance().getPayReporterMemoryCache().put("wa-order-1", cached);

        reporter.queryUnconsumedPurchases();
        awaitTracked("ghw_payment", 1);

        assertEquals(1, reports.size());
        assertTrue(reports.get(0) == cached);
        assertEquals(1, TestSupport.logged("BillingClient", "consume token-GPA.1 ok").size());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void withoutACachedReportTheServersLastOrderRebuildsIt() throws Exception {
        // The server has a last order for gems_100 but answers code 4074 for gems_500. Both
        // purchases belong to user "100777", not to the current user "100001".
        answers.put("/v1/pay/get_last_order.dogems_100", "{\"code\":200,\"serverId\":\"s9\",\"orderId\":\"wa-order-2\",\"gameUserId\":\"g9\","
                + "\"productName\":\"100 Gems\",\"defaultAmountMicros\":990000,\"defaultCurrency\":\"USD\",\"virtualCoinAmount\":100,\"virtualCurrency\":\"gem\"}");
        answers.put("/v1/pay/get_last_order.dogems_500", "{\"code\":4074,\"message\":\"no order\"}");
        own("GPA.2", "gems_100", 0, "100777");
        own("GPA.3", "gems_500", 0, "100777");

        reporter.queryUnconsumedPurchases();
        // Reports can arrive in either order, so they are indexed by platform order id below.
        TestSupport.await(() -> reports.size() == 2 && TestSupport.logged("BillingClient", " ok").size() == 2);

        Map<String, WAPayReportBean> byOrder = new HashMap<>();
        for (WAPayReportBean bean : reports) {
            byOrder.put(bean.getPlatformOrderId(), bean);
        }
        WAPayReportBean found = byOrder.get("GPA.2");
        // GPA.2 is rebuilt from the server answer: the user comes from the purchase, the server,
        // order and game user come from the answer, the status is 1, and its extVerifyInfo carries
        // googleAbnormal "1".
        assertEquals("100777 s9 wa-order-2 g9 990000 1", found.getUserId() + " " + found.getServerId() + " " + found.getOrderId()
                + " " + found.getGameUserId() + " " + found.getDefaultAmountMicros() + " " + found.getOrderStatus());
        assertEquals("1", new JSONObject((String) found.getExtra("extVerifyInfo")).optString("googleAbnormal"));
        WAPayReportBean none = byOrder.get("GPA.3");
        // GPA.3 has no server order, so it falls back to the current user "100001", server "s1",
        // an empty order id and the billing price of 4490000 micros, with no googleAbnormal flag.
        assertEquals("100001 s1  gems_500 4490000", none.getUserId() + " " + none.getServerId() + " " + none.getOrderId()
                + " " + none.getChannelProductId() + " " + none.getPriceAmountMicros());
        assertFalse(new JSONObject((String) none.getExtra("extVerifyInfo")).has("googleAbnormal"));
        // The server lookup is made with the purchase's user id.
        assertEquals("100777", requests.get(0).get("userId"));
        awaitTracked("ghw_payment", 2);
    }

    @Test
    public void withoutAPayComponentUnconsumedPurchasesAreRebuiltFromTheServer() throws Exception {
        answers.put("/v1/pay/get_last_order.do", "{\"code\":4074,\"message\":\"no order\"}");
        own("GPA.11", "gems_100", 0, "100001");
        Field payComponent = GooglePayReporter.class.getDeclaredField("payComponent");
        payComponent.setAccessible(true);
        // With payComponent cleared by reflection, there is no cache to search, so the reporter
        // asks the server for the gems_100 order in one request.
        payComponent.set(reporter, null);

        reporter.queryUnconsumedPurchases();
        TestSupport.await(() -> requests.size() == 1);

        assertEquals("/v1/pay/get_last_order.do gems_100", requests.get(0).get("path") + " " + requests.get(0).get("productId"));
    }

    @Test
    public void aPurchaseQueuedWhileBillingIsDisconnectedIsConsumedAfterReconnecting() throws Exception {
        Purchase first = own("GPA.12", "gems_100", 0, "100001");
        Purchase second = own("GPA.13", "gems_500", 0, "100001");
        // The first purchase is queued while billing is disconnected, and the second after
        // reconnecting. Both must be consumed, the first exactly once.
        GoogleIab.getInstance().disconnect();
        reporter.enqueuePurchase(first);

        TestSupport.Recorder connected = new TestSupport.Recorder();
        GoogleIab.getInstance().init(RuntimeEnvironment.getApplication(), connected);
        TestSupport.await(connected::answered);
        reporter.enqueuePurchase(second);
        TestSupport.await(() -> TestSupport.logged("BillingClient", " ok").size() == 2);

        assertEquals(1, TestSupport.logged("BillingClient", "consume token-GPA.12 ok").size());
    }

    @Test
    public void pendingPurchasesAndPurchasesWithoutAUserAreSkipped() throws Exception {
        // State 4 is pending. GPA.5 has no account id, and the current user is cleared too, so
        // neither purchase is reported or sent to the server.
        own("GPA.4", "gems_100", 4, "100001");
        own("GPA.5", "gems_500", 0, null);
        WASdkProperties.getInstance().setUserId(null);

        reporter.queryUnconsumedPurchases();
        TestSupport.await(() -> !TestSupport.logged(GoogleLogTag.TAG, "缺少userId").isEmpty());

        // The pending purchase is logged once.
        assertEquals(1, TestSupport.logged(GoogleLogTag.TAG, "Pending").size());
        assertTrue(reports.isEmpty());
        assertTrue(requests.isEmpty());
    }

    @Test
    public void serverListedProductsAreConsumedOncePerTime() throws Exception {
        // The server names only gems_100 as finished, at time 1700000000, so GPA.6 is consumed and
        // GPA.7 is kept.
        answers.put("/v1/pay/get_finish_products.do", "{\"code\":200,\"time\":1700000000,\"productIds\":[\"gems_100\"]}");
        own("GPA.6", "gems_100", 0, "100001");
        own("GPA.7", "gems_500", 0, "100001");

        reporter.consumeFinishedProducts();
        TestSupport.await(() -> !TestSupport.logged("BillingClient", "consume").isEmpty());

        Map<String, String> request = requests.get(0);
        assertEquals("/v1/pay/get_finish_products.do 100001 GOOGLE", request.get("path") + " " + request.get("userId") + " " + request.get("platform"));
        // The request is expected to be signed with the MD5 hex of the app id, app key, client id,
        // SDK version and the fixed sequence shown, which includes OS "15", user "100001" and
        // platform GOOGLE.
        assertEquals(WAUtil.getMD5Hex("app-1key-1client-1" + GoogleSdkInfo.VERSION + "android15androidandroid100001GOOGLE"), request.get("osign"));
        assertEquals(1, TestSupport.logged("BillingClient", "consume token-GPA.6 ok").size());
        // The consumption is tracked under the WINGA channel name shown.
        assertEquals(1, TestSupport.logged("WATrackProxy", "channelNames={WINGA=iap_self_hand_transaction_event}").size());

        // The same server time is answered again, so the newly owned GPA.8 is not consumed and the
        // consume count stays at 1.
        own("GPA.8", "gems_100", 0, "100001");
        reporter.consumeFinishedProducts();
        TestSupport.await(() -> requests.size() == 2);
        assertEquals(1, TestSupport.logged("BillingClient", "consume").size());
    }

    @Test
    public void aRefusedFinishedProductsAnswerChangesNothing() throws Exception {
        // A refused answer (code 5001) consumes nothing and doesn't keep its time, so the next
        // answer with code 200 and the same time still consumes GPA.9 once.
        answers.put("/v1/pay/get_finish_products.do", "{\"code\":5001,\"time\":1700000000,\"productIds\":[\"gems_100\"]}");
        own("GPA.9", "gems_100", 0, "100001");

        reporter.consumeFinishedProducts();
        answers.put("/v1/pay/get_finish_products.do", "{\"code\":200,\"time\":1700000000,\"productIds\":[\"gems_100\"]}");
        reporter.consumeFinishedProducts();
        TestSupport.await(() -> !TestSupport.logged("BillingClient", "consume").isEmpty());

        assertEquals(1, TestSupport.logged("BillingClient", "consume token-GPA.9 ok").size());
    }

    @Test
    public void aHostLoginStartsRecoveryAndServerDirectedConsumption() throws Exception {
        // The server lists no products. GPA.10 has no account id, but the cache holds its report.
        answers.put("/v1/pay/get_finish_products.do", "{\"code\":200}");
        own("GPA.10", "gems_100", 0, null);
        WAPayReportBean cached = new WAPayReportBean("GOOGLE", "100001", "s1", "wa-order-10", 990000, 990000, 100, "gem", 1);
        cached.setPlatformOrderId("GPA.10");
        WAPayComponent.getInstance().getPayReporterMemoryCache().put("wa-order-10", cached);

        // Logging in through WAUserComponent is expected to start both the cached report (one
        // report) and the finished-products request (one request).
        WAUserComponent.getInstance().loginWA("GOOGLE", "110248495921238986420", "id-token", null, "", "");
        TestSupport.await(() -> reports.size() == 1 && requests.size() == 1);

        assertEquals("/v1/pay/get_finish_products.do", requests.get(0).get("path"));
    }
}
