/*
 * Opens SettingActivity as a user would, from InitFrameActivity's settings button, and checks its
 * rows and switches, the overlay permission round trip, the Wi-Fi camera page with back
 * navigation, and its response to device broadcasts. The helpers reach into the layout:
 * show_content_view holds the current page, whose first child holds the rows, and each row's
 * switch is found by setting_item_switch. Switch states are read back from SpUtils and
 * FunctionSwitch, and a fresh InitFrameActivity is built to see a stored setting take effect.
 */
package com.ixvovo.application.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.setting.maincv.WsMainCv;
import com.ixvovo.usee.R;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen, opened from the launcher screen's settings button.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SpUtils spUtils;
	private SettingActivity settings;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		spUtils = new SpUtils(RuntimeEnvironment.getApplication());
		AppState.pastFirstRun();
	}

	private void openFromInit() {
		Activity init = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		init.findViewById(R.id.init_frame_setting_rl).performClick();
		// The settings screen is built from the intent the init screen started, not created on its
		// own.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
	}

	private String title() {
		return ((TextView) settings.findViewById(R.id.app_topbar_center_text)).getText().toString();
	}

	private ViewGroup rows() {
		// Depends on the layout nesting: the page is the first child of show_content_view, and the
		// row list is the page's first child.
		ViewGroup page = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.show_content_view)).getChildAt(0);
		return (ViewGroup) page.getChildAt(0);
	}

	private Switch rowSwitch(int index) {
		return rows().getChildAt(index).findViewById(R.id.setting_item_switch);
	}

	@Test
	public void logSwitchIsStoredAndTheNextInitRunShowsTheLogToast() throws Exception {
		openFromInit();
		assertEquals("Settings", title());
		// Without a Wi-Fi camera online there are two rows: row 0 is the floating window switch
		// and row 1 the log switch.
		assertEquals(2, rows().getChildCount());
		rowSwitch(1).performClick();
		assertTrue(spUtils.getBoolean(Constant.LOGCAT_SWITCH, false));

		// A new init screen reads the stored switch and shows the log toast.
		Robolectric.buildActivity(InitFrameActivity.class).setup();
		assertEquals("当前日志为开启状态", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void floatingWindowSwitchAsksForTheOverlayPermission() throws Exception {
		// The overlay permission starts off, so turning the switch on has to ask for it.
		ShadowSettings.setCanDrawOverlays(false);
		openFromInit();
		rowSwitch(0).performClick();
		ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
		// The request goes out with code 10 and the overlay settings action.
		assertEquals(10, request.requestCode);

		// A cancelled result leaves the setting stored off, the runtime flag off and the switch
		// unchecked, and shows a toast.
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertFalse(spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH, true));
		assertFalse(FunctionSwitch.SHOW_WINDOE_VIEW);
		assertFalse(rowSwitch(0).isChecked());
		assertEquals("Permission to draw over other apps was not granted", ShadowToast.getTextOfLatestToast());

		rowSwitch(0).performClick();
		request = shadowOf(settings).getNextStartedActivityForResult();
		// The permission is granted before the result is delivered; the test then expects the
		// setting stored on.
		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(settings).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH, false));
		assertTrue(FunctionSwitch.SHOW_WINDOE_VIEW);
	}

	@Test
	public void wifiCameraPageShowsTheFirmwareAndBackReturns() throws Exception {
		// Wi-Fi camera mode, online, with a picture and firmware info, gives the settings list a
		// third row for the camera page.
		Constant.IS_WIFI_CAMERA = true;
		Constant.DEVICE_IS_ONLINE = true;
		CameraDeviceStandIn.wifiPicture = StartApp.picture("");
		CameraDeviceStandIn.firmInfo = new AOADeviceFirmInfo("WIFI", "WIFI-CAMERA", new byte[0]);
		openFromInit();
		// Set again after opening and before the adapter refresh, so the refresh sees the device
		// online.
		Constant.DEVICE_IS_ONLINE = true;
		WsMainCv main = (WsMainCv) ((ViewGroup) settings.findViewById(R.id.show_content_view)).getChildAt(0);
		main.reflsahAdapter();
		assertEquals(3, rows().getChildCount());
		// each row as high as setting_item.xml makes it
		rows().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		for (int i = 0; i < 3; i++) {
			// Each row measures 56 dp; at a density of 2.0 that is Math.round(112.0) = 112 px.
			assertEquals(Math.round(56 * settings.getResources().getDisplayMetrics().density), rows().getChildAt(i).getMeasuredHeight());
		}

		rows().getChildAt(2).performClick();
		// Runs queued main-looper work before the new page is checked.
		StartApp.idle();
		assertEquals("Wi-Fi camera", title());
		ViewGroup wifiPage = (ViewGroup) ((ViewGroup) settings.findViewById(R.id.show_content_view)).getChildAt(0);
		// The first child of the Wi-Fi page shows both firmware strings, one per line.
		assertEquals("WIFI\nWIFI-CAMERA", ((TextView) wifiPage.getChildAt(0)).getText().toString());

		settings.findViewById(R.id.app_topbar_left_image).performClick();
		assertEquals("Settings", title());
		rows().getChildAt(2).performClick();
		StartApp.idle();
		// Back on the Wi-Fi page returns to the settings list and keeps the activity open; back on
		// the list finishes it.
		assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("Settings", title());
		assertFalse(settings.isFinishing());
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(settings.isFinishing());
	}

	@Test
	public void deviceInsertClosesAndDeviceGoneOpensTheInitScreen() {
		openFromInit();
		// This broadcast makes the settings screen start the init screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DeviceStatusChangeNotifyReflash"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InitFrameActivity.class.getName(), next.getComponent().getClassName());

		// A DeviceInsert broadcast finishes the settings screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DeviceInsert"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(settings.isFinishing());
	}
}
