package com.ixridor.adformtrackingsdk.persistence;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the SharedPreferences named by getSettingsKey(). Every save is written at once.
 */
public abstract class BaseSettings {

    private final SharedPreferences preferences;

    /**
     * Opens the preferences, then calls firstRunInit() so the subclass can read its values.
     */
    protected BaseSettings(Context context) {
        preferences = context.getSharedPreferences(getSettingsKey(), Context.MODE_PRIVATE);
        firstRunInit();
    }

    protected abstract void firstRunInit();

    protected abstract String getSettingsKey();

    protected int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    protected void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /** Null when the key is absent. */
    protected String getString(String key) {
        return preferences.getString(key, null);
    }

    protected void saveString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    protected long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    protected void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }
}
