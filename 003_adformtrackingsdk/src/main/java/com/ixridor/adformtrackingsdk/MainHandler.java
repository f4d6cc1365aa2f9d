/*
 * Ties the handler lifecycle to a SendService. onStart builds the service, initializes
 * PersistentStorage and queues a DOWNLOAD event on first run plus a START event on every start.
 * Resume, pause and sends run the superclass step first, then act on the service.
 */
package com.ixridor.adformtrackingsdk;

import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.general.AbstractHandler;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;
import com.ixridor.adformtrackingsdk.services.SendService;

public class MainHandler extends AbstractHandler {

    private SendService sendService;

    @Override
    public void onResume() throws TrackingHandlerException {
        super.onResume();
        sendService.start();
    }

    @Override
    public void onPause() throws TrackingHandlerException {
        super.onPause();
        sendService.stop();
    }

    @Override
    protected void onStart() {
        sendService = new SendService(context);
        // Must run before any PersistentStorage.getInstance() call below.
        PersistentStorage.initialize(context);

        // sending download/start events
        if (PersistentStorage.getInstance().isFirstRun()) {
            // Clearing the flag first means a later onStart skips DOWNLOAD.
            PersistentStorage.getInstance().setFirstRun(false);
            sendFakeEvent(TrackPoint.TrackType.DOWNLOAD);
        }
        sendFakeEvent(TrackPoint.TrackType.START);
    }

    @Override
    public void sendTrackPoint(TrackPoint trackPoint) throws TrackingHandlerException {
        super.sendTrackPoint(trackPoint);
        sendService.sendTrackPoint(trackPoint);
    }

    @Override
    protected void onEnabledChange(boolean enabled) {
        // sendService stays null until onStart, so disabling earlier does nothing here.
        // Re-enabling does not restart the service.
        if (!enabled && sendService != null) {
            sendService.stop();
        }
    }

}
