package com.ixridor.adformtrackingsdk.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixridor.adformtrackingsdk.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Class used for managing Facebook internal data.
 * <p>
 * This class is intended for SDK internal purposes only. <t> The main purpose of this class is to manage and persist
 * Facebook sessions. It automatically loads sessions from files and allows user to save session data if needed.
 * </p>
 *
 */

public class FacebookSession {
    private final static String TAG = FacebookSession.class.getCanonicalName();

    /** When session data is persisted to file, the filename that is used. */
    private final static String PERSISTED_SESSION_INFO_FILENAME = "AdformTrackingSdk.facebooksessioninfo";

    /** The key to use as key that refers to this application in map. */
    public static final String SESSION_KEY = "fb_mock_session_key";

    /**
     * Guards all static session state; getTimeSpentData and onTimeSpentDataUpdate rely on callers
     * already holding it, and re-entry from the same thread is allowed.
     */
    private static final Object staticLock = new Object();

    /** Tells us whether the session info has changed. */
    private static boolean hasChanges = false;
    private static boolean isLoaded = false;

    /** Map of session time spent data, keyed by session key. */
    private static Map<String, FacebookTimeSpentData> appSessionInfoMap;

    /** Attributed package name, when tracking deep-links. */
    private static String sourceApp;

    /** Attributed url, when tracking deep-links. */
    private static String sourceUrl;

    // restores the saved session information from persisted file:
    private static void restoreAppSessionInformation(Context context) {
        ObjectInputStream ois = null;
        synchronized (staticLock) {
            // if we've had already loaded the data from file, skip this call
            if (isLoaded) {
                // return immediately:
                return;
            }

            // The file is deleted after every read attempt, whether or not it succeeded, so a
            // missing or unreadable file never blocks loading. The map then lives only in memory
            // until the next save writes it again.
            try {
                // open the persisted file
                ois = new ObjectInputStream(context.openFileInput(PERSISTED_SESSION_INFO_FILENAME));
                // read the saved map of apps session info:
                appSessionInfoMap = (HashMap<String, FacebookTimeSpentData>)ois.readObject();
            } catch (FileNotFoundException fex) {
                // no persisted session information yet
            } catch (Exception e) {
                Log.d(TAG, "Got unexpected exception: " + e.toString());
            } finally {
                Utils.closeQuietly(ois);
                // delete the file and allow a new file to be created
                context.deleteFile(PERSISTED_SESSION_INFO_FILENAME);
                // A missing file or failed read leaves the map null, so it starts empty.
                if (appSessionInfoMap == null) {
                    // use an empty set:
                    appSessionInfoMap = new HashMap<String, FacebookTimeSpentData>();
                }
                // Set even after a failed read, so loading is attempted once per process.
                isLoaded = true;
                hasChanges = false;
            }
        }
    }

    /**
     * Persists session information to file;
     *
     * @param context The context from which to persist the state
     */
    static void saveAppSessionInformation(Context context) {
        synchronized (staticLock) {
            // nothing to do, if no changes have been made
            if (!hasChanges) {
                return;
            }
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new BufferedOutputStream(context.openFileOutput(
                        PERSISTED_SESSION_INFO_FILENAME, Context.MODE_PRIVATE)));
                oos.writeObject(appSessionInfoMap);
                oos.flush();
                // Cleared only after a successful write; if writing throws, the flag stays true.
                hasChanges = false;
            } catch (Exception e) {
                Log.d(TAG, "Got unexpected exception: " + e.toString());
            } finally {
                Utils.closeQuietly(oos);
            }
        }
    }

    /**
     * Handles on resume event. This method will calculate the timespent.
     *
     * @param context The context.
     * @param dbBridge The database bridge created for persisting timespent data.
     */
    public static void onResume(Context context, FacebookTimeSpentData.DBBridge dbBridge) {
        synchronized (staticLock) {
            // Timestamps are wall-clock milliseconds.
            FacebookTimeSpentData timeSpentData = getTimeSpentData(context, SESSION_KEY, dbBridge);
            // on resume was called: register that now app is used.
            timeSpentData.onResume(System.currentTimeMillis());
            onTimeSpentDataUpdate(context);
        }
    }

    /**
     * Handles on suspend event. This method will calculate the new timespent.
     *
     * @param context The context.
     * @param dbBridge The database bridge created for persisting timespent data.
     */
    public static void onSuspend(Context context, FacebookTimeSpentData.DBBridge dbBridge) {
        synchronized (staticLock) {
            FacebookTimeSpentData timeSpentData = getTimeSpentData(context, SESSION_KEY, dbBridge);
            // onsuspend was called: register that the app is no longer used.
            timeSpentData.onSuspend(System.currentTimeMillis());
            onTimeSpentDataUpdate(context);
        }
    }

    /**
     * Caller must hold staticLock. dbBridge is used only when a new entry is created; an existing
     * entry keeps the bridge it was built with.
     */
    private static FacebookTimeSpentData getTimeSpentData(Context context, String sessionKey, FacebookTimeSpentData.DBBridge dbBridge) {
        restoreAppSessionInformation(context);
        FacebookTimeSpentData result = appSessionInfoMap.get(sessionKey);
        if (result == null) {
            result = new FacebookTimeSpentData(dbBridge);
            // put the session in the cache:
            appSessionInfoMap.put(sessionKey, result);
        }
        return result;
    }

    private static void onTimeSpentDataUpdate(Context context) {
        // mark this session info as dirty.
        hasChanges = true;
        // save session information to file right away. A successful save clears the flag; a
        // failed one leaves it set, and the next update tries again.
        saveAppSessionInformation(context);
    }

    /** Sets the application package name that in which the user clicked on the deep-linked ad.
     * @param sourceApplication The package name of the source application.
     * @param url The attributed url.
     */
    public static void setSourceApplication(String sourceApplication, String url) {
        // Both values must be non-empty; otherwise earlier values are kept, so sourceApp and
        // sourceUrl always change together.
        if (TextUtils.isEmpty(sourceApplication) || TextUtils.isEmpty(url)) {
            return;
        }
        sourceApp = sourceApplication;
        sourceUrl = url;
    }

    /** Gets the source app package name. */
    public static String getSourceApp() {
        return sourceApp;
    }

    /** Gets the url that was attributed to facebook. */
    public static String getSourceUrl() {
        return sourceUrl;
    }
}
