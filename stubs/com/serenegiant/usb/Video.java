/*
 * Stand-in for the UVC camera library (a device, not rebuilt): the raw frame encoder, which keeps
 * the last frame handed to it.
 */
package com.serenegiant.usb;

public class Video {
	private static final Video instance = new Video();
	private byte[] rawYuv;

	public static Video getInstance() {
		return instance;
	}

	public void setRawYuv(byte[] data) {
		rawYuv = data;
	}
}
