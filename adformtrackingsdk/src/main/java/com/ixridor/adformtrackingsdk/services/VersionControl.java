/*
 * Decides which install event to report by comparing the app's versionCode with the last version
 * saved in PersistentStorage. On the first check, checkTrackType returns DOWNLOAD or UPDATE,
 * telling a fresh install from an update by the gap between the APK file's modification time and
 * firstInstallTime. Later, it returns UPDATE when the version has grown and null otherwise. It
 * saves the current version whenever it reports. If the package lookup in the constructor fails,
 * currentVersion stays 0.
 */
package com.ixridor.adformtrackingsdk.services;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.persistence.PersistentStorage;

import java.io.File;

public class VersionControl {
    /**
     * The minimum gap between first install and the APK file's modification for a first run to
     * count as an update.
     */
    public static final long UPDATE_TIME_BUFFER = 10 * 1000;//10 seconds

    protected int currentVersion = 0;
    private Context context;
    protected PersistentStorage persistentStorage;
    protected PackageManager packageManager;
    protected PackageInfo packageInfo;

    public VersionControl(Context context) throws IllegalArgumentException {
        if (context == null) {
            throw new IllegalArgumentException("Version control needs context to work properly");
        }

        this.context = context;

        PersistentStorage.initialize(context);
        persistentStorage = PersistentStorage.getInstance();
        try {
            packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public TrackPoint.TrackType checkTrackType() {
        // -1 means no version has been saved yet, which is the first check on this device.
        if (persistentStorage.getLastVersion() == -1) {
            persistentStorage.setLastVersion(currentVersion);

            if (!isUpdate()) {
                return TrackPoint.TrackType.DOWNLOAD;
            } else {
                return TrackPoint.TrackType.UPDATE;
            }

        } else if (persistentStorage.getLastVersion() < currentVersion) {
            // Example: stored 5 and current 7 gives UPDATE and stores 7; a second call then sees 7
            // and returns null.
            persistentStorage.setLastVersion(currentVersion);
            return TrackPoint.TrackType.UPDATE;
        }
        // Also returned when the current version is lower than the stored one.
        return null;
    }

    protected boolean isUpdate() {
        try {
            long firstInstalled = packageInfo.firstInstallTime;
            long lastModified = getLastModification();

            // Example: installed at 1,000,000 ms and modified at 1,012,000 ms gives 12,000, which
            // is at least 10,000, so this is an update; a 3,000 ms gap counts as a download.
            long diff = lastModified - firstInstalled;
            return diff >= UPDATE_TIME_BUFFER;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only when the application info lookup fails.
        return false;
    }

    protected long getLastModification() throws PackageManager.NameNotFoundException {
        ApplicationInfo appInfo = packageManager.getApplicationInfo (context.getPackageName(), 0);
        String appFile = appInfo.sourceDir;
        // File.lastModified gives milliseconds since the epoch, or 0 if the file cannot be read.
        long lastModified = new File(appFile).lastModified(); // Epoch time
        return lastModified;
    }
}
