/*
 * Stand-in for the UVC camera library (a device, not rebuilt): the parent of the device chooser.
 */
package com.serenegiant.usb;

public class CameraDialog {

	public interface CameraDialogParent {
		USBMonitor getUSBMonitor();

		void onDialogResult(boolean canceled);
	}
}
