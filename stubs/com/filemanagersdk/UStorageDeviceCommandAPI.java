/*
 * Stand-in for the camera vendor's file manager SDK (a device, not rebuilt): frames of the USB
 * accessory camera and the Wi-Fi camera, served from CameraDeviceStandIn.
 */
package com.filemanagersdk;

import android.content.Context;

import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;

public class UStorageDeviceCommandAPI {
	private static final UStorageDeviceCommandAPI instance = new UStorageDeviceCommandAPI();

	public static UStorageDeviceCommandAPI getInstance() {
		return instance;
	}

	public int initiStorageDeviceManagerDll(Context context) {
		return 0;
	}

	public int cameraGet(AOADeviceCameraData cameraData) {
		return CameraDeviceStandIn.serveFrame(cameraData, false);
	}

	public int cameraWifiGet(AOADeviceCameraData cameraData) {
		return CameraDeviceStandIn.serveFrame(cameraData, true);
	}
}
