/*
 * Shared intent action names, action codes and extra keys used between senders and the tracking
 * service's broadcast receiver.
 */
package com.ixridor.adformtrackingsdk;

public class IntentConstants {

    //direct intents
    public static final String TRACKING_BROADCAST_RECEIVER = "com.ixridor.TrackingBroadcastReceiver";
    public static final String MAIN_BROADCAST_RECEIVER = "com.ixridor.MainBroadCastReceiver";

    //actions
    public static final int REFRESH_WEB_VIEW = 1;
    public static final int PRINT_COOKIES = 2;
    public static final int DELETE_COOKIES = 3;
    public static final int LOG_TRACKING = 4;

    /**
     * Default returned when a broadcast carries no action extra.
     */
    public static final int ERROR = 0;
    public static final int APPLICATION_NAME_ACTION = 10;
    public static final int ACTION_1 = 11;
    public static final int ACTION_2 = 12;
    public static final int ACTION_3 = 13;
    public static final int TRACKING_INFO = 100;
    public static final int TRACKING_INFO_SECTION = 101;

    //extras
    public static final String TRACKING_BROADCAST_TRACKING_EXTRA = "tracking";
    /**
     * Read by TrackingService.onStartCommand into ServiceConstants.TrackingPixelId.
     */
    public static final String TRACKING_PIXELID_INTENT = "TrackingPixelID";
    public static final String TPID = "tpid";
    public static final String APPLICATION_NAME = "APPLICATION_NAME";
    public static final String SECTION_NAME = "SECTION_NAME";
    public static final String BUNDLE = "BUNDLE";
    public static final String TRACKING_HASHMAP = "hashmap";
    public static final String TRACKING_HASHMAP_NAME = "hashmap_name";
    public static final String MAIN_INTENT_TO_WEBVIEW = "towebview";
    public static final String TRACKING_BROADCAST_ACTION = "action";
    public static final int SEND_TRACKING_POINT = 1000;

    /**
     * Key under which the receiver expects the parcelable TrackPoint.
     */
    public static final String TRACKING_POINT = "trackingpoint";

    /**
     * Start-intent key for the TrackPoint handed to the HtmlLoader.
     */
    public static final String CUSTOM_PARAMETERS = "custom";

}
