/*
 * Tests that DatabaseStorage keeps queued track points and events across a simulated process
 * restart: save, then a new process, then restore. They stay through repeated restarts until they
 * are deleted. The file also checks that an FBEvent keeps its fields when written to and read back
 * from a Parcel. Each test calls restore before it depends on stored data, and restart always runs
 * save, newProcess and restore in that order.
 */
package com.ixridor.adformtrackingsdk.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.TrackingHost;
import com.ixridor.adformtrackingsdk.entities.FBEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStorageTest {

    private final Context app = TrackingHost.app();
    private DatabaseStorage storage;

    @Before
    public void setUp() {
        TrackingHost.newProcess();
        storage = new DatabaseStorage(app);
    }

    /** A pause, then a new process that resumes. */
    private void restart() {
        DatabaseStorage.save(app);
        TrackingHost.newProcess();
        DatabaseStorage.restore(app);
    }

    @Test
    public void queuedAndRestoredPointsSurviveEveryRestartUntilSent() {
        TrackPoint first = new TrackPoint(1);
        first.setSectionName("First");
        storage.write(first);
        // Restore runs between the two writes. The test expects the point written before it to
        // stay first in the queue.
        DatabaseStorage.restore(app);
        TrackPoint second = new TrackPoint(2);
        second.setSectionName("Second");
        storage.write(second);

        restart();
        assertEquals("First", storage.getFirstTrackPoint().getSectionName());
        restart();
        // A second restart with no new writes checks that points which came back from restore are
        // written out again by the next save, not only fresh writes.
        assertEquals("restored points are saved again", "First", storage.getFirstTrackPoint().getSectionName());

        // Deletion goes through the point read from the queue. The restart after it shows that the
        // deletion is kept.
        storage.delete(storage.getFirstTrackPoint());
        restart();
        assertEquals("Second", storage.getFirstTrackPoint().getSectionName());
        storage.delete(storage.getFirstTrackPoint());
        restart();
        // Once both points are deleted, an empty queue reads back as null rather than throwing.
        assertEquals(null, storage.getFirstTrackPoint());
    }

    @Test
    public void eventsSurviveRestartsUntilBatchDeleted() {
        DatabaseStorage.restore(app);
        storage.write("fb_mobile_deactivate_app", 3.0, new HashMap<String, Object>());

        restart();
        assertEquals(1, storage.getAllEvents().size());
        restart();
        assertEquals("restored events are saved again", 1, storage.getAllEvents().size());

        // batchDelete takes the same list that getAllEvents returned, so every stored event is
        // removed in one call.
        storage.batchDelete(storage.getAllEvents());
        restart();
        assertEquals(0, storage.getAllEvents().size());
    }

    @Test
    public void anEventKeepsItsFieldsThroughAParcel() {
        HashMap<String, Object> variables = new HashMap<>();
        variables.put("fb_mobile_app_interruptions", 2);
        Parcel parcel = Parcel.obtain();
        // The parcel's position must be reset to 0 after writing, or createFromParcel would read
        // past the data just written.
        new FBEvent("fb_mobile_deactivate_app", 75.0, 1234L, "Shop", variables).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FBEvent read = FBEvent.CREATOR.createFromParcel(parcel);
        // The 75.0 written comes back printed as 75, and the parameter map prints in HashMap's
        // toString form.
        assertEquals("FBEvent{eventName='fb_mobile_deactivate_app', valueToSum=75, logTime=1234, ui='Shop', "
                + "parameters={fb_mobile_app_interruptions=2}}", read.toString());
    }
}
