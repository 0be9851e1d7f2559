/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): the module that attaches
 * the USB accessory camera and holds the command interface.
 */
package com.jni;

import android.hardware.usb.UsbDevice;

import com.jni.AOADeviceHandle.AOADeviceCommandHandle;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;

public class UStorageDeviceModule {
	public static int sdk_switch = 0;
	private static final UStorageDeviceModule instance = new UStorageDeviceModule();
	public final AOADeviceCommandHandle gStorageCommandHandle = new AOADeviceCommandHandle();

	public static UStorageDeviceModule getInstance() {
		return instance;
	}

	/**
	 * Opens the camera behind an attached device. 1 when a camera answers, 0 when none does. The
	 * listener hears the camera's later events (temperature).
	 */
	public int aoaDeviceInit(UsbDevice device, AOADevicePlugHandle.IFileSystemInitSucc listener) {
		return CameraDeviceStandIn.attach(listener) ? 1 : 0;
	}

	public void aoaDeviceRelease() {
		CameraDeviceStandIn.detach();
	}
}
