/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): the command interface of
 * the USB accessory and Wi-Fi cameras, answering from CameraDeviceStandIn. 0 is success.
 */
package com.jni.AOADeviceHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class AOADeviceCommandHandle {
	private static final int ERROR = -1;
	volatile boolean wifiStarted;
	private OutputStream aviRecord;

	public int aoaGetFirmInfo(AOADeviceFirmInfo info) {
		return CameraDeviceStandIn.usbAttached ? copyFirmInfo(info) : ERROR;
	}

	public int cameraWifiGetFirmInfo(AOADeviceFirmInfo info) {
		return CameraDeviceStandIn.wifiPicture == null ? ERROR : copyFirmInfo(info);
	}

	private int copyFirmInfo(AOADeviceFirmInfo info) {
		AOADeviceFirmInfo firmInfo = CameraDeviceStandIn.firmInfo;
		if (firmInfo == null) {
			return ERROR;
		}
		info.copyFrom(firmInfo);
		return 0;
	}

	public int cameraConfigGet(AOADeviceCameraConfig config, int cameraMark) {
		return cameraWifiConfGet(config);
	}

	public int cameraConfigSet(AOADeviceCameraConfig config, int cameraMark) {
		return cameraWifiConfSet(config);
	}

	public int cameraWifiConfGet(AOADeviceCameraConfig config) {
		AOADeviceCameraConfig current = CameraDeviceStandIn.config;
		if (current == null) {
			return ERROR;
		}
		config.copyFrom(current);
		return 0;
	}

	public int cameraWifiConfSet(AOADeviceCameraConfig config) {
		int result = CameraDeviceStandIn.configSetResult;
		if (result == 0 && CameraDeviceStandIn.config != null) {
			CameraDeviceStandIn.config.copyFrom(config);
		}
		return result;
	}

	public int cameraResolutionGet(AOADeviceCameraResolution resolution, ArrayList<AOADeviceCameraResolution> list,
			int formatType, int cameraMark) {
		return cameraWifiResolutionGet(list);
	}

	public int cameraWifiResolutionGet(ArrayList<AOADeviceCameraResolution> list) {
		list.addAll(CameraDeviceStandIn.resolutions);
		return list.isEmpty() ? ERROR : 0;
	}

	public int cameraWifiStart(String localIp, String routeIp, String port, String logPath, int logSwitch) {
		wifiStarted = true;
		return 0;
	}

	/**
	 * Writes each frame served from now on to fileName, one JPEG after the other, until stopped.
	 */
	public synchronized int startAviVideoRecord(String fileName, int width, int height, int type) {
		new File(fileName).getParentFile().mkdirs();
		try {
			aviRecord = new FileOutputStream(fileName);
			return 0;
		} catch (IOException e) {
			return ERROR;
		}
	}

	public synchronized int stopAviVideoRecord() {
		if (aviRecord == null) {
			return ERROR;
		}
		try {
			aviRecord.close();
			return 0;
		} catch (IOException e) {
			return ERROR;
		} finally {
			aviRecord = null;
		}
	}

	synchronized void recordFrame(byte[] frame) {
		if (aviRecord != null) {
			try {
				aviRecord.write(frame);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
