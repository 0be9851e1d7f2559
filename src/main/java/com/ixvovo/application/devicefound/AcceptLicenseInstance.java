/*
 * Singleton that checks the license of a plugged-in UVC camera. It takes the first USB device that
 * USBMonitor classes as video, reads its serial number, and asks LicenseCheckInstance whether that
 * serial is approved. Only failures reach the listener; a pass, a disabled check or no camera
 * produces no callback. The listener stays stored until closeLicenseFinish clears it.
 */
package com.ixvovo.application.devicefound;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.serenegiant.usb.USBMonitor;
import com.ixvovo.application.function.FunctionSwitch;

/**
 * 软件使用授权：UVC(YiPC) 摄像头的授权检测，结果通过 LicenseCheckListener 回调
 */
public class AcceptLicenseInstance {
	// 授权验证失败
	public static final int LICENSE_CHECK_ERROR = 1;
	// 设备未被授权
	public static final int DEVICE_ILLEGAL = 2;
	// 设备信息读取失败，无法匹配授权
	public static final int DEVICE_MATCH_ERROR = 3;

	public interface LicenseCheckListener {
		void licenseCheckError(int errorCode);
	}

	private static AcceptLicenseInstance instance;
	private LicenseCheckListener mListener;

	public static synchronized AcceptLicenseInstance getInstance() {
		if (instance == null) {
			instance = new AcceptLicenseInstance();
		}
		return instance;
	}

	/**
	 * 读取已插入的 UVC(OTG) 摄像头，返回是否有
	 */
	public boolean acceptOTGDeviceInfo(Context context) {
		return findOTGDevice(context) != null;
	}

	private UsbDevice findOTGDevice(Context context) {
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (USBMonitor.isVideoDevice(device)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * 已插入的 UVC(YiPC) 摄像头的序列号须经授权服务器确认，否则回调错误
	 */
	public void checkYipcLicense(Context context, LicenseCheckListener listener) {
		// The listener is stored even when the check is switched off or no camera is found, so it
		// stays set until closeLicenseFinish.
		mListener = listener;
		if (!FunctionSwitch.LICENSE_CHECK) {
			return;
		}
		UsbDevice device = findOTGDevice(context);
		if (device == null) {
			return;
		}
		String sn;
		// Reading the serial can throw SecurityException without USB permission. An unknown serial
		// reports DEVICE_MATCH_ERROR rather than DEVICE_ILLEGAL.
		try {
			sn = device.getSerialNumber();
		} catch (SecurityException e) {
			sn = null;
		}
		int errorCode = 0;
		if (sn == null) {
			errorCode = DEVICE_MATCH_ERROR;
		} else if (!LicenseCheckInstance.getInstance().checkSerial(context, sn)) {
			errorCode = DEVICE_ILLEGAL;
		}
		if (errorCode != 0 && mListener != null) {
			mListener.licenseCheckError(errorCode);
		}
	}

	/**
	 * UVC 首页已打开，不再向启动页回调授权结果
	 */
	public void closeLicenseFinish() {
		mListener = null;
	}
}
