/*
 * Stand-in for the camera vendor's SDK (a device, not rebuilt): the SDK's log switch.
 */
package com.jni.logmanage;

public class LogManagerWD {
	public static int LOG_SWITCH = 0;
}
