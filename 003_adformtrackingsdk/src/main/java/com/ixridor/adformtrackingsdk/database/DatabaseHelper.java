/*
 * Opens the on-device database file and passes table creation and upgrades to DataTable.
 */
package com.ixridor.adformtrackingsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops and
     * recreates the table.
     */
    public final static int DATABASE_VERSION = 2;
    @SuppressWarnings("unused")
    private final static String TAG = DatabaseHelper.class.getSimpleName();
    private final static String DATABASE_NAME = "AdformTrackingSdk.db";

    public DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        DataTable.onCreate(db);

    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        DataTable.onUpgrade(db, oldVersion, newVersion);
    }

}
