/*
 * Tests FacebookTimeSpentData's session timing through a DBBridge that records every report as a
 * string. A pause of more than a minute reports the finished session and starts a new one, while
 * shorter pauses count as interruptions. An object restored by Java serialization keeps its timing
 * but reports nothing. setUp clears FacebookSession's static sourceApp so that no launch source
 * carries over between tests.
 */
package com.ixridor.adformtrackingsdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacebookTimeSpentDataTest {

    private static final long MINUTE = 60 * 1000;

    /**
     * Each entry has the form "name seconds interruptions launchSource", which the assertions
     * compare in full.
     */
    private final List<String> reports = new ArrayList<>();
    private final FacebookTimeSpentData.DBBridge bridge = new FacebookTimeSpentData.DBBridge() {
        @Override
        public void addEvent(String name, Double timeSpent, HashMap<String, Object> customVariables) {
            reports.add(name + " " + timeSpent + " " + customVariables.get("fb_mobile_app_interruptions")
                    + " " + customVariables.get("fb_mobile_launch_source"));
        }
    };

    @Before
    public void setUp() throws Exception {
        java.lang.reflect.Field sourceApp = FacebookSession.class.getDeclaredField("sourceApp");
        sourceApp.setAccessible(true);
        // Passing null as the target sets the static field.
        sourceApp.set(null, null);
    }

    @Test
    public void aPauseOfOverAMinuteReportsTheSessionAndStartsANewOne() {
        FacebookTimeSpentData data = new FacebookTimeSpentData(bridge);
        data.onResume(0);
        // A second resume with no suspend in between. The expected total of 15 s shows that timing
        // still counts from 0.
        data.onResume(5000);
        data.onSuspend(10000);
        // This pause is exactly 60000 ms, not over a minute, so the session goes on: 10 s so far
        // and one interruption.
        data.onResume(10000 + MINUTE);
        data.onSuspend(15000 + MINUTE);
        // This pause is 60001 ms. The session with 10 s + 5 s = 15 s and one interruption is
        // reported, and a new session starts.
        data.onResume(15000 + MINUTE + MINUTE + 1);
        assertEquals(List.of("fb_mobile_deactivate_app 15.0 1 Unclassified"), reports);

        data.onSuspend(17001 + 2 * MINUTE);
        // The new session ran from 135001 to 137001 ms, which is 2 s, and the pause of 120999 ms
        // reports it with no interruptions.
        data.onResume(18000 + 4 * MINUTE);
        assertEquals("fb_mobile_deactivate_app 2.0 0 Unclassified", reports.get(1));
    }

    @Test
    public void anEntryRestoredFromFileKeepsTimingButReportsNothing() throws Exception {
        FacebookTimeSpentData data = new FacebookTimeSpentData(bridge);
        data.onResume(0);
        data.onSuspend(1000);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A round trip through ObjectOutputStream and ObjectInputStream. The test expects the copy
        // to send no report through the bridge even after a pause of over a minute.
        new ObjectOutputStream(bytes).writeObject(data);
        FacebookTimeSpentData restored = (FacebookTimeSpentData) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();

        restored.onResume(2000 + MINUTE);
        assertTrue(reports.isEmpty());
    }
}
