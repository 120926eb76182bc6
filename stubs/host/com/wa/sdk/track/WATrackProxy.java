/*
 * Stand-in for the host SDK's tracking proxy (the host SDK is not available here): the tracking
 * channels are not, so each event is logged under the tag "WATrackProxy".
 */
package com.wa.sdk.track;

import android.content.Context;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.track.model.WAEvent;

public class WATrackProxy {
    public static void trackEvent(Context context, WAEvent event) {
        LogUtil.i("WATrackProxy", event.toString());
    }
}
