/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): the firmware record of a
 * camera. A run or test makes one and hands it to CameraDeviceStandIn.
 */
package com.jni.AOADeviceHandle;

import java.util.Arrays;

public class AOADeviceFirmInfo {
	private String manuFacture = "";
	private String modelName = "";
	private byte[] license = new byte[0];

	public AOADeviceFirmInfo() {
	}

	public AOADeviceFirmInfo(String manuFacture, String modelName, byte[] license) {
		this.manuFacture = manuFacture;
		this.modelName = modelName;
		this.license = license;
	}

	public String getManuFacture() {
		return manuFacture;
	}

	public String getModelName() {
		return modelName;
	}

	public byte[] getLicense() {
		return license;
	}

	void copyFrom(AOADeviceFirmInfo other) {
		manuFacture = other.manuFacture;
		modelName = other.modelName;
		license = Arrays.copyOf(other.license, other.license.length);
	}

	@Override
	public String toString() {
		return "AOADeviceFirmInfo{" + manuFacture + ", " + modelName + ", license " + license.length + " bytes}";
	}
}
