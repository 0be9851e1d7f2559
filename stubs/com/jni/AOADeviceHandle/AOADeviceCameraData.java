/*
 * Stand-in for the camera vendor's device SDK (a device, not rebuilt): one frame as the SDK hands
 * it over, with the key and zoom flags of the camera.
 */
package com.jni.AOADeviceHandle;

public class AOADeviceCameraData {
	// JPEG bytes of the frame
	public byte[] data;
	public int type;
	// 0 no key, 1 photo key, 2 video key, 3 both
	public int take;
	// 0 none, 1 zoom out, 2 zoom in
	public int zoom;
}
