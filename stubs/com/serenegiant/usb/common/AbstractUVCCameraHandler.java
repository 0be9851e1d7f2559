/*
 * Stand-in for the UVC camera library (a device, not rebuilt): the camera's listeners. The
 * camera's shutter key reaches the app through licenseDelegateListener.deviceTakePhotoClick().
 */
package com.serenegiant.usb.common;

import com.serenegiant.usb.UVCCamera;

public abstract class AbstractUVCCameraHandler {
	public static UVCCamera.LicenseDelegateListener licenseDelegateListener;

	public interface OnPreViewResultListener {
		void onPreviewResult(byte[] data);
	}

	public interface OnCaptureListener {
		void onCaptureResult(String path);
	}

	public interface OnEncodeResultListener {
		void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

		void onRecordResult(String path);
	}
}
