package com.ixridor.adformtrackingsdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

@Deprecated
/**
 * Helper class is responsible for creating databases and updating them if needed. Database name and version are
 * specified here.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "AdformTrackingSdk.db";
    /**
     * Raising this runs onUpgrade, which drops and recreates both tables. Lowering it makes
     * opening fail, because SQLiteOpenHelper refuses downgrades by default.
     */
    public static final int DATABASE_VERSION = 3;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    /**
     * Creates tables in database.
     */
    public void onCreate(SQLiteDatabase db) {
        DataTable.onCreate(db);
        FbEventTable.onCreate(db);
    }

    @Override
    /**
     * Updates tables in database, if not same version is provided.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DataTable.onUpgrade(db, oldVersion, newVersion);
        FbEventTable.onUpgrade(db, oldVersion, newVersion);
    }
}
