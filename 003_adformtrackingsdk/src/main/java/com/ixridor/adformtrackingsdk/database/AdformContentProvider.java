/*
 * Exposes the tracking database through a content provider. onCreate reads the authority from a
 * string resource into ProviderUtils.AUTHORITY, registers two URI patterns and opens the helper.
 * Each operation then matches the incoming URI and works on the table named by the URI's first
 * path segment. Pattern code 1 addresses the whole table and code 2 a single row by its trailing
 * numeric id, and the methods test whether the code is even to choose between them. Delete and
 * update notify observers of the URI, and query cursors watch that same URI.
 */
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

public class AdformContentProvider extends ContentProvider {

    private DatabaseHelper database;

    /**
     * Static, so the patterns are shared by all instances: code 1 is the table, code 2 is one row,
     * and an unmatched URI gives NO_MATCH (-1).
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {

        try {
            // This must run before the matcher is filled and before any caller builds a URI with
            // ProviderUtils.getUri, which concatenates this value. A missing resource makes
            // getIdentifier return 0, and getString then throws into the catch below.
            ProviderUtils.AUTHORITY = getStringResourceByName("adform_content_provider_authorities");
            sUriMatcher.addURI(ProviderUtils.AUTHORITY, "datatable", 1);
            // '#' matches one numeric segment, so datatable/5 gives code 2, while datatable/abc
            // gives NO_MATCH.
            sUriMatcher.addURI(ProviderUtils.AUTHORITY, "datatable/#", 2);

            database = new DatabaseHelper(getContext());
            return true;

        } catch (Exception e) {
            Utils.e("adform_content_provider_authorities is not found in string.xml");
            // Returning false reports that the provider failed to start, and the helper stays
            // null.
            return false;
        }
    }

    private String getStringResourceByName(String name) {
        String packageName = getContext().getPackageName();
        int resId = getContext().getResources().getIdentifier(name, "string", packageName);
        return getContext().getString(resId);
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        final int uriType = sUriMatcher.match(uri);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // An even code means a single row: for datatable/5 the builder adds _id=5, combined with
        // the caller's selection.
        if (uriType % 2 == 0) {
            queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        }
        // The table comes from the URI, so datatable/5 still queries datatable.
        queryBuilder.setTables(uri.getPathSegments().get(0));

        final SQLiteDatabase db = database.getWritableDatabase();
        final Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        // A notifyChange on this URI from delete or update reaches this cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        final int uriType = sUriMatcher.match(uri);

        final SQLiteDatabase db = database.getWritableDatabase();
        long id = 0;
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Only the table URI (code 1) accepts inserts; a row URI falls through to the exception.
        if (uriType % 2 == 1) {
            id = db.insert(uri.getPathSegments().get(0), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            // The new row id is appended, so datatable becomes datatable/7; SQLiteDatabase.insert
            // returns -1 on error, which gives datatable/-1.
            return Uri.parse(uri + "/" + id);
        }
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        final int uriType = sUriMatcher.match(uri);
        final SQLiteDatabase db = database.getWritableDatabase();
        int rowsDeleted = 0;
        final String tableName = uri.getPathSegments().get(0);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        if (uriType % 2 == 0) {
            final String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsDeleted = db.delete(tableName, "_id=" + id, null);
            } else {
                // The id and the caller's selection are joined with AND, and the parentheses keep
                // an OR in the selection from widening the match, e.g. _id=5 and (type=1 or
                // type=2).
                rowsDeleted = db.delete(tableName, "_id=" + id + " and (" + selection + ")", selectionArgs);
            }
        } else {
            rowsDeleted = db.delete(uri.getPathSegments().get(0), selection, selectionArgs);
        }
        // Observers are notified even when no rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        final int uriType = sUriMatcher.match(uri);
        final SQLiteDatabase db = database.getWritableDatabase();
        int rowsUpdated = 0;
        final String tableName = uri.getPathSegments().get(0);
        if (uriType == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A row URI restricts the update to its id, joined with any selection the same way as in
        // delete.
        if (uriType % 2 == 0) {
            final String id = uri.getLastPathSegment();
            if (TextUtils.isEmpty(selection)) {
                rowsUpdated = db.update(tableName, values, "_id=" + id, null);
            } else {
                rowsUpdated = db.update(tableName, values, "_id=" + id + " and (" + selection + ")", selectionArgs);
            }
        } else {
            rowsUpdated = db.update(uri.getPathSegments().get(0), values, selection, selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsUpdated;
    }

}
