package com.ixridor.adformtrackingsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ixridor.adformtrackingsdk.Constants;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Logging and small helpers shared by the SDK.
 */
public class Utils {

    private static final Uri ATTRIBUTION_ID_CONTENT_URI =
            Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider");
    private static final String ATTRIBUTION_ID_COLUMN_NAME = "aid";
    private static final String TPID_PARAMETER = "tpid";

    /** Logs an error, always. */
    public static void e(String message) {
        Log.e(Constants.TAG, String.valueOf(message));
    }

    /** Logs a debug message, only when Constants.DEBUG is set. */
    public static void d(String message) {
        if (Constants.DEBUG) {
            Log.d(Constants.TAG, String.valueOf(message));
        }
    }

    /** Logs a warning, only when Constants.DEBUG is set. */
    public static void w(String message) {
        if (Constants.DEBUG) {
            Log.w(Constants.TAG, String.valueOf(message));
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
        }
    }

    /** The application's label. */
    public static String getApplicationName(Context context) {
        return UsersPreferences.getInstance(context).getApplicationName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Version name of the context's package, null when it can not be read. */
    public static String getAppVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    /** Version code of the context's package, 0 when it can not be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The context's class name when it is an Activity, otherwise null. */
    public static String getActivityName(Context context) {
        if (context instanceof Activity) {
            return context.getClass().getName();
        }
        return null;
    }

    /**
     * The attribution id served by the Facebook app's content provider, null when no such provider
     * answers.
     */
    public static String getAttributionId(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ATTRIBUTION_ID_CONTENT_URI,
                    new String[] {ATTRIBUTION_ID_COLUMN_NAME}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN_NAME));
        } catch (Exception e) {
            d("Attribution id is not available: " + e);
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    /** Writes the text into the app's private file of that name, replacing it. */
    public static void writeToFile(String fileName, Context context, String text) {
        OutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(text.getBytes("UTF-8"));
        } catch (Exception e) {
            d("Error writing file " + fileName + ": " + e);
        } finally {
            closeQuietly(outputStream);
        }
    }

    /** The bundle's extras as "key=value" lines, empty for a null bundle. */
    public static String serializeBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                sb.append(key).append('=').append(bundle.get(key)).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * The URL-decoded value of the referrer's tpid parameter, e.g. "a=1&tpid=123" gives "123";
     * null when it has none.
     */
    public static String splitTpid(String referrer) {
        if (referrer == null) {
            return null;
        }
        for (String parameter : referrer.split("&")) {
            int separator = parameter.indexOf('=');
            if (separator > 0 && TPID_PARAMETER.equals(parameter.substring(0, separator))) {
                try {
                    return URLDecoder.decode(parameter.substring(separator + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
