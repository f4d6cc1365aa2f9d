/*
 * Fixed server and format settings plus two mutable statics, TrackingPixelId and TPID, which
 * TrackingService fills at start.
 */
package com.ixridor.adformtrackingsdk;

public class ServiceConstants {

    public static final int REFRESH_SECONDS = 30;
    public static final int DATABASE_VERSION = 1;
    public static final String SERVER_URL = "https://track.adform.net";
    public static final String TRACK_API_PATH = "/Serving/TrackPoint/";
    /**
     * Default pixel id for queued points that lack their own.
     */
    public static String TrackingPixelId;
    public static String TPID = null;
    public static final String MIME = "text/html";
    public static final String ENCODING = "utf-8";

    // tabel fields
    public static final String TABLE_NAME = "table name";
}
