package com.ixridor.adformtrackingsdk.entities;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;

/**
 * Class TrackPointOld represents an application section that we want to track. This
 * class provides getters and setters for its fields.
 *
 */

@Deprecated
public class TrackPointOld implements Parcelable {

	private static final String TRACKING_POINT = "Tracking_point";
	private static final String APP_NAME = "app_name";
	private static final String SECTION_NAME = "section_name";
	private static final String CUSTOM_PARAMETERS_NAME = "custom_parameters_name";
	private static final String MAP_CUSTOM_PARAMS = "map_custom_params";

	private String mTrackPointId;
	private String mAppName;
	private String mSectionName;
	private String mCustomParametersName;
	private Map<String, String> mCustomParameters;

	private TrackPointOld point;

	/**
	 * Constructor with one argument.
	 *
	 * @param trackingPixelid
	 *            the ID for TrackPoint
	 */
	public TrackPointOld(int trackingPixelid) {
		mTrackPointId = String.valueOf(trackingPixelid);
		point = this;
	}

	/**
	 * Inner Constructor with Parcel argument.
	 *
	 */
	private TrackPointOld(Parcel par) {

		// Each field is preceded by an int flag, 1 when present and 0 for null. The order must
		// match writeToParcel.
		mTrackPointId = par.readInt() == 1 ? par.readString() : null;
		mAppName = par.readInt() == 1 ? par.readString() : null;
		mSectionName = par.readInt() == 1 ? par.readString() : null;
		mCustomParametersName = par.readInt() == 1 ? par.readString() : null;
		mCustomParameters = par.readInt() == 1 ? par.readHashMap(HashMap.class.getClassLoader()) : null;

	}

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
		if (sectionName != null && !sectionName.equals("")) {
			// URL-reserved characters are stripped, so "Home/Page?" becomes "HomePage". Null or
			// empty input stores null.
			this.mSectionName = sectionName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
		} else
			this.mSectionName = null;
	}

	public void setAppName(String appName) {
		if (appName != null && !appName.equals("")) {
			this.mAppName = appName.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
		} else
			this.mAppName = null;
	}

	/**
	 * Set a name to custom parameters that will be get values to track.
	 *
	 * @param name of datagroup
	 */
	public void setParametersName(String name) {
		if (name != null && !name.equals("")) {
			this.mCustomParametersName = name.replaceAll("[!*'<>();:@&=+$,/?%#]", "");
		} else
			this.mCustomParametersName = null;
	}

	/**
	 * Set custom parameters decoded from their database form.
	 *
	 * @param toDecodeFromDB
	 *            Base64 encoded parameters, or null.
	 */
	public void setParameters(String toDecodeFromDB) {
		// Expects the Base64 text produced by encodeHashMap.
		if (toDecodeFromDB != null) {
			this.mCustomParameters = decodeHashMap(toDecodeFromDB);
		} else
			this.mCustomParameters = null;
	}

	/**
	 * Set a value of custom parameters.
	 *
	 * @param map
	 *            that will be get values to track.
	 */
	public void setParameters(Map<String, String> map) {
		this.mCustomParameters = map;
	}

	/**
	 * Add parameter to map of custom parameters.
	 *
	 * @param key
	 *            a String that represent key of parameter.
	 * @param value
	 *            a String that represent value of parameter.
	 */

	public void addParameter(String key, String value) {
		// The map is created on first use, so adding still works after a null map was set.
		if (mCustomParameters == null) {
			mCustomParameters = new HashMap<String, String>();
		}
		mCustomParameters.put(key, value);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes a 1/0 presence flag before each field. The Parcel constructor reads them back in this
	 * same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		if (mTrackPointId == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(this.mTrackPointId);
		}

		if (mAppName == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(this.mAppName);
		}

		if (mSectionName == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(this.mSectionName);
		}

		if (mCustomParametersName == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(this.mCustomParametersName);
		}

		if (mCustomParameters == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeMap(this.mCustomParameters);
		}
	}

	/**
	 * Create a ContentValues with values of TrackPoint for insert into
	 * database.
	 *
	 * @return ContentValues with values of TrackPoint
	 */
	public ContentValues getContentValues() {

		ContentValues contentValues = new ContentValues();

		// Keys are database column names. Null fields are put as null values.
		contentValues.put("track_point_id", this.mTrackPointId);
		contentValues.put("app_name", this.mAppName);
		contentValues.put("section_name", this.mSectionName);
		contentValues.put("parameters_name", this.mCustomParametersName);
		contentValues.put("parameters",
				this.mCustomParameters != null ? encodeHashMap(mCustomParameters) : null);

		return contentValues;
	}

	private String encodeHashMap(Map<String, String> hashMap) {
		// Keys and values are percent-encoded, so they hold no ',', '=', ' ', '{' or '}'.
		Map<String, String> encodedMap = new HashMap<String, String>();
		for (Map.Entry<String, String> entry : hashMap.entrySet()) {
			encodedMap.put(Uri.encode(entry.getKey()), Uri.encode(entry.getValue()));
		}
		// Map.toString gives "{a=1, b=2}". Dropping the braces leaves "a=1, b=2", which is then
		// Base64 encoded.
		String map = encodedMap.toString().replaceAll("[{}]", "");
		byte[] bytesEncoded = Base64.encode(map.getBytes(), Base64.DEFAULT);
		String encoded = new String(bytesEncoded);

		return encoded;
	}

	/**
	 * Splits on ", " and then on the first '=', and decodes each key and value. An empty map
	 * encodes to an empty string, which gives an empty map.
	 */
	private Map<String, String> decodeHashMap(String string) {
		Map<String, String> map = new HashMap<String, String>();
		byte[] bytesDecoded = Base64.decode(string.getBytes(), Base64.DEFAULT);
		String toDecode = new String(bytesDecoded);
		String[] pairs = toDecode.isEmpty() ? new String[0] : toDecode.split(", ");
		for (String pair : pairs) {
			String[] stringMap = pair.split("=", 2);
			map.put(Uri.decode(stringMap[0]), Uri.decode(stringMap[1]));
		}

		return map;
	}

	/**
	 * CREATOR for Parcelable
	 */
	public static final Parcelable.Creator<TrackPointOld> CREATOR = new Parcelable.Creator<TrackPointOld>() {
		public TrackPointOld createFromParcel(Parcel in) {
			return new TrackPointOld(in);
		}

		public TrackPointOld[] newArray(int size) {
			return new TrackPointOld[size];
		}
	};
}
