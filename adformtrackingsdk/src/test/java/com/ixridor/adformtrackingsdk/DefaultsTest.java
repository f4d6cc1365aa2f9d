/*
 * Checks that a default application name and custom parameters set before startTracking appear in
 * both start pages. After a new process with the parameters set to null, the single start page
 * must have no order call.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DefaultsTest {

    private final TrackingHost host = new TrackingHost();

    @Test
    public void defaultNameAndParametersReachTheStartPages() {
        TrackingHost.device();
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("campaign", "winter");
        Tracking.setDefaultApplicationName("Shop");
        Tracking.setCustomParameters(parameters);
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);

        // A first start sends the Download page and then the Start page, each labelled
        // 'Shop|section'.
        for (String section : new String[] {"Download", "Start"}) {
            String page = host.sendNext();
            assertTrue(page, page.contains("adf.post(4242,'Shop|" + section + "', adfJson);"));
            assertTrue(page, page.replaceAll("\\s", "").contains("adf.createOrder({\"campaign\":\"winter\"});"));
        }

        // newProcess keeps files and settings, so the install is not sent again and the first page
        // is the start.
        TrackingHost.newProcess();
        AdformTrackingSdk.setParameters(null);
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        String start = host.sendNext();
        assertTrue("cleared parameters: " + start, start.contains("\"event\": \"MOBILE_APP_START\""));
        assertFalse(start, start.contains("adf.createOrder"));
    }
}
