package com.ixridor.adformtrackingsdk;

import android.content.Context;

import java.util.HashMap;

/**
 * @deprecated use {@link AdformTrackingSdk}
 */
@Deprecated
public class Tracking extends AdformTrackingSdk {
    /**
     * Never instantiated. Only the static methods are used, and the context is ignored.
     */
    private Tracking(Context context) {
    }

    /**
     * Add custom parameters to be send to server. Use it for adding information that can later be used in stats.
     *
     * @param parameters Map with custom parameters.
     * @deprecated use {@link AdformTrackingSdk#setParameters(HashMap)} to set custom parameters
     * or {@link TrackPoint#setParameters(HashMap)} to add parameters for single track point
     */
    @Deprecated
    public static void setCustomParameters(HashMap<String, String> parameters) {
        // Replaces the SDK-wide parameters applied to the handler.
        setParameters(parameters);
    }

    /**
     * Sends tracking point.
     *
     * @param trackingPoint Track point to be send
     * @deprecated Use {@link AdformTrackingSdk#sendTrackPoint(TrackPoint)} instead
     */
    @Deprecated
    public static void sendTrackingEvent(TrackingPoint trackingPoint) {
        // Works because TrackingPoint is a TrackPoint.
        sendTrackPoint(trackingPoint);
    }

    /**
     * Sets default application name for tracking point.
     *
     * @param applicationName you application name
     * @deprecated the app name should be set using {@link Tracking#setAppName(String)}.
     */
    @Deprecated
    public static void setDefaultApplicationName(String applicationName) {
        setAppName(applicationName);
    }

    /**
     * Called on activity stop.
     *
     * @deprecated Now used with onPause method (both work equally)
     */
    @Deprecated
    public static void onStop() {
        // Hides AdformTrackingSdk.onStop with the same behaviour: it pauses tracking.
        AdformTrackingSdk.onPause();
    }

}
