package com.ixridor.adformtrackingsdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.ixridor.adformtrackingsdk.entities.DatabaseEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Track point that can be stored as a database row, passed in a Parcel and copied with clone.
 */
public class TrackPoint extends DatabaseEntity implements Parcelable, Cloneable {

    /**
     * The int id is kept as its string form. For example, 42 becomes "42", and clone parses it
     * back to an int.
     */
    protected String trackPointId;
    private String appName;
    private String sectionName;
    private String parametersName;
    private Map<String, String> parameters;
    private TrackType type = TrackType.REGULAR;

    public TrackPoint(int trackPointId) {
        super();
        this.trackPointId = String.valueOf(trackPointId);
        this.parameters = new HashMap<String, String>();
    }

    /**
     * Column names must match the keys written by getContentValues.
     */
    public TrackPoint(Cursor cursor) {
        _id = cursor.getLong(cursor.getColumnIndex("_id"));
        type = TrackType.parseType(cursor.getInt(cursor.getColumnIndex("type")));
        trackPointId = cursor.getString(cursor.getColumnIndex("track_point_id"));
        sectionName = cursor.getString(cursor.getColumnIndex("section_name"));
        appName = cursor.getString(cursor.getColumnIndex("app_name"));
        parametersName = cursor.getString(cursor.getColumnIndex("parameters_name"));
        // A NULL or empty column gives an empty map, not null.
        parameters = decodeHashMap(cursor.getString(cursor.getColumnIndex("encoded_parameters")));
    }

