package com.ixridor.adformtrackingsdk;

import android.os.Parcelable;

import java.util.Map;

/**
 * Tracking point entity. Use it to create all of your tracking points
 *
 * @deprecated use {@link TrackPoint} instead.
 */
@Deprecated
public class TrackingPoint extends TrackPoint implements Parcelable {

    /**
     * Track point entity.
     *
     * @param trackingPixelid id you have assigned to your tracking pixel
     * @deprecated use {@link TrackPoint#TrackPoint(int)}
     */
    @Deprecated
    public TrackingPoint(int trackingPixelid) {
        // The id is kept in its string form, as in TrackPoint.
        super(trackingPixelid);
    }

    /**
     * @deprecated use {@link TrackPoint#getTrackPointId()}
     */
    @Deprecated
    public String getTrackingPixelId() {
        // Returns the string form of the constructor id. For example, 42 gives "42".
        return getTrackPointId();
    }

    /**
     * Sets application name for current track point
     *
     * @param applicationName application name to be set
     * @deprecated use {@link TrackPoint#setAppName(String)}
     */
    @Deprecated
    public void setDefaultApplicationName(String applicationName) {
        // An empty name becomes null, and reserved characters are stripped.
        setAppName(applicationName);
    }

    /**
     * Set Map of custom parameters.
     *
     * @param parameters custom parameters
     * @deprecated use {@link TrackPoint#setParameters(java.util.Map)}
     */
    @Deprecated
    public void setCustomParameters(Map<String, String> parameters) {
        // The map is kept by reference, not copied.
        setParameters(parameters);
    }

    /**
     * @deprecated use {@link TrackPoint#getParameters()}
     */
    @Deprecated
    public Map<String, String> getCustomParameters() {
        // May return null after setCustomParameters(null).
        return getParameters();
    }

}
