/*
 * Gives each Robolectric test the same starting point and the same ways to watch asynchronous SDK
 * work. freshHost clears static singletons by reflection, so every test builds its module and host
 * objects anew. await runs the main looper while polling a condition. Recorder and logged let
 * tests assert on callback answers and on lines that ShadowLog captured. purchase builds Purchase
 * objects from JSON in the shape billing returns, and tests hand these to StandInBillingClient.
 */
package com.wa.sdk.gg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInBillingClient;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.pay.GoogleIab;
import com.wa.sdk.gg.pay.GooglePayReporter;
import com.wa.sdk.pay.WAPayComponent;
import com.wa.sdk.user.WAUserComponent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: a fresh module and host per test, waiting on the main looper, a recording callback, logged lines. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Robolectric keeps static state between tests: drops the module's and the host's singletons,
     * empties the billing stand-in, then sets the host's application context.
     */
    public static Application freshHost() throws ReflectiveOperationException {
        // Setting each class's static "instance" field to null makes the next getInstance build a
        // new object. WASdkProperties is in this list, so its application context can only be set
        // after the loop.
        for (Class<?> type : new Class<?>[]{GoogleCredentialLogin.class, GoogleIab.class, GooglePayReporter.class,
                WAUserComponent.class, WAPayComponent.class, WASdkProperties.class}) {
            set(type, null, "instance", null);
        }
        set(GoogleOldAuthLogin.class, GoogleOldAuthLogin.getInstance(), "currentUser", null);
        set(GoogleOldAuthLogin.class, GoogleOldAuthLogin.getInstance(), "signInClient", null);
        // GoogleOldAuthLogin keeps its instance; only its current user and sign-in client fields
        // were cleared above. The billing client's static products and owned purchases are emptied
        // here too.
        StandInBillingClient.reset();
        Application application = RuntimeEnvironment.getApplication();
        // This getInstance builds the WASdkProperties that the loop left empty, so every later
        // getInstance in the test sees this context.
        WASdkProperties.getInstance().setApplicationContext(application);
        return application;
    }

    /**
     * A null owner writes a static field. setAccessible reaches private fields. A wrong field name
     * throws NoSuchFieldException, which fails the test setup.
     */
    private static void set(Class<?> type, Object owner, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time. idle() runs every task already due on the main looper,
        // so work posted from background threads is picked up on the next round. The 10 ms sleep
        // gives those threads time to post.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // fail throws AssertionError, so a condition that never holds ends the test here.
        fail("timed out");
    }

    /** A Google purchase as billing returns it (state 0 purchased, 4 pending). */
    public static Purchase purchase(String orderId, String productId, int state, String obfuscatedAccountId) throws Exception {
        // The token and signature are derived from the order id. For example, order "GPA.1" gets
        // token "token-GPA.1", which is why tests can look for "consume token-GPA.1 ok" in the
        // log.
        JSONObject json = new JSONObject().put("orderId", orderId).put("productIds", new JSONArray().put(productId))
                .put("purchaseState", state).put("purchaseToken", "token-" + orderId).put("obfuscatedAccountId", obfuscatedAccountId);
        return new Purchase(json.toString(), "signature-" + orderId);
    }

    /** The messages logged under a tag that contain the text. */
    public static List<String> logged(String tag, String text) {
        List<String> lines = new ArrayList<>();
        // Messages keep the order in which they were logged. The list is empty when no message
        // under the tag holds the text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** Records each answer a WACallback gets. */
    @SuppressWarnings("rawtypes")
    public static class Recorder implements WACallback {
        /**
         * Every answer is appended, and toString gives forms such as "[success]". code, message
         * and result keep only the last answer.
         */
        public final List<String> answers = new ArrayList<>();
        public int code;
        public String message;
        public Object result;

        @Override
        public void onSuccess(int code, String message, Object result) {
            record("success", code, message, result);
        }

        @Override
        public void onCancel() {
            // A cancel carries no data, so it is recorded as code 0 with null message and result.
            record("cancel", 0, null, null);
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            record("error", code, message, result);
        }

        /**
         * Callbacks may arrive on other threads while await polls answered, so both methods lock
         * the recorder. Each answer is also logged under the tag "Recorder".
         */
        private synchronized void record(String answer, int code, String message, Object result) {
            Log.d("Recorder", answer + " " + code + " " + message);
            answers.add(answer);
            this.code = code;
            this.message = message;
            this.result = result;
        }

        public synchronized boolean answered() {
            return !answers.isEmpty();
        }
    }
}
