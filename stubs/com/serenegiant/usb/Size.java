/*
 * Stand-in for the UVC camera library (a device, not rebuilt): a preview size.
 */
package com.serenegiant.usb;

public class Size {
	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
