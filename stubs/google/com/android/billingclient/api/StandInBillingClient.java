/*
 * Stand-in for Google Play's billing service, which is not on this device (handed out by
 * ShadowBillingClientBuilder). It keeps the device's catalogue and owned purchases, set by the
 * host's part, answers queries and consumption from them on the main thread, and answers every
 * billing flow unpaid: the user closes the sheet (USER_CANCELED).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StandInBillingClient extends BillingClient {
    static final String TAG = "BillingClient";

    /** Product id → ProductDetails JSON. */
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static volatile boolean billingAvailable = true;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    StandInBillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** Puts a one-time product into the device's Play catalogue. */
    public static synchronized void addProduct(String productId, String title, long priceAmountMicros, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
        format.setCurrency(Currency.getInstance(currencyCode));
        try {
            JSONObject offer = new JSONObject().put("priceAmountMicros", priceAmountMicros).put("priceCurrencyCode", currencyCode)
                    .put("formattedPrice", format.format(priceAmountMicros / 1e6));
            catalogue.put(productId, new JSONObject().put("productId", productId).put("type", ProductType.INAPP)
                    .put("title", title).put("name", title).put("description", title)
                    .put("oneTimePurchaseOfferDetails", offer).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A purchase the device's account owns and has not consumed. */
    public static synchronized void own(Purchase purchase) {
        owned.add(purchase);
    }

    /** Whether Play billing can be set up on this device. */
    public static void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /** A device with an empty catalogue, no purchases, and billing available. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        billingAvailable = true;
    }

    /** The app's listener, which a test may answer with a paid purchase of its own making. */
    public PurchasesUpdatedListener purchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static void onMain(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    @Override
    public int getConnectionState() {
        return connectionState;
    }

    @Override
    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    @Override
    public void startConnection(BillingClientStateListener listener) {
        // The state is set at once, before the listener runs, with no CONNECTING step as in Play
        // billing; a device without billing stays DISCONNECTED.
        connectionState = billingAvailable ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
        BillingResult setup = billingAvailable ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing is not available on this device");
        onMain(() -> listener.onBillingSetupFinished(setup));
    }

    @Override
    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Only PRODUCT_DETAILS is reported as supported, whatever the device, where Play billing
        // answers each feature by what the device's Play Store supports.
        return FeatureType.PRODUCT_DETAILS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature + " is not supported");
    }

    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        List<UnfetchedProduct> unfetched = new ArrayList<>();
        try {
            for (Object item : params.zza()) {
                QueryProductDetailsParams.Product product = (QueryProductDetailsParams.Product) item;
                String json;
                synchronized (StandInBillingClient.class) {
                    json = catalogue.get(product.zza());
                }
                if (json != null) {
                    found.add(new ProductDetails(json));
                } else {
                    unfetched.add(new UnfetchedProduct(new JSONObject().put("productId", product.zza())
                            .put("type", product.zzb()).put("statusCode", 3).toString()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        BillingResult code = isReady() ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        QueryProductDetailsResult answer = QueryProductDetailsResult.create(isReady() ? found : new ArrayList<>(), unfetched);
        onMain(() -> listener.onProductDetailsResponse(code, answer));
    }

    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases;
        synchronized (StandInBillingClient.class) {
            purchases = new ArrayList<>(owned);
        }
        // Unlike Play billing, this answers OK even when not connected, and it ignores the product
        // type in params, so every owned purchase comes back.
        onMain(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = false;
        synchronized (StandInBillingClient.class) {
            for (int i = 0; i < owned.size() && !consumed; i++) {
                if (owned.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                    owned.remove(i);
                    consumed = true;
                }
            }
        }
        Log.i(TAG, "consume " + params.getPurchaseToken() + (consumed ? " ok" : " not owned"));
        BillingResult answer = consumed ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "no purchase with this token");
        onMain(() -> listener.onConsumeResponse(answer, params.getPurchaseToken()));
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        for (Object item : params.zzk()) {
            ProductDetails details = ((BillingFlowParams.ProductDetailsParams) item).zza();
            Log.i(TAG, "launchBillingFlow " + details.getProductId() + " obfuscatedAccountId=" + params.zze()
                    + " obfuscatedProfileId=" + params.zzf());
        }
        // Play billing shows the purchase sheet and reports what the user did; this stub shows
        // nothing and always reports USER_CANCELED with a null list. A paid purchase reaches the
        // app only when a test calls purchasesUpdatedListener() itself.
        onMain(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "the user closed the sheet"), null));
        return result(BillingResponseCode.OK, "");
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Play billing acknowledges the purchase; this stub throws UnsupportedOperationException
        // here, as it does in every method from here down.
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener listener) {
        throw new UnsupportedOperationException("not used by the module");
    }
}
