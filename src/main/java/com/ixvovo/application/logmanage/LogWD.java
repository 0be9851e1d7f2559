/*
 * Front end to LogManagerWD that derives a tag from the caller's object or logs a throwable's
 * stack trace at the error level.
 */
package com.ixvovo.application.logmanage;

import android.util.Log;

/**
 * 日志输出入口，写入由 LogManagerWD.LOG_SWITCH 控制
 */
public class LogWD {
	private static final int ERROR_LEVEL = 1;

	public static void writeMsg(Object object, int level, String msg) {
		// The tag is the caller's simple class name, or "LogWD" when no object is passed.
		String tag = object == null ? "LogWD" : object.getClass().getSimpleName();
		LogManagerWD.writeLog(level, tag, msg);
	}

	public static void writeMsg(Throwable throwable) {
		// Written only when bit 1 is set in LogManagerWD.LOG_SWITCH.
		LogManagerWD.writeLog(ERROR_LEVEL, "Exception", Log.getStackTraceString(throwable));
	}
}
