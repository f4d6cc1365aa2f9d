package com.ixridor.adformtrackingsdk.services;

import android.os.Handler;
import android.os.Looper;

/**
 * A service that is started and stopped, and runs its scheduled tasks on the main thread only
 * while started.
 */
public abstract class ReoccuringService {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean started = false;

    /** Runs onStartService() unless the service is already started. */
    public void start() {
        if (!started) {
            started = true;
            onStartService();
        }
    }

    /** Drops pending tasks and runs onStopService() when the service is started. */
    public void stop() {
        if (started) {
            started = false;
            handler.removeCallbacksAndMessages(null);
            onStopService();
        }
    }

    /**
     * Runs the task once, on the main thread, after the delay. A pending run of the same task is
     * replaced; a stopped service schedules nothing.
     */
    protected void scheduleTask(Runnable task, long delayMillis) {
        if (!started) {
            return;
        }
        handler.removeCallbacks(task);
        handler.postDelayed(task, delayMillis);
    }

    protected abstract void onStartService();

    protected abstract void onStopService();
}
