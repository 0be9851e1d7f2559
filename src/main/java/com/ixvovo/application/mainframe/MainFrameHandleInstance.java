/*
 * Process-wide hub used across screens. It sends device-status, device-insert and temperature
 * broadcasts, starts the main screens, holds the camera-frame handler for the compare view, and
 * owns one centered loading dialog. setCurrentContext should track the foreground screen:
 * showCenterProgressDialog(true) rebuilds the dialog on that context whenever it differs from the
 * one the dialog was built on, reusing the last hint and style. Receivers must match on the action
 * and extra names declared here.
 */
package com.ixvovo.application.mainframe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixvovo.application.homepage.HomepageRotationOffetActivity;
import com.ixvovo.application.homepage.HomepageWiFiCameraActivity;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

/**
 * 页面跳转、设备状态广播、居中等待框的统一入口
 */
public class MainFrameHandleInstance {
	/**
	 * Action and extra keys that receivers must use. The status and temperature values travel as
	 * int extras.
	 */
	public static final String ACTION_DEVICE_STATUS_CHANGE = "DeviceStatusChangeNotifyReflash";
	public static final String ACTION_DEVICE_INSERT = "DeviceInsert";
	public static final String ACTION_DEVICE_TEMPERATURE = "Device_Temperature";
	public static final String EXTRA_DEVICE_STATUS = "DEVICE_STATUS";
	public static final String EXTRA_DEVICE_TEMPERATURE = "DEVICE_TEMPERATURE_VALUE";

	private static MainFrameHandleInstance instance;
	/**
	 * The screen the loading dialog should appear on; set by setCurrentContext.
	 */
	private Context mCurrentContext;
	// 档案对比页面接收相机画面的 handler（what 120），为空时画面回到首页
	private Handler mCameraHandler;
	/**
	 * Rebuilt by initCenterProgressDialog; only the most recent instance is shown or dismissed.
	 */
	private ZLoadingDialog mCenterProgressDialog;
	// 等待框所属的页面和它的提示文字、样式，当前页面换了时按同样的样式重建
	private Context mCenterProgressContext;
	private String mCenterProgressHint;
	private Z_TYPE mCenterProgressType;

	public static synchronized MainFrameHandleInstance getInstance() {
		if (instance == null) {
			instance = new MainFrameHandleInstance();
		}
		return instance;
	}

	public void setCurrentContext(Context context) {
		mCurrentContext = context;
	}

	public Handler getmCameraHandler() {
		return mCameraHandler;
	}

	/**
	 * PhotoPreviewActivity sets this in compare mode and clears it to null in onDestroy.
	 */
	public void setmCameraHandler(Handler cameraHandler) {
		mCameraHandler = cameraHandler;
	}

	/*********************** 广播 ****************************/
	public void sendDeviceStatusChangeBoradcastNotify(int status, Context context) {
		Intent intent = new Intent(ACTION_DEVICE_STATUS_CHANGE);
		intent.putExtra(EXTRA_DEVICE_STATUS, status);
		// Implicit broadcast; any registered receiver filtering on this action gets the status.
		context.sendBroadcast(intent);
	}

	public void sendDeviceInsertBoradcastNotify(Context context) {
		context.sendBroadcast(new Intent(ACTION_DEVICE_INSERT));
	}

	public void sendTemperatureChangeBoradcastNotify(int temperature, Context context) {
		Intent intent = new Intent(ACTION_DEVICE_TEMPERATURE);
		intent.putExtra(EXTRA_DEVICE_TEMPERATURE, temperature);
		context.sendBroadcast(intent);
	}

	/*********************** 页面跳转 ****************************/
	public void showHomePageActivity(Context context) {
		Class<?> homePage;
		// The flags are checked in priority order: the high-end OTG camera wins over the Wi-Fi
		// camera, and any other setup uses the rotation-offset home page.
		if (Constant.IS_OTGCAMERA_HIGH) {
			homePage = HomepageYiPCOTGCameraActivity.class;
		} else if (Constant.IS_WIFI_CAMERA) {
			homePage = HomepageWiFiCameraActivity.class;
		} else {
			homePage = HomepageRotationOffetActivity.class;
		}
		context.startActivity(new Intent(context, homePage));
	}

	public void showInitActivity(Context context) {
		context.startActivity(new Intent(context, InitFrameActivity.class));
	}

	public void showSettingActivity(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	/**
	 * Opens the preview with no extras, which PhotoPreviewActivity treats as browsing all saved
	 * files.
	 */
	public void showFileShowActivity(Context context) {
		context.startActivity(new Intent(context, PhotoPreviewActivity.class));
	}

	public void showPhotoPreviewActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, PhotoPreviewActivity.class);
		// The bundle must carry Constant.FILENODE_OPEN_POSITION for the preview to browse photos
		// only from that position.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/*********************** 居中等待框 ****************************/
	public void initCenterProgressDialog(Context context, Z_TYPE type) {
		initCenterProgressDialog(context, null, type);
	}

	/**
	 * Remembers the context, hint and raw type so showCenterProgressDialog can rebuild the same
	 * dialog on another screen. A null type is stored as null and mapped to SINGLE_CIRCLE at each
	 * build.
	 */
	public void initCenterProgressDialog(Context context, String hintText, Z_TYPE type) {
		mCenterProgressContext = context;
		mCenterProgressHint = hintText;
		mCenterProgressType = type;
		mCenterProgressDialog = new ZLoadingDialog(context);
		mCenterProgressDialog.setLoadingBuilder(type == null ? Z_TYPE.SINGLE_CIRCLE : type);
		mCenterProgressDialog.setHintText(hintText);
		// Touching outside does not close it; only showCenterProgressDialog(false) hides it.
		mCenterProgressDialog.setCanceledOnTouchOutside(false);
	}

	public void showCenterProgressDialog(boolean isShow) {
		// Rebuilding only when showing means hiding always acts on the dialog that was shown. If
		// no dialog was ever built but a current context is set, the null stored context differs,
		// so a default dialog is built with no hint and SINGLE_CIRCLE.
		if (isShow && mCurrentContext != null && mCurrentContext != mCenterProgressContext) {
			initCenterProgressDialog(mCurrentContext, mCenterProgressHint, mCenterProgressType);
		}
		Dialog dialog = mCenterProgressDialog;
		// With no dialog built and no current context, both show and hide do nothing.
		if (dialog == null) {
			return;
		}
		if (isShow) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}
}
