/*
 * Holds one logged app event (its name, summed value, log time, screen name and parameter map) and
 * moves it between an SQLite cursor row, an Android Parcel and a private file. restoreInfo and
 * saveInfo share a static lock and two static flags. The file is therefore read at most once per
 * process and deleted once read. Later saves write only when the flags say the list changed, and
 * calling restoreInfo first is what arms the first save.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.adformtrackingsdk.interfaces.CustomParams;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Serializer;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FBEvent extends DatabaseEntity implements Serializable, CustomVars, CustomParams, Parcelable, Cloneable {

    String eventName;

    int valueToSum;

    long logTime;

    String ui;

    HashMap<String, Object> parameters;


    /**
     * Guards isLoaded, hasChanges and the file itself, so a restore and a save never touch the
     * file at the same time.
     */
    private final static Object staticLock = new Object();
    private final static String PERSISTED_INFO_FILENAME = "AdformTrackingSdk.fb_events";
    private static boolean hasChanges = false;
    private static boolean isLoaded = false;



    /**
     * Reads each field by column name, so the row must contain the _id, event_name, value_to_sum,
     * log_time, ui and parameters columns. The parameters blob goes through
     * Serializer.deserializeExtras.
     */
    public FBEvent(Cursor cursor) {

        this._id = cursor.getLong(cursor.getColumnIndex("_id"));

        this.eventName = cursor.getString(cursor.getColumnIndex("event_name"));

        this.valueToSum = cursor.getInt(cursor.getColumnIndex("value_to_sum"));

        this.logTime = cursor.getLong(cursor.getColumnIndex("log_time"));

        this.ui = cursor.getString(cursor.getColumnIndex("ui"));

        this.parameters = Serializer.deserializeExtras(cursor.getBlob(cursor.getColumnIndex("parameters")));


    }

    public FBEvent(String eventName, Double valueToSum, long logTime, String ui, HashMap<String, Object> parameters) {

        this.eventName = eventName;

        // A null value leaves valueToSum at 0. Otherwise the fractional part is dropped toward
        // zero, so 2.9 becomes 2 and -2.9 becomes -2.
        if (valueToSum != null) {
            this.valueToSum = valueToSum.intValue();
        }

        this.logTime = logTime;
        this.ui = ui;
        this.parameters = parameters;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the parent's fields.
     * Changing either order alone misreads every field after the change.
     */
    protected FBEvent(Parcel in) {
        super(in);
        this.eventName = in.readString();
        this.valueToSum = in.readInt();
        this.logTime = in.readLong();
        this.ui = in.readString();
        this.parameters = in.readHashMap(HashMap.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(eventName);
        dest.writeInt(valueToSum);
        dest.writeLong(logTime);
        dest.writeString(ui);
        dest.writeMap(parameters);
    }

    public static final Creator<FBEvent> CREATOR = new Creator<FBEvent>() {
        @Override
        public FBEvent createFromParcel(Parcel in) {
            return new FBEvent(in);
        }

        @Override
        public FBEvent[] newArray(int size) {
            return new FBEvent[size];
        }
    };

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("FBEvent{");
        sb.append("eventName='").append(eventName).append('\'');
        sb.append(", valueToSum=").append(valueToSum);
        sb.append(", logTime=").append(logTime);
        sb.append(", ui='").append(ui).append('\'');
        sb.append(", parameters=").append(parameters);
        sb.append('}');
        return sb.toString();
    }


    public static boolean isLoaded() {
        return isLoaded;
    }

    public static void notifyChanged(boolean changed) {
        hasChanges = changed;
    }

    public static void restoreInfo(Context context, List<FBEvent> fbEvents) {
        if ((context == null) || (fbEvents == null)) {
            return;
        }

        List<FBEvent> persistedFBEvents = null;

        ObjectInputStream ois = null;

        synchronized (staticLock) {
            // After the first pass isLoaded stays true, so persistedFBEvents stays null and any
            // later call replaces the caller's list with an empty one.
            if (!isLoaded) {
                try {
                    ois = new ObjectInputStream(
                            context.openFileInput(PERSISTED_INFO_FILENAME));
                    persistedFBEvents = (ArrayList<FBEvent>) ois.readObject();
                } catch (FileNotFoundException fex) {
                    //do nothing
                } catch (Exception e) {
                    Utils.d("Got unexpected exception: " + e.toString());
                } finally {
                    Utils.closeQuietly(ois);
                    // The file is deleted even when reading failed, so an unreadable file is not
                    // retried.
                    context.deleteFile(PERSISTED_INFO_FILENAME);
                    isLoaded = true;
                    // The file is gone now, so the next save writes the list back.
                    hasChanges = true;
                }
            }
        }

        // Covers a missing file, a failed read, or a call after the first load.
        if (persistedFBEvents == null) {
            persistedFBEvents = Collections
                    .synchronizedList(new ArrayList<FBEvent>());
        }


        // The caller's list is emptied and refilled in place rather than replaced, so other
        // holders of the same list see the restored events.
        fbEvents.clear();
        fbEvents.addAll(persistedFBEvents);
    }

    /**
     * Writes only after a load or notifyChanged(true), until the next successful save.
     */
    public static void saveInfo(Context context, List<FBEvent> fbEvents) {

        if ((context == null) || (fbEvents == null)) {
            return;
        }

        ObjectOutputStream oos = null;

        synchronized (staticLock) {
            if (hasChanges) {
                try {
                    oos = new ObjectOutputStream(new BufferedOutputStream(
                            context.openFileOutput(PERSISTED_INFO_FILENAME,
                                    Context.MODE_PRIVATE)));
                    // A copy of the list is written, so the stored object is an ArrayList, the
                    // type restoreInfo casts to.
                    oos.writeObject(new ArrayList<>(
                            fbEvents));
                    oos.flush();
                    // Reached only after a write without exception. On failure hasChanges stays
                    // true and the next call tries again.
                    hasChanges = false;
                } catch (Exception e) {
                    Utils.d("Got unexpected exception: " + e.toString());
                } finally {
                    Utils.closeQuietly(oos);
                }
            }
        }
    }


    @Override
    public String getEventName() {

        return eventName;
    }

    @Override
    public long getLogTime() {

        return logTime;
    }

    @Override
    public String getUi() {

        return ui;
    }

    @Override
    public int getValueToSum() {

        return valueToSum;
    }

    @Override
    public HashMap<String, Object> getParams() {
        return parameters;

    }

}
