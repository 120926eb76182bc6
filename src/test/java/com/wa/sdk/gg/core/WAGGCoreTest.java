/*
 * Checks WAGGCore's start, in-app review and advertising id paths against a HostActivity that
 * Robolectric builds for each test. The review answer is read through a Recorder after the main
 * looper is run. The advertising id depends on the Secure settings value and on the app's
 * ENABLE_ADS meta-data.
 */
package com.wa.sdk.gg.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.wa.sdk.gg.GoogleConstants;
import com.wa.sdk.gg.GoogleLogTag;
import com.wa.sdk.gg.GoogleSdkInfo;
import com.wa.sdk.gg.TestSupport;
import com.wa.sdk.gg.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start, in-app review, advertising id. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class WAGGCoreTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own activity.
     * setup() takes it through create, start and resume.
     */
    private final Activity activity = Robolectric.buildActivity(HostActivity.class).setup().get();

    @Test
    public void initializeSetsVersionAndTheOneLogTag() {
        new WAGGCore().initialize(activity);

        // The two tag constants are expected to be the same string: "WASDK_" followed by the
        // version.
        assertEquals("4.10.0_GOOGLE4.10.0", GoogleSdkInfo.VERSION);
        assertEquals("WASDK_4.10.0_GOOGLE4.10.0", GoogleLogTag.TAG);
        assertEquals("WASDK_4.10.0_GOOGLE4.10.0", GoogleConstants.TAG);
    }

    @Test
    public void openReviewAnswersOnceTheFlowWasLaunched() {
        TestSupport.Recorder callback = new TestSupport.Recorder();
        new WAGGCore().openReview(activity, callback);

        // The review is expected to answer success exactly once, with code 200 and result true,
        // and to log its result line once.
        TestSupport.await(callback::answered);
        assertEquals("[success]", callback.answers.toString());
        assertEquals(200, callback.code);
        assertEquals(true, callback.result);
        assertEquals(1, TestSupport.logged(GoogleLogTag.TAG, "open google review result: success").size());
    }

    @Test
    public void advertisingIdIsTheDevicesUnlessTheAppDisablesAds() {
        Context context = RuntimeEnvironment.getApplication();
        // The device value is written to Secure settings under "advertising_id", and
        // getGGAdvertisingId is expected to return it unchanged.
        Settings.Secure.putString(context.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", new WAGGCore().getGGAdvertisingId(context));

        // With ENABLE_ADS set to false in the package's meta-data, the same call returns an empty
        // string. Only one "start get GAID" line exists across both calls, so the disabled call
        // returns before logging it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putBoolean("com.wa.sdk.interface.ENABLE_ADS", false);
        assertEquals("", new WAGGCore().getGGAdvertisingId(context));
        assertEquals(1, TestSupport.logged("WAGGCore", "start get GAID").size());
    }

    @Test
    public void advertisingIdIsEmptyWhenTheDeviceHasNone() {
        // When the device has no value, the call returns an empty string, not null.
        assertEquals("", new WAGGCore().getGGAdvertisingId(RuntimeEnvironment.getApplication()));
    }
}
