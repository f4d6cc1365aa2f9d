package com.ixridor.adformtrackingsdk;

/**
 * Holds common constants of the SDK
 *
 */
public class Constants {
    public static final String TAG = "AdformTrackingSdk";
    /**
     * Persisted file names are built from it, e.g. "AdformTrackingSdk.info".
     */
    public static final String SDK_PREFIX = TAG; // file names prefix
    public static final boolean DEBUG = false;

    public static final int NO_ID = -1;
}
