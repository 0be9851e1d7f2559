/*
 * Shows the Wi-Fi camera's manufacturer and model name in a padded text view on a settings page.
 * The text is read once when the page is built, and again whenever a message with what 0 reaches
 * the static handler. deleteObject sets that handler to null, so a sender calling it afterwards
 * gets a NullPointerException.
 */
package com.ixvovo.application.setting.maincv;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.usee.R;

/**
 * WiFi 相机页面：显示相机固件信息，mWeakHandler 收到 0 时刷新
 */
public class WsWifiCameraCv extends CenterView {
	/**
	 * Static, so code outside the page can post to it without holding the page; each newly
	 * constructed page replaces the previous handler.
	 */
	public static Handler mWeakHandler;
	private final TextView mFirmInfoView;

	public WsWifiCameraCv(Activity activity) {
		super(activity);
		mFirmInfoView = new TextView(activity);
		mFirmInfoView.setTextColor(getResources().getColor(R.color.app_text));
		mFirmInfoView.setPadding(32, 32, 32, 32);
		addView(mFirmInfoView);
		// Bound to the looper of the thread that builds the page; any message whose what is not 0
		// is ignored.
		mWeakHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				if (msg.what == 0) {
					reflash();
				}
			}
		};
		reflash();
	}

	/**
	 * Fills a fresh AOADeviceFirmInfo through the storage command handle; a nonzero error code
	 * clears the text rather than leaving old details, while success shows e.g. "WIFI" and
	 * "WIFI-CAMERA" on two lines.
	 */
	private void reflash() {
		AOADeviceFirmInfo firmInfo = new AOADeviceFirmInfo();
		int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(firmInfo);
		mFirmInfoView.setText(errCode == 0 ? firmInfo.getManuFacture() + "\n" + firmInfo.getModelName() : "");
	}

	@Override
	public void deleteObject() {
		super.deleteObject();
		mWeakHandler = null;
	}
}
