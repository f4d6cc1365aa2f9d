/*
 * Stores track points and Facebook events as rows in the provider's two tables, reached through
 * the content resolver. Each table is addressed by a URI from ProviderUtils. The read methods
 * close their cursor in finally and log failures. A track-point read then returns null. The events
 * read returns null on failure but an empty list when there are no rows. The write and single
 * delete methods catch and log every exception. batchDelete sends one batch of per-id deletes to
 * the AUTHORITY that the provider stores in its onCreate.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.ixridor.adformtrackingsdk.TrackPoint;
import com.ixridor.adformtrackingsdk.entities.FBEvent;
import com.ixridor.adformtrackingsdk.exceptions.TrackingHandlerException;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Serializer;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

@Deprecated
public class DatabaseStorageUtil {

    /**
     * Supplies the content resolver for every call. Only the event write checks it for null before
     * use.
     */
    private Context context;

    public DatabaseStorageUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns the row with the lowest _id. Returns null when the table is empty, the provider is
     * missing or any error occurs.
     */
    public TrackPoint getFirstTrackPoint() {
        Cursor cursor = null;
        try {
            // The sort string ends in LIMIT 1, so at most the single oldest row by _id comes back.
            cursor  = context.getContentResolver().query(
                    ProviderUtils.getUri(DataTable.TABLE_NAME),
                    DataTable.ALL_COLUMNS,
                    null,
                    null,
                    DataTable._ID + " ASC LIMIT 1");
            // A null cursor means no provider answers for the authority.
            if (cursor == null)
                throw new TrackingHandlerException("No content provider found! Have you declared it in strings.xml " +
                                "and AndroidManifest.xml files? ");
            else if (cursor.getCount() == 0)
                return null;

            cursor.moveToFirst();
            // moveToFirst is needed first because a fresh cursor sits before its first row.
            return new TrackPoint(cursor);
        } catch (NullPointerException e) {
            // Errors fall into three handlers. A null pointer is printed, the missing-provider
            // exception is logged as an error, and any other exception is logged at debug level
            // only if it has a message.
            e.printStackTrace();
        } catch (TrackingHandlerException e) {
            Utils.e(e.getMessage());
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Utils.d(e.getMessage());
            }
        } finally {
            // This also runs on the early return for an empty table.
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Returns an empty list when there are no rows but null on any failure, so callers must check
     * for both.
     */
    public ArrayList<FBEvent> getAllEvents() {
        ArrayList<FBEvent> fbEvents = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor  = context.getContentResolver().query(
                    ProviderUtils.getUri(FbEventTable.TABLE_NAME),
                    FbEventTable.ALL_COLUMNS,
                    null,
                    null,
                    FbEventTable._ID + " ASC");
            if (cursor == null)
                throw new TrackingHandlerException("No content provider found! Have you declared it in strings.xml " +
                        "and AndroidManifest.xml files? ");

            // A fresh cursor starts before the first row, so moveToNext visits every row in
            // ascending _id order. An empty table skips the loop and yields the empty list.
            while (cursor.moveToNext()) {
                fbEvents.add(new FBEvent(cursor));
            }
            return fbEvents;
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (TrackingHandlerException e) {
            Utils.e(e.getMessage());
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Utils.d(e.getMessage());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only after one of the handlers above has caught an exception.
        return null;
    }

    public void delete(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }
        // An id of -1 marks a track point with no row id, and nothing is deleted for it.
        if (trackPoint.getId() != -1) {
            try {
                // Targets the table URI, so the selection alone picks the row.
                context.getContentResolver().delete(ProviderUtils.getUri(DataTable.TABLE_NAME),
                        DataTable._ID + " == " + trackPoint.getId(), null);
            } catch (Exception e) {
                Utils.d("Error deleting TrackPoint: " + e);
            }
        }
    }

    public void batchDelete(ArrayList<? extends CustomVars> fbEvents) {
        if (fbEvents == null) {
            return;
        }
        // An empty list returns here, so applyBatch is never called with no operations.
        if (fbEvents.size() == 0) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (CustomVars cv : fbEvents) {
            Utils.w("Marking for deletion: " + cv);
            // Each event becomes its own delete, with its id bound as a selection argument. Three
            // events give three operations, sent together in one applyBatch call.
            ops.add(ContentProviderOperation.newDelete(ProviderUtils.getUri(FbEventTable.TABLE_NAME))
                    .withSelection(FbEventTable._ID + "=?", new String[] {String.valueOf(cv.getId())})
                    .build());
        }

        try {
            // The batch goes to the static AUTHORITY set in the provider's onCreate. Failures are
            // only printed.
            context.getContentResolver().applyBatch(ProviderUtils.AUTHORITY, ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }

    }

    public void write(TrackPoint trackPoint) {
        if (trackPoint == null) {
            return;
        }
        try {
            if (trackPoint.getTrackPointId() == null) {
                trackPoint.getContentValues();
            }

            ContentValues contentValues = trackPoint.getContentValues();
            // The new row's URI returned by insert is discarded, so the track point object learns
            // nothing from this call.
            context.getContentResolver().insert(ProviderUtils.getUri(DataTable.TABLE_NAME), contentValues);
        } catch (Exception e) {
            Utils.d("Error writing TrackPoint: " + e);
        }

    }


    public void write(String eventName, Double valueToSum, HashMap<String, Object> customParameters) {
        // An event with no name, or a call with no context, is dropped without any log.
        if (eventName == null || context == null) {
            return;
        }
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FbEventTable.EVENT_NAME, eventName);
            // A null value leaves the column NULL rather than 0.
            if (valueToSum != null) {
                contentValues.put(FbEventTable.VALUE_TO_SUM, valueToSum);
            }
            // Seconds since the epoch, e.g. 12,345 ms gives 12.
            contentValues.put(FbEventTable.LOG_TIME, System.currentTimeMillis() / 1000);
            // The UI column holds the application name from Utils, not a user identifier.
            contentValues.put(FbEventTable.UI, Utils.getApplicationName(context));
            // All custom parameters share one PARAMETERS column, in the form
            // Serializer.serializeExtras produces. FBEvent(cursor) reads them back on load.
            contentValues.put(FbEventTable.PARAMETERS, Serializer.serializeExtras(customParameters));
            context.getContentResolver().insert(ProviderUtils.getUri(FbEventTable.TABLE_NAME), contentValues);
        } catch (Exception e) {
            Utils.d("Error writing FbEvent: " + e);
        }



    }
}
