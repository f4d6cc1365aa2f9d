/*
 * Drains a queue of TrackPoints held behind DBBridge and sends them one at a time through
 * NetworkLoader. Sending begins only after both the advertising id task and the referrer query
 * report back. Each callback sets its ready flag and calls startSending, which schedules
 * sendRunnable once both flags are set. sendRunnable takes the first stored point, attaches the
 * stored FB events for START and REGULAR points, and loads it. onLoadingFinished then deletes that
 * point and its events and schedules the next run, until the queue is empty and the service stops.
 */
package com.ixridor.adformtrackingsdk.services;

import android.content.Context;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.controller.ReferrerQuery;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.utils.NetworkUtils;
import com.ixridor.adformtrackingsdk.utils.Utils;
import com.ixridor.adformtrackingsdk.web.NetworkLoader;

import java.util.ArrayList;

public class SendService extends ReoccuringService implements NetworkLoader.LoadCallbacks {


    /**Interface for database interaction*/
    public interface DBBridge {
        /**
         * @param track - track point to store.
         */
        void addTrackPoint(TrackPoint track);
        void removeTrackPoint(TrackPoint track);

        /**
         * Returns the next point to send, or null when the queue is empty; null makes sendRunnable
         * stop the service.
         */
        TrackPoint getFirstTrackPoint();

        ArrayList<FBEvent> fbEvents();

        /**
         * Called from onLoadingFinished with the events the loader reports back for the point it
         * sent.
         */
        void removeFbEvents(ArrayList<? extends CustomVars> events);
    }

    // /////////////////////////
    // Static fields
    // /////////////////////////

    public static final int LOAD_TIMEOUT = 1000;

    Context context;
    DBBridge dbBridge;

    /** Loading utility class */
    NetworkLoader networkLoader;

    /** Advertising Id loader */
    AdvertisingIdTask advertisingIdTask;
    ReferrerQuery referrerQuery;

    // //////////////////////
    // Simple/Trivial fields
    // //////////////////////

    boolean advertisingReady = false;
    /**
     * Nothing in this class resets either flag, so once both are set they stay set across stop and
     * start.
     */
    boolean referrerReady = false;

    public SendService(Context context, DBBridge dbBridge) {
        // Makes later PersistentStorage.getInstance calls in this process succeed.
        PersistentStorage.initialize(context);
        this.context = context;
        this.dbBridge = dbBridge;
        this.networkLoader = new NetworkLoader(context, this);
        this.referrerQuery = new ReferrerQuery(referrerQueryListener);
    }

    @Override
    protected void onStartService() {
        // A failure here is only logged, so advertisingReady stays false and sending does not
        // begin on this start.
        try {
            advertisingIdTask = createAdvertisingIdTask();
            advertisingIdTask.execute();
        } catch (IllegalArgumentException e) {
            Utils.e("Error getting advertisingId. " + e.getMessage());
        }

        referrerQuery.onResume();
    }

    @Override
    protected void onStopService() {
        advertisingIdTask.cancel(true);
        referrerQuery.onPause();
    }

    /**
     * Sends TrackPoint
     * @param trackPoint - instance of TrackPoint.
     */
    public void sendTrackPoint(TrackPoint trackPoint) {
        // Null input or a missing bridge makes this a no-op: nothing is queued or started.
        if ((trackPoint == null) || (dbBridge == null)) {
            return;
        }

        dbBridge.addTrackPoint(trackPoint);
        // Sending itself still waits in startSending until both ready flags are set.
        start();
    }

    AdvertisingIdTask createAdvertisingIdTask() {
        return new AdvertisingIdTask(context, advertisingListener);
    }

    void onAdvertisingIdReady(String advertisingId) {
        advertisingReady = true;
        networkLoader.setAdvertisingId(advertisingId);
        startSending();
    }

    void onReferrerReady() {
        referrerReady = true;
        startSending();
    }

    /**
     * Called from both callbacks. Whichever arrives second finds both flags true and schedules the
     * first send LOAD_TIMEOUT (1000) ms later.
     */
    void startSending() {
        if (!advertisingReady) {
            return;
        }

        if (!referrerReady) {
            return;
        }

        scheduleTask(sendRunnable, LOAD_TIMEOUT);
    }

    Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            if (dbBridge == null) {
                return;
            }

            // An offline run returns without rescheduling, so queued points wait until
            // sendRunnable is scheduled again.
            if (!NetworkUtils.isOnline(context)) {
                Utils.d("No network connection is available. ");
                return;
            }

            TrackPoint trackPoint = dbBridge.getFirstTrackPoint();

            if (trackPoint != null) {
                ArrayList<FBEvent> events = null;
                // Only START and REGULAR points carry FB events; other types are loaded with null
                // events.
                if ((trackPoint.getType() == TrackPoint.TrackType.START) || (trackPoint.getType() == TrackPoint.TrackType.REGULAR)) {
                    events = dbBridge.fbEvents();
                }
                networkLoader.load(trackPoint, events);
            } else {
                Utils.d("No more TrackPoints in database. Stopping service.");
                stop();
            }
        }
    };

    // //////////////////
    // Overridden methods
    // //////////////////

    @Override
    public void onLoadingFinished(TrackPoint loadedTrack, ArrayList<? extends CustomVars> events) {
        if (dbBridge == null) {
            return;
        }

        //Remove track whether or not the send succeeded
        dbBridge.removeTrackPoint(loadedTrack);
        // Removes the events sent with this point, so they are not attached to a later START or
        // REGULAR point.
        dbBridge.removeFbEvents(events);
        // Each finished load schedules the next one, so points go out one at a time, each after a
        // LOAD_TIMEOUT delay.
        scheduleTask(sendRunnable, LOAD_TIMEOUT);
    }


    // /////////////////////////
    // Callbacks and Listeners
    // /////////////////////////

    final ReferrerQuery.Listener referrerQueryListener = new ReferrerQuery.Listener() {
        @Override
        public void onReferrerQueryComplete() {
            onReferrerReady();
        }
    };

    AdvertisingIdTask.Listener advertisingListener = new AdvertisingIdTask.Listener() {
        @Override
        public void onFinish(String advertisingId) {
            SendService.this.onAdvertisingIdReady(advertisingId);
        }
    };
}
