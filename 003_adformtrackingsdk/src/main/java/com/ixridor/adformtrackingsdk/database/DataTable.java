/*
 * Defines the single SQLite table that holds queued tracking points: the column name constants, a
 * projection listing every column, and the create statement. The database helper runs that
 * statement on first open, and again after any version change.
 */
package com.ixridor.adformtrackingsdk.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class DataTable implements BaseColumns {

    public static final String TABLE_NAME = "datatable";
    public static final String DATA_NAME = "data_name";
    public static final String TRACKING_PIXEL_ID = "track_point_id";
    public static final String TYPE = "type";
    public static final String APPLICATION_NAME = "app_name";
    public static final String SECTION_NAME = "section_name";
    public static final String CUSTOMS_PARAMETERS_NAME = "parameters_name";
    public static final String PARAMETERS_VALUE = "encoded_parameters";

    /**
     * The storage wrapper passes this projection to query to read whole rows.
     */
    public static final String[] ALL_COLUMNS = {_ID, DATA_NAME, TRACKING_PIXEL_ID, TYPE, APPLICATION_NAME, SECTION_NAME, CUSTOMS_PARAMETERS_NAME, PARAMETERS_VALUE};

    /**
     * Because track_point_id is not null, an insert without it fails; because _id uses
     * autoincrement, ids are not reused after deletes.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "(" + _ID + " integer primary key autoincrement, " + TRACKING_PIXEL_ID + " text not null, " + DATA_NAME
            + " text, " + TYPE + " integer, "
            + APPLICATION_NAME + " text, "
            + SECTION_NAME + " text, "
            + CUSTOMS_PARAMETERS_NAME + " text, "
            + PARAMETERS_VALUE + " text );";

    public static void onCreate(final SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    /**
     * Both versions are ignored: any version change drops the table with all its queued rows and
     * recreates it empty.
     */
    public static void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
