/*
 * Typed read and write wrappers over one private SharedPreferences file, so every instance shares
 * the same stored settings. Getters return the given default when a key is absent.
 */
package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 持久化保存工具
 */
public class SpUtils {
	public static final String SP_NAME = "usee_config";
	private final SharedPreferences sp;

	public SpUtils(Context context) {
		// Each SpUtils opens the same named file, so values written through one instance are
		// visible through any other.
		sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// apply() updates the in-memory values at once and writes to disk in the background, so a
		// following get sees the new value.
		sp.edit().putBoolean(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}

	public void putLong(String key, long value) {
		sp.edit().putLong(key, value).apply();
	}
}
