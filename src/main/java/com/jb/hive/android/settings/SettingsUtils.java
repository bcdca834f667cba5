/*
 * Reads a boolean preference as false when the key is missing or when the stored value has another
 * type; the type mismatch is also logged.
 */
package com.jb.hive.android.settings;

import android.content.SharedPreferences;
import android.util.Log;

public final class SettingsUtils  {

	static boolean getBooleanPreference(SharedPreferences settings, String settingsConstant) {
		try {
			return settings.getBoolean(settingsConstant, false);
		} catch (ClassCastException e) {
			Log.e("JB", "Wrong value found in preferences for settings: " + settingsConstant);
			return false;
		}
	}

}
