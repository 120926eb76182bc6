/*
 * Runs the Google module's public calls once each, in a fixed order, inside a Robolectric
 * application and prints each call's input and answer. main starts a JUnit run so the class can be
 * launched as a program. runJobs sets the host values, the device account, an advertising id and
 * two billing products. It then builds HostActivity and calls start, review, ad id, both sign-ins,
 * account info, sign-out and the billing jobs. Jobs that answer through a callback each get their
 * own Recorder, and answer() waits for it before the line is printed.
 */
package com.wa.sdk.gg.example;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.android.billingclient.api.StandInBillingClient;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GoogleCredentialLogin;
import com.wa.sdk.gg.GoogleLogTag;
import com.wa.sdk.gg.GoogleOldAuthLogin;
import com.wa.sdk.gg.GoogleSdkInfo;
import com.wa.sdk.gg.TestSupport;
import com.wa.sdk.gg.core.WAGGCore;
import com.wa.sdk.gg.pay.GoogleIab;
import com.wa.sdk.pay.model.WAChannelProduct;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

import standin.DeviceAccounts;
import standin.GoogleSignInStandIn;

/**
 * The host's part: starts the game app's activity under Robolectric (the Android host here, which
 * runs through its JUnit runner), sets the host's values and the stand-in device, then runs each
 * of the module's jobs and prints what went in and what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    /**
     * Runs the test class through JUnitCore, prints each failure's stack trace to standard error,
     * and exits with 0 when every test passed and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void print(String job, String in, Object out) {
        // The job name is left-justified to 13 characters and followed by two spaces, so inputs
        // start at column 15; the result line is indented 15 spaces to sit under them. For example
        // "ad id" (5 characters) gets 8 padding spaces.
        System.out.println(String.format("%-13s", job) + "  " + in + "\n               -> " + out);
    }

    /**
     * Waits until the recorder reports an answer, then builds "answers code message" and appends
     * the result in readable form: login results and users as their fields, a product map as one
     * "sku price currency amount; " entry per value. Any other result is appended through its
     * toString, and a null result adds nothing.
     */
    private static String answer(TestSupport.Recorder callback) {
        TestSupport.await(callback::answered);
        Object result = callback.result;
        if (result instanceof WALoginResult) {
            WALoginResult login = (WALoginResult) result;
            result = "platform=" + login.getPlatform() + " platformUserId=" + login.getPlatformUserId() + " userId=" + login.getUserId();
        } else if (result instanceof WAUser) {
            WAUser user = (WAUser) result;
            result = "id=" + user.getId() + " name=" + user.getName() + " platform=" + user.getPlatform() + " picture=" + user.getPicture();
        } else if (result instanceof Map) {
            StringBuilder products = new StringBuilder();
            for (Object product : ((Map<?, ?>) result).values()) {
                WAChannelProduct channelProduct = (WAChannelProduct) product;
                products.append(channelProduct.getSku()).append(' ').append(channelProduct.getPrice()).append(' ')
                        .append(channelProduct.getPriceCurrencyCode()).append(' ').append(channelProduct.getPriceAmount()).append("; ");
            }
            result = products;
        }
        return callback.answers + " " + callback.code + " " + callback.message + (result == null ? "" : " " + result);
    }

    @Test
    public void runJobs() {
        Application app = RuntimeEnvironment.getApplication();
        // The host values below are set before the activity and WAGGCore are built, so they are in
        // place before any job runs.
        WASdkProperties host = WASdkProperties.getInstance();
        host.setApplicationContext(app);
        host.setServerId("s1");
        host.setGameUserId("hero-42");
        // The request base URL can be redirected with -Dwa.sdk.baseUrl; without it, requests go to
        // port 8080 on the loopback address.
        host.setSdkRequestBaseUrl(System.getProperty("wa.sdk.baseUrl", "http://127.0.0.1:8080"));
        DeviceAccounts.Account account = new DeviceAccounts.Account("110248495921238986420", "alice@example.com", "Alice",
                "https://example.com/alice.png");
        // The printed inputs of both sign-in jobs name this account's email and id.
        DeviceAccounts.set(account);
        Settings.Secure.putString(app.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        // The billing client is cleared and then given the Google product ids gems_100 and
        // gems_500, which setChannelProducts later maps from wa.gems.100 and wa.gems.500.
        StandInBillingClient.reset();
        StandInBillingClient.addProduct("gems_100", "100 Gems", 990000, "USD");
        StandInBillingClient.addProduct("gems_500", "500 Gems", 4490000, "USD");
        // setup() takes the activity through create, start and resume, so the jobs get an activity
        // in the state a running game would hand them.
        Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        WAGGCore core = new WAGGCore();

        core.initialize(activity);
        print("start", "new WAGGCore().initialize(HostActivity)", "VERSION=" + GoogleSdkInfo.VERSION + " TAG=" + GoogleLogTag.TAG);

        TestSupport.Recorder review = new TestSupport.Recorder();
        core.openReview(activity, review);
        print("review", "openReview(HostActivity)", answer(review));

        print("ad id", "getGGAdvertisingId() on a device holding 38400000-8cf0-11bd-b23e-10b96e40000d", core.getGGAdvertisingId(app));

        TestSupport.Recorder login = new TestSupport.Recorder();
        // The arguments are the activity, alreadyStarted=false, the callback, an empty extra
        // string and buttonFlow=false, which is the standard flow that ends in a host login.
        GoogleCredentialLogin.getInstance().startLogin(activity, false, login, "", false);
        print("sign-in", "GoogleCredentialLogin.startLogin(standard flow), device account " + account.email + " (sub " + account.id + ")", answer(login));

        TestSupport.Recorder oldLogin = new TestSupport.Recorder();
        GoogleOldAuthLogin.getInstance().login(activity, false, oldLogin, "");
        // The older sign-in starts a screen for a result; answer(activity) delivers that result,
        // which HostActivity.onActivityResult hands to WACallbackManager and so to the waiting
        // login.
        GoogleSignInStandIn.answer(activity);
        print("old sign-in", "GoogleOldAuthLogin.login(), the sign-in screen answers with " + account.email, answer(oldLogin));

        TestSupport.Recorder info = new TestSupport.Recorder();
        GoogleCredentialLogin.getInstance().getGoogleAccountInfo(info);
        print("account", "getGoogleAccountInfo()", answer(info));

        GoogleCredentialLogin.getInstance().signOut();
        // signOut takes no callback, so the launcher waits until a "clear google credential" log
        // line shows up and prints the first such line.
        TestSupport.await(() -> !TestSupport.logged(GoogleLogTag.TAG, "clear google credential").isEmpty());
        print("sign-out", "signOut()", TestSupport.logged(GoogleLogTag.TAG, "clear google credential").get(0));

        GoogleIab iab = GoogleIab.getInstance();
        TestSupport.Recorder init = new TestSupport.Recorder();
        iab.init(app, init);
        // The connection flag is read after the init callback has answered, so it shows the state
        // init left.
        print("billing", "GoogleIab.init()", answer(init) + ", connected=" + iab.isBillingConnected());

        // Each WASdkPayChannel pairs a WA product id with a Google product id; queryProducts
        // answers with a map whose values answer() prints one per product.
        iab.setChannelProducts(Arrays.asList(new WASdkPayChannel("wa.gems.100", "gems_100"), new WASdkPayChannel("wa.gems.500", "gems_500")));
        TestSupport.Recorder products = new TestSupport.Recorder();
        iab.queryProducts(products);
        print("products", "setChannelProducts(wa.gems.100=gems_100, wa.gems.500=gems_500), queryProducts()", answer(products));

        TestSupport.Recorder purchase = new TestSupport.Recorder();
        // The purchase asks by WA product id, with "ext" as extra info; the Google id comes from
        // the mapping set above.
        iab.purchase(activity, "wa.gems.100", "ext", purchase);
        print("purchase", "purchase(wa.gems.100) as WA user " + host.getUserId() + "; the billing sheet is closed unpaid", answer(purchase));

        // Availability is read before disconnect and isBillingConnected after it, so the last line
        // shows the state disconnect leaves.
        boolean available = iab.isGooglePlayAvailable(app);
        iab.disconnect();
        print("availability", "isGooglePlayAvailable(), disconnect(), isBillingConnected()", available + ", disconnected, " + iab.isBillingConnected());
    }
}
