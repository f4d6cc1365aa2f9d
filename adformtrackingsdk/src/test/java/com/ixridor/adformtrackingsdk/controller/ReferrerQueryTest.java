/*
 * Tests that ReferrerQuery stops waiting for an install referrer in one of two ways. It stops once
 * 60000 ms have passed since the first start, even when a new query restores the saved state. It
 * also stops as soon as PersistentStorage holds a referrer. ClockedQuery takes its time from a
 * settable field, and every query counts its completions in the shared completions field.
 */
package com.ixridor.adformtrackingsdk.controller;

import static org.junit.Assert.assertEquals;

import com.ixridor.adformtrackingsdk.TrackingHost;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerQueryTest {

    /**
     * JUnit 4 makes a new test instance for each test method, so this counter starts at zero in
     * every test.
     */
    private int completions;

    private class ClockedQuery extends ReferrerQuery {
        long now;

        ClockedQuery(long now) {
            super(new Listener() {
                @Override
                public void onReferrerQueryComplete() {
                    completions++;
                }
            });
            this.now = now;
        }

        @Override
        long currentTime() {
            return now;
        }
    }

    @Before
    public void setUp() {
        TrackingHost.newProcess();
        PersistentStorage.initialize(TrackingHost.app());
    }

    @Test
    public void waitsSixtySecondsFromTheFirstStartAcrossRestarts() {
        ClockedQuery query = new ClockedQuery(1000);
        query.restore();
        query.validateReferrer();
        query.save();

        // The test expects the restored start time to be 1000. At 60999 only 59999 ms have passed,
        // so no completion yet. At 61000 exactly 60000 ms have passed, and the query completes
        // once.
        ClockedQuery restarted = new ClockedQuery(60999);
        restarted.restore();
        restarted.validateReferrer();
        assertEquals("still waiting", 0, completions);
        restarted.now = 61000;
        restarted.validateReferrer();
        assertEquals(1, completions);
    }

    @Test
    public void aStoredReferrerEndsTheWaitAtOnce() {
        ClockedQuery query = new ClockedQuery(1000);
        query.restore();
        query.validateReferrer();
        assertEquals(0, completions);

        // The clock has not moved since the first check, so only the stored referrer can end the
        // wait on the next validateReferrer.
        PersistentStorage.getInstance().setReferrer("abc");
        query.validateReferrer();
        assertEquals(1, completions);
    }
}
