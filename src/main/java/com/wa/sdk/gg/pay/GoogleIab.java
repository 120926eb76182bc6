package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.UnfetchedProduct;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.EncryptUtil;
import com.wa.sdk.gg.GoogleConstants;
import com.wa.sdk.gg.LastOrderQuery;
import com.wa.sdk.gg.LastOrderResult;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASdkPayChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIab {

	WAIPay payComponent;

	private final PurchaseIntervalHandler handler = new PurchaseIntervalHandler(this);

	// 支付操作忙状态
	private boolean purchaseBusy = false;
	private final Object lock = new Object();

	private final List<WASdkPayChannel> channels = new ArrayList<>();

	private final SortedMap<String, ProductInfo> productDetailsById = new TreeMap<>();

	private final SortedMap<String, ProductDetails> offerDetailsById = new TreeMap<>();

	private static GoogleIab instance;

	private BillingClient billingClient;

	private WASharedPrefHelper sharedPref;

	private PurchaseUpdateListener purchaseListener;

	private GoogleIab() {
		productsLoaded = false;
	}

	/**
	 * 返回当前连接状态
	 */
	public boolean isBillingConnected() {
		boolean connected = billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
		LogUtil.v(GoogleConstants.TAG, "GoogleIab", "isBillingConnect state:" + (billingClient == null ? "null" : billingClient.getConnectionState()));
		return connected;
	}


	/** 标记支付操作忙，延迟后自动结束 */
	private void beginPurchase() {
		purchaseBusy = true;
		if (handler.hasMessages(256)) return;
		int operationIntervalMillis = sharedPref.getInt("wa_sdk_pay_order_delay", 3) * 1000;
		handler.sendEmptyMessageDelayed(256, operationIntervalMillis);
	}

	/** 标记支付操作结束 */
	final void endPurchase() {
		purchaseBusy = false;
	}

	private final int noConnection = -1;
	private final int connectedState = 1;

	/** 检查是否支持 ProductDetails API，支持时返回码为0 */
	private boolean isProductDetailsSupported() {
		if (billingClient == null) return false;
		BillingResult bpr = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
		boolean supported = bpr.getResponseCode() == BillingClient.BillingResponseCode.OK;
		String msg = "ProductDetail API Support：" + bpr.getResponseCode() + " [ok is 0]" + "   " + bpr.getDebugMessage();
		if (supported) Log.v(GoogleConstants.TAG, msg);
		else Log.w(GoogleConstants.TAG, msg);
		return supported;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	/** 返回数据 */
	private Map buildChannelProducts() {
		Map channelProducts = new HashMap();

		if (channels.isEmpty() || productDetailsById.isEmpty())
			return channelProducts;

		synchronized (lock) {
			for (WASdkPayChannel channel : channels) {
				String channelProductId = channel.getChannelProductId();
				ProductInfo product = productDetailsById.get(channelProductId);
				if (product == null) continue;

				String wingProductId = channel.getWaProductId();
				WAChannelProduct channelProduct = new WAChannelProduct();
				channelProduct.setSku(wingProductId);
				channelProduct.setChannel("GOOGLE");
				channelProduct.setPrice(product.getPrice());
				channelProduct.setPriceCurrencyCode(product.getPriceCurrencyCode());
				if (product.getPriceAmountMicros() != 0) {
					channelProduct.setPriceAmount(product.getPriceAmountMicros() / 1E06);
				}
				channelProducts.put(wingProductId, channelProduct);
			}
		}
		return channelProducts;
	}

	public BillingClient getBillingClient() {
		return billingClient;
	}


	private void initBillingClient(Context context) {
		LogUtil.d(GoogleConstants.TAG, "GoogleIab", "Billing 开始初始化..." + billingClient + "..." + purchaseListener);
		if (billingClient != null) {
			billingClient.endConnection();
		}

		purchaseListener = null;
		billingClient = null;

		purchaseListener = new PurchaseUpdateListener();
		billingClient = BillingClient.newBuilder(context).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).enableAutoServiceReconnection().setListener(purchaseListener).build();
	}

	public static synchronized GoogleIab getInstance() {
		if (instance == null) {
			instance = new GoogleIab();
		}
		return instance;
	}

	// 连接 Billing 服务监听
	class BillingStateListener implements BillingClientStateListener {

		private WACallback callback;

		private long retryDelayMillis = 1000;  // 初始延迟
		private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if(msg.what == 100){

					// 下一次重连时，延迟时间翻倍最多 10 分钟（600,000 ms）
					retryDelayMillis = Math.min(retryDelayMillis * 2, 600000);
					LogUtil.w(GoogleConstants.TAG, "GoogleIab", "Billing 开始重连，下一次尝试间隔：" + retryDelayMillis);

					if (billingClient != null) {
						billingClient.startConnection(BillingStateListener.this);
					}
				}
				return false;
			}
		});

		public BillingStateListener(WACallback callback) {
			this.callback = callback;
		}

		@Override
		public void onBillingServiceDisconnected() {
			PayEventLogger.log("Initialize", "Google billing service disconnected.");
			LogUtil.w(GoogleConstants.TAG, "GoogleIab", "Billing 连接断开 state：" + (billingClient != null ? billingClient.getConnectionState() : null) + " [0-断开,1-连接中,2-连接,3-关闭]，延迟重连：" + retryDelayMillis);

			// 连接断开，采用指数退避策略重试
			handler.removeMessages(100);
			handler.sendEmptyMessageDelayed(100, retryDelayMillis);
		}

		@Override
		public void onBillingSetupFinished(BillingResult billingResult) {
			LogUtil.d(GoogleConstants.TAG, "GoogleIab", "Billing 连接完成：" + billingClient.getConnectionState() + "  [2-已连接]");
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (!isProductDetailsSupported()) {
					if (callback != null)
						callback.onError(400, "Google Billing not support ProductDetails API,please update Play Store.", null, null);
					PayEventLogger.log("Initialize", "Google Billing not support ProductDetails API");
				} else {
					if (callback != null)
						callback.onSuccess(200, "Google billing initialized success", null);
					PayEventLogger.log("Initialize", "Google billing initialized success");
				}
			} else {
				LogUtil.w(GoogleConstants.TAG, "GoogleIab", "Billing 连接失败：" + billingResult.getResponseCode() + "...." + billingResult.getDebugMessage());
				int errorCode = 400;
				switch (billingResult.getResponseCode()) {
					case BillingClient.BillingResponseCode.USER_CANCELED:
						errorCode = -100;
						break;

					case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
						errorCode = -502;
						break;

					case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
						errorCode = -503;
						break;

					case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
						errorCode = -504;
						break;

					case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
						errorCode = -505;
						break;

					case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
						errorCode = -506;
						break;
				}

				PayEventLogger.log("Initialize", "BillingClient initialize failed: " + billingResult.getDebugMessage());

				if (callback != null)
					callback.onError(errorCode, billingResult.getDebugMessage(), null, null);
			}
			callback = null;
		}
	}

	public void init(Context context, WACallback callback) {
		payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");

		if (sharedPref == null)
			sharedPref = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
		GooglePayReporter.getInstance().init(context);

		initBillingClient(context);

		connectBilling(context, new InitCallback(this, callback));
	}

	private void connectBilling(Context context, WACallback callback) {
		LogUtil.d(GoogleConstants.TAG, "GoogleIab", "Billing 开始连接..." + billingClient);
		if (billingClient == null) {
			initBillingClient(context);
		}
		billingClient.startConnection(new BillingStateListener(callback));
	}

	/** 拉起谷歌支付界面 */
	final void launchBillingFlow(Activity activity, String wingProductId, ProductInfo product, String extInfo, WACallback callback) {
		String payload = buildPayload(WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getServerId(), product);
		LogUtil.d(GoogleConstants.TAG, "GoogleIab", "开始调起谷歌支付，消息荷载Payload: " + payload);
		purchaseListener.prepare(wingProductId, product, payload, extInfo, callback);

		String accountId = EncryptUtil.encrypt("<ACCOUNT_ID_CIPHER_KEY>", WASdkProperties.getInstance().getUserId());
		ArrayList productDetailsParams = new ArrayList();
		ProductDetails details = offerDetailsById.get(product.getProductId());
		productDetailsParams.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build());
		BillingFlowParams flowParams = BillingFlowParams.newBuilder().setObfuscatedAccountId(accountId).setObfuscatedProfileId(product.getOrderId()).setProductDetailsParamsList(productDetailsParams).build();
		billingClient.launchBillingFlow(activity, flowParams);
	}

	public boolean isGooglePlayAvailable(Context context) {
		GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
		int result = googleApiAvailability.isGooglePlayServicesAvailable(context);
		return result == ConnectionResult.SUCCESS;
	}

	/**
	 * @param activity 必须是activity支付才能弹出界面
	 * @param wingProductId 商品id
	 * @param extInfo 扩展字段
	 */
	public void purchase(Activity activity, String wingProductId, String extInfo, WACallback callback) {
		if (!isBillingConnected()) {
			connectBilling(activity, new ReconnectPurchaseCallback(this, activity, wingProductId, extInfo, callback));
			return;
		}

		// 商品缓存为空时不发起支付
		if (waToChannelIds == null || waToChannelIds.isEmpty()) {
			if (callback != null)
				callback.onError(400, "Internal error: Product cache is empty!", null, null);
			PayEventLogger.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
			LogUtil.e(GoogleConstants.TAG, "GoogleIab", "sdk product cache is empty!");
			return;
		}

		String channelProductId = waToChannelIds.get(wingProductId);
		if (StringUtil.isEmpty(channelProductId)) {
			if (callback != null)
				callback.onError(400, "sku dose not exists", null, null);
			PayEventLogger.log("Purchase", "Product dose not exists: product id(" + wingProductId + ") not found on WINGSDK web console");
			LogUtil.e(GoogleConstants.TAG, "GoogleIab", "waProductI: " + wingProductId + " not found channelProductId");
			return;
		}

		ProductInfo product = productDetailsById.get(channelProductId);

		if (product == null) {
			querySkuDetails(channelProductId, new QuerySkuCallback(this, callback, channelProductId, activity, wingProductId, extInfo));

		} else {
			startPurchase(activity, wingProductId, product, extInfo, callback);
		}
	}

	/**
	 * @param activity 必须是activity支付才能弹出界面
	 */
	final void startPurchase(Activity activity, String wingProductId, ProductInfo product, String extInfo, WACallback callback) {
		if (purchaseBusy) {
			if (callback != null) callback.onError(-509, "Operation too frequent", null, null);
			return;
		}

		beginPurchase();

		if (payComponent != null) {
			// 先检查是否有已拥有未消耗的商品
			new OwnedItemChecker(product, new OwnedCheckCallback(this, activity, product, wingProductId, extInfo, callback)).run();
		} else {
			if (callback != null)
				callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
		}
	}

	private final class PurchaseUpdateListener implements PurchasesUpdatedListener {
		private String sku;
		private ProductInfo product;
		private String payload;
		private String extInfo;
		private WACallback callback;

		public void prepare(String sku, ProductInfo product, String payload, String extInfo, WACallback callback) {
			this.sku = sku;
			this.product = product;
			this.payload = payload;
			this.extInfo = extInfo;
			this.callback = callback;
		}

		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			WAPurchaseResult purchaseResult = new WAPurchaseResult();
			purchaseResult.setExtInfo(extInfo);

			boolean isPending = false;
			Purchase google = null;

			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				google = purchases.get(0);
				switch (google.getPurchaseState()){
					case Purchase.PurchaseState.PENDING:
						LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，ok-支付中 PurchaseState.PENDING");
						isPending = true;
						break;

					case Purchase.PurchaseState.PURCHASED:
						purchaseResult.setCode(200);
						purchaseResult.setMessage("Pay success.");
						LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，ok-支付完成:" + google);
						PayEventLogger.log("Purchase result", "Pay success: " + google);
						break;
					case Purchase.PurchaseState.UNSPECIFIED_STATE:
						purchaseResult.setCode(-510);
						purchaseResult.setMessage("Pay failed: PurchaseState.UNSPECIFIED_STATE");
						LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，ok-未注册 PurchaseState.UNSPECIFIED_STATE");
						PayEventLogger.log("Purchase result", "Pay error:PurchaseState.UNSPECIFIED_STATE");
						if (callback != null )
							callback.onError(-506, "item not owned", purchaseResult, null);
						break;
				}
			} else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases == null){
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，兑换码");
			}
			else if (BillingClient.BillingResponseCode.USER_CANCELED == billingResult.getResponseCode()) {
				purchaseResult.setCode(-100);
				purchaseResult.setMessage("Pay canceled.");
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，用户取消");
				PayEventLogger.log("Purchase result", "Pay user canceled!");
			} else if (BillingClient.BillingResponseCode.BILLING_UNAVAILABLE == billingResult.getResponseCode()) {
				purchaseResult.setCode(-305);
				purchaseResult.setMessage("Pay error, google billing service unavailable");
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，支付服务不可用");
				PayEventLogger.log("Purchase result", "Pay error: Google billing service unavailable!");
				if (callback != null)
					callback.onError(-305, "Pay error, google billing service unavailable", purchaseResult, null);
			} else if (BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED == billingResult.getResponseCode()) {
				purchaseResult.setCode(400);
				purchaseResult.setMessage("Pay failed: item already owned");
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，已拥有该商品-未消耗");
				PayEventLogger.log("Purchase result", "Pay error: You have owned this sku!");
				if (callback != null)
					callback.onError(-505, "item already owned", purchaseResult, null);
			} else if (BillingClient.BillingResponseCode.ITEM_NOT_OWNED == billingResult.getResponseCode()) {
				purchaseResult.setCode(-506);
				purchaseResult.setMessage("Pay failed: item not owned");
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，错误-未拥有该商品");
				PayEventLogger.log("Purchase result", "Pay error: You have not owned this sku!");
				if (callback != null)
					callback.onError(-506, "item not owned", purchaseResult, null);
			} else {
				String errorMessage = billingResult.getDebugMessage();
				int code = billingResult.getResponseCode();
				purchaseResult.setCode(400);
				purchaseResult.setMessage("Pay failed:" + code + " - " + errorMessage);
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "谷歌支付回调，其他错误：" + code + " - " + errorMessage);
				PayEventLogger.log("Purchase result", "Pay error: " + errorMessage);
				if (callback != null)
					callback.onError(400, "Pay error:" + errorMessage, purchaseResult, null);
			}

			purchaseResult.setBillingPurchaseState(-8888);
			purchaseResult.setBillingResponseCode(-8888);
			purchaseResult.setBillingDebugMessage("");
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				if (google != null) {
					purchaseResult.setBillingPurchaseState(google.getPurchaseState());
				} else {
					purchaseResult.setBillingPurchaseState(-88);
				}
			} else if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
				purchaseResult.setBillingResponseCode(billingResult.getResponseCode());
				purchaseResult.setBillingDebugMessage(billingResult.getDebugMessage());
			}

			if (isPending) {
				reset("isPending is true , 支付中");
				return;
			} else if (payload == null && purchaseResult.getCode() == 200) {
				GooglePayReporter.getInstance().queryProductAndReport(google, billingClient);
				reset("mmDeveloperPayload is null and Result code is success");
				return;
			}

			String developerPayload = payload;
			if (google != null) {
				purchaseResult.setSku(google.getProducts().get(0));
				purchaseResult.setWAProductId(sku);
				purchaseResult.setPlatformOrderId(google.getOrderId());
			}
			if (product != null) {
				purchaseResult.setPriceAmountMicros(product.getPriceAmountMicros());
				purchaseResult.setPriceCurrencyCode(product.getPriceCurrencyCode());
				purchaseResult.setDefaultAmountMicro(product.getDefaultAmountMicros());
				purchaseResult.setDefaultCurrency(product.getDefaultCurrency());
			}
			if (developerPayload == null && google == null) {
				LogUtil.d(GoogleConstants.TAG, "GoogleIab", "兑换码拦截");
				reset("developerPayload and purchase is null , 兑换码拦截");
				return;
			}
			try {
				if (developerPayload == null) {
					LogUtil.e(GoogleConstants.TAG, "GoogleIab", "GoogleIab Error:: developerPayload is NULL");
					reset("developerPayload is null , 缺少支付信息");
					return;
				}
				JSONObject jsonObject = new JSONObject(developerPayload);
				String userId = jsonObject.optString("userId");
				String serverId = jsonObject.optString("serverId");
				String orderId = jsonObject.optString("orderId");
				long vA = jsonObject.optLong("vA");
				String vC = jsonObject.optString("vC");
				purchaseResult.setVirtualCoinAmount(vA);
				purchaseResult.setVirtualCurrency(vC);
				purchaseResult.setOrderId(orderId);

				// 若 Payload 的 orderId 与谷歌订单中携带的标识不同，则不进行上报
				if (google != null && google.getAccountIdentifiers() != null) {
					String obfuscatedAccountId = google.getAccountIdentifiers().getObfuscatedProfileId();
					if (!TextUtils.isEmpty(obfuscatedAccountId) && !obfuscatedAccountId.equals(orderId)) {
						LogUtil.e("WA_INTERFACE_4.10.0", "onPurchasesUpdated: OrderId is not match, will not report. ggId:" + obfuscatedAccountId + ", orderId:" + orderId);
						return;
					}
				}

				reportPurchase(userId, serverId, orderId, google, purchaseResult, callback);

			} catch (JSONException e) {
				LogUtil.e(GoogleConstants.TAG, "GoogleIab", "WAGoogleIab---Parse purchase result error:" + LogUtil.getStackTrace(e));
				if (callback != null)
					callback.onError(400, "Parse payload json error: JSONException --" + e.getMessage(), purchaseResult, e);
			} finally {
				reset("finally");
			}
		}

		private void reset(String msg) {
			LogUtil.d(GoogleConstants.TAG, "GoogleIab", "PurchasesUpdatedListener 重置订单对象:" + msg);
			sku = null;
			product = null;
			payload = null;
			extInfo = null;
			callback = null;
		}
	}


	private class OwnedItemChecker implements Runnable {
		private ProductInfo product;
		private WACallback callback;

		public OwnedItemChecker(ProductInfo product, WACallback callback) {
			this.product = product;
			this.callback = callback;
		}

		@Override
		public void run() {
			final WAPurchaseResult purchaseResult = new WAPurchaseResult();
			purchaseResult.setPlatform("GOOGLE");
			purchaseResult.setCode(200);
			purchaseResult.setMessage("Sku status ok!");

			try {
				QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
				billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
					if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
						postResult(purchaseResult);
						return;
					}

					List ownedSkus = new ArrayList();
					Map purchaseItems = new HashMap();
					for (Purchase purchase : list) {
						ownedSkus.add(purchase.getProducts().get(0));
						purchaseItems.put(purchase.getProducts().get(0), purchase);
					}

					if (ownedSkus.contains(product.getProductId())) {
						purchaseResult.setCode(-505);
						purchaseResult.setMessage("You have owned this sku and unconsumed, please try again later");
						PayEventLogger.log("Purchase", "Product can not buy now: You have owned this sku id(" + product.getProductId() +")");

						WAPayReportBean localBean = null;
						Map<String, WAPayReportBean> waPayReportBeanMap = payComponent == null ? new HashMap<String, WAPayReportBean>() : payComponent.getPayReporterMemoryCache();
						for (WAPayReportBean item : waPayReportBeanMap.values()) {
							String platformOrderId = item.getPlatformOrderId();
							int orderStatus = item.getOrderStatus();
							Purchase purchase = (Purchase) purchaseItems.get(product.getProductId());
							if ("GOOGLE".equals(item.getPlatform()) && orderStatus == 1 && purchase.getOrderId().equals(platformOrderId)) {  // 支付状态 支付完成未发货
								localBean = item;
								break;
							}
						}

						if (localBean == null) {
							LastOrderQuery lastOrderQuery = new LastOrderQuery();
							Purchase purchase = (Purchase) purchaseItems.get(product.getProductId());
							LastOrderResult purchaseInfo = lastOrderQuery.query(purchase);
							if (purchaseInfo.getCode() == 200) {
								WAPayReportBean waPayReportBean = new WAPayReportBean("GOOGLE",
										WASdkProperties.getInstance().getUserId(), purchaseInfo.getServerId(), purchaseInfo.getOrderId(),
										purchaseInfo.getDefaultAmountMicros().longValue(), product.getPriceAmountMicros(), purchaseInfo.getVirtualCoinAmount().longValue(), purchaseInfo.getVirtualCurrency(), 1);
								waPayReportBean.setPlatformOrderId(purchase.getOrderId());
								waPayReportBean.setPlatformPayToken(purchase.getPurchaseToken());
								waPayReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
								waPayReportBean.putExtra("extra_google_purchase", purchase);
								waPayReportBean.setProductName(purchaseInfo.getProductName());
								waPayReportBean.setDefaultCurrency(purchaseInfo.getDefaultCurrency());
								JSONObject extVerifyInfo = null;
								try {
									extVerifyInfo = new JSONObject();
									extVerifyInfo.putOpt("purchaseData", purchase.getOriginalJson());
									extVerifyInfo.putOpt("dataSignature", purchase.getSignature());
									extVerifyInfo.putOpt("googleAbnormal", "1");
									waPayReportBean.putExtra("extVerifyInfo", extVerifyInfo.toString());
									localBean = waPayReportBean;
								} catch (JSONException e) {
									LogUtil.e(GoogleConstants.TAG, "GoogleIab", "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
								}
							} else if (purchaseInfo.getCode() == 4074) {
								String serverId = WASdkProperties.getInstance().getServerId();
								String orderId = "";
								String platform = "GOOGLE";
								String sku = purchase.getProducts().get(0);
								long priceAmountMicros = 0;
								long vA = 0;
								String vC = "";
								WAPayReportBean waPayReportBean = new WAPayReportBean(platform, WASdkProperties.getInstance().getUserId(), serverId, orderId, priceAmountMicros, product.getPriceAmountMicros(), vA, vC, 1);
								waPayReportBean.setPlatformOrderId(purchase.getOrderId());
								waPayReportBean.setPlatformPayToken(purchase.getPurchaseToken());
								waPayReportBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
								waPayReportBean.putExtra("extra_google_purchase", purchase);
								waPayReportBean.setProductName(purchaseInfo.getProductName());
								waPayReportBean.setDefaultCurrency(purchaseInfo.getDefaultCurrency());
								waPayReportBean.setChannelProductId(sku);
								JSONObject extVerifyInfo = null;
								try {
									extVerifyInfo = new JSONObject();
									extVerifyInfo.putOpt("purchaseData", purchase.getOriginalJson());
									extVerifyInfo.putOpt("dataSignature", purchase.getSignature());
									waPayReportBean.putExtra("extVerifyInfo", extVerifyInfo.toString());
									localBean = waPayReportBean;
								} catch (JSONException e) {
									LogUtil.e(GoogleConstants.TAG, "GoogleIab", "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
								}
								LogUtil.i(GoogleConstants.TAG, "最后一笔订单为空，开始兑换码流程..." + waPayReportBean);
							} else {
								LogUtil.e(GoogleConstants.TAG, "GoogleIab", "WAGoogleIab--Get Last order error ：" + purchaseInfo.getMessage());
							}
						}

						if (localBean == null) {
							LogUtil.e(GoogleConstants.TAG, "GoogleIab",  "掉单！WAGoogleIab--Get WAPayReportBean fail,waPayReportBean is null");
							postResult(purchaseResult);
							return;
						}

						Purchase purchase = (Purchase) purchaseItems.get(product.getProductId());
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							localBean.setOrderStatus(1);
						}

						GooglePayReporter.getInstance().reportToPay(localBean, false, null);

						ownedSkus.remove(product.getProductId());
					}
					postResult(purchaseResult);
				});
			} catch (Exception e) {
				purchaseResult.setCode(400);
				purchaseResult.setMessage("Query inventory error");
				LogUtil.e(GoogleConstants.TAG, "GoogleIab", "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
				postResult(purchaseResult);
			}
		}

		private void deliver(WAPurchaseResult purchaseResult) {
			if (callback != null) {
				switch (purchaseResult.getCode()) {
					case -100:
						callback.onCancel();
						break;

					case 200:
						callback.onSuccess(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult);
						break;

					default:
						callback.onError(purchaseResult.getCode(), purchaseResult.getMessage(), purchaseResult, null);
						break;
				}
			}
		}

		private void postResult(WAPurchaseResult purchaseResult) {
			new Handler(Looper.getMainLooper()).post(()->{deliver(purchaseResult);});
		}
	}

	private void queryInAppDetails(List channelProductIds) {
		if (billingClient == null) {
			LogUtil.e(GoogleConstants.TAG, "GoogleIab", "Google BillingClient not setup");
			return;
		}

		if (channelProductIds == null || channelProductIds.isEmpty()) {
			LogUtil.e(GoogleConstants.TAG, "GoogleIab", "Google product is empty");
			return;
		}

		ArrayList products = new ArrayList();
		for (String productId : (List<String>) channelProductIds) {
			QueryProductDetailsParams.Product temp = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
			products.add(temp);
		}

		QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
		billingClient.queryProductDetailsAsync(params, (billingResult, result) -> { this.onProductDetailsAsync(billingResult, result); });
	}

	/** 落地渠道商品缓存 */
	private void cacheProductDetails(List products, List offerDetails) {
		if (products == null || products.isEmpty())
			return;
		if (offerDetails == null || offerDetails.isEmpty())
			return;

		synchronized (lock) {
			productDetailsById.clear();
			for (ProductInfo product : (List<ProductInfo>) products) {
				productDetailsById.put(product.getProductId(), product);
			}
		}

		synchronized (offerDetailsById) {
			offerDetailsById.clear();
			for (ProductDetails offer : (List<ProductDetails>) offerDetails) {
				offerDetailsById.put(offer.getProductId(), offer);
			}
		}

		productsLoaded = true;
	}

	/** 构建支付时携带的 developerPayload */
	private String buildPayload(String userId, String serverId, ProductInfo product) {
		String string = product.getProductName();
		String productName = null;
		if (StringUtil.isEmpty(string)) {
			productName = product.getProductId();
		} else {
			string = string.replaceAll("[^\\u0001-\\u0127]", "");
			string = string.replaceAll("^\\s+", "");
			string = string.replaceAll("\\s", "-");
			if (StringUtil.isEmpty(string)) {
				productName = product.getProductName();
			} else if (string.length() > 20) {
				productName = string.substring(0, 20);
			} else {
				productName = string;
			}
		}
		return "{'userId':'" + userId + "','serverId':'" + serverId + "','orderId':'" + product.getOrderId() + "','productId':'" + product.getProductId() + "','pN':" + JSONObject.quote(productName) + ",'priceAmountMicros':" + product.getDefaultAmountMicros() + ",'pC':'" + product.getDefaultCurrency() + "','vA':" + product.getVirtualCoinAmount() + ",'vC':'" + product.getVirtualCurrency() + "','pA':" + product.getPriceAmountMicros() + "}";
	}

	private void reportPurchase(String userId, String serverId, String orderId, Purchase purchase, WAPurchaseResult purchaseResult, WACallback callback) {
		LogUtil.d(GoogleConstants.TAG, "GoogleIab", "WAGoogleIab--Report pay result to wa server/" + purchase);

		purchaseResult.setPlatform("GOOGLE");
		GooglePayReporter reporter = GooglePayReporter.getInstance();
		reporter.reportPurchase(userId, serverId, orderId, purchase, purchaseResult, true, new ReportCallback(this, callback, purchaseResult));
	}

	public boolean setChannelProducts(List sdkChannels) {
		if (sdkChannels == null || sdkChannels.isEmpty()) {
			return false;
		}

		synchronized (lock) {
			channels.clear();
			channels.addAll(sdkChannels);
		}

		List productIds = new ArrayList();
		waToChannelIds.clear();
		for (WASdkPayChannel channel : (List<WASdkPayChannel>) sdkChannels) {
			String channelProductId = channel.getChannelProductId();
			String wingProductId = channel.getWaProductId();
			waToChannelIds.put(wingProductId, channelProductId);

			if (productIds.contains(channelProductId)) continue;
			productIds.add(channelProductId);
		}
		queryInAppDetails(productIds);
		return true;
	}

	/**
	 * Query one product details
	 *
	 * @param callback 接收商品信息
	 */
	private void querySkuDetails(String productId, WACallback callback) {
		if (StringUtil.isEmpty(productId)) {
			if (callback != null)
				callback.onError(400, "Sku is empty", null, null);
		} else if (billingClient != null) {
			LogUtil.d(GoogleConstants.TAG, "GoogleIab", "start query product details async: " + productId);
			ArrayList products = new ArrayList();
			QueryProductDetailsParams.Product temp = QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(BillingClient.ProductType.INAPP).build();
			products.add(temp);

			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(products).build();
			billingClient.queryProductDetailsAsync(params, (billingResult, result) -> { this.onSkuDetailsResult(callback, billingResult, result); });
		} else {
			if (callback != null)
				callback.onError(400, "Google BillingClient not setup", null, null);
		}
	}

	private void onSkuDetailsResult(WACallback callback, BillingResult billingResult, QueryProductDetailsResult skuDetailsResult) {
		List detailsList = skuDetailsResult.getProductDetailsList();
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null && !detailsList.isEmpty()) {
			ProductInfo info = new ProductInfo();
			ProductDetails details = (ProductDetails) detailsList.get(0);
			info.setProductId(details.getProductId());
			info.setPriceCurrencyCode(details.getProductType());
			info.setTitle(details.getTitle());
			info.setDescription(details.getDescription());

			// 一次性购买商品的报价信息
			ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
			if (offerDetails != null) {
				info.setPrice(offerDetails.getFormattedPrice());
				info.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
				info.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
			} else {
				LogUtil.e(GoogleConstants.TAG, "GoogleIab", "OneTimePurchaseOfferDetails 为空，商品：" + details.getProductId());
			}

			synchronized (lock) {
				productDetailsById.put(info.getProductId(), info);
			}

			synchronized (offerDetailsById) {
				offerDetailsById.put(info.getProductId(), details);
			}

			if (callback != null)
				callback.onSuccess(200, "Query Sku success", info);

			return;
		}

		logDetailsFailure(billingResult, detailsList);
		if (callback != null) {
			String errorMessage = billingResult.getDebugMessage() + "(" + billingResult.getResponseCode() + ")";
			callback.onError(400, "query google product failed：" + (billingResult.getResponseCode() != BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED ? errorMessage : "Please update your Play Store to the latest version."), null, null);
		}
	}

	/** 查询回调监听 - 打印日志*/
	private void logDetailsFailure(BillingResult billingResult, List detailsList) {
		try {
			String result = "Google Billing " + "queryProductDetailsAsync Failure!";
			if (billingResult == null) {
				result += " billingResult is Null";
			} else {
				result += " ResponseCode:" + billingResult.getResponseCode() + " DebugMsg:" + billingResult.getDebugMessage();
			}

			if (detailsList == null) {
				result += " detailsList is Null";
			} else {
				result += " Size:" + detailsList.size();
			}
			LogUtil.w(GoogleConstants.TAG, "GoogleIab", result);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(GoogleConstants.TAG, "GoogleIab", e.getMessage());
		}
	}

	/** 查询回调监听*/
	private void onProductDetailsAsync(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {

		for (UnfetchedProduct productError : productDetailsResult.getUnfetchedProductList()) {
			LogUtil.d(GoogleConstants.TAG, "GoogleIab", "unfetched product:" + productError.toString());
		}

		List detailsList = productDetailsResult.getProductDetailsList();
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && detailsList != null) {
			List skuInfoList = new ArrayList();
			for (ProductDetails details : (List<ProductDetails>) detailsList) {
				ProductInfo info = new ProductInfo();
				info.setProductId(details.getProductId());
				info.setPriceCurrencyCode(details.getProductType());
				info.setTitle(details.getTitle());
				info.setDescription(details.getDescription());

				// 一次性购买商品的报价信息
				ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
				if (offerDetails != null) {
					info.setPrice(offerDetails.getFormattedPrice());
					info.setPriceCurrencyCode(offerDetails.getPriceCurrencyCode());
					info.setPriceAmountMicros(offerDetails.getPriceAmountMicros());
				} else {
					LogUtil.e(GoogleConstants.TAG, "GoogleIab", "OneTimePurchaseOfferDetails 为空，商品：" + details.getProductId());
				}
				skuInfoList.add(info);
			}
			LogUtil.d(GoogleConstants.TAG, "GoogleIab", "GooglePlay: query product details async success, size:" + detailsList.size());
			cacheProductDetails(skuInfoList, detailsList);

			return;
		}
		logDetailsFailure(billingResult, detailsList);
		PayEventLogger.log("QueryInventory", "Query inventory failed:" + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
	}

	int retryCount = 0;
	boolean productsLoaded;
	private Map<String, String> waToChannelIds = new HashMap<>();

	public void queryProducts(WACallback callback) {
		if (callback == null) return;

		Map products = buildChannelProducts();
		if (productsLoaded && !products.isEmpty()) {
			LogUtil.d(GoogleConstants.TAG, "GoogleIab", "get google product success!");
			callback.onSuccess(200, "success", products);

			retryCount = 0;
			return;
		}

		QueryProductsCallback queryCallback = new QueryProductsCallback(this, callback);
		Timer timer = new Timer();
		timer.schedule(new QueryProductsTask(this, queryCallback, timer), 500);
	}

	/** 断开连接 */
	public void disconnect() {
		if (billingClient != null) {
			billingClient.endConnection();
		}

		// 释放资源
		billingClient = null;
		purchaseListener = null;
		LogUtil.w(GoogleConstants.TAG, "GoogleIab", "Billing 断开连接，重置对象");
	}
}
