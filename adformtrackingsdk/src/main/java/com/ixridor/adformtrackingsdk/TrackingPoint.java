/*
 * TrackingPoint is a deprecated subclass of TrackPoint that adds no state; each of its methods
 * forwards to the TrackPoint member with the current name.
 */
package com.ixridor.adformtrackingsdk;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TrackingPoint extends TrackPoint implements Parcelable {

    @Deprecated
    public TrackingPoint(long trackingPixelid) {
        super(trackingPixelid);
    }

    @Deprecated
    public String getTrackingPixelId() {
        return getTrackPointId();
    }

    @Deprecated
    public void setDefaultApplicationName(String defaultApplicationName) {
        setAppName(defaultApplicationName);
    }

    @Deprecated
    public void setCustomParameters(HashMap<String, String> customParameters) {
        setParameters(customParameters);
    }

    /**
     * Returns the same map object as getParameters, so it can be null and changes to it affect
     * this point.
     */
    @Deprecated
    public Map<String, String> getCustomParameters() {
        return getParameters();
    }

}
