/*
 * Stand-in for the UVC camera helper library (a device, not rebuilt): its file helper.
 */
package com.jiangdg.usbcamera.utils;

public class FileUtils {

	public static void releaseFile() {
	}
}
