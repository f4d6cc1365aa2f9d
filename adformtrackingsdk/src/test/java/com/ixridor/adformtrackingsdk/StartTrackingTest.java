/*
 * Runs three processes on one device and checks the pages each start sends. The first sends
 * install and start, the second sends update and start once version 2 is installed, and the third
 * sends only start because the version is unchanged. Every page posts to 4242 under LABEL and has
 * no order call.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTrackingTest {

    /**
     * The label expected when no application name was set.
     */
    private static final String LABEL = "com.ixridor.adformtrackingsdk";

    private final TrackingHost host = new TrackingHost();

    private void start() {
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
    }

    private void assertPage(String event, String section, String page) {
        assertTrue(page, page.contains("\"event\": \"" + event + "\""));
        assertTrue(page, page.contains("adf.post(4242,'" + LABEL + "|" + section + "', adfJson);"));
        assertFalse(page, page.contains("adf.createOrder"));
    }

    @Test
    public void installThenUpdateThenStartOnly() {
        TrackingHost.device();
        start();
        assertPage("MOBILE_APP_INSTALL", "Download", host.sendNext());
        assertPage("MOBILE_APP_START", "Start", host.sendNext());
        // A third page arriving within 3 seconds fails the test.
        assertNull(host.nextPage(3000));

        TrackingHost.newProcess();
        // newProcess keeps stored data, so raising versionCode to 2 is what makes this start an
        // update.
        TrackingHost.installPackage(2);
        start();
        assertPage("MOBILE_APP_UPDATE", "Update", host.sendNext());
        assertPage("MOBILE_APP_START", "Start", host.sendNext());
        assertNull(host.nextPage(3000));

        TrackingHost.newProcess();
        start();
        assertPage("MOBILE_APP_START", "Start", host.sendNext());
        assertNull(host.nextPage(3000));
    }
}
