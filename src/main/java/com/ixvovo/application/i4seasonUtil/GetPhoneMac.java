/*
 * Builds a colon-separated hex MAC string from the first network interface that reports a hardware
 * address. If none does, or enumeration throws, it returns a fixed placeholder.
 */
package com.ixvovo.application.i4seasonUtil;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 获取手机 MAC 地址
 */
public class GetPhoneMac {

	public static String recupAdresseMAC(Context context) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = networkInterface.getHardwareAddress();
				// Interfaces such as loopback may report no hardware address and are skipped.
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder builder = new StringBuilder();
				for (byte b : mac) {
					if (builder.length() > 0) {
						builder.append(':');
					}
					// Each byte is printed as two uppercase hex digits, giving for example six
					// bytes as "AA:BB:CC:DD:EE:FF".
					builder.append(String.format("%02X", b));
				}
				return builder.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "02:00:00:00:00:00";
	}
}
