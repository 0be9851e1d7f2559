/*
 * Reads the screen's pixel size and size class once into a process-wide singleton, so other code
 * can ask whether it runs on a phone or a tablet. Until initScreenPixValue runs, isPhoneVersion
 * reports a phone.
 */
package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕信息：像素尺寸、手机/平板
 */
public class AppSrceenInfo {
	private static AppSrceenInfo instance;
	private int screenWidth, screenHeight;
	private boolean phoneVersion = true;

	public static synchronized AppSrceenInfo getInstance() {
		if (instance == null) {
			instance = new AppSrceenInfo();
		}
		return instance;
	}

	/**
	 * Must be called with a live Activity before isPhoneVersion is meaningful. Any size class
	 * below LARGE (SMALL, NORMAL or UNDEFINED) counts as a phone.
	 */
	public void initScreenPixValue(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		int screenLayout = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		phoneVersion = screenLayout < Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isPhoneVersion() {
		return phoneVersion;
	}

	public int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds instead of truncating: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
