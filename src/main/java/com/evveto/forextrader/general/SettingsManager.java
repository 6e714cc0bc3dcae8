/*
 * A process-wide store of user settings over one SharedPreferences object; initWithContext must
 * run before instance() is used, since instance() returns null until then, and calling it again
 * replaces the instance. Reads return null, 0 or the given default for a missing key.
 */
package com.evveto.forextrader.general;

import android.content.SharedPreferences;

/**
 * Keeps the user's settings as key/value pairs in the app's shared preferences.
 */
public class SettingsManager {

	private static SettingsManager _instance;

	private final SharedPreferences _preferences;

	private SettingsManager(SharedPreferences preferences) {
		_preferences = preferences;
	}

	public static synchronized void initWithContext(SharedPreferences preferences) {
		_instance = new SettingsManager(preferences);
	}

	public static synchronized SettingsManager instance() {
		return _instance;
	}

	public boolean hasKey(String key) {
		return _preferences.contains(key);
	}

	public String getString(String key) {
		return _preferences.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit() writes to storage synchronously on the calling thread, so the value is saved
		// once this returns.
		_preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defaultValue) {
		return _preferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value) {
		_preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return _preferences.getBoolean(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		_preferences.edit().putBoolean(key, value).commit();
	}
}
