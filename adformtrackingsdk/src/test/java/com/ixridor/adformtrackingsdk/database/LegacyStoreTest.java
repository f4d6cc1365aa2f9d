/*
 * Tests DatabaseStorageUtil as it reaches stored data through AdformContentProvider. When the
 * provider is registered under the app's authority, track points read back in write order and are
 * deleted one at a time, while events are read all at once and batch deleted. When the app's
 * authority string cannot be found, the provider's onCreate returns false and the store fails
 * softly: writes do nothing and reads give null. The last test checks that TrackPointOld
 * parameters survive conversion to and from their ContentValues string.
 */
package com.ixridor.adformtrackingsdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ProviderInfo;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.TrackingHost;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.entities.TrackPointOld;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LegacyStoreTest {

    /** The app's authority, as its string adform_content_provider_authorities gives it. */
    private static final String APP_AUTHORITY = "com.ixridor.adformtrackingsdk.test.provider";

    private DatabaseStorageUtil store;

    @Before
    public void setUp() {
        TrackingHost.newProcess();
        store = new DatabaseStorageUtil(TrackingHost.app());
    }

    /**
     * Every point built here has app name "Shop" and exactly one parameter, so the read-back
     * checks can compare fixed values.
     */
    private static TrackPoint trackPoint(long id, String section, String key, String value) {
        TrackPoint trackPoint = new TrackPoint(id);
        trackPoint.setAppName("Shop");
        trackPoint.setSectionName(section);
        trackPoint.addParameter(key, value);
        return trackPoint;
    }

    @Test
    public void storesReadsAndDeletesTrackPointsAndEvents() {
        // The provider must be registered before the first store call. The next assertion checks
        // that ProviderUtils picked up the same authority.
        Robolectric.setupContentProvider(AdformContentProvider.class, APP_AUTHORITY);
        assertEquals(APP_AUTHORITY, ProviderUtils.AUTHORITY);
        // A fresh store with no rows returns null for the first point.
        assertNull(store.getFirstTrackPoint());

        store.write(trackPoint(11, "Cart", "step", "1"));
        store.write(trackPoint(12, "Pay", "step", "2"));
        TrackPoint first = store.getFirstTrackPoint();
        // The numeric id 11 comes back as the string "11".
        assertEquals("11", first.getTrackPointId());
        assertEquals("Shop", first.getAppName());
        assertEquals("Cart", first.getSectionName());
        assertEquals("1", first.getParameters().get("step"));
        store.delete(first);
        // After 11 is deleted, 12 is first, which shows that reads follow write order.
        assertEquals("12", store.getFirstTrackPoint().getTrackPointId());

        HashMap<String, Object> variables = new HashMap<>();
        variables.put("fb_mobile_app_interruptions", 2);
        store.write("fb_mobile_deactivate_app", 75.0, variables);
        // A null valueToSum and an empty parameter map are accepted as a second event.
        store.write("other", null, new HashMap<String, Object>());
        ArrayList<FBEvent> events = store.getAllEvents();
        assertEquals(2, events.size());
        assertEquals("fb_mobile_deactivate_app", events.get(0).getEventName());
        // The 75.0 written comes back as 75, and the int parameter 2 comes back equal to the
        // integer 2.
        assertEquals(75, events.get(0).getValueToSum());
        assertEquals(2, events.get(0).getParams().get("fb_mobile_app_interruptions"));
        store.batchDelete(events);
        assertTrue(store.getAllEvents().isEmpty());
    }

    @Test
    public void withoutTheAppsStringTheProviderDoesNotStartAndTheStoreFailsSoftly() {
        // The wrapper changes only the reported package name. The test expects this to be enough
        // for the provider to miss the app's string.
        Context appWithoutString = new ContextWrapper(TrackingHost.app()) {
            @Override
            public String getPackageName() {
                return "com.example.nostring";
            }
        };
        AdformContentProvider provider = new AdformContentProvider();
        ProviderInfo info = new ProviderInfo();
        info.authority = APP_AUTHORITY;
        provider.attachInfo(appWithoutString, info);
        // Without the string, onCreate reports that the provider did not start.
        assertFalse(provider.onCreate());

        // These writes must not throw. Afterwards the reads return null, not an empty point or an
        // empty list.
        store.write(trackPoint(11, "Cart", "step", "1"));
        store.write("event", 1.0, new HashMap<String, Object>());
        assertNull(store.getFirstTrackPoint());
        assertNull(store.getAllEvents());
    }

    @Test
    public void anOldTrackPointsParametersSurviveTheirDatabaseForm() {
        TrackPointOld point = new TrackPointOld(5);
        TrackPointOld read = new TrackPointOld(5);
        // A point whose parameters were never set reads back as null parameters.
        read.setParameters(point.getContentValues().getAsString("parameters"));
        assertNull(read.getParameters());

        // An empty map reads back as empty, which stays distinct from the null case above.
        point.setParameters(new HashMap<String, String>());
        read.setParameters(point.getContentValues().getAsString("parameters"));
        assertTrue(read.getParameters().isEmpty());

        point.addParameter("step", "1");
        // Values that contain '=', ',' and a space, and an empty value, must all survive the
        // string form unchanged.
        point.addParameter("note", "a=b, c");
        point.addParameter("empty", "");
        read.setParameters(point.getContentValues().getAsString("parameters"));
        assertEquals(point.getParameters(), read.getParameters());
    }
}
