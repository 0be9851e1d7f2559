/*
 * Stand-in for the camera vendor's file manager SDK (a device, not rebuilt): the SDK's log,
 * printed when the level's bit is set in its switch.
 */
package com.filemanagersdk.logmanage;

import android.util.Log;

public class LogWD {

	public static void writeMsg(Object object, int level, String msg) {
		if ((LogManagerWD.LOG_SWITCH & level) != 0) {
			Log.d(object.getClass().getSimpleName(), msg);
		}
	}
}
