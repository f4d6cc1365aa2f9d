/*
 * Checks that pause and stop calls keep queued pages from loading, whether they are made directly
 * or by an activity's own lifecycle. Those pages must still go out after a new process and a
 * resume, and the background service must survive being created, started and destroyed. sendAll
 * drains the queue and reduces each page to its event name, so whole sequences can be compared.
 */
package com.ixridor.adformtrackingsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixridor.adformtrackingsdk.services.TrackingBackgroundService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private final TrackingHost host = new TrackingHost();

    @Before
    public void setUp() {
        // Every test starts from a fresh process on an online device with version 1 installed.
        TrackingHost.device();
    }

    /** Sends every queued page and returns their events in order. */
    private List<String> sendAll() {
        List<String> events = new ArrayList<>();
        // The first page may take up to 10 seconds and later ones get 3, so the loop ends once 3
        // seconds pass with no new page.
        for (String page = host.sendNext(); page != null; page = host.nextPage(3000)) {
            // Keeps only the first event name; a page without an event field is left whole in the
            // list.
            events.add(page.replaceAll("(?s).*?\"event\": \"(\\w+)\".*", "$1"));
            host.finishPage();
        }
        return events;
    }

    @Test
    public void unsentPointsSurvivePauseAndANewProcessAndPauseStopsSending() {
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        AdformTrackingSdk.onResume(TrackingHost.app());
        AdformTrackingSdk.onStop();
        assertNull("paused: nothing is sent", host.nextPage(3000));

        TrackingHost.newProcess();
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        AdformTrackingSdk.onResume(TrackingHost.app());
        assertTrue(host.nextPage().contains("MOBILE_APP_START"));
        AdformTrackingSdk.onPause();
        host.finishPage();
        assertNull("paused: nothing is sent", host.nextPage(3000));

        AdformTrackingSdk.onResume(TrackingHost.app());
        assertEquals(List.of("MOBILE_APP_INSTALL", "MOBILE_APP_START"), sendAll());
    }

    @Test
    public void anActivitysOwnResumeAndPauseDriveTracking() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).create();
        AdformTrackingSdk.startTracking(first.get(), TrackingHost.TRACK_POINT_ID);
        first.start().resume().pause();
        assertNull("paused: nothing is sent", host.nextPage(3000));

        TrackingHost.newProcess();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).create();
        AdformTrackingSdk.startTracking(second.get(), TrackingHost.TRACK_POINT_ID);
        second.start().resume();
        assertEquals(List.of("MOBILE_APP_START", "MOBILE_APP_INSTALL", "MOBILE_APP_START"), sendAll());
    }

    @Test
    public void theBackgroundServiceStartsAndStops() {
        // Passes if create, a start command with flags 0 and start id 1, and destroy all run
        // without throwing.
        Robolectric.buildService(TrackingBackgroundService.class).create().startCommand(0, 1).destroy();
    }
}
