package com.ixridor.adformtrackingsdk;

import android.content.Context;

import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.services.AppActivator;
import com.ixridor.adformtrackingsdk.utils.ErrorLogger;

import java.util.HashMap;

/**
 * Static entry point of the SDK. Every public call catches its own errors and only logs them, so
 * nothing thrown by the handler reaches the host app.
 */
public class AdformTrackingSdk {

    public static final String ERROR_NO_HANDLER = "Service not started. To start, use startTracking(Context, int)";
    public static final String ERROR_UNHANDLED = "Unhandled error using AdformTrackingSDK";

    /**
     * Created eagerly. startTracking still recreates it if it is null.
     */
    private static Handler handler = new MainHandler();
    private static ErrorLogger logger = new ErrorLogger();

    /**
     * Holds the app name and parameters set before or after start, so startTracking can push them
     * into the handler.
     */
    private static FakeTrackPoint fakeTrackPoint = new FakeTrackPoint();

    /**
     * Remembered here so a setEnabled call made before startTracking still reaches the handler.
     */
    private static boolean enabled = true;


    public static void startTracking(Context context, int trackPointId) {
        try {
            AppActivator.activateApp(context);
            if(handler == null) {
                handler = new MainHandler();
            }
            // The defaults and the enabled flag are applied before handler.startTracking, so the
            // start events already carry them.
            handler.setAppName(fakeTrackPoint.getAppName());
            handler.setParameters(fakeTrackPoint.getParameters());
            handler.setEnabled(enabled);
            handler.startTracking(context, trackPointId);

        } catch(IllegalArgumentException e) {
            logger.e(e.getMessage());

        } catch(NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);

        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * Method should be called when one of your application's Activities is resumed.
     * Use for manual activity lifecycle handling.
     * Ensure it is called on each Activity (i.e. in each onResume() method).
     */
    public static void onResume(Context context) {
        try {
            handler.onResume(context);
        } catch (TrackingHandlerException e) {
            logger.e(e.getMessage());

        } catch(NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);

        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * Method should be called when one of your application's Activities is paused.
     * Use for manual activity lifecycle handling.
     * Ensure it is called on each Activity (i.e. in each onPause() method).
     */
    public static void onPause() {
        try {
            handler.onPause();
        } catch (TrackingHandlerException e) {
            logger.e(e.getMessage());

        } catch(NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);

        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * This method is deprecated. Please use onPause() instead.
     *
     * Method should be called when your user stops the application.
     * Use for manual activity lifecycle handling.
     * Ensure it is called on each Activity (i.e. in each onStop() method).
     */
    @Deprecated
    public static void onStop() {
        // Same effect as onPause.
        onPause();
    }

    /**
     * Logs track point. If tracking service was not started, track point will not be logged.
     *
     * @param trackPoint
     */
    public static void sendTrackPoint(TrackPoint trackPoint) {
        try {
            handler.sendTrackPoint(trackPoint);

        } catch(IllegalArgumentException e) {
            logger.e(e.getMessage());

        } catch(TrackingHandlerException e) {
            logger.e(e.getMessage());

        } catch(NullPointerException e) {
            logger.e(ERROR_NO_HANDLER);

        } catch (Exception e) {
            logger.e(ERROR_UNHANDLED);
        }
    }

    /**
     * Switch on / off tracking service
     *
     * @param isEnabled  if true, tracking is on, otherwise is off
     */
    public static void setEnabled(boolean isEnabled) {
        // Stored first, so the value survives even if the handler call below fails. Handler errors
        // here are swallowed.
        enabled = isEnabled;
        try {
            if(handler != null) {
                handler.setEnabled(isEnabled);
            }
        } catch (Exception e) {}
    }

    /**
     * Set default application name. This data will be associated with
     * every track point being logged.
     *
     * @param appName   application name
     */
    public static void setAppName(String appName) {
        // Kept for the next startTracking as well as applied to the current handler.
        fakeTrackPoint.setAppName(appName);
        try {
            if(handler != null) {
                handler.setAppName(appName);
            }
        } catch (Exception e) {}
    }

    /**
     * Set default app parameters. This data will be associated with
     * every track point being logged.
     *
     * @param parameters custom parameters
     */
    public static void setParameters(HashMap<String, String> parameters) {
        fakeTrackPoint.setParameters(parameters);
        try {
            if(handler != null) {
                handler.setParameters(parameters);
            }
        } catch (Exception e) {}
    }

    /**
     * @hide
     */
    public interface Handler {
        void startTracking(Context context, int trackPointId) throws IllegalArgumentException;
        void onResume(Context context) throws TrackingHandlerException;
        void onPause() throws TrackingHandlerException;
        void sendTrackPoint(TrackPoint trackPoint) throws TrackingHandlerException, IllegalArgumentException;
        void setEnabled(boolean enabled);
        void setAppName(String name);
        void setParameters(HashMap<String, String> parameters);
    }
}
