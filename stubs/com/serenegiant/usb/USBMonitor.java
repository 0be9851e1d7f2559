/*
 * Stand-in for the UVC camera library (a device, not rebuilt): watches the framework's USB
 * broadcasts for cameras of the USB video class.
 */
package com.serenegiant.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches only the framework's attach and detach broadcasts and the current device list, and picks
 * devices by the video class alone; the library's monitor also requests permission and reports
 * connect, disconnect and cancel through its listener.
 */
public class USBMonitor {

	public interface OnDeviceListener {
		void onAttach(UsbDevice device);

		void onDettach(UsbDevice device);
	}

	private final Context mContext;
	private final OnDeviceListener mListener;
	private BroadcastReceiver mReceiver;

	public USBMonitor(Context context, OnDeviceListener listener) {
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	public static boolean isVideoDevice(UsbDevice device) {
		if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
			return true;
		}
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
				return true;
			}
		}
		return false;
	}

	public List<UsbDevice> getDeviceList() {
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		List<UsbDevice> devices = new ArrayList<>();
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (isVideoDevice(device)) {
				devices.add(device);
			}
		}
		return devices;
	}

	public synchronized void register() {
		if (mReceiver != null) {
			return;
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device == null || !isVideoDevice(device)) {
					return;
				}
				if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction())) {
					mListener.onAttach(device);
				} else {
					mListener.onDettach(device);
				}
			}
		};
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(mReceiver, filter);
		for (UsbDevice device : getDeviceList()) {
			mListener.onAttach(device);
		}
	}

	public synchronized void unregister() {
		if (mReceiver != null) {
			mContext.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
}
