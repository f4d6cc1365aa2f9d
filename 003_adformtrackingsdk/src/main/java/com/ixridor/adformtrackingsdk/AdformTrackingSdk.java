package com.ixridor.adformtrackingsdk;

import android.content.Context;

import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.ErrorLogger;

import java.util.Map;

/**
 * Static entry point for the SDK. Every public call catches its own exceptions and logs them
 * through ErrorLogger, so nothing is thrown back to the app.
 */
public class AdformTrackingSdk {
    public static final String ERROR_NO_HANDLER = "Service not started. To start, use startTracking(Context, int)";
    public static final String ERROR_UNHANDLED = "Unhandled error using AdformTrackingSDK";
    private static Handler handler;
    private static ErrorLogger logger;
    /**
     * Holds the app name and parameters set before or after the handler exists, so that
     * startTracking can apply them again to the handler.
     */
    private static FakeTrackPoint fakeTrackPoint;
    private static boolean enabled;

    static {
        // The handler is created when the class loads, so the null check in startTracking only
        // matters if it is later cleared.
        handler = new MainHandler();
        logger = new ErrorLogger();
        fakeTrackPoint = new FakeTrackPoint();
        enabled = true;
    }

    /**
     * this method starts tracking service and must be called before any action is done. It is recommended to use in activity onCreate()
     *
     * @param context  you application context
     * @param masterId id you need to assign to your android app
     */
    public static void startTracking(Context context, int masterId) {
        try {
            if (handler == null) {
                handler = new MainHandler();
            }
            // Settings are copied before startTracking so they are in place before the handler
            // sends its START and DOWNLOAD events.
            handler.setAppName(fakeTrackPoint.getAppName());
            handler.setParameters(fakeTrackPoint.getParameters());
            handler.setEnabled(enabled);
            handler.startTracking(context, masterId);
        } catch (IllegalArgumentException e) {
            logger.e(e.getMessage());
        } catch (NullPointerException e) {
            // Any NullPointerException raised inside the handler is reported as "not started". An
            // example is MainHandler's sendService, which is unset until startTracking.
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * This method should be called on your application or activity onResume
     */
    public static void onResume() {
        try {
            // Before startTracking, MainHandler has no SendService, so this path ends in the
            // NullPointerException branch.
            handler.onResume();
        } catch (TrackingHandlerException e) {
            logger.e(e.getMessage());
        } catch (NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * This method should be called on your application or activity onPause
     */
    public static void onPause() {
        try {
            handler.onPause();
        } catch (TrackingHandlerException e) {
            logger.e(e.getMessage());
        } catch (NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * Calls onPause().
     * <p/>
     * This method if for backwards compatibility.
     *
     * @deprecated use {@link AdformTrackingSdk#onPause()}
     */
    @Deprecated
    public static void onStop() {
        onPause();
    }

    /**
     * Sends track point information to tracking server. Until it is send a copy of this trackPoint
     * is stored in database.
     *
     * @param trackPoint track point to be send
     */
    public static void sendTrackPoint(TrackPoint trackPoint) {
        try {
            handler.sendTrackPoint(trackPoint);
        } catch (IllegalArgumentException e) {
            logger.e(e.getMessage());
        } catch (TrackingHandlerException e) {
            logger.e(e.getMessage());
        } catch (NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);
        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * Enable or disable connections and database storage for sending track points.
     * <p/>
     * By default tracking is enabled.
     *
     * @param enabled set true to enable sending track points to database and connecting to tracking
     *                server.
     */
    public static void setEnabled(boolean enabled) {
        // Stored first so that a later startTracking applies it even when no handler exists yet.
        AdformTrackingSdk.enabled = enabled;
        try {
            if (handler != null) {
                handler.setEnabled(enabled);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Sets application name to a value that will be used when sending tracking data to server.
     *
     * @param appName name of you application for tracking purposes
     */
    public static void setAppName(String appName) {
        fakeTrackPoint.setAppName(appName);
        try {
            if (handler != null) {
                handler.setAppName(appName);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Sets custom parameters that will be added to each track point send.
     *
     * @param parameters custom parameters
     */
    public static void setParameters(Map<String, String> parameters) {
        fakeTrackPoint.setParameters(parameters);
        try {
            if (handler != null) {
                handler.setParameters(parameters);
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Contract for the object behind the static facade. startTracking may reject its input with
     * IllegalArgumentException, which the facade logs by message.
     */
    public interface Handler {
        void onResume() throws TrackingHandlerException;

        void onPause() throws TrackingHandlerException;

        void startTracking(Context context, int masterId) throws IllegalArgumentException;

        void sendTrackPoint(TrackPoint trackPoint) throws TrackingHandlerException,
            IllegalArgumentException;

        void setEnabled(boolean enabled);

        void setAppName(String appName);

        void setParameters(Map<String, String> parameters);
    }

}
