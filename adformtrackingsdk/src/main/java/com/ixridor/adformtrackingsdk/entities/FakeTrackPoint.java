/*
 * Specialises TrackPoint for entries built without a real id: each one starts with NO_ID and an
 * UNDEFINED type, and its section name is tied to the track type. setType writes the section name
 * through the parent, while setSectionName does nothing, so outside callers cannot change the
 * section name. clone builds a new instance and copies it field by field through the setters.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.adformtrackingsdk.TrackPoint;

import java.io.Serializable;
import java.util.HashMap;

public class FakeTrackPoint extends TrackPoint implements Serializable, Parcelable, Cloneable {

    private static final String APPLICATION_START_EVENT = "Start";
    private static final String APPLICATION_DOWNLOAD_EVENT = "Download";

    public static final int NO_ID = -1;

    public FakeTrackPoint() {
        super(NO_ID);
        this.setType(TrackType.UNDEFINED);
    }

    /**
     * Stores the id as its decimal text, so 42 becomes "42".
     */
    public void setTrackPointId(long trackPointId) {
        this.trackPointId = String.valueOf(trackPointId);
    }

    @Override
    public void setType(TrackType type) {
        super.setType(type);
        // The section name always follows the track type
        super.setSectionName(type.sectionNameByType());
    }

    @Override
    public void setSectionName(String sectionName) {
    }

    @Override
    public FakeTrackPoint clone() throws CloneNotSupportedException {
        FakeTrackPoint cloneTrackPoint = null;
        try {
            // The id must parse as an int. A non-numeric id, or a value above the int range set
            // through setTrackPointId such as 3000000000, makes this throw, and the failure is
            // reported as CloneNotSupportedException.
            int trackPointId = Integer.parseInt(this.trackPointId);
            cloneTrackPoint = new FakeTrackPoint();
            cloneTrackPoint.setTrackPointId(trackPointId);
            cloneTrackPoint.setAppName(this.getAppName());
            cloneTrackPoint.setParametersName(this.getParametersName());
            // This call has no effect here, because the clone's section name comes from setType
            // below.
            cloneTrackPoint.setSectionName(this.getSectionName());
            // The map is copied; a null map stays null.
            cloneTrackPoint.setParameters(this.getParameters() == null ? null : new HashMap<>(this.getParameters()));
            // The type is rebuilt from its value, and as a side effect this sets the clone's
            // section name, replacing the one from the UNDEFINED type set in the constructor.
            cloneTrackPoint.setType(TrackType.parseType(this.getType().getValue()));
        } catch (NumberFormatException e) {
            throw new CloneNotSupportedException("Error parsing track point id");
        }
        return cloneTrackPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected FakeTrackPoint(Parcel in) {
        // Unpacking is left entirely to TrackPoint, matching writeToParcel, which adds no fields
        // of its own.
        super(in);
    }

    public static final Creator<FakeTrackPoint> CREATOR = new Creator<FakeTrackPoint>() {
        @Override
        public FakeTrackPoint createFromParcel(Parcel in) {
            return new FakeTrackPoint(in);
        }

        @Override
        public FakeTrackPoint[] newArray(int size) {
            return new FakeTrackPoint[size];
        }
    };

}
