/*
 * Sends one point through AdformTrackingSdk and a legacy point through Tracking, then checks each
 * page's event, label, order call and error hook. It also checks the web view's file access
 * setting and that a null point is only logged. setUp clears the install and start pages, so each
 * test reads its own pages first.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SendTrackPointTest {

    private final TrackingHost host = new TrackingHost();

    @Before
    public void setUp() {
        TrackingHost.device();
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        host.sendNext();
        host.sendNext();
    }

    @Test
    public void pointsGoOutInOrderWithTheirSectionAndOrder() {
        TrackPoint checkout = new TrackPoint(77);
        checkout.setAppName("Shop");
        checkout.setSectionName("Checkout");
        // The parameter is expected to appear as the JSON argument of adf.createOrder.
        checkout.addParameter("orderid", "A-1");
        AdformTrackingSdk.sendTrackPoint(checkout);
        TrackingPoint legacy = new TrackingPoint(78);
        legacy.setSectionName("Legacy");
        Tracking.sendTrackingEvent(legacy);

        String first = host.sendNext();
        assertTrue(first, first.contains("\"event\": \"CUSTOM_APP_EVENT\""));
        assertTrue(first, first.contains("adf.post(77,'Shop|Checkout', adfJson);"));
        // Whitespace is removed so the JSON match does not depend on its formatting.
        assertTrue(first, first.replaceAll("\\s", "").contains("adf.createOrder({\"orderid\":\"A-1\"});"));
        assertTrue("a script error calls the bridge: " + first, first.contains("AdformNativeJs.gotError();"));
        assertFalse("a page may not read other origins",
                TrackingHost.webView().getSettings().getAllowUniversalAccessFromFileURLs());
        String second = host.sendNext();
        assertTrue("a point without an app name gets the label: " + second,
                second.contains("adf.post(78,'com.ixridor.adformtrackingsdk|Legacy', adfJson);"));

        // A null point must be logged and load no page within 3 seconds.
        AdformTrackingSdk.sendTrackPoint(null);
        assertTrue(TrackingHost.logged("Provided track point has null reference!"));
        assertNull(host.nextPage(3000));
    }
}
