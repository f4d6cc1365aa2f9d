package com.ixridor.adformtrackingsdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixridor.adformtrackingsdk.ServiceConstants;
import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.utils.Utils;

/**
 * Wrapper for write, read, delete operations for TrackPoints to storage
 */
public class DatabaseStorageUtil {

    private Context context;

    /**
     * Create instance for further operations
     *
     * @param context Context
     */
    public DatabaseStorageUtil(Context context) {
        this.context = context;
    }

    /**
     * Read first TrackPoint from storage
     *
     * @return the first TrackPoint in storage or <code>null</code> if storage is empty
     */
    public TrackPoint getFirst() {
        Cursor cursor = null;
        TrackPoint object;
        // Every failure is caught and returned as null, the same result as an empty store.
        try {
            // The sort order carries LIMIT 1, so only the row with the lowest _id, the oldest
            // insert, is read.
            cursor = context.getContentResolver().query(ProviderUtils.getUri("datatable"), DataTable.ALL_COLUMNS,
                    null, null, DataTable._ID + " ASC LIMIT 1");
            // A null cursor means the resolver found no provider for the authority, for example
            // when the string resource or the manifest entry is absent.
            if (cursor == null) {
                throw new TrackingHandlerException("No content provider found! Have you declared it in strings.xml and AndroidManifest.xml files? ");
            }
            if (cursor.getCount() == 0) {
                object = null;
            } else {
                cursor.moveToFirst();
                object = new TrackPoint(cursor);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            object = null;

        } catch (TrackingHandlerException e) {
            Utils.e(e.getMessage());
            object = null;

        } catch (Exception e) {
            if (e.getMessage() != null) {
                Utils.d(e.getMessage());
            }
            object = null;

        } finally {
            // Closing in finally releases the cursor on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return object;
    }

    /**
     * Delete TrackPoint from storage
     * @param trackPoint trackPoint to remove from DB
     */
    public void delete(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }


        // -1 marks an entity that was never read from storage (see DatabaseEntity), so there is no
        // row to delete.
        if (trackPoint.getId() != -1L) {
            try {
                // Deletes through the table URI with an _id selection, not through the datatable/#
                // row form.
                context.getContentResolver().delete(
                        ProviderUtils.getUri("datatable"),
                        DataTable._ID + " == " + trackPoint.getId(),
                        null);
            } catch (Exception e) {
                Utils.d("Error deleting TrackPoint: " + e);
            }
        }
    }

    /**
     * Write TrackPoint to storage
     * @param trackPoint trackPoint to write into database
     */
    public void write(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }

        // A failed insert is logged and dropped. The point is not retried.
        try {
            // A point without its own id gets the pixel id from the last start intent.
            ContentValues values = trackPoint.getContentValues();
            if (trackPoint.getTrackPointId() == null) {
                values.put(DataTable.TRACKING_PIXEL_ID, ServiceConstants.TrackingPixelId);
            }

            context.getContentResolver().insert(ProviderUtils.getUri("datatable"), values);
        } catch (Exception e) {
            Utils.d("Error writing TrackPoint: " + e);
        }
    }

}
