/*
 * Root page of the settings screen, built as a vertical list of rows from saved preferences. It
 * holds a switch for the floating window and a switch for logging. When a Wi-Fi camera that
 * supports Wi-Fi settings is online, it also holds a row that opens the Wi-Fi camera page.
 * Navigation is done by posting the new page to SettingActivity's handler rather than starting an
 * activity.
 */
package com.ixvovo.application.setting.maincv;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.usee.R;

/**
 * 设置首页：悬浮窗开关、日志开关，使用 WiFi 相机时进入 WiFi 相机页面
 */
public class WsMainCv extends CenterView {
	// 悬浮窗权限请求码，SettingActivity.onActivityResult 处理结果
	public static final int REQUEST_OVERLAY_PERMISSION = 10;
	private final Activity mActivity;
	private final Handler mHandler;
	/**
	 * Reads and writes the same shared preference file as every other SpUtils.
	 */
	private final SpUtils spUtils;
	private final LinearLayout mRows;

	public WsMainCv(Activity activity, Handler handler) {
		super(activity);
		mActivity = activity;
		mHandler = handler;
		spUtils = new SpUtils(activity);
		mRows = new LinearLayout(activity);
		mRows.setOrientation(LinearLayout.VERTICAL);
		addView(mRows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Rows are built once here; call reflsahAdapter again to show values changed elsewhere,
		// such as after the overlay permission result.
		reflsahAdapter();
	}

	/**
	 * 按保存的值重新生成各行
	 */
	public void reflsahAdapter() {
		// Clears the old rows first so repeated calls do not duplicate them.
		mRows.removeAllViews();
		addSwitchRow(R.string.Settings_Label_Window_View, spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH, false),
				(buttonView, isChecked) -> setWindowViewSwitch(isChecked));
		addSwitchRow(R.string.Settings_Label_Logcat, spUtils.getBoolean(Constant.LOGCAT_SWITCH, false),
				(buttonView, isChecked) -> spUtils.putBoolean(Constant.LOGCAT_SWITCH, isChecked));
		// All three flags must be true for the Wi-Fi camera row to appear; they are read only when
		// the rows are rebuilt.
		if (Constant.IS_WIFI_CAMERA && Constant.DEVICE_IS_ONLINE && Constant.IS_SUPPORT_WIFISET) {
			View row = LayoutInflater.from(mActivity).inflate(R.layout.setting_item, mRows, false);
			((TextView) row.findViewById(R.id.setting_item_title)).setText(Strings.getString(R.string.Settings_Label_Wifi_Camera, mActivity));
			// The shared row layout includes a switch, which is hidden because this row only
			// navigates.
			row.findViewById(R.id.setting_item_switch).setVisibility(View.GONE);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					WsWifiCameraCv wifiCameraCv = new WsWifiCameraCv(mActivity);
					wifiCameraCv.setCvTitle(R.string.Settings_Label_Wifi_Camera);
					// SettingActivity's handler receives the new page as the message object and
					// shows it.
					mHandler.obtainMessage(SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD, wifiCameraCv).sendToTarget();
				}
			});
			mRows.addView(row);
		}
	}

	private void addSwitchRow(int titleId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
		View row = LayoutInflater.from(mActivity).inflate(R.layout.setting_item, mRows, false);
		((TextView) row.findViewById(R.id.setting_item_title)).setText(Strings.getString(titleId, mActivity));
		Switch switchView = (Switch) row.findViewById(R.id.setting_item_switch);
		// setChecked runs before the listener is attached, so loading the saved value does not
		// trigger a save or a permission request.
		switchView.setChecked(checked);
		switchView.setOnCheckedChangeListener(listener);
		mRows.addView(row);
	}

	/**
	 * 打开悬浮窗开关时，没有悬浮窗权限先请求权限
	 */
	private void setWindowViewSwitch(boolean isChecked) {
		// The in-memory flag and the saved value are both updated before the permission check, so
		// the switch stays on even while permission is still being requested.
		FunctionSwitch.SHOW_WINDOE_VIEW = isChecked;
		spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, isChecked);
		// canDrawOverlays exists only from API 23, so older versions skip the request.
		if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mActivity)) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mActivity.getPackageName()));
			mActivity.startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
		}
	}
}
