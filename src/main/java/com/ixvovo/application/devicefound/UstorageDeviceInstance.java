/*
 * Singleton that tracks at most one attached USB camera and reports its state through the listener
 * passed to tryAttcheDeviceHandle. It registers one receiver for USB attach and detach broadcasts
 * and scans the devices already present. Each event runs attachDevice or detachDevice on a new
 * thread; both are synchronized, so they never overlap. attachDevice reports DEVICE_INPUT, then
 * DEVICE_INPUT_END with the result, and on success CARD_INPUT and CARD_INPUT_END. detachDevice
 * reports the four OUTPUT events.
 */
package com.ixvovo.application.devicefound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.USBMonitor;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

/**
 * USB相机设备的查找与挂载：通过系统 UsbManager 找到插入的相机，交给设备 SDK 初始化，
 * 并按 USBDEVICE_* 顺序回调插入、初始化结果、卡插入、拔出和温度变化
 */
public class UstorageDeviceInstance {
	public static final int USBDEVICE_DEVICE_INPUT = 0;
	public static final int USBDEVICE_DEVICE_INPUT_END = 1;
	public static final int USBDEVICE_DEVICE_OUTPUT = 2;
	public static final int USBDEVICE_DEVICE_OUTPUT_END = 3;
	public static final int USBDEVICE_CARD_INPUT = 4;
	public static final int USBDEVICE_CARD_INPUT_END = 5;
	public static final int USBDEVICE_CARD_OUTPUT = 6;
	public static final int USBDEVICE_CARD_OUTPUT_END = 7;
	// 设备初始化结果：1 成功，0 没有相机应答
	public static final int DEVICE_INIT_SUCCESS = 1;
	// 没有得到设备的使用权限
	public static final int DEVICE_REQUEST_ERROR = -1;

	private static UstorageDeviceInstance instance;
	private AOADevicePlugHandle.IFileSystemInitSucc mInitSucc;
	/**
	 * The device currently held; null lets the next attach take the slot. detachDevice does not
	 * clear it, but dectoryDeviceModule does.
	 */
	private UsbDevice mAttachedDevice;
	private BroadcastReceiver mUsbReceiver;

	public static synchronized UstorageDeviceInstance getInstance() {
		if (instance == null) {
			instance = new UstorageDeviceInstance();
		}
		return instance;
	}

	/**
	 * 查找已插入的相机并挂载，之后插拔由 USB 广播触发
	 */
	public void tryAttcheDeviceHandle(Context context, AOADevicePlugHandle.IFileSystemInitSucc initSucc) {
		// Must be set before the receiver or the scan runs, since attachDevice ignores devices
		// while the listener is null.
		mInitSucc = initSucc;
		Context appContext = context.getApplicationContext();
		registerUsbReceiver(appContext);
		UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
		// Only the first listed device is tried, whatever its type; later devices arrive through
		// the receiver.
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			attachDevice(appContext, device);
			break;
		}
	}

	private synchronized void registerUsbReceiver(Context context) {
		if (mUsbReceiver != null) {
			return;
		}
		mUsbReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, Intent intent) {
				final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (device == null) {
					return;
				}
				final boolean attached = UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(intent.getAction());
				// Broadcasts are delivered on the main thread, so the attach or detach work, which
				// may call the device SDK, runs on its own thread.
				new Thread() {
					@Override
					public void run() {
						if (attached) {
							attachDevice(context, device);
						} else {
							detachDevice(device);
						}
					}
				}.start();
			}
		};
		IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(mUsbReceiver, filter);
	}

	private synchronized void attachDevice(Context context, UsbDevice device) {
		// A second device while one is held, or a call before a listener is set, is ignored.
		if (mAttachedDevice != null || mInitSucc == null) {
			return;
		}
		mAttachedDevice = device;
		boolean isUvcCamera = USBMonitor.isVideoDevice(device);
		// Constant.IS_OTGCAMERA_HIGH follows whether the held device is UVC, and
		// dectoryDeviceModule resets it to false.
		Constant.IS_OTGCAMERA_HIGH = isUvcCamera;
		LogWD.writeMsg(this, 4, "attachDevice " + device.getDeviceName() + " uvc: " + isUvcCamera);
		report(USBDEVICE_DEVICE_INPUT, 0);
		int result;
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		// Without permission the result is DEVICE_REQUEST_ERROR (-1) and the SDK is not called.
		if (!usbManager.hasPermission(device)) {
			result = DEVICE_REQUEST_ERROR;
		} else if (isUvcCamera) {
			// UVC 摄像头由首页的 UVC 库打开
			result = DEVICE_INIT_SUCCESS;
		} else {
			result = UStorageDeviceModule.getInstance().aoaDeviceInit(device, mInitSucc);
		}
		report(USBDEVICE_DEVICE_INPUT_END, result);
		if (result == DEVICE_INIT_SUCCESS) {
			report(USBDEVICE_CARD_INPUT, result);
			report(USBDEVICE_CARD_INPUT_END, result);
		} else {
			// Any result other than DEVICE_INIT_SUCCESS, e.g. 0 or -1, frees the slot so a later
			// attach can try again.
			mAttachedDevice = null;
		}
	}

	private synchronized void detachDevice(UsbDevice device) {
		// Devices are matched by name, so detaching some other USB device reports nothing.
		if (mAttachedDevice == null || !mAttachedDevice.getDeviceName().equals(device.getDeviceName())) {
			return;
		}
		report(USBDEVICE_CARD_OUTPUT, 0);
		report(USBDEVICE_CARD_OUTPUT_END, 0);
		report(USBDEVICE_DEVICE_OUTPUT, 0);
		report(USBDEVICE_DEVICE_OUTPUT_END, 0);
	}

	private void report(int type, int errCode) {
		mInitSucc.fileSystemInitType(type, errCode, 0);
	}

	/**
	 * 设备拔出后释放设备模块
	 */
	public synchronized void dectoryDeviceModule() {
		mAttachedDevice = null;
		Constant.IS_OTGCAMERA_HIGH = false;
		UStorageDeviceModule.getInstance().aoaDeviceRelease();
	}
}
