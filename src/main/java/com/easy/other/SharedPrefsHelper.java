/*
 * Wraps one private preferences file with a single editor made at construction. Puts and removes
 * from several calls pile up in that editor and reach the file only at commit.
 */
package com.easy.other;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * One preferences file and its editor; writes are kept until commit.
 */
public class SharedPrefsHelper {

	private final SharedPreferences prefs;

	private final SharedPreferences.Editor editor;

	private SharedPrefsHelper(SharedPreferences prefs) {
		this.prefs = prefs;
		this.editor = prefs.edit();
	}

	public static SharedPrefsHelper getPrefs(Context context, String name) {
		return new SharedPrefsHelper(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public String getString(String key, String defValue) {
		// Reads the stored file, so values put but not yet committed are not seen.
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		editor.putString(key, value);
	}

	public void remove(String key) {
		editor.remove(key);
	}

	public boolean commit() {
		return editor.commit();
	}

	public Map<String, ?> getAll() {
		return prefs.getAll();
	}
}
