package com.wa.sdk.gg.core;

import static org.junit.Assert.assertEquals;

import com.wa.sdk.gg.GoogleConstants;
import com.wa.sdk.gg.GoogleLogTag;
import com.wa.sdk.gg.GoogleSdkInfo;
import com.wa.sdk.gg.example.HostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WAGGCoreTest {

    @Test
    public void initializeSetsVersionAndTheOneLogTag() {
        new WAGGCore().initialize(Robolectric.buildActivity(HostActivity.class).setup().get());

        assertEquals("4.10.0_GOOGLE4.10.0", GoogleSdkInfo.VERSION);
        assertEquals("WASDK_4.10.0_GOOGLE4.10.0", GoogleLogTag.TAG);
        assertEquals("WASDK_4.10.0_GOOGLE4.10.0", GoogleConstants.TAG);
    }
}
