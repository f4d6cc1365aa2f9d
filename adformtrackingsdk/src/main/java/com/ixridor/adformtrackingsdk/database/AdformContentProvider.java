package com.ixridor.adformtrackingsdk.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.utils.Utils;

@Deprecated
/**
 * A class responsible for providing access to stored data. From initialization, stored data is maintained depending
 * on specified uri.
 */
public class AdformContentProvider extends ContentProvider {

    /** The self-acting binders, matching clients requests to resources */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /** Database is used to generate the connection to it */
    private DatabaseHelper database;

    /**
     * Returns false when the authority string resource is missing, leaving the provider unusable:
     * getIdentifier yields 0 and getString(0) throws.
     */
    @Override
    /**
     * When the content provider is created it generates authority and appends URIs according to tables that are
     * to be maintained
     */
    public boolean onCreate() {
        try {
            ProviderUtils.AUTHORITY = getStringResourceByName("adform_content_provider_authorities");

            // Odd codes match a whole table and even codes match one row by numeric id. query,
            // insert, delete and update all branch on this parity.
            sUriMatcher.addURI(ProviderUtils.AUTHORITY, DataTable.TABLE_NAME, 1);
            sUriMatcher.addURI(ProviderUtils.AUTHORITY, DataTable.TABLE_NAME + "/#", 2);
            sUriMatcher.addURI(ProviderUtils.AUTHORITY, FbEventTable.TABLE_NAME, 3);
            sUriMatcher.addURI(ProviderUtils.AUTHORITY, FbEventTable.TABLE_NAME + "/#", 4);
            database = new DatabaseHelper(getContext());
        } catch (Exception e) {
            Utils.e("adform_content_provider_authorities is not found in string.xml");
            return false;
        }
        return true;
    }


    private String getStringResourceByName(String name) {
        String packageName = getContext().getPackageName();
        int resId = getContext().getResources().getIdentifier(name, "string", packageName);
        return getContext().getString(resId);
    }

    @Override
    /**
     * Connects to database and queries it according to provided attributes.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        int uriType = sUriMatcher.match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // An even code restricts the query to the row whose _id is the last path segment. The "#"
        // in the pattern admits only digits.
        if (uriType % 2 == 0) {
            queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        }

        // The table name comes from the first path segment. The matcher only accepts the two
        // registered table names.
        queryBuilder.setTables(uri.getPathSegments().get(0));

        // Connecting to database
        SQLiteDatabase db = database.getWritableDatabase();
        // Get the table
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // Make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    /**
     * Connects to database and inserts values there.
     */
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;

        int uriType = sUriMatcher.match(uri);
        SQLiteDatabase db = database.getWritableDatabase();

        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Only table URIs accept inserts. Row URIs are rejected.
        if (uriType % 2 == 1) {
            id = db.insert(uri.getPathSegments().get(0), null, values);
        } else {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        // db.insert returns -1 on failure, so the returned URI then ends in "/-1".
        return Uri.parse(uri + "/" + id);

    }

    @Override
    /**
     * Connects to database and deletes selected data
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sUriMatcher.match(uri);
        int rowsDeleted;
        SQLiteDatabase db = database.getWritableDatabase();
        // This is read before the match check. An unmatched URI with no path segments therefore
        // fails here with an index error, not IllegalArgumentException.
        final String tableName = uri.getPathSegments().get(0);

        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (uriType % 2 == 0) {
            String id = uri.getLastPathSegment();

            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = db.delete(tableName, "_id=" + id, null);
            } else {
                // The caller's selection is ANDed with the id, so it can only narrow the single
                // row.
                rowsDeleted = db.delete(tableName, "_id=" + id + " and (" + selection + ")", selectionArgs);
            }
        } else {
            rowsDeleted = db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        }
        // Like insert and update, delete notifies the observers of this URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }


    @Override
    /**
     * Connects to database and updates tables that allow it.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = sUriMatcher.match(uri);
        int rowsUpdated;
        SQLiteDatabase db = database.getWritableDatabase();
        final String tableName = uri.getPathSegments().get(0);

        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (uriType % 2 == 0) {
            String id = uri.getLastPathSegment();

            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = db.update(tableName, values, "_id=" + id, null);
            } else {
                rowsUpdated = db.update(tableName, values, "_id=" + id + " and (" + selection + ")", selectionArgs);
            }
        } else {
            rowsUpdated = db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
        }
        // Observers of this URI are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }
}
