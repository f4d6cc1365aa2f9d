/*
 * Queues tracking points in a content-provider table and reads them back one at a time, oldest
 * first. getDataFromDB rebuilds the lowest-_id row as a TrackPoint and stores that row id in a
 * static field. deleteTrackingPoint removes only that row and clears the field, so reads and
 * deletes must alternate; a second read before a delete replaces the stored id. writeToDataBase
 * inserts a point, filling in the shared pixel id when the point has none.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixridor.adformtrackingsdk.ServiceConstants;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.Map;

public class TrackingPointforDB {

    /**
     * Row id of the last point read and not yet deleted; null means nothing is pending. It is
     * static, so all callers share it.
     */
    private static Integer mRowIdToDelete = null;

    public static TrackPoint getDataFromDB(Context context) {
        Cursor cursor = null;
        try {
            // The LIMIT clause rides on the sort order, so the query returns at most the single
            // oldest row.
            cursor = context.getContentResolver().query(ProviderUtils.getUri("datatable"), DataTable.ALL_COLUMNS, null, null, "_id" + " ASC" + " LIMIT 1");
            // On an empty table the getInt below throws an IndexOutOfBoundsException, which is
            // caught, so the method returns null and leaves mRowIdToDelete unchanged.
            cursor.moveToFirst();
            if (cursor.isNull(cursor.getColumnIndex("_id"))) {}
            mRowIdToDelete = cursor.getInt(cursor.getColumnIndex("_id"));
            int trackingPixelId = cursor.getInt(cursor.getColumnIndex(DataTable.TRACKING_PIXEL_ID));
            String sectionName = cursor.getString(cursor.getColumnIndex(DataTable.SECTION_NAME));
            String appName = cursor.getString(cursor.getColumnIndex(DataTable.APPLICATION_NAME));
            TrackPoint trackPoint = new TrackPoint(trackingPixelId);
            trackPoint.setSectionName(sectionName);
            trackPoint.setAppName(appName);
            trackPoint.setParametersName(cursor.getString(cursor.getColumnIndex(DataTable.CUSTOMS_PARAMETERS_NAME)));
            String customParameters = cursor.getString(cursor.getColumnIndex(DataTable.PARAMETERS_VALUE));
            // A stored text "null" is treated the same as a missing value.
            if(customParameters != null && !customParameters.equals("null")) {
                trackPoint.setParameters(customParameters);
            } else {
                // The cast picks the Map overload of setParameters instead of the String one.
                trackPoint.setParameters((Map<String, String>) null);
            }
            Utils.d("Decoded value is " + trackPoint.getContentValues().toString());
            return trackPoint;
        } catch (NullPointerException npe) {

        } catch (IndexOutOfBoundsException e) {
            // TODO: do something on error
        } catch (Exception e) {
            Utils.e(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after one of the caught exceptions.
        return null;
    }

    public static void deleteTrackingPoint(Context context) {
        if (mRowIdToDelete != null) {
            try {
                // If the delete throws, the id stays set, so the next call retries the same row.
                context.getContentResolver().delete(ProviderUtils.getUri("datatable"), "_id" + " == " + mRowIdToDelete, null);
                mRowIdToDelete = null;
            } catch (Exception e) {
                Utils.d(e.toString());

            }
        }
    }

    public static void writeToDataBase(Context context, TrackPoint trackPoint) {
        try {
            ContentValues values = trackPoint.getContentValues();
            // Example: a point without its own id is stored with ServiceConstants.TrackingPixelId,
            // which TrackingService sets from its start intent.
            if (trackPoint.getTrackPointId() == null) {
                values.put(DataTable.TRACKING_PIXEL_ID, ServiceConstants.TrackingPixelId);
            }

            context.getContentResolver().insert(ProviderUtils.getUri("datatable"), values);
            Utils.d("Encoded value is " + values.toString());

        } catch (Exception e) {
            Utils.d("Database insert exception: " + e);
        }
    }
}
