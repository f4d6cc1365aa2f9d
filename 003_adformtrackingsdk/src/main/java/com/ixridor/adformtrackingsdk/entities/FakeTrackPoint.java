package com.ixridor.adformtrackingsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.adformtrackingsdk.TrackPoint;

import java.util.HashMap;

/**
 * Extended TrackPoint Model to distinct auto generated TrackPoints
 */
public class FakeTrackPoint extends TrackPoint implements Parcelable, Cloneable {

    public static final int NO_ID = -1;

    private static final String APPLICATION_START_EVENT = "Start";
    private static final String APPLICATION_DOWNLOAD_EVENT = "Download";


    /**
     * Create default track point with undefined type
     */
    public FakeTrackPoint() {
        super(NO_ID);
        // Setting the type also sets the matching section name, including for UNDEFINED.
        this.setType(TrackType.UNDEFINED);
    }

    /**
     * Re-set tracking id
     *
     * @param trackPointId new track point (tracking pixel) id
     */
    public void setTrackPointId(int trackPointId) {
        this.trackPointId = String.valueOf(trackPointId);
    }

    /**
     * Track point type setter
     * <p/>
     * <b>Will automatically set the section name according to {@link TrackPoint.TrackType}</b>
     *
     * @param type if not known use {@link TrackPoint.TrackType#UNDEFINED}
     * @see TrackPoint.TrackType
     */
    @Override
    public void setType(TrackType type) {
        super.setType(type);

        // Writes through super because this class's own setSectionName ignores calls. This keeps
        // the section name always derived from the type.
        super.setSectionName(type.sectionNameByType());
    }

    @Override
    public void setSectionName(String sectionName) {/* no effect */}

    @Override
    public FakeTrackPoint clone() throws CloneNotSupportedException {
        int trackPointId;
        FakeTrackPoint cloneTrackPoint = null;

        try {
            // A non-numeric id throws NumberFormatException, which is rethrown below as
            // CloneNotSupportedException.
            trackPointId = Integer.parseInt(this.trackPointId);

            cloneTrackPoint = new FakeTrackPoint();
            cloneTrackPoint.setTrackPointId(trackPointId);
            cloneTrackPoint.setAppName(this.getAppName());
            cloneTrackPoint.setParametersName(this.getParametersName());
            // Has no effect here. setType below sets the section name from the type.
            cloneTrackPoint.setSectionName(this.getSectionName());
            // Copies the map, so later edits to the clone's parameters do not reach the original.
            // A null map stays null.
            cloneTrackPoint.setParameters(this.getParameters() == null ? null : new HashMap<String, String>(this.getParameters()));
            cloneTrackPoint.setType(TrackType.parseType(this.getType().getValue()));

        } catch (NumberFormatException e) {
            throw new CloneNotSupportedException("Error parsing track point id");
        }


        return cloneTrackPoint;
    }

    /**
     * Only the parent's fields are parcelled, since this class declares none of its own.
     */
    protected FakeTrackPoint(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static final Creator<FakeTrackPoint> CREATOR = new Creator<FakeTrackPoint>() {
        @Override
        public FakeTrackPoint createFromParcel(Parcel source) {
            return new FakeTrackPoint(source);
        }

        @Override
        public FakeTrackPoint[] newArray(int size) {
            return new FakeTrackPoint[size];
        }
    };
}
