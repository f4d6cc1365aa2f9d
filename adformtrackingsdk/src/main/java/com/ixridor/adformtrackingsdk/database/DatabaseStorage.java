/*
 * Keeps pending TrackPoint and FBEvent items in two static in-memory lists that every instance
 * shares, and moves them to and from stored form through TrackPoint and FBEvent. Callers restore
 * the lists at start, add and remove items through write, delete and batchDelete, and persist them
 * with save. Each change calls notifyChanged(true) on the matching type, and each list is locked
 * on itself while it changes.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.Context;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DatabaseStorage {
    private Context context;

    /**
     * Because these lists are static, all instances see the same queues; the instance context is
     * used only to read the application name for new events.
     */
    private final static List<TrackPoint> trackPoints = Collections.synchronizedList(new ArrayList<TrackPoint>());
    private final static List<FBEvent> fbEvents = Collections.synchronizedList(new ArrayList<FBEvent>());

    public DatabaseStorage(Context context) {
        this.context = context;
    }

    public static void restore(Context context) {
        // Restoring is skipped for a type that reports it is already loaded, so repeated calls
        // leave the current list as it is.
        if (!TrackPoint.isLoaded()) {
            TrackPoint.restoreInfo(context, trackPoints);
        }
        if (!FBEvent.isLoaded()) {
            FBEvent.restoreInfo(context, fbEvents);
        }
    }

    public static void save(Context context) {
        TrackPoint.saveInfo(context, trackPoints);
        FBEvent.saveInfo(context, fbEvents);
    }



    public TrackPoint getFirstTrackPoint() {
        if (trackPoints == null) {
            return null;
        }

        synchronized (trackPoints) {
            Utils.w(trackPoints.size() + " track points left.");

            // Returns the oldest queued point, because write appends at the end; the point stays
            // in the list until delete removes it.
            if (trackPoints.size() > 0) {
                return trackPoints.get(0);
            }
        }
        return null;
    }
    public ArrayList<FBEvent> getAllEvents() {
        // Returns a copy, so callers can iterate over it while other threads change the shared
        // list.
        return new ArrayList<>(fbEvents);

    }

    public void delete(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }

        synchronized (trackPoints) {
            trackPoints.remove(trackPoint);
            TrackPoint.notifyChanged(true);
        }

    }

    public void write(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }

        synchronized (trackPoints) {
            trackPoints.add(trackPoint);
            TrackPoint.notifyChanged(true);
        }
    }


    public void batchDelete(ArrayList<? extends CustomVars> events) {
        if (events == null) {
            return;
        }
        synchronized (fbEvents) {
            // Removal matches by equals and removes every occurrence of each given event.
            fbEvents.removeAll(events);
            FBEvent.notifyChanged(true);
        }

    }

    public void write(String eventName, Double valueToSum, HashMap<String, Object> customParameters) {
        synchronized (fbEvents) {
            fbEvents.add(new FBEvent(
                    eventName,
                    valueToSum,
                    System.currentTimeMillis() / 1000,
                    Utils.getApplicationName(context),
                    customParameters));
            FBEvent.notifyChanged(true);
        }

    }
    
    

}
