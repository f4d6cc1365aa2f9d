/*
 * Base parcelable model for rows kept in the database, carrying only the row id; subclasses add
 * their columns through getContentValues.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

public class DatabaseEntity implements Parcelable {

    protected long _id;


    public DatabaseEntity() {
        // The value -1 marks an entity not read from storage, and the storage wrapper's delete
        // skips that id.
        this._id = -1;
    }

    protected DatabaseEntity(Parcel in) {
        this._id = in.readLong();
    }

    public long getId() {
        return _id;
    }


    /**
     * Returns no columns, so subclasses override this to supply their row data.
     */
    public ContentValues getContentValues() {
        return new ContentValues();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A subclass that calls super(in) reads this long first, so its writeToParcel must call
        // this method first as well.
        dest.writeLong(this._id);
    }

    public static final Creator<DatabaseEntity> CREATOR = new Creator<DatabaseEntity>() {
        @Override
        public DatabaseEntity createFromParcel(Parcel source) {
            return new DatabaseEntity(source);
        }

        @Override
        public DatabaseEntity[] newArray(int size) {
            return new DatabaseEntity[size];
        }
    };

    @Override
    public String toString() {
        return "DatabaseEntity{" +
                "_id=" + _id +
                '}';
    }
}
