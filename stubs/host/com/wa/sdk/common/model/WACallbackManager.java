/*
 * Stand-in for the host SDK's activity-result router (the host SDK is not available here): the
 * host activity hands onActivityResult here, and it goes to the handler registered for the code.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class WACallbackManager {
    private static final WACallbackManager INSTANCE = new WACallbackManager();

    private final Map<Integer, CallbackImpl> callbacks = new HashMap<>();

    public interface CallbackImpl {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static WACallbackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerCallbackImpl(int requestCode, CallbackImpl callbackImpl) {
        callbacks.put(requestCode, callbackImpl);
    }

    /** @return whether a handler took the result */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        CallbackImpl callbackImpl;
        synchronized (this) {
            callbackImpl = callbacks.get(requestCode);
        }
        return callbackImpl != null && callbackImpl.onActivityResult(resultCode, data);
    }
}
