/*
 * Singleton that decides whether a device serial is licensed by reading a boolean stored under
 * that serial through SpUtils. An unknown or unapproved serial triggers an upload to the
 * statistics server and fails for now. A later call can pass once the server's answer has been
 * saved.
 */
package com.ixvovo.application.devicefound;

import android.content.Context;
import android.text.TextUtils;

import com.ixvovo.application.WDApplication;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;

/**
 * 设备授权验证：授权服务器对设备序列号给出的结论（ServerStatisticsInstance.uploadLisenseAndSn
 * 保存在该序列号下）为可用时才通过；还没有结论时向服务器查询，本次不通过
 */
public class LicenseCheckInstance {
	private static LicenseCheckInstance instance;

	public static synchronized LicenseCheckInstance getInstance() {
		if (instance == null) {
			instance = new LicenseCheckInstance();
		}
		return instance;
	}

	/**
	 * @param key      固件中的85字节密钥
	 * @param password 固件中的8字节密码，即设备序列号
	 */
	public boolean startLicenseCheck(byte[] key, String password) {
		// A null key, a key of only zero bytes or an empty serial fails without contacting the
		// server; otherwise only the serial decides the result.
		if (key == null || isEmptyKey(key) || TextUtils.isEmpty(password)) {
			return false;
		}
		return checkSerial(WDApplication.getInstance(), password);
	}

	/**
	 * 序列号是否已被授权服务器确认可用
	 */
	public boolean checkSerial(Context context, String sn) {
		if (TextUtils.isEmpty(sn)) {
			return false;
		}
		SpUtils spUtils = new SpUtils(context);
		boolean available = spUtils.getBoolean(sn, false);
		LogWD.writeMsg(this, 2, "license sn: " + sn + " available: " + available);
		if (!available) {
			ServerStatisticsInstance.getInstance().uploadLisenseAndSn(context, sn);
		}
		return available;
	}

	private boolean isEmptyKey(byte[] key) {
		for (byte b : key) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}
}
