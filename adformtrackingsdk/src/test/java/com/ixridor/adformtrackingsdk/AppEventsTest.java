/*
 * Drives a session through short pauses and a long one, then checks that the page for the next
 * track point carries the recorded app events. It then checks that those events are gone from both
 * the database queue and the saved file. TrackingHost.device() gives a fresh process on an online
 * device at version 1. The two first sends clear the install and start pages, so the page read
 * after point 77 is that point's own.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixridor.adformtrackingsdk.database.DatabaseStorage;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.facebook.FacebookSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {

    private final TrackingHost host = new TrackingHost();

    @Test
    public void aSessionEndedByALongPauseGoesWithTheNextPointOnce() {
        TrackingHost.device();
        Context app = TrackingHost.app();
        FacebookSession.setSourceApplication("com.example.source", "https://example.com/ad");
        AdformTrackingSdk.startTracking(app, TrackingHost.TRACK_POINT_ID);
        AdformTrackingSdk.onResume(app);
        host.sendNext();
        host.sendNext();
        AdformTrackingSdk.onPause();
        AdformTrackingSdk.onResume(app);
        TrackingHost.sleep(1000);
        AdformTrackingSdk.onPause();
        // Waits 61000 ms in real time while paused, so this test takes over a minute to run.
        TrackingHost.sleep(61 * 1000);
        AdformTrackingSdk.onResume(app);
        AdformTrackingSdk.onPause();
        AdformTrackingSdk.onResume(app);

        TrackPoint point = new TrackPoint(77);
        point.setSectionName("Checkout");
        AdformTrackingSdk.sendTrackPoint(point);
        String page = host.sendNext().replaceAll("\\s", "");
        // If the key is missing, indexOf returns -1 and substring throws, so the test fails with
        // an exception instead of an assertion message.
        String events = page.substring(page.indexOf("\"custom_events_file\":"));
        assertTrue(page, events.contains("\"_eventName\":\"fb_mobile_deactivate_app\""));
        // The [1-9] after the colon rejects a sum that starts with 0.
        assertTrue(page, events.matches("(?s).*\"_valueToSum\":[1-9].*"));
        assertTrue(page, events.contains("\"fb_mobile_app_interruptions\":1"));
        assertTrue(page, events.contains("\"fb_mobile_launch_source\":\"com.example.source\""));

        assertTrue("sent events leave the queue", new DatabaseStorage(app).getAllEvents().isEmpty());
        AdformTrackingSdk.onPause();
        TrackingHost.newProcess();
        ArrayList<FBEvent> saved = new ArrayList<>();
        FBEvent.restoreInfo(app, saved);
        assertTrue("and the saved file: " + saved, saved.isEmpty());
    }
}
