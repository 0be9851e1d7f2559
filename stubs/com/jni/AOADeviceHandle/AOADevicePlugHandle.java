/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): the plug callback.
 */
package com.jni.AOADeviceHandle;

public class AOADevicePlugHandle {

	public interface IFileSystemInitSucc {
		void fileSystemInitType(int uSBDeviceChangeType, int errCode, int deviceType);
	}
}
