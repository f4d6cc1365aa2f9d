/*
 * TrackPoint holds one tracking event and moves it between forms: built from a numeric ID, read
 * from a database cursor row, written to and read from a Parcel, turned into ContentValues, or
 * Java-serialized inside a list. The name setters strip a fixed set of reserved characters and
 * turn null or empty input into null. Static restoreInfo and saveInfo share one lock and two flags
 * to persist the list of unsent points in a private app file. restoreInfo loads that file only
 * while isLoaded is false and marks the list changed, and saveInfo writes only while hasChanges is
 * set.
 */
package com.ixridor.adformtrackingsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixridor.adformtrackingsdk.entities.DatabaseEntity;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Serializer;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackPoint extends DatabaseEntity implements Serializable, CustomVars, Parcelable, Cloneable {
	private TrackType type = TrackType.REGULAR;

	private final static String PERSISTED_INFO_FILENAME = Constants.SDK_PREFIX + ".info";

	public enum TrackType {
		UNDEFINED(-1),
		REGULAR(0),
		START(1),
		DOWNLOAD(2),
		UPDATE(3);

		int _value;
		TrackType(int value) {
			this._value = value;
		}

		public int getValue() {
			return _value;
		}

        /**
         * Unknown codes fall through the default label to REGULAR, so 7 parses as REGULAR and only
         * -1 maps to UNDEFINED.
         */
        public static TrackType parseType(int val){
            switch (val){
                case -1: return UNDEFINED;
                default:
                case 0: return REGULAR;
                case 1: return START;
                case 2: return DOWNLOAD;
                case 3: return UPDATE;
            }
        }

        /**
         * Only START, DOWNLOAD and UPDATE have a section name; UNDEFINED, REGULAR and any unknown
         * value give null.
         */
        public String sectionNameByType() {
            switch (_value){
                case -1: return null;
                default:
                case 0: return null;
                case 1: return "Start";
                case 2: return "Download";
                case 3: return "Update";
            }
        }
	}

    protected String trackPointId;
    private String appName;
    private String sectionName;
    private String parametersName;
    private HashMap<String, String> parameters;
    private long logTime;
    private String ui;

    
    public TrackPoint(long trackPointId) {
		this.trackPointId = String.valueOf(trackPointId);
		parameters = new HashMap<String, String>();
	}

	/**
	 * Each named column must be in the cursor, because getColumnIndex returns -1 for a missing
	 * one. Parameters are deserialized only when the column holds a blob. A null column, which
	 * getContentValues produces for an empty map, or a null result from deserializeExtras leaves
	 * an empty map.
	 */
	public TrackPoint(Cursor c) {
		_id = c.getLong(c.getColumnIndex("_id"));

		type = TrackType.parseType(c.getInt(c.getColumnIndex("type")));
		trackPointId = c.getString(c.getColumnIndex("track_point_id"));
		sectionName = c.getString(c.getColumnIndex("section_name"));
		appName= c.getString(c.getColumnIndex("app_name"));

		parametersName = c.getString(c.getColumnIndex("parameters_name"));

		if(c.getType(c.getColumnIndex("parameters")) == Cursor.FIELD_TYPE_BLOB) {
			byte[] data = c.getBlob(c.getColumnIndex("parameters"));
			parameters = Serializer.deserializeExtras(data);
		}
		if(parameters == null) {
			parameters = new HashMap<String, String>();
		}
		ui = c.getString(c.getColumnIndex("ui"));
		logTime = c.getLong(c.getColumnIndex("log_time"));
	}

    public String getParametersName() {
		return parametersName;
	}

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    /**
	 * Track point ID given by you
	 * 
	 * @return track point ID
	 */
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
     * Null or empty input clears the field; otherwise reserved characters are removed, so
     * "Home/Page?" becomes "HomePage".
     */
    public void setSectionName(String sectionName){
        if (TextUtils.isEmpty(sectionName)) {
            this.sectionName = null;
        } else {
            this.sectionName = sanitizeString(sectionName);
        }
    }

	/**
	 * Track point is associated with this application name. Use this method if your tracker is used for multiple
	 * applications.
	 * 
	 * @param defaultApplicationName
	 */
	public void setAppName(String defaultApplicationName) {
		if (TextUtils.isEmpty(defaultApplicationName)) {
			appName = null;
		} else {
			appName = sanitizeString(defaultApplicationName);
		}
	}

	public void setParametersName(String customParametersName) {
		if (TextUtils.isEmpty(customParametersName)) {
			this.parametersName = null;
		} else {
			this.parametersName = sanitizeString(customParametersName);
		}
	}

	/**
	 * Every occurrence of each listed character is removed and everything else is kept, so "a&b =
	 * c" becomes "ab  c".
	 */
	private String sanitizeString(String val) {
        if(val == null) {
            return null;
        }
        return val.replaceAll("[!*'<>();:@&=+$,/?%#^|]", "");
    }

    /**
	 * Adds custom parameters to further be sent to Adform analytics services
	 * 
	 * @param customParameters Custom parameters
	 */
	public void setParameters(HashMap<String, String> customParameters) {
		// Stores the caller's map itself, so later changes the caller makes show up here; null is
		// accepted, and addParameter and writeToParcel handle it.
		parameters = customParameters;
	}
	
	/**
	 * Adds custom parameter to further be sent to Adform analytics services
	 * 
	 * @param key
	 *            custom parameter key
	 * @param val
	 *            custom parameter value
	 */
	public void addParameter(String key, String val) {
		if (parameters == null) {
			parameters = new HashMap<String, String>();
		}
		parameters.put(key, val);
	}

	public TrackType getType() {
		return type;
	}
	
	protected void setType(TrackType type) {
		this.type = type;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Each nullable field is written as a flag, 0 for null or 1 followed by the value, after
		// the superclass state and before the type code. The Parcel constructor must read in
		// exactly this order.
		if(trackPointId == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(trackPointId);
		}
		
		if(appName == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(appName);
		}
		
		if(sectionName == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(sectionName);
		}
		
		if(parametersName == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(parametersName);
		}
		
		if(parameters == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeMap(parameters);
		}
		dest.writeInt(type.getValue());
	}

	public static final Parcelable.Creator<TrackPoint> CREATOR = new Creator<TrackPoint>() {
		public TrackPoint[] newArray(int size) {
			return new TrackPoint[size];
		}
		public TrackPoint createFromParcel(Parcel in) {
			return new TrackPoint(in);
		}
	};

	/**
	 * Reads in the order writeToParcel writes. ui and logTime are not in the parcel, so they stay
	 * null and 0, and getLogTime then reports the current time.
	 */
	protected TrackPoint(Parcel source) {
		super(source);
		if(source.readInt() == 1) {
			trackPointId = source.readString();
		}
		if(source.readInt() == 1) {
			appName = source.readString();
		}
		if(source.readInt() == 1) {
			sectionName = source.readString();
		}
		if(source.readInt() == 1) {
			parametersName = source.readString();
		}
		
		if(source.readInt() == 1) {
			parameters = source.readHashMap(HashMap.class.getClassLoader());
		}
		type = TrackType.parseType(source.readInt());
	}

    @Override
    public ContentValues getContentValues() {
        ContentValues contentValues = super.getContentValues();
        contentValues.put("track_point_id", this.trackPointId);
        contentValues.put("type", this.type.getValue());
        contentValues.put("app_name", this.appName);
        contentValues.put("section_name", this.sectionName);
        contentValues.put("parameters_name", this.parametersName);
        // The parameters column is left out for a null or empty map, so a row read back through
        // the cursor constructor gets an empty map.
        if(this.parameters != null && this.parameters.size() > 0) {
            contentValues.put("parameters", Serializer.serializeExtras(this.parameters));
        }
        return contentValues;
    }

    /**
     * The ID must parse as an int, so a non-numeric ID or one out of int range, such as
     * "3000000000", throws CloneNotSupportedException. The setters re-sanitize values that are
     * already sanitized, which leaves them unchanged. ui and logTime are not copied, so the
     * clone's getLogTime reports the current time.
     */
    @Override
	public TrackPoint clone() throws CloneNotSupportedException {
		TrackPoint clone = null;
		try {
			int trackPointIdNumber = Integer.parseInt(this.trackPointId);
			clone = new TrackPoint(trackPointIdNumber);
		} catch (NumberFormatException ex) {
			throw new CloneNotSupportedException("Error parsing track point id");
		}

		clone.setAppName(this.appName);
		clone.setParametersName(this.parametersName);

		clone.setSectionName(this.sectionName);
		// Copies the map so the clone does not share it with this point. A null map stays null.
		clone.setParameters(this.parameters == null ? null : new HashMap<String, String>(this.parameters));
		clone.setType(TrackPoint.TrackType.parseType(this.type.getValue()));
		return clone;
	}

    @Override
	public String toString() {
		return "TrackPoint{" +
				"trackPointId='" + trackPointId + '\'' +
				", appName='" + appName + '\'' +
				", sectionName='" + sectionName + '\'' +
				", parametersName='" + parametersName + '\'' +
				", parameters=" + parameters +
				'}';
	}

	/**
	 * Flag indicating whether integrity of not yet sent track point was restored
	 */
	private static boolean isLoaded = false;

	/**
	 * Flag indicating whether lists of not yet sent track points have changes that are not flushed to
	 * persistence
	 */
	private static boolean hasChanges = false;

	private static final Object staticLock = new Object();

	/**
	 * Return if track point integrity has been restored
	 */
	public static boolean isLoaded() {
		return isLoaded;
	}

	/**
	 * Signal that lists of not yet sent track points changed
	 * 
	 * @param changed
	 *            if true lists of not yet sent track points may need saving
	 */
	public static void notifyChanged(boolean changed) {
		hasChanges = changed;
	}

	/**
	 * Restore not yet sent track points to list
	 * 
	 * @param context
	 *            context
	 * @param trackPoints
	 *            the list where track points are restored to. Can not be null.
	 */
	public static void restoreInfo(Context context, List<TrackPoint> trackPoints) {
		// Does nothing if either argument is null. Restored points are appended to the given list
		// and do not replace its contents.
		if (context == null || trackPoints == null) {
			return;
		}
		ArrayList<TrackPoint> trackPointsFromStorage = null;
		ObjectInputStream ois = null;
		synchronized (staticLock) {
			if (!isLoaded) {
				try {
					// A missing file is ignored silently, and any other failure is only logged.
					ois = new ObjectInputStream(context.openFileInput(PERSISTED_INFO_FILENAME));
					trackPointsFromStorage = (ArrayList<TrackPoint>) ois.readObject();
				} catch (FileNotFoundException fex) {
				} catch (Exception ex) {
					Utils.d("Got unexpected exception: " + ex.toString());
				} finally {
					Utils.closeQuietly(ois);
					// The finally block always deletes the file and sets both flags, even when
					// reading failed, so a corrupt file is dropped and the next saveInfo writes
					// the in-memory list again.
					context.deleteFile(PERSISTED_INFO_FILENAME);
					TrackPoint.isLoaded = true;
					TrackPoint.hasChanges = true;
				}

				if (trackPointsFromStorage != null) {
					trackPoints.addAll(trackPointsFromStorage);
				}
			}
		}
	}

	/**
	 * Persist not yet sent track points
	 * 
	 * @param context
	 *            context
	 * @param trackPoints
	 *            list of not yet sent track points
	 */
	public static void saveInfo(Context context, List<TrackPoint> trackPoints) {
		if (context == null || trackPoints == null) {
			return;
		}
		ObjectOutputStream oos = null;
		synchronized (staticLock) {
			// Copying into an ArrayList makes the stored object match the cast in restoreInfo,
			// whatever List type the caller passes. hasChanges is cleared only after the flush
			// succeeds, so a failed write stays pending for the next call.
			if (hasChanges) {
				try {
					oos = new ObjectOutputStream(new BufferedOutputStream(context.openFileOutput(
							PERSISTED_INFO_FILENAME, Context.MODE_PRIVATE)));
					oos.writeObject(new ArrayList<TrackPoint>(trackPoints));
					oos.flush();
					hasChanges = false;
				} catch (Exception ex) {
					Utils.d("Got unexpected exception: " + ex.toString());
				} finally {
					Utils.closeQuietly(oos);
				}
			}
		}
	}

	/**
	 * START gives "Start" and REGULAR gives the section name. Any other type, meaning DOWNLOAD,
	 * UPDATE or UNDEFINED, gives parametersName.
	 */
	public String getEventName() {
		if (getType() == TrackType.START) {
			return "Start";
		} else if (getType() == TrackType.REGULAR) {
			return getSectionName();
		} else {
			return parametersName;
		}
	}

	public long getLogTime() {
		// Zero means no time was set, as after the ID or Parcel constructor. The current time is
		// then taken on every call, so two calls can return different values.
		if(logTime == 0) {
			return now();
		}
		return logTime;
	}

	protected long now() {
		return System.currentTimeMillis();
	}

	/**
	 * The base implementation contributes nothing to a sum.
	 */
	public int getValueToSum() {
		return 0;
	}

	public String getUi() {
		return ui;
	}
}
