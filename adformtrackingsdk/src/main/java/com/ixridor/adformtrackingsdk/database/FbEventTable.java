/*
 * Declares the SQLite schema of fb_event_table, one row per logged event with its name, value, log
 * time, ui and a parameters blob. onCreate runs the create statement. onUpgrade drops the table
 * and creates it again, losing all stored events whatever the versions.
 */
package com.ixridor.adformtrackingsdk.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

@Deprecated
public class FbEventTable implements BaseColumns {
    public static final String TABLE_NAME = "fb_event_table";

    public static final String EVENT_NAME = "event_name";
    public static final String VALUE_TO_SUM = "value_to_sum";
    public static final String LOG_TIME = "log_time";
    public static final String UI = "ui";
    public static final String PARAMETERS = "parameters";

    public static final String[] ALL_COLUMNS = new String[] {
            _ID,
            EVENT_NAME,
            VALUE_TO_SUM,
            LOG_TIME,
            UI,
            PARAMETERS};

    /**
     * event_name is the only column declared not null, and value_to_sum is declared integer.
     */
    private static final String DATABASE_CREATE = "create table " + TABLE_NAME + "("
            + _ID + " integer primary key autoincrement, "
            + EVENT_NAME + " text not null, "
            + VALUE_TO_SUM + " integer, "
            + LOG_TIME + " integer, "
            + UI + " text, "
            + PARAMETERS + " BLOB" + " );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }


}
