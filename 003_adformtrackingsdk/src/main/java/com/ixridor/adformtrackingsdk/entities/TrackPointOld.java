/*
 * Deprecated model of one tracking point, holding a pixel id, app and section names and a named
 * map of custom parameters. The name setters strip URI-reserved characters and turn empty input
 * into null. getContentValues maps the fields onto DataTable columns and stores the map
 * Base64-encoded, and setParameters(String) decodes such a column back into a map. The object also
 * passes between components as a Parcel, written and read field by field with presence flags.
 */
package com.ixridor.adformtrackingsdk.entities;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import com.ixridor.adformtrackingsdk.database.DataTable;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class TrackPointOld implements Parcelable {

    private static final String TRACKING_POINT = "Tracking_point";
    private static final String APP_NAME = "app_name";
    private static final String SECTION_NAME = "section_name";
    private static final String CUSTOM_PARAMETERS_NAME = "custom_parameters_name";
    private static final String MAP_CUSTOM_PARAMS = "map_custom_params";

    // The id of the track point in Adform;
    private String mTrackPointId;

    // app name (e.g. name of the application)
    private String mAppName;

    // name of the section (e.g. category)
    private String mSectionName;

    // name of custom parameters
    private String mCustomParametersName;

    // custom parameters (e.g. location name, unique id)
    private Map<String, String> mCustomParameters;

    private TrackPointOld point;

    public String getParametersName() {
        return mCustomParametersName;
    }

    public Map<String, String> getParameters() {
        return mCustomParameters;
    }

    public String getTrackPointId() {
        return mTrackPointId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        // Empty and null both become null, so the column is stored as NULL; other text loses each
        // listed character, e.g. "News/Top?" becomes "NewsTop".
        if (sectionName == null || sectionName.equals("")) {
            mSectionName = null;
        } else {
            mSectionName = sectionName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
        }
    }

    public void setAppName(String appName) {
        if (appName == null || appName.equals("")) {
            mAppName = null;
        } else {
            mAppName = appName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
        }
    }

    public void setParametersName(String parameterName) {
        if (parameterName == null || parameterName.equals("")) {
            mCustomParametersName = null;
        } else {
            mCustomParametersName = parameterName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
        }
    }

    /**
     * Expects the PARAMETERS_VALUE text produced by encodeHashMap; null clears the map.
     */
    public void setParameters(String toDecodeFromDB) {
        if (toDecodeFromDB != null) {
            mCustomParameters = decodeHashMap(toDecodeFromDB);
        } else {
            mCustomParameters = null;
        }
    }

    public void setParameters(Map<String, String> params) {
        // Keeps the caller's map itself, so later changes the caller makes to it show through
        // here.
        this.mCustomParameters = params;
    }

    public void addParameter(String key, String value) {
        if (mCustomParameters == null) {
            // The map is created on the first add, and putting an existing key replaces its value.
            mCustomParameters = new HashMap<String, String>();
        }
        mCustomParameters.put(key, value);
    }

    public TrackPointOld(int trackingPixelid) {
        // For example, 123 is kept as the string "123", which is the type getTrackPointId returns.
        this.mTrackPointId = String.valueOf(trackingPixelid);
        this.point = this;
    }

    private TrackPointOld(Parcel in) {
        // Reads must follow the write order of writeToParcel exactly: a flag int, then the value
        // only when the flag is 1.
        this.mTrackPointId = in.readInt() == 1 ? in.readString() : null;
        this.mAppName = in.readInt() == 1 ? in.readString() : null;
        this.mSectionName = in.readInt() == 1 ? in.readString() : null;
        this.mCustomParametersName = in.readInt() == 1 ? in.readString() : null;
        // readHashMap returns a HashMap whatever Map implementation was written.
        this.mCustomParameters = in.readInt() == 1 ? in.readHashMap(HashMap.class.getClassLoader()) : null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each field is written as flag 0 for null, or as flag 1 followed by the value.
        if (this.mTrackPointId == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(this.mTrackPointId);
        }

        if (this.mAppName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(this.mAppName);
        }

        if (this.mSectionName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(this.mSectionName);
        }

        if (this.mCustomParametersName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(this.mCustomParametersName);
        }

        if (this.mCustomParameters == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeMap(this.mCustomParameters);
        }
    }

    /**
     * No _id, type or data name is written, so on insert _id is assigned and the type and data
     * name columns stay NULL; a null map stores NULL.
     */
    public ContentValues getContentValues() {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(DataTable.TRACKING_PIXEL_ID, mTrackPointId);
        contentValues.put(DataTable.APPLICATION_NAME, mAppName);
        contentValues.put(DataTable.SECTION_NAME, mSectionName);
        contentValues.put(DataTable.CUSTOMS_PARAMETERS_NAME, mCustomParametersName);
        contentValues.put(DataTable.PARAMETERS_VALUE, mCustomParameters != null ? encodeHashMap(mCustomParameters) : null);
        return contentValues;
    }

    private String encodeHashMap(Map<String, String> mapToEncode) {
        // Keys and values are percent-encoded, so they hold no ',', '=', ' ', '{' or '}'.
        Map<String, String> encodedMap = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : mapToEncode.entrySet()) {
            encodedMap.put(Uri.encode(entry.getKey()), Uri.encode(entry.getValue()));
        }
        // Map.toString() without braces, e.g. "key1=value1, key2=value2"
        String map = encodedMap.toString().replaceAll("[{}]", "");
        // For example, {"a b": "x"} becomes "a%20b=x" before Base64 encoding.
        byte[] bytesEncoded = Base64.encode(map.getBytes(), Base64.DEFAULT);
        String encoded = new String(bytesEncoded);
        return encoded;
    }

    private Map<String, String> decodeHashMap(String encoded) {
        // key=value,key=value

        Map<String, String> map = new HashMap<String, String>();

        // Reverses encodeHashMap: the Base64 text becomes "k=v, k=v", which is then split on
        // ", " and each entry on its first "=". An empty map gives an empty string.
        byte[] bytesDecoded = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
        String toDecode = new String(bytesDecoded);
        for (String entry : toDecode.isEmpty() ? new String[0] : toDecode.split(", ")) {
            // The limit of 2 splits on the first '=' only; percent-encoded keys and values contain
            // no literal '=', so the split is exact.
            String[] stringMap = entry.split("=", 2);
            // Uri.decode undoes the percent-encoding, e.g. turning "a%20b" back into "a b".
            map.put(Uri.decode(stringMap[0]), Uri.decode(stringMap[1]));
        }
        return map;
    }

    public static final Creator<TrackPointOld> CREATOR = new Creator<TrackPointOld>() {
        @Override
        public TrackPointOld createFromParcel(Parcel in) {
            return new TrackPointOld(in);
        }

        @Override
        public TrackPointOld[] newArray(int size) {
            return new TrackPointOld[size];
        }
    };
}
