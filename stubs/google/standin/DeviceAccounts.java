/*
 * Stand-in for the device's Google accounts and account sheet (no Google account or Play services
 * here). The host's part sets the accounts; the credential provider and the sign-in stand-in answer
 * from them. Id tokens are unsigned JWTs whose body carries "sub" = the account id.
 */
package standin;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowServiceManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DeviceAccounts {

    public static final class Account {
        public final String id;
        public final String email;
        public final String displayName;
        public final String photoUrl;

        public Account(String id, String email, String displayName, String photoUrl) {
            this.id = id;
            this.email = email;
            this.displayName = displayName;
            this.photoUrl = photoUrl;
        }
    }

    static final List<Account> accounts = new ArrayList<>();
    /** Accounts that signed in to this app before. */
    static final Set<String> authorized = new HashSet<>();
    /** Whether the user closes the account sheet instead of choosing. */
    static volatile boolean userClosesSheet;
    /** Whether the device has a credential provider at all. */
    static volatile boolean credentialSupport = true;

    private DeviceAccounts() {
    }

    /**
     * A device holding these accounts, none of them signed in to the app yet. Turns off
     * Robolectric's framework credential service, which never answers, so requests reach the
     * provider named by the app's manifest.
     */
    public static synchronized void set(Account... deviceAccounts) {
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        accounts.clear();
        authorized.clear();
        for (Account account : deviceAccounts) {
            accounts.add(account);
        }
        userClosesSheet = false;
        credentialSupport = true;
    }

    public static void setUserClosesSheet(boolean closes) {
        userClosesSheet = closes;
    }

    public static void setCredentialSupport(boolean supported) {
        credentialSupport = supported;
    }

    static String idToken(Account account, String audience) {
        try {
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject body = new JSONObject().put("iss", "https://accounts.google.com").put("aud", audience)
                    .put("sub", account.id).put("email", account.email).put("name", account.displayName)
                    .put("iat", System.currentTimeMillis() / 1000);
            return base64(header) + "." + base64(body) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
