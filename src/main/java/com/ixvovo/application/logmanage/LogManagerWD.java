/*
 * Appends timestamped log lines to a single file under the log directory from AppPathInfo. Each
 * write is filtered by a bitmask switch that defaults to off.
 */
package com.ixvovo.application.logmanage;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志写入文件：level 对应的位在 LOG_SWITCH 中打开时，写一行到日志目录下的文件
 */
public class LogManagerWD {
	/**
	 * Bitmask of enabled levels. With 3, levels 1 and 2 are written and level 4 is skipped. The
	 * default of 0 writes nothing.
	 */
	public static int LOG_SWITCH = 0;
	public static final String LOG_FILE_NAME = "app_log.txt";

	/**
	 * Synchronized so lines from different threads do not interleave in the file.
	 */
	public static synchronized void writeLog(int level, String tag, String msg) {
		if ((LOG_SWITCH & level) == 0) {
			return;
		}
		File dir = new File(AppPathInfo.getLogPath());
		// If the directory cannot be created, the line is dropped silently.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Opened in append mode, so the file grows across calls and app runs. Each line reads as
		// time, level in brackets, then tag and message.
		try (FileWriter writer = new FileWriter(new File(dir, LOG_FILE_NAME), true)) {
			writer.write(time + " [" + level + "] " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
