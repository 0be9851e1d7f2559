/*
 * Stand-in for the UVC camera library (a device driven through native code, not rebuilt): the
 * statics the app sets and reads.
 */
package com.serenegiant.usb;

public class UVCCamera {
	public static String mLogPath;
	public static boolean LOG_IS_OPEN = false;
	public static boolean mIsReset = false;
	public static int mIndex = 0;

	public interface LicenseDelegateListener {
		void deviceTakePhotoClick();

		void acceptLicenseFinish(byte[] data);
	}
}
