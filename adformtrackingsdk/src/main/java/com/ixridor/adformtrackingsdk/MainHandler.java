/*
 * MainHandler connects the tracking lifecycle to local database storage and a background sender.
 * onStart creates storageUtil and sendService, then passes the track type from VersionControl, if
 * there is one, and START to sendFakeEvent. onResume restores the database, resumes the Facebook
 * session and starts sending. onPause saves, suspends the session and stops sending. Two bridge
 * objects give FacebookSession and SendService access to storageUtil.
 */
package com.ixridor.adformtrackingsdk;

import android.content.Context;

import com.ixridor.adformtrackingsdk.database.DatabaseStorage;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.facebook.FacebookSession;
import com.ixridor.adformtrackingsdk.facebook.FacebookTimeSpentData;
import com.ixridor.adformtrackingsdk.general.AbstractHandler;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.services.SendService;
import com.ixridor.adformtrackingsdk.services.VersionControl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Main events logic
 *
 */
public class MainHandler extends AbstractHandler {

    /**
     * Null until onStart runs, which is why each bridge method checks it before use.
     */
    protected DatabaseStorage storageUtil;
    /**
     * Created in onStart with sendServiceDatabaseBridge, so the service reads and deletes queued
     * track points through storageUtil.
     */
    protected SendService sendService;

    private VersionControl versionControl;

    @Override
    public void onResume(Context context) throws TrackingHandlerException {
        try {
            super.onResume(context);
            DatabaseStorage.restore(context);
            FacebookSession.onResume(context, fbDatabaseBridge);
            sendService.start();
        } catch (TrackingHandlerException e) {
            if(sendService != null) {
                sendService.stop();
            }
            throw new TrackingHandlerException(e.getMessage());
        }
    }

    @Override
    public void onPause() throws TrackingHandlerException {
        try {
            super.onPause();
            // The database is saved before the session is suspended, so time-spent events written
            // through fbDatabaseBridge during suspension go to storageUtil after the save.
            DatabaseStorage.save(context);
            FacebookSession.onSuspend(context, fbDatabaseBridge);
            sendService.stop();
        } catch (TrackingHandlerException e) {
            if(sendService != null) {
                sendService.stop();
            }
            throw new TrackingHandlerException(e.getMessage());
        }
    }
	
    /**
     * Writes are dropped until onStart has created storageUtil.
     */
    private FacebookTimeSpentData.DBBridge fbDatabaseBridge = new FacebookTimeSpentData.DBBridge() {

        @Override
        public void addEvent(String name, Double timeSpent, HashMap<String, Object> customVariables) {
            if(storageUtil != null) {
                storageUtil.write(name, timeSpent, customVariables);
            }
        }
    };

    /**
     * Before onStart has run, reads return null and writes and deletes do nothing.
     */
    private SendService.DBBridge sendServiceDatabaseBridge = new SendService.DBBridge() {

        @Override
        public void addTrackPoint(TrackPoint trackPoint) {
            if (storageUtil != null) {
                storageUtil.write(trackPoint);
            }
        }

        @Override
        public void removeTrackPoint(TrackPoint trackPoint) {
            if(storageUtil != null) {
                storageUtil.delete(trackPoint);
            }
        }

        @Override
        public TrackPoint getFirstTrackPoint() {
            if(storageUtil != null) {
                return storageUtil.getFirstTrackPoint();
            }
            return null;
        }

        @Override
        public ArrayList<FBEvent> fbEvents() {
            if(storageUtil != null) {
                return storageUtil.getAllEvents();
            }
            return null;
        }

        @Override
        public void removeFbEvents(ArrayList<? extends CustomVars> events) {
            if(storageUtil != null) {
                storageUtil.batchDelete(events);
            }
        }

    };
	
    /**
     * super.sendTrackPoint runs first, and if it throws, the point never reaches sendService.
     */
    @Override
    public void sendTrackPoint(TrackPoint trackPoint) throws TrackingHandlerException {
        super.sendTrackPoint(trackPoint);
        sendService.sendTrackPoint(trackPoint);
    }

    @Override
    protected void onStart() throws IllegalArgumentException {
        storageUtil = new DatabaseStorage(context);
        sendService = new SendService(context, sendServiceDatabaseBridge);

        versionControl = new VersionControl(context);
        // A null result means no extra event is needed. For example, a DOWNLOAD result sends a
        // DOWNLOAD fake event followed by START.
        TrackPoint.TrackType trackType = versionControl.checkTrackType();
        if (trackType != null) {
            sendFakeEvent(trackType);
        }
        sendFakeEvent(TrackPoint.TrackType.START);
    }

    /**
     * Only disabling acts here. Enabling does not restart sendService, which next starts in
     * onResume.
     */
    @Override
    protected void onEnabledChange(boolean enabled) {
        if(!enabled && sendService != null) {
            sendService.stop();
        }
    }

}
