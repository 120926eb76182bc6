/*
 * Stand-in for the host SDK's executor (the host SDK is not available here): the main thread, a
 * network executor and a task executor.
 */
package com.wa.sdk.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WAExecutor {
    private static final WAExecutor INSTANCE = new WAExecutor();

    private final ExecutorService network = Executors.newCachedThreadPool(daemon("wa-network"));
    private final ExecutorService tasks = Executors.newSingleThreadExecutor(daemon("wa-task"));

    public static WAExecutor getInstance() {
        return INSTANCE;
    }

    public Executor getExecutorNetwork() {
        return network;
    }

    /** Runs on the task thread, one task after another. */
    public void addExecTask(Runnable task) {
        tasks.execute(task);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public void runOnMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    private static java.util.concurrent.ThreadFactory daemon(String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}
