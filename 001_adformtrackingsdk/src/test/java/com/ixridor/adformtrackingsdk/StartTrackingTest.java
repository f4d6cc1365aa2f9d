package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTrackingTest {

    private TrackingHost host = new TrackingHost();

    @Before
    public void setUp() {
        TrackingHost.newProcess();
        TrackingHost.connectNetwork();
        TrackingHost.storeReferrer("tp1");
    }

    @Test
    public void installThenUpdateThenStartOnly() {
        TrackingHost.installPackage(1);
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        String install = host.sendNext();
        System.out.println(install);
        assertTrue(install, install.contains("\"event\": \"MOBILE_APP_INSTALL\""));
        assertTrue(install, install.contains("adf.post(4242,'com.ixridor.adformtrackingsdk|Download', adfJson);"));
        String start = host.sendNext();
        assertTrue(start, start.contains("\"event\": \"MOBILE_APP_START\""));
        assertTrue(start, start.contains("adf.post(4242,'com.ixridor.adformtrackingsdk|Start', adfJson);"));
        assertNull(host.nextPage(3000));
    }
}
