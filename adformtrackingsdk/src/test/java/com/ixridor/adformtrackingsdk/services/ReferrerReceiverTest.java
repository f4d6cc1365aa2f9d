/*
 * Tests the install-referrer broadcast. A delivered referrer's tpid is stored in PersistentStorage
 * and releases the first send, which was waiting for it. A referrer without tpid stores nothing.
 * Every test starts a new process with the network connected and a package installed.
 */
package com.ixridor.adformtrackingsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.ixridor.adformtrackingsdk.TrackingHost;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferrerReceiverTest {

    /**
     * Used to wait for the pages the library loads.
     */
    private final TrackingHost host = new TrackingHost();

    @Before
    public void setUp() {
        TrackingHost.newProcess();
        TrackingHost.connectNetwork();
        TrackingHost.installPackage(1);
    }

    /**
     * Sends the broadcast and then idles the main looper, so the receiver has run before the test
     * checks anything.
     */
    private static void deliverReferrer(String referrer) {
        TrackingHost.app().sendBroadcast(
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void referrerReleasesTheWaitingFirstSendAndItsTpidGoesWithThePages() {
        AdformTrackingSdk.startTracking(TrackingHost.app(), TrackingHost.TRACK_POINT_ID);
        // Within 3000 ms no page is loaded, because tracking is waiting for the referrer.
        assertNull("the first send waits for the referrer", host.nextPage(3000));

        // tpid is only one of the query parameters, and the test expects only its value, abc123,
        // to be stored.
        deliverReferrer("utm_source=x&tpid=abc123");

        assertEquals("abc123", PersistentStorage.getInstance().getReferrer());
        String page = host.nextPage(5000);
        // The page is not stripped of whitespace, so the match includes the space after the colon.
        assertTrue(page, page.contains("\"tpid\": \"abc123\""));
    }

    @Test
    public void referrerWithoutTpidStoresNone() {
        deliverReferrer("utm_source=x&utm_medium=y");

        // This test never starts tracking, so storage is initialized here before the referrer is
        // read.
        PersistentStorage.initialize(TrackingHost.app());
        assertNull(PersistentStorage.getInstance().getReferrer());
    }
}
