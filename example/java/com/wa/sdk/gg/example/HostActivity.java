package com.wa.sdk.gg.example;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManager;

/**
 * The game app's activity: hands every activity result to the host SDK, which routes it to the
 * module that asked for it.
 */
public class HostActivity extends Activity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WACallbackManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
