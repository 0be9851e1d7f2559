/*
 * Resolves string resources by id, either through a given context or, without one, through the
 * application instance that WDApplication keeps.
 */
package com.ixvovo.application.Language;

import android.content.Context;

import com.ixvovo.application.WDApplication;
import com.ixvovo.usee.R;

/**
 * 多语言字符串读取
 */
public class Strings {

	public static String getString(int id, Context context) {
		return context.getString(id);
	}

	public static String getString(int id) {
		return getString(id, WDApplication.getInstance());
	}

	public static String getAppName(Context context) {
		return getString(R.string.app_name, context);
	}
}
