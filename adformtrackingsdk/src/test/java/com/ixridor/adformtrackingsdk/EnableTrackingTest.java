/*
 * Turns tracking off right after startTracking and checks that a point is refused with a log line
 * and no page. Enabling it again followed by onResume must send the install and start pages.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnableTrackingTest {

    private final TrackingHost host = new TrackingHost();

    @Test
    public void disabledSendsNothingUntilEnabledAndResumed() {
        TrackingHost.device();
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        AdformTrackingSdk.setEnabled(false);

        TrackPoint point = new TrackPoint(77);
        point.setSectionName("Checkout");
        AdformTrackingSdk.sendTrackPoint(point);
        assertTrue(TrackingHost.logged("Tracking service disabled."));
        // nextPage(3000) returns null when no new page loads within 3 seconds.
        assertNull(host.nextPage(3000));

        // Only enabling followed by onResume is asserted to resume sending.
        AdformTrackingSdk.setEnabled(true);
        AdformTrackingSdk.onResume(TrackingHost.app());
        assertTrue(host.sendNext().contains("MOBILE_APP_INSTALL"));
        assertTrue(host.sendNext().contains("MOBILE_APP_START"));
    }
}
