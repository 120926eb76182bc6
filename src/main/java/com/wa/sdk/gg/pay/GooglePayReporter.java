/*
 * Reports Google Play in-app purchases to the WINGA pay component and consumes them through a
 * single shared instance. init must run first: it creates the pay component, registers the
 * pay-report and user observers, and stores the context used for tracking, and reportPurchase
 * throws until it has run. queryUnconsumedPurchases re-reports purchases that Google still holds
 * unconsumed, either from the pay component's memory cache or by fetching the product price and
 * the last order on WAExecutor and then reporting on the main thread. Purchases are consumed one
 * at a time through the pendingPurchases deque, guarded by the consuming flag.
 * consumeFinishedProducts asks the server which products to consume by hand, and acts at most once
 * for each server timestamp per user.
 */
package com.wa.sdk.gg.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GoogleIdHelper;
import com.wa.sdk.gg.GoogleLogTag;
import com.wa.sdk.gg.GoogleSdkInfo;
import com.wa.sdk.gg.LastOrderQuery;
import com.wa.sdk.gg.LastOrderResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAIUser;
import com.wa.sdk.user.observer.WAUserObserver;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayReporter {

    private static GooglePayReporter instance;

    /**
     * Purchases waiting to be consumed, in FIFO order; consumeNext takes from the head and puts a
     * purchase back there when billing is disconnected.
     */
    private final Deque<Purchase> pendingPurchases = new ArrayDeque<>();
    /**
     * Set to true before each consumeAsync call, and consumeNext does nothing while it is true, so
     * it has to be cleared after the consume result or the queue stops advancing.
     */
    boolean consuming = false;
    /**
     * Report data keyed by the Google order ID; trackPaymentEvent reads an entry and always
     * removes it.
     */
    final Map<String, WAPayReportBean> reportBeans = new HashMap<>();
    /**
     * Held weakly so the reporter does not keep an Activity alive; get() can return null once the
     * context has been collected.
     */
    private WeakReference<Context> contextRef;//弱引用

    public boolean initialized = false;
    private WAIPay payComponent;

    private WASharedPrefHelper sharedPrefHelper;

    private GooglePayReporter() {
    }

    /**
     * 单例模式
     *
     * @return 单例实例
     */
    public static GooglePayReporter getInstance() {
        // Locking on the class means concurrent first calls still create only one instance.
        synchronized (GooglePayReporter.class) {
            if (instance == null) {
                instance = new GooglePayReporter();
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Built from the application context, and only once across calls.
        if (sharedPrefHelper == null) {
            sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
        }
        if (initialized) {
            // On a repeat call, only a context that has been cleared is replaced; the component
            // and observers are never registered twice.
            if (contextRef == null || contextRef.get() == null) {
                contextRef = new WeakReference<>(context);
            }
        } else {
            contextRef = new WeakReference<>(context);
            // This can be null when no WINGA pay component is available, and reportToPay then
            // answers with a 400 error.
            payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
            if (payComponent != null) {
                payComponent.initializePayReporter(context);
                payComponent.registerReportPurchaseObserver(payReportObserver);
            }
            initialized = true;
            WAIUser waiUser = (WAIUser) WAComponentFactory.createComponent("WINGA", "USR");
            if (waiUser != null) {
                waiUser.registerUserObserver(userObserver);
            }
        }
    }

    /**
     * Field initializers run during construction, so both adapters exist before init registers
     * them.
     */
    private final WAUserObserver userObserver = new UserObserverAdapter(this);

    private WAPayReportObserver payReportObserver = new PayReportObserverAdapter(this);

    public void queryUnconsumedPurchases() {
        GoogleIab billingConnection = GoogleIab.getInstance();
        BillingClient billingClient = billingConnection.getBillingClient();
        if (billingClient == null) {
            LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "query unconsumed purchases error, billing client is null.");
            return;
        }
        LogUtil.d(GoogleLogTag.TAG, "GooglePay Reporter", "start query unconsumed purchases ...");
        // Only INAPP purchases are queried, so subscriptions are never re-reported here.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (billingResult, queryPurchases) -> handleUnconsumedPurchases(billingClient, billingResult, queryPurchases));
    }

    private void handleUnconsumedPurchases(BillingClient billingClient, BillingResult billingResult, List<Purchase> queryPurchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.d(GoogleLogTag.TAG, "GooglePay Reporter", "query unconsumed purchases success, unconsumed size: " + queryPurchases.size());

            if (queryPurchases.isEmpty()) {
                return;
            }

            // Index of cached beans for GOOGLE orders with status 1 and a non-empty Google order
            // ID, keyed by that ID so each purchase can be matched to it.
            Map<String, WAPayReportBean> unConfirmPayReporterBeans = new HashMap<>();
            // Without a pay component there is no cache, and each purchase is rebuilt.
            Map<String, WAPayReportBean> memoryCache = payComponent == null ? new HashMap<String, WAPayReportBean>() : payComponent.getPayReporterMemoryCache();
            for (WAPayReportBean tempReportBean : memoryCache.values()) {
                final String tempOrderId = tempReportBean.getPlatformOrderId();
                final int tempOrderStatus = tempReportBean.getOrderStatus();
                if ("GOOGLE".equals(tempReportBean.getPlatform())
                        && tempOrderStatus == 1 && !TextUtils.isEmpty(tempOrderId)) {
                    unConfirmPayReporterBeans.put(tempOrderId, tempReportBean);
                }
            }

            // For each purchase: PENDING ones are skipped; a cache hit that carries an SDK order
            // ID is re-reported directly; anything else needs a usable user ID before the price
            // and the last order are looked up.
            for (Purchase tempPurchase : queryPurchases) {
                WAPayReportBean tempPayBeanByMemory = unConfirmPayReporterBeans.get(tempPurchase.getOrderId());
                if (tempPurchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    LogUtil.w(GoogleLogTag.TAG, "忽略未消耗的Pending订单, OriginalJson：" + tempPurchase.getOriginalJson());
                    continue;
                }
                if (tempPayBeanByMemory != null && !TextUtils.isEmpty(tempPayBeanByMemory.getOrderId())) {
                    //缓存补发
                    getInstance().reportToPay(tempPayBeanByMemory, true, null);
                } else {
                    //从谷歌支付查询获取
                    String tempUserId = WASdkProperties.getInstance().getUserId();
                    final AccountIdentifiers accountIdentifiers = tempPurchase.getAccountIdentifiers();
                    if (accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                        tempUserId = GoogleIdHelper.resolve("<ACCOUNT_ID_CIPHER_KEY>", accountIdentifiers.getObfuscatedAccountId());
                    }
                    // A user ID of "-1" is treated the same as an empty one.
                    if (TextUtils.isEmpty(tempUserId) || "-1".equals(tempUserId)) {
                        LogUtil.w(GoogleLogTag.TAG, "缺少userId，跳过获取最近订单后续过程");
                        continue;
                    }
                    // The user ID here only gates the lookup; reportRecoveredOrder derives it
                    // again from the purchase.
                    queryProductAndReport(tempPurchase, billingClient);
                }
            }
        } else {
            LogUtil.e(GoogleLogTag.TAG, "未消耗查询失败: " + billingResult.getDebugMessage());
        }
    }

    /**
     * 查询商品详情以获取价格，再上报补单
     */
    public void queryProductAndReport(final Purchase purchase, BillingClient billingClient) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // Only the first product of the purchase is queried and reported.
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(purchase.getProducts().get(0))
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams query = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
        billingClient.queryProductDetailsAsync(query,
                (billingResult, productDetailsResult) -> onProductDetailsResult(purchase, billingResult, productDetailsResult));

    }

    private static void onProductDetailsResult(final Purchase purchase, BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
        List<ProductDetails> productDetails = productDetailsResult.getProductDetailsList();
        // When the query fails or returns no details, nothing is reported and the purchase stays
        // unconsumed.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null && !productDetails.isEmpty()) {
            ProductDetails productDetail = productDetails.get(0);
            ProductDetails.OneTimePurchaseOfferDetails priceDetail = productDetail.getOneTimePurchaseOfferDetails();
            // With no one-time offer details the price falls back to 0 micros; for example, a
            // product without them is reported with price 0 and an error is logged.
            final long priceAmountMicros = priceDetail != null ? priceDetail.getPriceAmountMicros() : 0L;
            if (priceDetail == null) {
                LogUtil.e(GoogleLogTag.TAG, "OneTimePurchaseOfferDetails 为空，商品：" + productDetail.getProductId());
            }
            // The last-order lookup runs on WAExecutor rather than on the billing callback thread.
            WAExecutor.getInstance().addExecTask(() -> reportRecoveredOrder(purchase, priceAmountMicros));
        }
    }

    private static void reportRecoveredOrder(final Purchase purchase, final long priceAmountMicros) {
        LastOrderQuery lastOrderQuery = new LastOrderQuery();
        LastOrderResult queryPurchaseResult = lastOrderQuery.query(purchase);
        // Code 200: the bean takes the server ID, SDK order ID, amounts and currency from the last
        // order on record, and extVerifyInfo marks it with googleAbnormal "1".
        if (queryPurchaseResult.getCode() == 200) {
            String userId = WASdkProperties.getInstance().getUserId();
            final AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            if (accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
                userId = GoogleIdHelper.resolve("<ACCOUNT_ID_CIPHER_KEY>", accountIdentifiers.getObfuscatedAccountId());
            }

            // The final argument is the order status, 1, which is the same status the cache filter
            // above selects.
            final WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId,
                    queryPurchaseResult.getServerId(), queryPurchaseResult.getOrderId(),
                    queryPurchaseResult.getDefaultAmountMicros(), priceAmountMicros, queryPurchaseResult.getVirtualCoinAmount(),
                    queryPurchaseResult.getVirtualCurrency(), 1);
            reportBean.setPlatformOrderId(purchase.getOrderId());
            reportBean.setPlatformPayToken(purchase.getPurchaseToken());
            reportBean.setGameUserId(queryPurchaseResult.getGameUserId());
            reportBean.putExtra("extra_google_purchase", purchase);
            reportBean.setProductName(queryPurchaseResult.getProductName());
            reportBean.setDefaultCurrency(queryPurchaseResult.getDefaultCurrency());
            try {
                JSONObject extVerifyInfoJson = new JSONObject();
                extVerifyInfoJson.putOpt("purchaseData", purchase.getOriginalJson());
                extVerifyInfoJson.putOpt("dataSignature", purchase.getSignature());
                extVerifyInfoJson.putOpt("googleAbnormal", "1");
                reportBean.putExtra("extVerifyInfo", extVerifyInfoJson.toString());
            } catch (JSONException e) {
                LogUtil.e(GoogleLogTag.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
            // Posting to the main looper makes reportToPay run on the main thread, not on the
            // executor thread.
            new Handler(Looper.getMainLooper()).post(() -> setPaidAndReportLater(reportBean));
        } else if (queryPurchaseResult.getCode() == 4074) {
            final String userId = WASdkProperties.getInstance().getUserId();
            final String productId = purchase.getProducts().get(0);
            final WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId,
                    WASdkProperties.getInstance().getServerId(), "", 0,
                    priceAmountMicros, 0, "", 1);
            reportBean.setPlatformOrderId(purchase.getOrderId());
            reportBean.setPlatformPayToken(purchase.getPurchaseToken());
            reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
            reportBean.putExtra("extra_google_purchase", purchase);
            reportBean.setProductName(queryPurchaseResult.getProductName());
            reportBean.setDefaultCurrency(queryPurchaseResult.getDefaultCurrency());
            reportBean.setChannelProductId(productId);
            try {
                JSONObject extVerifyInfoJson = new JSONObject();
                extVerifyInfoJson.putOpt("purchaseData", purchase.getOriginalJson());
                extVerifyInfoJson.putOpt("dataSignature", purchase.getSignature());
                reportBean.putExtra("extVerifyInfo", extVerifyInfoJson.toString());
            } catch (JSONException e) {
                LogUtil.e(GoogleLogTag.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
            LogUtil.d(GoogleLogTag.TAG, "查询不到最近一笔订单，开始兑换码流程:" + reportBean);
            new Handler(Looper.getMainLooper()).post(() -> setPaidAndReport(reportBean));
        } else {
            // Any other code is only logged, and the purchase is left as it is.
            LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "获取最后一笔订单异常：" + queryPurchaseResult.getMessage());
        }
    }

    private static void setPaidAndReportLater(WAPayReportBean reportBean) {
        // The status is set again to 1 right before reporting, with needPay true and no callback.
        reportBean.setOrderStatus(1);
        getInstance().reportToPay(reportBean, true, null);
    }

    private static void setPaidAndReport(WAPayReportBean reportBean) {
        reportBean.setOrderStatus(1);
        getInstance().reportToPay(reportBean, true, null);
    }

    void reportPurchase(String userId, String serverId, String ext, final Purchase purchase, WAPurchaseResult purchaseResult, boolean payFlag, WACallback callback) {
        // Calling this before init throws, because there is no pay component or context yet.
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }
        // The report's order status is mapped from the purchase result code by
        // WAPayReportResult.fromPayStatus.
        int orderStatus = WAPayReportResult.fromPayStatus(purchaseResult.getCode());
        final WAPayReportBean reportBean = new WAPayReportBean("GOOGLE", userId, serverId, ext, purchaseResult.getDefaultAmountMicro(), purchaseResult.getPriceAmountMicros(), purchaseResult.getVirtualCoinAmount(), purchaseResult.getVirtualCurrency(), orderStatus);
        reportBean.setPlatformOrderId(purchaseResult.getPlatformOrderId());
        // The purchase can be null, and then the pay token and the signed purchase data are left
        // out.
        if (purchase != null) {
            reportBean.setPlatformPayToken(purchase.getPurchaseToken());
        }
        try {
            JSONObject extVerifyInfoJson = new JSONObject();
            if (purchase != null) {
                extVerifyInfoJson.putOpt("purchaseData", purchase.getOriginalJson());
                extVerifyInfoJson.putOpt("dataSignature", purchase.getSignature());
            }
            int clientPurchaseState = purchaseResult.getBillingPurchaseState();
            int billingResponseCode = purchaseResult.getBillingResponseCode();
            // -8888 marks a billing field that was never filled in, and such a field is left out
            // of extVerifyInfo.
            final int defaultValue = -8888;
            if (clientPurchaseState != defaultValue) {
                extVerifyInfoJson.putOpt("clientPurchaseState", clientPurchaseState);
            }
            if (billingResponseCode != defaultValue) {
                extVerifyInfoJson.putOpt("billingResponseCode", billingResponseCode);
                String debugMessage = purchaseResult.getBillingDebugMessage();
                // The debug message is cut to at most 100 characters; for example, a 250-character
                // message keeps its first 100 characters and a 40-character one is kept whole.
                extVerifyInfoJson.putOpt("billingDebugMessage", debugMessage.substring(0, Math.min(debugMessage.length(), 100)));
            }
            // extVerifyInfo is attached only when at least one key was written.
            if (extVerifyInfoJson.length() != 0) {
                reportBean.putExtra("extVerifyInfo", extVerifyInfoJson.toString());
            }
        } catch (JSONException e) {
            LogUtil.e(GoogleLogTag.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
        }

        reportBean.setDefaultCurrency(purchaseResult.getDefaultCurrency());
        reportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        reportBean.putExtra("extra_google_purchase", purchase);
        reportToPay(reportBean, payFlag, callback);
    }

    public void reportToPay(WAPayReportBean reportBean, boolean needPay, WACallback callback) {
        // Without a pay component the callback, if there is one, gets a 400 error, and nothing is
        // reported.
        if (payComponent == null) {
            if (callback != null) {
                callback.onError(400, "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
            return;
        }
        payComponent.reportPurchaseResult(reportBean, needPay, callback);
    }

    /**
     * 上报 ghw_payment 事件，完成后移除缓存的上报数据
     */
    final void trackPaymentEvent(Purchase purchase) {
        WAPayReportBean reportBean = reportBeans.get(purchase.getOrderId());
        // With no stored bean there is no event to send.
        if (reportBean == null) {
            reportBeans.remove(purchase.getOrderId());
            return;
        }
        try {
            // NoPostEvent 1 suppresses the event, but the finally block still removes the entry.
            if (reportBean.getNoPostEvent() == 1) {
                LogUtil.w(GoogleLogTag.TAG, "NoPostEvent为 1 不上报 ghw_payment");
                return;
            }
            final String userId = reportBean.getUserId();
            final String serverId = reportBean.getServerId();
            final String orderId = reportBean.getOrderId();
            final String defaultCurrency = reportBean.getDefaultCurrency();
            final float amount = WAUtil.microsToDollar(reportBean.getDefaultAmountMicros());
            final long virtualCoinAmount = reportBean.getVirtualCoinAmount();
            final String virtualCurrency = reportBean.getVirtualCurrency();
            final String productId = purchase.getProducts().get(0);
            final String productName = reportBean.getProductName();

            final Map<String, Object> mapValues = new HashMap<>();
            mapValues.put("userId", userId);
            mapValues.put("serverId", serverId);
            mapValues.put("transactionId", orderId);
            mapValues.put("paymentType", "GOOGLE");
            mapValues.put("currencyType", defaultCurrency);
            mapValues.put("currencyAmount", amount);
            mapValues.put("virtualCoinAmount", virtualCoinAmount);
            mapValues.put("virtualCurrency", virtualCurrency);
            mapValues.put("iapId", productId);
            mapValues.put("iapName", productName);
            // Each event counts as exactly one item.
            mapValues.put("iapAmount", 1);
            mapValues.put("level", WASdkProperties.getInstance().getLevel());

            Context context = contextRef.get();
            if (context != null) {
                // The event is built with the WINGA channel disabled; if the context has been
                // collected, no event is sent and the entry is still removed.
                WATrackProxy.trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_payment").setDefaultValue(amount)
                        .setDefaultEventValues(mapValues).disableChannel("WINGA").build());
            }
        } catch (Exception e) {
            LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "事件采集异常：" + LogUtil.getStackTrace(e));
        } finally {
            // The entry is removed on every path, so each order's event is tracked at most once.
            reportBeans.remove(purchase.getOrderId());
        }
    }

    protected void enqueuePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        // New purchases join the tail, and a consume is attempted straight away.
        pendingPurchases.offerLast(purchase);
        consumeNext();
    }

    final void consumeNext() {
        // This check allows only one consume in flight at a time.
        if (consuming || pendingPurchases.isEmpty()) {
            return;
        }
        Purchase head = pendingPurchases.pollFirst();
        if (head == null) {
            return;
        }
        if (!GoogleIab.getInstance().isBillingConnected()) {
            // Put back at the head, so the next consumeNext after reconnecting consumes it.
            pendingPurchases.offerFirst(head);
            return;
        }
        // The flag is set before the asynchronous call, so an enqueue made in the meantime does
        // not start a second consume.
        consuming = true;

        final ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(head.getPurchaseToken()).build();
        GoogleIab.getInstance().getBillingClient().consumeAsync(consumeParams, new ConsumeCallback(this, head, consumeParams));
    }

    private void consumeProducts(final List<String> productIds) {
        // A null or empty list ends here without querying Google.
        if (productIds == null || productIds.size() == 0) {
            return;
        }
        QueryPurchasesParams query = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
        GoogleIab.getInstance().getBillingClient().queryPurchasesAsync(query,
                (billingResult, purchasesList) -> onConsumeProductsResult(productIds, billingResult, purchasesList));
    }

    private void onConsumeProductsResult(final List<String> productIds, BillingResult billingResult, List<Purchase> purchasesList) {
        // Only purchases whose first product appears in the server's list are queued for
        // consumption and tracked.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !purchasesList.isEmpty()) {
            for (Purchase purchase : purchasesList) {
                if (!productIds.contains(purchase.getProducts().get(0))) {
                    continue;
                }
                enqueuePurchase(purchase);
                trackSelfHandTransaction(purchase);
            }
        }
    }

    private void trackSelfHandTransaction(Purchase purchase) {
        final String productId = purchase.getProducts().get(0);

        final String userId = WASdkProperties.getInstance().getUserId();
        final String serverId = WASdkProperties.getInstance().getServerId();

        final Map<String, Object> mapValues = new HashMap<>();
        mapValues.put("userId", userId);
        mapValues.put("serverId", serverId);
        mapValues.put("iapId", productId);

        Context context = contextRef.get();
        if (context != null) {
            // This event is named only for the WINGA channel.
            WATrackProxy.trackEvent(context, new WAEvent.Builder().setChannelEventName("WINGA", "iap_self_hand_transaction_event").setDefaultEventValues(mapValues).build());
        }
    }



    final void consumeFinishedProducts() {
        // A TreeMap keeps the parameters sorted by key.
        Map<String, String> params = new TreeMap<>();
        String sdkVersion = GoogleSdkInfo.VERSION;
        String os = WASdkProperties.getInstance().getOS();
        String clientId = WASdkProperties.getInstance().getClientId();
        String sdkAppId = WASdkProperties.getInstance().getSdkAppId();
        String userId = WASdkProperties.getInstance().getUserId();

        // The signature is the MD5 hex of this exact concatenation, which includes the app key
        // even though the key is not sent; if MD5 is unavailable, osign is sent as an empty
        // string.
        StringBuilder builder = new StringBuilder()
                .append(sdkAppId).append(WASdkProperties.getInstance().getSdkAppKey()).append(clientId)
                .append(sdkVersion).append("android").append(os).append("android").append("android")
                .append(userId)
                .append("GOOGLE");
        String sign = "";
        try {
            sign = WAUtil.getMD5Hex(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "手动消耗sign异常：" + LogUtil.getStackTrace(e));
        }
        params.put("sdkVer", sdkVersion);
        params.put("sdkType", "android");
        params.put("os", os);
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", clientId);
        params.put("appId", sdkAppId);
        params.put("userId", userId);
        params.put("platform", "GOOGLE");
        params.put("osign", sign);

        try {
            String url = WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/get_finish_products.do";
            // The response is returned directly, so this method blocks its caller for the whole
            // request.
            HttpResult result = HttpRequest.httpPostRequest(GoogleLogTag.TAG, url, params);
            if (HttpURLConnection.HTTP_OK == result.getResponseCode()) {
                String json = (String) result.getResponseData();
                JSONObject data = new JSONObject(json);
                int responseCode = data.optInt("code");
                if (responseCode == 200) {
                    // A missing time stays 0, and nothing is consumed.
                    long recordTime = 0;
                    if (data.has("time")) {
                        recordTime = data.optLong("time");
                    }
                    //时间非0，满足下一步
                    //如果消耗记录时间相同，则表示无需手动消耗
                    if (recordTime != 0) {
                        // The key is per user, and the server time is saved before consuming; for
                        // example, after 5000 is stored, another reply of 5000 does nothing, while
                        // 6000 triggers consumption again.
                        String timeKey = "last_consume_time_" + userId;
                        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(contextRef.get().getApplicationContext(), "hand_consume_config");
                        long recordSp = prefHelper.getLong(timeKey, 0L);
                        if (recordSp != recordTime) {
                            prefHelper.saveLong(timeKey, recordTime);
                            JSONArray productIds = data.optJSONArray("productIds");
                            // An empty or missing productIds array still saves the time but
                            // consumes nothing.
                            if (productIds != null) {
                                List<String> ids = new ArrayList<>();
                                if (productIds.length() > 0) {
                                    for (int i = 0; i < productIds.length(); i++) {
                                        ids.add(productIds.getString(i));
                                    }
                                    LogUtil.d(GoogleLogTag.TAG, "开始手动消耗商品：" + ids);
                                    consumeProducts(ids);
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "手动消耗请求错误:" + responseCode);
                }
            } else {
                LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "手动消耗请求错误：" + result.getResponseCode());
            }
        } catch (Exception e) {
            // Any exception from the request or from parsing the response is caught and only
            // logged.
            LogUtil.e(GoogleLogTag.TAG, "GooglePay Reporter", "手动消耗过程发生异常：" + LogUtil.getStackTrace(e));
        }
    }
}
