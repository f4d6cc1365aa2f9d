package com.ixridor.adformtrackingsdk;

/**
 * Shared SDK constants. NO_ID is the value used when there is no tracking pixel id.
 */
public class Constants {

    // Log tag, all logging is performed using communications to this tag
    public static final String TAG = "AdformTrackingSdk";
    // Flag for enabling debugging
    public static final boolean DEBUG = false;
    // No tracking pixel id value
    public static final int NO_ID = -1;
}
