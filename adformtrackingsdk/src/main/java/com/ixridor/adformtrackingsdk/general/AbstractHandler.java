/*
 * Runs a tracking handler on its own daemon background thread and enforces a lifecycle on it.
 * startTracking stores the context, track point id and default app name, and on the first call
 * while enabled it sets the started flag and calls the subclass's onStart. After that, onResume,
 * onPause and sendTrackPoint throw TrackingHandlerException unless the handler is both enabled and
 * started. A template FakeTrackPoint holds the id, app name and parameters, and sendFakeEvent
 * copies it to send synthetic events through the same sendTrackPoint checks.
 */
package com.ixridor.adformtrackingsdk.general;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.HashMap;

/**
 * Abstract handler that handler could extend from and not to worry about
 * handling activities internally.<br>
 * It is necessarily to implement the subclass in order for tracking to work
 * properly.
 *
 */
public abstract class AbstractHandler extends HandlerThread implements AdformTrackingSdk.Handler {

    /** Context reference. */
    protected Context context;

    /** Name of the application, if not specified in TrackPoint. */
    protected String defaultAppName;

    /** Tells whether the handler is started. */
    private boolean started = false;

    /** Tells whether the handler is enabled. */
    private boolean enabled = true;

    /** The fake trackpoint that can be sent, so that handlers could process on application events*/
    private FakeTrackPoint fakeTrackPoint = new FakeTrackPoint();

    /**
     * setDaemon has to come before start, because Thread throws IllegalThreadStateException once
     * the thread is running, so building a handler already launches its thread.
     */
    public AbstractHandler() {
        super("AdformTrackingSdk", 1);
        setDaemon(true);
        start();
    }

    @Override
    public void onResume(final Context context) throws TrackingHandlerException {
        if (context == null) {
            throw new TrackingHandlerException("Context must be provided.");
        }
        // The context is stored before the enabled and started checks, so a call that then throws
        // still replaces the stored context.
        this.context = context;
        if (!enabled) {
            throw new TrackingHandlerException("Tracking service disabled.");
        }
        if (!started) {
            throw new TrackingHandlerException("Tracking service not stated. To start, use startTracking(Context, int). ");
        }
    }

    @Override
    public void onPause() throws TrackingHandlerException {
        if (!enabled) {
            throw new TrackingHandlerException("Tracking service disabled.");
        }
        if (!started) {
            throw new TrackingHandlerException("Tracking service not stated. To start, use startTracking(Context, int). ");
        }
    }

    @Override
    public void startTracking(Context context, int trackPointId) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context reference. ");
        }
        this.context = context;
        fakeTrackPoint.setTrackPointId(trackPointId);

        defaultAppName = Utils.getApplicationName(context);

        // This runs only once: the first call while enabled calls onStart. A call made while
        // disabled still updates the context, id and app name, and a later call after
        // setEnabled(true) starts tracking.
        if (!started && enabled) {
            started = true;
            onStart();
        }
    }

    protected abstract void onStart() throws IllegalArgumentException;

    @Override
    public void sendTrackPoint(final TrackPoint trackPoint) throws TrackingHandlerException,
            IllegalArgumentException {
        if (trackPoint == null) {
            throw new IllegalArgumentException("Provided track point has null reference!");
        }
        if (!enabled) {
            throw new TrackingHandlerException("Tracking service disabled.");
        }
        if (!started) {
            throw new TrackingHandlerException("Tracking service not stated. To start, use startTracking(Context, int). ");
        }
        // Only a null or empty app name is replaced. The caller's track point object is changed in
        // place.
        if(TextUtils.isEmpty(trackPoint.getAppName())) {
            trackPoint.setAppName(defaultAppName);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // onEnabledChange fires only on a real change, so calling setEnabled(false) twice notifies
        // once. Disabling does not reset started.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            onEnabledChange(enabled);
        }
    }

    protected abstract void onEnabledChange(boolean enabled);

    protected void sendFakeEvent(final TrackPoint.TrackType trackType) {
        try {
            // Cloning keeps setType off the shared template, so every fake event gets its own
            // copy. Errors are logged, not passed on to the caller.
            FakeTrackPoint fakeTrackPoint = this.fakeTrackPoint.clone();
            fakeTrackPoint.setType(trackType);
            sendTrackPoint(fakeTrackPoint);
        } catch (CloneNotSupportedException e) {
            Utils.e(e.getMessage());
        } catch (TrackingHandlerException e) {
            Utils.e(e.getMessage());
        }
    }

    public String getDefaultAppName() {
        return defaultAppName;
    }

    @Override
    public void setAppName(String appName) {
        // Only the fake-event template changes here; defaultAppName, used for real track points,
        // is left as it is.
        fakeTrackPoint.setAppName(appName);
    }

    @Override
    public void setParameters(HashMap<String, String> parameters) {
        fakeTrackPoint.setParameters(parameters);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
