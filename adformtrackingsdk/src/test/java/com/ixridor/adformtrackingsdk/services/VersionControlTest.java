/*
 * Tests that VersionControl reports UPDATE for the first run of an APK whose file is newer than
 * its install time by UPDATE_TIME_BUFFER, and reports nothing on a second check.
 */
package com.ixridor.adformtrackingsdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.TrackingHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VersionControlTest {

    @Test
    public void aFirstRunOfAnApkWrittenAfterTheInstallIsAnUpdate() {
        TrackingHost.newProcess();
        Context app = TrackingHost.app();
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = app.getPackageName();
        packageInfo.versionCode = 3;
        packageInfo.applicationInfo = app.getApplicationInfo();
        // The install time is the APK file's modification time minus UPDATE_TIME_BUFFER, so the
        // file appears to have been written that long after the install.
        packageInfo.firstInstallTime = new File(app.getApplicationInfo().sourceDir).lastModified()
                - VersionControl.UPDATE_TIME_BUFFER;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);

        assertEquals(TrackPoint.TrackType.UPDATE, new VersionControl(TrackingHost.app()).checkTrackType());
        // A second check in the same process returns null, so the UPDATE type is reported only
        // once.
        assertNull(new VersionControl(TrackingHost.app()).checkTrackType());
    }
}
