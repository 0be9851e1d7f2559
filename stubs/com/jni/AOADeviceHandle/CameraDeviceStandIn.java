/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): what the USB accessory
 * camera and the Wi-Fi camera would answer. A run or a test hands it a JPEG file for the picture,
 * the key and zoom flags, the resolutions and current config, the firmware record and temperature
 * events; with nothing handed it answers as with no camera attached.
 */
package com.jni.AOADeviceHandle;

import com.jni.UStorageDeviceModule;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

public final class CameraDeviceStandIn {
	// JPEG of the USB accessory camera; null: no camera answers
	public static volatile File usbPicture;
	// JPEG of the Wi-Fi camera; null: the Wi-Fi camera is offline
	public static volatile File wifiPicture;
	public static volatile int take;
	public static volatile int zoom;
	public static final ArrayList<AOADeviceCameraResolution> resolutions = new ArrayList<>();
	// current config; null: the config query fails
	public static volatile AOADeviceCameraConfig config;
	// what a config set answers (0 success)
	public static volatile int configSetResult;
	// firmware record; null: the query fails
	public static volatile AOADeviceFirmInfo firmInfo;

	static volatile AOADevicePlugHandle.IFileSystemInitSucc plugListener;
	static volatile boolean usbAttached;
	// pace of the served frames, as a camera at 25 frames a second
	private static final int FRAME_INTERVAL_MS = 40;

	private CameraDeviceStandIn() {
	}

	/**
	 * The camera reports a new temperature.
	 */
	public static void sendTemperature(int value) {
		AOADevicePlugHandle.IFileSystemInitSucc listener = plugListener;
		if (listener != null) {
			listener.fileSystemInitType(9, value, 0);
		}
	}

	/**
	 * Called by the SDK stand-in when the USB camera is opened: true when a camera answers.
	 */
	public static boolean attach(AOADevicePlugHandle.IFileSystemInitSucc listener) {
		plugListener = listener;
		usbAttached = usbPicture != null;
		return usbAttached;
	}

	public static void detach() {
		usbAttached = false;
		plugListener = null;
	}

	/**
	 * Called by the SDK stand-in to serve one frame: its length (above 0), or -1 when the camera
	 * is gone, 0 when the Wi-Fi camera was not started yet.
	 */
	public static int serveFrame(AOADeviceCameraData cameraData, boolean wifi) {
		// a camera answers at its frame rate, and so does the wait for one that is not there
		try {
			Thread.sleep(FRAME_INTERVAL_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		AOADeviceCommandHandle handle = UStorageDeviceModule.getInstance().gStorageCommandHandle;
		if (wifi && !handle.wifiStarted) {
			return 0;
		}
		File picture = wifi ? wifiPicture : (usbAttached ? usbPicture : null);
		if (picture == null) {
			return -1;
		}
		try {
			cameraData.data = Files.readAllBytes(picture.toPath());
		} catch (IOException e) {
			return -1;
		}
		cameraData.take = take;
		cameraData.zoom = zoom;
		if (wifi) {
			handle.recordFrame(cameraData.data);
		}
		return cameraData.data.length;
	}

	public static void reset() {
		usbPicture = null;
		wifiPicture = null;
		take = 0;
		zoom = 0;
		resolutions.clear();
		config = null;
		configSetResult = 0;
		firmInfo = null;
		plugListener = null;
		usbAttached = false;
		UStorageDeviceModule.getInstance().gStorageCommandHandle.wifiStarted = false;
	}
}
