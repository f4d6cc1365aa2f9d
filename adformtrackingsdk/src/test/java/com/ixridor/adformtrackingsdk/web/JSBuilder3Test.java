/*
 * Tests JSBuilder3's page output. It covers the event name for each track type, the fact that only
 * START and regular points include custom events, the optional fields that appear only when their
 * values are known, and the refusal of a point without a section name. The build helper always
 * passes one event and strips all whitespace, so every match is against compact text.
 */
package com.ixridor.adformtrackingsdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.DefaultParameters;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.entities.FakeTrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.BuildException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class JSBuilder3Test {

    /** Defaults as populateDefaultParameters leaves them, with the given optional values. */
    private static DefaultParameters defaults(final String adId, final String tpid,
                                              final String attribution) {
        // The instance initializer sets the protected fields directly, and getReferrer is
        // overridden so that the tpid comes from the argument.
        return new DefaultParameters() {
            {
                sdk = SDK_VALUE;
                applicationTrackingEnabled = true;
                advertisingId = adId;
                // The advertising id counts as enabled only when an id is given. This is what the
                // test expects to see as advertiser_tracking_enabled.
                advertisingIdEnabled = adId != null;
                attributionId = attribution;
                applicationPackageName = "com.example.app";
            }

            @Override
            public String getReferrer() {
                return tpid;
            }
        };
    }

    /**
     * The fake point has no section name. The expected titles, such as 'App|Download', show the
     * type's name used in its place.
     */
    private static TrackPoint fake(TrackPoint.TrackType type) {
        FakeTrackPoint trackPoint = new FakeTrackPoint();
        trackPoint.setTrackPointId(5);
        trackPoint.setAppName("App");
        trackPoint.setType(type);
        return trackPoint;
    }

    private static TrackPoint regular() {
        TrackPoint trackPoint = new TrackPoint(5);
        trackPoint.setAppName("App");
        trackPoint.setSectionName("Cart");
        return trackPoint;
    }

    private static String build(TrackPoint trackPoint, DefaultParameters defaults) throws BuildException {
        ArrayList<FBEvent> events = new ArrayList<>();
        events.add(new FBEvent("fb_mobile_deactivate_app", 12.0, 100L, "App", new HashMap<String, Object>()));
        // Removing all whitespace lets the assertions below match JSON without caring about its
        // formatting.
        return JSBuilder3.start(trackPoint, defaults).setEvents(events).build().replaceAll("\\s", "");
    }

    @Test
    public void eachTypeHasItsEventAndOnlyStartAndRegularCarryEvents() throws BuildException {
        // Each row gives the point, the top-level event, the event inside data, and the title
        // after "App|".
        Object[][] cases = {
                {fake(TrackPoint.TrackType.DOWNLOAD), "MOBILE_APP_INSTALL", "MOBILE_APP_INSTALL", "Download"},
                {fake(TrackPoint.TrackType.UPDATE), "MOBILE_APP_UPDATE", "CUSTOM_APP_EVENTS", "Update"},
                {fake(TrackPoint.TrackType.START), "MOBILE_APP_START", "CUSTOM_APP_EVENTS", "Start"},
                {regular(), "CUSTOM_APP_EVENT", "CUSTOM_APP_EVENTS", "Cart"},
        };
        for (Object[] c : cases) {
            String page = build((TrackPoint) c[0], defaults(null, null, null));
            // Searching from the first "data": keeps the second check from matching the top-level
            // event. For DOWNLOAD the two events are the same.
            String data = page.substring(page.indexOf("\"data\":"));
            assertTrue(page, page.contains("\"tracker\":\"Android.1.1\",\"event\":\"" + c[1] + "\""));
            assertTrue(page, data.contains("\"event\":\"" + c[2] + "\""));
            assertTrue(page, page.contains("adf.post(5,'App|" + c[3] + "',adfJson);"));
            // Only START and regular points must include the passed fb_mobile_deactivate_app
            // event. The other types must leave it out.
            boolean carriesEvents = c[1].equals("MOBILE_APP_START") || c[1].equals("CUSTOM_APP_EVENT");
            assertEquals(page, carriesEvents, page.contains("\"custom_events_file\":[{"));
            assertEquals(page, carriesEvents, page.contains("\"_eventName\":\"fb_mobile_deactivate_app\""));
        }
        String start = build(fake(TrackPoint.TrackType.START), defaults(null, null, null));
        // A START page also carries an event named Start, besides the event that was passed in.
        assertTrue(start, start.contains("\"_eventName\":\"Start\""));
    }

    @Test
    public void optionalFieldsAppearOnlyWhenKnown() throws BuildException {
        String none = build(regular(), defaults(null, null, null));
        // With no ad id, tpid or attribution, the keys are left out entirely, while
        // tracking-enabled is still written as false.
        assertFalse(none, none.contains("advertiser_id"));
        assertFalse(none, none.contains("tpid"));
        assertFalse(none, none.contains("attribution"));
        assertTrue(none, none.contains("\"advertiser_tracking_enabled\":false"));

        String all = build(regular(), defaults("ad-1", "tp-1", "att-1"));
        assertTrue(all, all.contains("\"advertiser_id\":\"ad-1\""));
        assertTrue(all, all.contains("\"advertiser_tracking_enabled\":true"));
        assertTrue(all, all.contains("\"tpid\":\"tp-1\""));
        assertTrue(all, all.contains("\"attribution\":\"att-1\""));
    }

    @Test
    public void aPointWithoutSectionNameIsRefused() {
        TrackPoint trackPoint = new TrackPoint(5);
        trackPoint.setAppName("App");
        try {
            JSBuilder3.start(trackPoint, defaults(null, null, null)).build();
            fail("built a page without a section name");
        } catch (BuildException e) {
            // The exact message is checked, so changing its text breaks this test.
            assertEquals("Trying to send TrackPoint with empty section name.", e.getMessage());
        }
    }
}
