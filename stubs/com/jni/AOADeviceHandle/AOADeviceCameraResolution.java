/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): one resolution the camera
 * offers.
 */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraResolution {
	public int wWidth;
	public int wHeight;
	public int dwDefaultFrameInterval;

	public void SetWidth(int width) {
		wWidth = width;
	}

	public void SetHeight(int height) {
		wHeight = height;
	}

	@Override
	public String toString() {
		return "AOADeviceCameraResolution{" + wWidth + "x" + wHeight + ", interval=" + dwDefaultFrameInterval + "}";
	}
}
