/*
 * Wraps one private SharedPreferences file for string and int settings. Every save and remove uses
 * commit, so the write finishes on the calling thread before the method returns.
 */
package com.belterix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置，所有实例读写同一个配置文件
 */
public class ShareUtils {

	public static final String PREFS_NAME = "belterix";
	private SharedPreferences preferences;

	public ShareUtils(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		// A missing key reads as an empty string, not null.
		return preferences.getString(key, "");
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void removeBykey(String key) {
		preferences.edit().remove(key).commit();
	}

	/**
	 * All the given keys are removed in one editor with a single commit, rather than one disk
	 * write per key.
	 */
	public void removeBykeys(String... keys) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}
}
