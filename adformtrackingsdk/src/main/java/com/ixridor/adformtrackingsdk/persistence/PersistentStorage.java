/*
 * A process-wide singleton over BaseSettings that keeps the last seen app version, the referrer
 * string and a referrer-query start time under fixed keys. initialize must run before getInstance,
 * which throws otherwise. Later initialize calls keep the first instance and ignore their context.
 * The version is cached in a field filled by firstRunInit, while the referrer and the query start
 * are read from storage on every get.
 */
package com.ixridor.adformtrackingsdk.persistence;

import android.content.Context;

public class PersistentStorage extends BaseSettings {
    public static final String SETTINGS_PREF_KEY = "SETTINGS_PREF_KEY";
    public static final String SETTINGS_LAST_VERSION = "SETTINGS_LAST_VERSION";
    public static final String SETTINGS_REFERRER = "SETTINGS_REFERRER";
    public static final String SETTINGS_REF_QUERY_START = "SETTINGS_REF_QUERY_START";

    private static PersistentStorage sInstance;

	private int lastVersion;

    private PersistentStorage(Context context) {
        super(context);
	}

    public static void initialize(Context context) {
        if (sInstance == null) {
            sInstance = new PersistentStorage(context);
        }
    }
    public static PersistentStorage getInstance() {
        if (sInstance == null) {
            throw new IllegalArgumentException("Please initialize persistent storage before using it.");
        }
        return sInstance;
    }
	
	@Override
	protected void firstRunInit() {
        // -1 means no version has been recorded yet; VersionControl treats that as the first
        // check.
        lastVersion = getInt(SETTINGS_LAST_VERSION, -1);
	}

	@Override
    protected String getSettingsKey() {
		return SETTINGS_PREF_KEY;
	}
	
	public int getLastVersion() {
		return lastVersion;
	}
	
	public void setLastVersion(int lastVersion) {
		this.lastVersion = lastVersion;
		// Updates the cached field and the stored value together, so getLastVersion keeps matching
		// storage.
		saveInt(SETTINGS_LAST_VERSION, lastVersion);
	}

    public String getReferrer() {
        return getString(SETTINGS_REFERRER);
    }

    public void setReferrer(String referrer) {
        saveString(SETTINGS_REFERRER, referrer);
    }

    public long getRefQueryStart() {
        // Returns -1 when no query start has been saved.
        return getLong(SETTINGS_REF_QUERY_START, -1L);
    }

    public void setRefQueryStart(long refQueryStart) {
        saveLong(SETTINGS_REF_QUERY_START, refQueryStart);
    }
}
