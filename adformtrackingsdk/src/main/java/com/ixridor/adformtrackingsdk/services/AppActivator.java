/*
 * Routes activity lifecycle events to the static tracking facade. After activateApp registers one
 * callback object on the Application, every activity resume calls AdformTrackingSdk.onResume with
 * that activity and every pause calls AdformTrackingSdk.onPause(). All other lifecycle events are
 * ignored.
 */
package com.ixridor.adformtrackingsdk.services;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;

/**
 * Automatic activity lifecycle handling: each activity's resume and pause reach
 * AdformTrackingSdk.onResume(activity) and AdformTrackingSdk.onPause().
 */
public class AppActivator {

    /**
     * Process-wide and set just before registering, so later calls register nothing more; nothing
     * here clears it.
     */
    private static boolean activated = false;

    /**
     * Registers the lifecycle callbacks on the context's application, once per process.
     */
    public static void activateApp(Context context) {
        // A null context, or one whose application context is not an Application, returns without
        // setting the flag, so a later call with a suitable context can still register.
        if (activated || context == null
                || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        activated = true;
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity activity) {
                        AdformTrackingSdk.onResume(activity);
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                        AdformTrackingSdk.onPause();
                    }

                    // The remaining callbacks are required by the interface and do nothing.
                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                    }
                });
    }
}
