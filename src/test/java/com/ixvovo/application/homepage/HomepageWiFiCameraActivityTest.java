/*
 * Robolectric tests drive HomepageWiFiCameraActivity by setting static fields of
 * CameraDeviceStandIn, clicking views and sending broadcasts, then check views, toasts, started
 * intents and AppState. setUp runs before each test and clears the first-run state in both
 * AppState and the preference, so the guide overlay stays hidden unless a test sets the preference
 * back to true. openHome sets up InitFrameActivity before the home screen and can then supply a
 * picture and wait for the screen to show it. Constant flags and CameraDeviceStandIn fields are
 * static and read by both the activity and the tests, so each test sets what it needs before it
 * acts.
 */
package com.ixvovo.application.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.usee.R;
import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The Wi-Fi camera's home screen, opened directly behind the licence check with the Wi-Fi camera
 * stand-in online.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageWiFiCameraActivityTest {
	/**
	 * Kept so a test can drive the home screen's lifecycle by hand, as the resolution test does
	 * around a trip to Settings.
	 */
	private ActivityController<HomepageWiFiCameraActivity> controller;
	private HomepageWiFiCameraActivity home;
	/**
	 * Writes the first-run preference; firstRunGuideBlocksTheButtonsUntilSkip sets it to true
	 * before openHome to make the guide appear.
	 */
	private SpUtils spUtils;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so that state left by an earlier test does not carry into this one.
		AppState.reset();
		spUtils = new SpUtils(RuntimeEnvironment.getApplication());
		AppState.pastFirstRun();
		// Both AppState and the stored preference are marked past the first run; the guide test
		// overrides only the preference.
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
	}

	/**
	 * The launcher screen starts the SDK and the frame loop; the home screen opens directly and
	 * the Wi-Fi camera comes online.
	 */
	private void openHome(boolean online) throws Exception {
		// Only the home screen's controller is kept; the launcher screen's controller is dropped
		// once it is set up.
		Robolectric.buildActivity(InitFrameActivity.class).setup();
		controller = Robolectric.buildActivity(HomepageWiFiCameraActivity.class).setup();
		home = controller.get();
		// With online false no picture is handed over, so the home screen has nothing to show; the
		// photo-failure and Wi-Fi-change tests depend on this.
		if (online) {
			CameraDeviceStandIn.wifiPicture = StartApp.picture("");
			StartApp.waitFor(() -> AppState.picture(home) != null);
		}
	}


	private void click(int id) {
		home.findViewById(id).performClick();
	}


	/**
	 * Reads the photo view's current zoom factor; the zoom test expects it to stay between 1.0 and
	 * 2.0.
	 */
	private float scale() {
		return ((TransformativeImageView) home.findViewById(R.id.homepage_camera_photoview)).getmScaleFactorValue();
	}

	@Test
	public void pictureShowsAndZoomKeysStepTheScaleBetweenOneAndTwo() throws Exception {
		openHome(true);
		TextView scaleText = home.findViewById(R.id.show_scale_view);
		// A zoom value of 2 is held for only 60 ms and then released to 0, so the scale should
		// rise just a little above 1.0.
		CameraDeviceStandIn.zoom = 2;
		Thread.sleep(60);
		CameraDeviceStandIn.zoom = 0;
		StartApp.waitFor(() -> scale() > 1.0f);
		// The text is passed as the message so that a failure shows the actual label; the pattern
		// accepts, for example, "x 1.2".
		assertTrue(scaleText.getText().toString(), scaleText.getText().toString().matches("x 1\\.[1-3]"));
		assertEquals(View.VISIBLE, scaleText.getVisibility());

		// Holding the zoom-in value for 1.5 s must bring the scale to exactly 2.0 and no further,
		// shown as "x 2.0".
		CameraDeviceStandIn.zoom = 2;
		Thread.sleep(1500);
		StartApp.idle();
		assertEquals(2.0f, scale(), 0.001f);
		assertEquals("x 2.0", scaleText.getText().toString());

		// A value of 1 zooms out; after 1.5 s the scale must rest at 1.0. The value is set back to
		// 0 before the checks so that zooming stops.
		CameraDeviceStandIn.zoom = 1;
		Thread.sleep(1500);
		StartApp.idle();
		CameraDeviceStandIn.zoom = 0;
		assertEquals(1.0f, scale(), 0.001f);
		assertEquals("x 1.0", scaleText.getText().toString());
	}

	@Test
	public void photoFailsWithoutAPictureAndSavesTheLastPicture() throws Exception {
		openHome(false);
		// No picture has arrived yet, so pressing the photo button must end in the "Save failed"
		// toast.
		click(R.id.homepage_photo);
		StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());

		CameraDeviceStandIn.wifiPicture = StartApp.picture("");
		StartApp.waitFor(() -> AppState.picture(home) != null);
		click(R.id.homepage_photo);
		StartApp.waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		// A successful save writes a non-empty PNG under the camera data path, and
		// AppState.lastSaved returns that path.
		assertTrue(AppState.lastSaved().startsWith(AppPathInfo.getSaveCameraDataPath()));
		assertTrue(AppState.lastSaved().endsWith(".png"));
		assertTrue(new File(AppState.lastSaved()).length() > 0);
	}

	@Test
	public void videoButtonRecordsOnTheDeviceWithTheTimer() throws Exception {
		openHome(true);
		click(R.id.homepage_video);
		// The static flag IS_RECODER_VIDEO turns true once recording starts; while it runs, the
		// red dot is shown and the photo button is gone.
		StartApp.waitFor(() -> Constant.IS_RECODER_VIDEO);
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_take_recode_dot).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.homepage_photo).getVisibility());
		TextView time = home.findViewById(R.id.camera_take_recode_time);
		// The timer reads hours, minutes and seconds, so after one second of recording it shows
		// "00:00:01".
		StartApp.waitFor(() -> "00:00:01".equals(time.getText().toString()));
		assertEquals("00:00:01", time.getText().toString());

		click(R.id.homepage_video);
		// A second press stops the recording; the saved file ends in .avi, the flag is cleared and
		// the photo button comes back.
		StartApp.waitFor(() -> AppState.lastSaved().endsWith(".avi"));
		assertFalse(Constant.IS_RECODER_VIDEO);
		assertTrue(new File(AppState.lastSaved()).length() > 0);
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_photo).getVisibility());
	}

	@Test
	public void aRecordingThatCannotStartSaysSoAndADoubleTapStartsOneRecording() throws Exception {
		openHome(true);
		// blockFolder makes the save path unusable so that starting a recording fails; the finally
		// block deletes what it returned and recreates the directory, and it fails the test if it
		// cannot.
		File folder = AppState.blockFolder(AppPathInfo.getSaveCameraDataPath());
		try {
			click(R.id.homepage_video);
			StartApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
			assertFalse(Constant.IS_RECODER_VIDEO);
			assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_photo).getVisibility());
		} finally {
			assertTrue(folder.delete() && folder.mkdirs());
		}

		// Two clicks in quick succession must start only one recording: a third click stops it,
		// and 1.2 s later the timer still reads "00:00:00".
		click(R.id.homepage_video);
		click(R.id.homepage_video);
		StartApp.waitFor(() -> Constant.IS_RECODER_VIDEO);
		click(R.id.homepage_video);
		StartApp.waitFor(() -> AppState.lastSaved().endsWith(".avi"));
		TextView time = home.findViewById(R.id.camera_take_recode_time);
		Thread.sleep(1200);
		StartApp.idle();
		assertEquals("00:00:00", time.getText().toString());
	}

	@Test
	public void resolutionPopupListsTheWifiResolutionsAndSetsOneUnderThisScreensLoadingDialog() throws Exception {
		// The camera is set to 1280×720, so in the two-row list only row 1, the current
		// resolution, shows its check mark.
		AppState.cameraRunsAt(1280, 720);
		openHome(true);
		click(R.id.camera_take_more_resolution);
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_resolution_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_SADialog_item).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_SADialog_item).getVisibility());

		// Picking row 0 must change the camera's width to 640.
		pickUnderLoadingDialog(list, 0);
		assertEquals(640, CameraDeviceStandIn.config.wWidth);

		// to Settings, which builds a loading dialog of its own, and back
		controller.pause();
		// The calls follow the order of a real trip: Settings is created while home is paused,
		// home stops, then home restarts and resumes and Settings is destroyed. The next pick must
		// still use a loading dialog owned by home.
		ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
		controller.stop();
		setting.pause();
		controller.restart().resume();
		setting.stop().destroy();
		click(R.id.camera_take_more_resolution);
		pickUnderLoadingDialog(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_resolution_lv), 1);
		assertEquals(1280, CameraDeviceStandIn.config.wWidth);
	}

	/**
	 * Clicks a row, then requires the latest dialog to be showing and owned by the home screen,
	 * waits for it to close, and expects the "Saved successfully" toast.
	 */
	private void pickUnderLoadingDialog(ListView list, int position) throws Exception {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertSame(home, StartApp.ownerOf(loading));
		StartApp.waitFor(() -> !loading.isShowing());
		assertFalse(loading.isShowing());
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noResolutionsNoPopup() throws Exception {
		// AppState.cameraRunsAt is not called here, and clicking the resolution button must open
		// no popup.
		openHome(true);
		click(R.id.camera_take_more_resolution);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@Test
	public void slideUpOpensTheDialWhichTurnsThePictureUntilASlideDown() throws Exception {
		openHome(true);
		// The same AppState helper also runs in the UVC screen's test.
		AppState.slideUpTurnTheDialAndSlideDown(home);
	}

	@Test
	public void barsHideAfterAboutFourSecondsAndATapShowsThem() throws Exception {
		openHome(true);
		View bar = home.findViewById(R.id.homepage_button_bar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		// 4.5 s is longer than the delay of about four seconds, after which both the top bar and
		// the button bar must be gone; a tap on the photo view brings the button bar back.
		Thread.sleep(4500);
		StartApp.idle();
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.camera_top_bar).getVisibility());
		click(R.id.homepage_camera_photoview);
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void compareOpensThePreviewOfTheSavedPhotosOnlyWhenThereAreSome() throws Exception {
		openHome(true);
		click(R.id.homepage_compare);
		// The pause and idle give a delayed start time to happen; with no saved photos, none may
		// occur.
		Thread.sleep(300);
		StartApp.idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(R.id.homepage_photo);
		StartApp.waitFor(() -> !AppState.lastSaved().isEmpty());
		click(R.id.homepage_compare);
		// The one-slot array keeps the intent that the lambda polled, because
		// getNextStartedActivity removes each intent it returns.
		Intent[] next = new Intent[1];
		StartApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(PhotoPreviewActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra(Constant.PHOTO_VIEW_COMPARE, false));
		// The preview must open as a comparison and start at position 0.
		assertEquals(0, next[0].getIntExtra(Constant.FILENODE_OPEN_POSITION, -1));
	}

	@Test
	public void firstRunGuideBlocksTheButtonsUntilSkip() throws Exception {
		// While the first-run guide is up, pressing the settings button must start no activity.
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, true);
		openHome(true);
		View guide = home.findViewById(R.id.guide_yipc_view);
		assertEquals(View.VISIBLE, guide.getVisibility());
		assertEquals("Skip", ((TextView) home.findViewById(R.id.guide_view_click)).getText().toString());
		click(R.id.homepage_setting);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(R.id.guide_view_click);
		assertEquals(View.GONE, guide.getVisibility());
		// Skip hides the guide and stores false, so the guide would not show on the next launch.
		assertFalse(spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true));
		click(R.id.homepage_setting);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void wifiChangeRestartsTheSdkAndDeviceGoneOpensTheInitScreen() throws Exception {
		openHome(false);
		// After the reset, cameraWifiGet returns 0; only the Wi-Fi state broadcast must make it
		// return a positive value, which shows that the SDK restarted.
		CameraDeviceStandIn.reset();
		CameraDeviceStandIn.wifiPicture = StartApp.picture("");
		assertEquals(0, UStorageDeviceCommandAPI.getInstance().cameraWifiGet(new AOADeviceCameraData()));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		StartApp.idle();
		assertTrue(UStorageDeviceCommandAPI.getInstance().cameraWifiGet(new AOADeviceCameraData()) > 0);

		// This action string tells the home screen that the device is gone; the screen must then
		// start InitFrameActivity and set IS_INITPAGE_SHOW.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DeviceStatusChangeNotifyReflash"));
		StartApp.idle();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InitFrameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Constant.IS_INITPAGE_SHOW);
	}

	@Test
	public void backKeyShowsTheExitDialog() throws Exception {
		openHome(false);
		// onKeyDown must return true, consuming the back key, and the latest dialog must be an
		// AppExitDialog.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppExitDialog);
	}
}
