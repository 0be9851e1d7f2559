/*
 * Formats a millisecond duration as zero-padded hours, minutes and seconds.
 */
package com.ixvovo.application.i4seasonUtil;

import java.util.Locale;

public class VideoUtils {

	/**
	 * 毫秒转换为 时:分:秒
	 */
	public static String timeToStr(long timeMs) {
		long totalSeconds = timeMs / 1000;
		// Sub-second parts are dropped and hours do not wrap. 3,725,000 ms gives 3725 s, which
		// formats as "01:02:05".
		return String.format(Locale.US, "%02d:%02d:%02d", totalSeconds / 3600, (totalSeconds / 60) % 60, totalSeconds % 60);
	}
}
