/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): the camera's current
 * picture configuration.
 */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraConfig {
	public int wWidth;
	public int wHeight;
	public int bFormatType;
	public int dwFrameInterval;

	public void SetWidth(int width) {
		wWidth = width;
	}

	public void SetHeight(int height) {
		wHeight = height;
	}

	public void SetFrameInterval(int frameInterval) {
		dwFrameInterval = frameInterval;
	}

	void copyFrom(AOADeviceCameraConfig other) {
		wWidth = other.wWidth;
		wHeight = other.wHeight;
		bFormatType = other.bFormatType;
		dwFrameInterval = other.dwFrameInterval;
	}

	@Override
	public String toString() {
		return "AOADeviceCameraConfig{" + wWidth + "x" + wHeight + ", format=" + bFormatType + ", interval=" + dwFrameInterval + "}";
	}
}