    public String getParametersName() {
        return parametersName;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public String getTrackPointId() {
        return trackPointId;
    }

    public String getAppName() {
        return appName;
    }

    public String getSectionName() {
        return sectionName;
    }

    /**
     * Sets section name for current track point
     *
     * @param sectionName section name to be set
     */
    public void setSectionName(String sectionName) {
        // Empty input is stored as null. Otherwise reserved characters are stripped.
        if (TextUtils.isEmpty(sectionName)) {
            this.sectionName = null;
        } else {
            this.sectionName = sanitizeString(sectionName);
        }
    }

    /**
     * Sets application name for current track point
     *
     * @param appName application name to be set
     */
    public void setAppName(String appName) {
        if (TextUtils.isEmpty(appName)) {
            this.appName = null;
        } else {
            this.appName = sanitizeString(appName);
        }
    }

    /**
     * Sets parameters name for current trackpoint. This field is intended for
     * enhancing your custom parameters with extra information.
     *
     * @param parametersName parameters name to be set
     */
    public void setParametersName(String parametersName) {
        if (TextUtils.isEmpty(parametersName)) {
            this.parametersName = null;
        } else {
            this.parametersName = sanitizeString(parametersName);
        }
    }

    private String sanitizeString(String string) {
        if (string == null) {
            return null;
        }
        // Removes URL-reserved characters but keeps spaces. For example, "My App: v2/beta" becomes
        // "My App v2beta".
        return string.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
    }

    /**
     * Set Map of custom parameters. These parameters will be sent to server and can be viewed
     * in our interface.
     *
     * @param parameters parameters to set
     */
    public void setParameters(Map<String, String> parameters) {
        // Stored by reference without sanitizing. Null is allowed.
        this.parameters = parameters;
    }

    /**
     * Add single custom parameter. This parameter will be send to server and can be viewed in our
     * interface.
     *
     * @param key   parameter key
     * @param value parameter value
     */
    public void addParameter(String key, String value) {
        // Created lazily because setParameters may have stored null.
        if (this.parameters == null) {
            this.parameters = new HashMap<String, String>();
        }
        this.parameters.put(key, value);
    }

    public TrackType getType() {
        return type;
    }

    protected void setType(TrackType type) {
        this.type = type;
    }

    protected TrackPoint(Parcel in) {
        super(in);
        // Read order must match writeToParcel. Each nullable field is preceded by a flag: 1 means
        // a value follows, 0 means null.
        this.trackPointId = in.readInt() == 1 ? in.readString() : null;
        this.appName = in.readInt() == 1 ? in.readString() : null;
        this.sectionName = in.readInt() == 1 ? in.readString() : null;
        this.parametersName = in.readInt() == 1 ? in.readString() : null;
        this.parameters = in.readInt() == 1 ? in.readHashMap(HashMap.class.getClassLoader()) : null;
        this.type = TrackType.parseType(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if (trackPointId == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(trackPointId);
        }

        if (appName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(appName);
        }

        if (sectionName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(sectionName);
        }

        if (parametersName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(parametersName);
        }

        if (parameters == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeMap(parameters);
        }

        // Written last. Unknown values read back as REGULAR.
        dest.writeInt(type.getValue());
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        values.put("track_point_id", trackPointId);
        values.put("type", type.getValue());
        values.put("app_name", appName);
        values.put("section_name", sectionName);
        values.put("parameters_name", parametersName);
        // A null or empty map leaves the column unset, which later decodes to an empty map.
        if (parameters != null && parameters.size() > 0) {
            values.put("encoded_parameters", encodeHashMap(parameters));
        }
        return values;
    }

    private String encodeHashMap(Map<String, String> map) {
        // Keys and values are percent-encoded, so they hold no ',', '=', ' ', '{' or '}'.
        Map<String, String> encodedMap = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            encodedMap.put(Uri.encode(entry.getKey()), Uri.encode(entry.getValue()));
        }
        // Stores Map.toString without braces, then Base64. For example, {a=1, b=2} becomes "a=1,
        // b=2".
        String s = encodedMap.toString().replaceAll("[{}]", "");
        byte[] mapBytes = s.getBytes();
        byte[] encodedBytes = Base64.encode(mapBytes, Base64.DEFAULT);
        String encoded = new String(encodedBytes);
        return encoded;
    }

    private Map<String, String> decodeHashMap(String encoded) {
        Map<String, String> out = new HashMap<String, String>();
        // A literal "null" string is treated the same as a missing value.
        if (!TextUtils.isEmpty(encoded) && !encoded.equals("null")) {
            byte[] encodedBytes = encoded.getBytes();
            byte[] decodedBytes = Base64.decode(encodedBytes, Base64.DEFAULT);
            String decodedString = new String(decodedBytes);

            for (String s : decodedString.split(",")) {
                String[] kvPair = s.split("=", 2);
                // trim drops the space that Map.toString puts after each comma.
                kvPair[0] = Uri.decode(kvPair[0].trim());
                kvPair[1] = Uri.decode(kvPair[1].trim());
                out.put(kvPair[0], kvPair[1]);
            }
        }
        return out;
    }

    public static final Parcelable.Creator<TrackPoint> CREATOR
        = new Parcelable.Creator<TrackPoint>() {
        public TrackPoint createFromParcel(Parcel in) {
            return new TrackPoint(in);
        }

        public TrackPoint[] newArray(int size) {
            return new TrackPoint[size];
        }
    };

    @Override
    public TrackPoint clone() throws CloneNotSupportedException {
        // Built through the int constructor, so the id must parse as an int or
        // CloneNotSupportedException is thrown. DatabaseEntity fields such as _id come from the
        // fresh constructor, not from this point.
        TrackPoint trackPoint = null;
        try {
            int trackPointId = Integer.parseInt(this.trackPointId);
            trackPoint = new TrackPoint(trackPointId);
            trackPoint.setAppName(appName);
            trackPoint.setParametersName(parametersName);
            trackPoint.setSectionName(sectionName);
            // The parameters map is copied, so the clone can be changed independently of this
            // point. A null map stays null.
            trackPoint.setParameters(parameters == null ? null : new HashMap<String, String>(parameters));
            trackPoint.setType(TrackType.parseType(type.getValue()));
        } catch (NumberFormatException e) {
            throw new CloneNotSupportedException("Error parsing track point id");
        }
        return trackPoint;
    }

    @Override
    public String toString() {
        return "TrackPoint{" +
            "trackPointId='" + trackPointId + '\'' +
            ", appName='" + appName + '\'' +
            ", sectionName='" + sectionName + '\'' +
            ", parametersName='" + parametersName + '\'' +
            ", parameters=" + parameters +
            "}";
    }

    /**
     * Track type defines unique events that can be marked by track point type.
     * Most events by default can and are marked by section name and parameters name.
     */
    public static enum TrackType {
        /**
         * UNDEFINED should be used when track point type is not relevant,
         * default section and parameters name should not be overwritten.
         */
        UNDEFINED(-1),
        /**
         * Regular track type <br/>
         * Section name is required <br/>
         * Parameters name is optional
         */
        REGULAR(0),
        /**
         * Start event is triggered when application is used first time after
         * installing <strong>and</strong> every time application started (when
         * {@link AdformTrackingSdk#startTracking(android.content.Context, int)} is called).
         * This event should only be used internally.
         */
        START(1),
        /**
         * Event is triggered only when application is used first time after
         * installing. Should be used when creating an app install track point.
         */
        DOWNLOAD(2);

        int value;

        private TrackType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value other than -1 to 2 maps to REGULAR.
         */
        static public TrackType parseType(int value) {
            switch (value) {
                case -1:
                    return UNDEFINED;
                case 0:
                    return REGULAR;
                case 1:
                    return START;
                case 2:
                    return DOWNLOAD;
                default:
                    return REGULAR;
            }
        }

        /**
         * Each event type has its own section name. This method returns section name for current track point type
         *
         * @return section name for track point type
         */
        public String sectionNameByType() {
            // Only START and DOWNLOAD have fixed section names. All other types return null.
            switch (value) {
                case -1:
                    return null;
                case 0:
                    return null;
                case 1:
                    return "Start";
                case 2:
                    return "Download";
                default:
                    return null;
            }
        }

    }
}
