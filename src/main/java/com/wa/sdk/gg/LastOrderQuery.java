package com.wa.sdk.gg;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Asks the WA server, blocking, for the last order of a purchase's user and product. Not for the
 * main thread.
 */
public class LastOrderQuery {

    public LastOrderResult query(Purchase purchase) {
        WASdkProperties properties = WASdkProperties.getInstance();
        // Only the first product of the purchase is queried; an empty product list throws here,
        // outside the try below.
        String productId = purchase.getProducts().get(0);
        String userId = properties.getUserId();
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        // The account id carried by the purchase takes precedence over the logged-in user.
        if (accountIdentifiers != null && !StringUtil.isEmpty(accountIdentifiers.getObfuscatedAccountId())) {
            // If the id cannot be resolved, resolve returns "" and the request goes out with an
            // empty userId.
            userId = GoogleIdHelper.resolve("<ACCOUNT_ID_CIPHER_KEY>", accountIdentifiers.getObfuscatedAccountId());
        }
        String sdkVersion = GoogleSdkInfo.VERSION;
        Map<String, String> params = new TreeMap<>();
        params.put("sdkVer", sdkVersion);
        params.put("sdkType", "android");
        params.put("os", properties.getOS());
        params.put("runPlatform", "android");
        params.put("gamePlatform", "android");
        params.put("clientId", properties.getClientId());
        params.put("appId", properties.getSdkAppId());
        params.put("userId", userId);
        params.put("platform", "GOOGLE");
        params.put("productId", productId);
        try {
            // Signed as consumeFinishedProducts signs, with the product id last.
            params.put("osign", WAUtil.getMD5Hex(properties.getSdkAppId() + properties.getSdkAppKey()
                    + properties.getClientId() + sdkVersion + "android" + properties.getOS() + "android"
                    + "android" + userId + "GOOGLE" + productId));
            String url = properties.getSdkRequestBaseUrl() + "/v1/pay/get_last_order.do";
            HttpResult result = HttpRequest.httpPostRequest(GoogleConstants.TAG, url, params);
            // On a non-200 status the result's code is that HTTP status and every order field is
            // null or 0.
            if (HttpURLConnection.HTTP_OK != result.getResponseCode()) {
                return new LastOrderResult(result.getResponseCode(), "last order request failed: HTTP " + result.getResponseCode(),
                        null, null, null, null, 0L, null, 0L, null);
            }
            // optInt, optString and optLong give 0, "" or 0 for keys the answer lacks, so a reply
            // without an order still builds a result.
            JSONObject data = new JSONObject((String) result.getResponseData());
            return new LastOrderResult(data.optInt("code"), data.optString("message"), data.optString("serverId"),
                    data.optString("orderId"), data.optString("gameUserId"), data.optString("productName"),
                    data.optLong("defaultAmountMicros"), data.optString("defaultCurrency"),
                    data.optLong("virtualCoinAmount"), data.optString("virtualCurrency"));
        } catch (Exception e) {
            LogUtil.e(GoogleConstants.TAG, "LastOrderQuery", LogUtil.getStackTrace(e));
            // Failures while signing, posting or parsing all map to code 400 with the exception's
            // text.
            return new LastOrderResult(400, "last order request failed: " + e, null, null, null, null, 0L, null, 0L, null);
        }
    }
}
