/*
 * Process-wide wrapper over private SharedPreferences holding a first-run flag and an application
 * name. The first-run flag is read once at construction and cached; its setter updates the cache
 * and commits. getAppName falls back to the package label when no name is stored.
 */
package com.ixridor.adformtrackingsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class UsersPreferences {

	public static final String PREFS_NAME = "com.ixridor.adformtrackingsdk";

	public static final String FIRST_RUN_KEY = "com.ixridor.adformtrackingsdk.first_run";
	public static final String APPLICATION_NAME = "com.ixridor.adformtrackingsdk.app_name";

	private static UsersPreferences mUsersPreferences;
	private Context mContext;
	private SharedPreferences mPreferences;
	private boolean mIsFirstRun;
	/**
	 * One editor is reused for every write.
	 */
	private final SharedPreferences.Editor mEditor;

	public static UsersPreferences getInstance(final Context context) {
		if (mUsersPreferences == null) {
			mUsersPreferences = new UsersPreferences(context);
		}
		return mUsersPreferences;
	}

	private UsersPreferences(final Context context) {
		mContext = context;
		mPreferences = mContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();

		// A missing key counts as a first run.
		mIsFirstRun = mPreferences.getBoolean(FIRST_RUN_KEY, true);
	}

	// FIRST RUN
	public boolean isFirstRun() {
		return mIsFirstRun;
	}

	public void setIsFirstRun(final boolean isFirstRun) {
		mIsFirstRun = isFirstRun;
		// commit writes synchronously, so the new value is on disk when this returns.
		mEditor.putBoolean(FIRST_RUN_KEY, isFirstRun).commit();
	}

	public void setAppName(final String appName) {
		mEditor.putString(APPLICATION_NAME, appName).commit();
	}

	public String getAppName() {
		String appName = mPreferences.getString(APPLICATION_NAME, null);
		// Example: a stored empty string also falls back to the package label.
		if (appName == null || appName.equals("")) {
			appName = getApplicationName();
		}
		return appName;
	}

	public String getApplicationName() {
		PackageManager packageManager = mContext.getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = packageManager.getApplicationInfo(
					mContext.getPackageName(), PackageManager.GET_META_DATA);
		} catch (final PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// If the package lookup fails, applicationInfo stays null when passed here.
		return packageManager.getApplicationLabel(applicationInfo).toString();
	}

}
