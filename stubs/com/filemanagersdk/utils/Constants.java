/*
 * Stand-in for the camera vendor's file manager SDK (a device, not rebuilt): its shared state.
 */
package com.filemanagersdk.utils;

public class Constants {
	// storage card state of the attached device
	public static int CARD = 0;
}
