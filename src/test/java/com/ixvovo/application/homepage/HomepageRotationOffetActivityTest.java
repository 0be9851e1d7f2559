/*
 * Tests the USB camera's home screen end to end. openHome plugs the AOA camera showing the test
 * card while the launcher is open. It then builds HomepageRotationOffetActivity from the intent
 * the launcher started and waits for the first live frame. Tests then click buttons, hold device
 * keys through CameraDeviceStandIn.take or send broadcasts. Results are read from the last save
 * path in shared preferences, from toasts, views, Constant flags and Robolectric shadows. setUp
 * also registers an AVC encoder that copies input to output, so recording can write an MP4 on the
 * host.
 */
package com.ixvovo.application.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ixvovo.usee.R;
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
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The USB camera's home screen, opened by the app after the camera stand-in is plugged in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageRotationOffetActivityTest {
	/**
	 * Kept so tests can drive the home screen's lifecycle (pause, stop, restart, destroy) after
	 * openHome.
	 */
	private ActivityController<HomepageRotationOffetActivity> controller;
	private HomepageRotationOffetActivity home;
	private SpUtils spUtils;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// AppState.reset does not touch the rotation statics, so each test starts from 0 here.
		Constant.CAMERA_ROTATE = 0;
		Constant.CAMERA_ROTATE_TIMES = 0;
		spUtils = new SpUtils(RuntimeEnvironment.getApplication());
		AppState.pastFirstRun();
		// This flag is separate from the PDF flag set by pastFirstRun; false keeps the home
		// screen's guide overlay away except in the guide test.
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
		// the phone's video encoder, as the host's part
		ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 640 * 480 * 3 / 2,
				(in, out) -> out.put(in)));
	}

	/**
	 * Follows the real path: the launcher receives the plug, starts the home screen, and that
	 * exact intent is used to build it.
	 */
	private void openHome() throws Exception {
		Robolectric.buildActivity(InitFrameActivity.class).setup();
		// The launcher's setup is given time before the plug, as in CameraConnectTest.
		Thread.sleep(300);
		CameraDeviceStandIn.usbPicture = StartApp.picture("");
		StartApp.plug(StartApp.usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VENDOR_SPEC, "AOA0001"), true);
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes what it returns, so the intent is kept in the array.
		StartApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(HomepageRotationOffetActivity.class.getName(), next[0].getComponent().getClassName());
		controller = Robolectric.buildActivity(HomepageRotationOffetActivity.class, next[0]).setup();
		home = controller.get();
		// Buttons are used only after a frame is shown, since saving and recording act on the live
		// picture.
		StartApp.waitFor(() -> AppState.picture(home) != null);
	}


	private void click(int id) {
		home.findViewById(id).performClick();
	}


	/**
	 * Returns the new save path; it waits both for the path to change and for the shutter to be
	 * enabled again, so a second call cannot hit a disabled button.
	 */
	private String takePhotoWithShutter() throws InterruptedException {
		String before = AppState.lastSaved();
		click(R.id.camera_take_action);
		StartApp.waitFor(() -> !AppState.lastSaved().equals(before) && home.findViewById(R.id.camera_take_action).isEnabled());
		return AppState.lastSaved();
	}

	@Test
	public void livePictureShowsAndSaveButtonShowsTheDefaultIcon() throws Exception {
		openHome();
		// 640 is the test card's width, so the frame reached the screen unscaled.
		assertEquals(640, AppState.picture(home).getWidth());
		StartApp.waitFor(() -> ((ImageView) home.findViewById(R.id.camera_save_data)).getDrawable() != null);
		assertNotNull(((ImageView) home.findViewById(R.id.camera_save_data)).getDrawable());
	}

	@Test
	public void shutterSavesThePictureWithTimeWatermarkWhenSet() throws Exception {
		openHome();
		String plain = takePhotoWithShutter();
		// Photos must land under the folder returned by Environment_DCIM.
		assertTrue(plain.startsWith(new File(Environment_DCIM(), "").getPath()));
		Bitmap saved = decode(plain);
		assertEquals(640, saved.getWidth());
		assertEquals(480, saved.getHeight());
		// The media scanner must be told about the exact saved path.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(plain));
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());

		Constant.isAddTimeWatermark = true;
		Thread.sleep(5);
		Bitmap marked = decode(takePhotoWithShutter());
		int differing = 0;
		// Compares every second pixel in the bottom-right 340 × 40 area, 170 × 20 = 3400 samples;
		// more than 20 differences means a watermark was drawn there.
		for (int x = 300; x < 640; x += 2) {
			for (int y = 440; y < 480; y += 2) {
				if (marked.getPixel(x, y) != saved.getPixel(x, y)) {
					differing++;
				}
			}
		}
		assertTrue(differing > 20);
	}

	/**
	 * Returns the folder from getSaveCameraDataPath2AndroidO.
	 */
	private static File Environment_DCIM() {
		return new File(com.ixvovo.application.i4seasonUtil.AppPathInfo.getSaveCameraDataPath2AndroidO());
	}

	@Test
	public void devicePhotoKeySavesUnlessRecording() throws Exception {
		openHome();
		// While the recording flag is set, the photo key must not save, so lastSaved keeps its
		// empty default.
		Constant.IS_RECODER_VIDEO = true;
		pressPhotoKey();
		assertEquals("", AppState.lastSaved());

		Constant.IS_RECODER_VIDEO = false;
		pressPhotoKey();
		// The toast shows the save finished before the file is checked.
		StartApp.waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(AppState.lastSaved()).exists());
	}

	/**
	 * The camera reports its photo key pressed for a few frames.
	 */
	private static void pressPhotoKey() throws InterruptedException {
		// Value 1 is held for 250 ms so several frames see the key down, then 0 for 80 ms so the
		// release is seen, and the idle runs the main-thread work that follows.
		CameraDeviceStandIn.take = 1;
		Thread.sleep(250);
		CameraDeviceStandIn.take = 0;
		Thread.sleep(80);
		StartApp.idle();
	}

	private static Bitmap decode(String path) throws java.io.IOException {
		try (java.io.InputStream in = new java.io.FileInputStream(path)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Recording is judged from the red dot's visibility, as a user would see it.
	 */
	private boolean recording() {
		return home.findViewById(R.id.camera_take_recode_dot).getVisibility() == View.VISIBLE;
	}

	/**
	 * Switches to video mode and presses the shutter.
	 */
	private void startVideo() throws InterruptedException {
		// The mode button switches to video before the shutter, so the shutter starts a recording
		// instead of taking a photo.
		click(R.id.camera_take_action_show);
		click(R.id.camera_take_action);
		StartApp.waitFor(this::recording);
	}

	@Test
	public void videoModeShutterRecordsAnMp4() throws Exception {
		openHome();
		startVideo();
		assertTrue(Constant.IS_RECODER_VIDEO);
		assertEquals(View.GONE, home.findViewById(R.id.camera_take_action_show).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.camera_save_data).getVisibility());
		assertNotNull(home.findViewById(R.id.camera_take_recode_dot).getAnimation());
		// The timer shows 00:00:01 only after a second of recording, so this waits rather than
		// reads at once.
		StartApp.waitFor(() -> "00:00:01".equals(((TextView) home.findViewById(R.id.camera_take_recode_time)).getText().toString()));
		assertEquals("00:00:01", ((TextView) home.findViewById(R.id.camera_take_recode_time)).getText().toString());

		click(R.id.camera_take_action);
		StartApp.waitFor(() -> AppState.lastSaved().endsWith(".mp4") && !recording());
		assertTrue(AppState.lastSaved().endsWith(".mp4"));
		// The encoder from setUp passes each frame's bytes straight through, so a file above 640 ×
		// 480 = 307200 bytes means frames were written.
		assertTrue(new File(AppState.lastSaved()).length() > 640 * 480);
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		// The save button comes back once recording ends.
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_save_data).getVisibility());

		// the copy to the public folder fails: the video stays where it was recorded
		File folder = AppState.blockFolder(AppPathInfo.getSaveCameraDataPath2AndroidO());
		// The blocked folder must be restored even if an assertion fails, or later tests could not
		// save there.
		try {
			click(R.id.camera_take_action);
			StartApp.waitFor(this::recording);
			click(R.id.camera_take_action);
			StartApp.waitFor(() -> !recording());
			// The saved path still ends in .mp4 and the file is not empty, so lastSaved points at
			// the copy where it was recorded.
			assertTrue(AppState.lastSaved().endsWith(".mp4"));
			assertTrue(new File(AppState.lastSaved()).length() > 0);
		} finally {
			// Removes the plain file put there by blockFolder and makes the folder again.
			assertTrue(folder.delete() && folder.mkdirs());
		}
	}

	@Test
	public void deviceVideoKeyStartsAndStopsRecording() throws Exception {
		openHome();
		// Value 2 held down starts recording; setting it back to 0 stops it and saves the MP4.
		CameraDeviceStandIn.take = 2;
		StartApp.waitFor(this::recording);
		assertTrue(recording());
		CameraDeviceStandIn.take = 0;
		StartApp.waitFor(() -> AppState.lastSaved().endsWith(".mp4") && !recording());
		assertTrue(new File(AppState.lastSaved()).length() > 0);
	}

	@Test
	public void rotationButtonTurnsAQuarterEachPressAndTheRingByItsStep() throws Exception {
		openHome();
		float[] angles = new float[4];
		TransformativeImageView image = home.findViewById(R.id.homepage_camera_photoview);
		for (int i = 0; i < 4; i++) {
			// Checks orientation before each press: a quarter turn must swap a wide picture to
			// tall and back.
			boolean wide = image.getmImageRect().width() > image.getmImageRect().height();
			click(R.id.camera_screen_change);
			angles[i] = Constant.CAMERA_ROTATE;
			// the picture on screen turns a quarter each press
			assertEquals(!wide, image.getmImageRect().width() > image.getmImageRect().height());
		}
		// CAMERA_ROTATE steps 90, 180, 270 and wraps to 0 on the fourth press.
		assertEquals(90f, angles[0], 0);
		assertEquals(180f, angles[1], 0);
		assertEquals(270f, angles[2], 0);
		assertEquals(0f, angles[3], 0);

		View ring = home.findViewById(R.id.camera_rotation_progress);
		// Touch points lie on a circle of 40% of the ring's smaller side, kept inside the ring
		// whatever its size.
		float cx = ring.getWidth() / 2f, cy = ring.getHeight() / 2f, r = Math.min(ring.getWidth(), ring.getHeight()) * 0.4f;
		long now = SystemClock.uptimeMillis();
		// A drag from the right of the centre to below it is a quarter turn clockwise (y grows
		// downward), so CAMERA_ROTATE goes from 0 to 90.
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx + r, cy, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cx, cy + r, 0));
		ring.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx, cy + r, 0));
		assertEquals(90f, Constant.CAMERA_ROTATE, 0);
	}

	@Test
	public void resolutionPopupListsAndSetsTheResolution() throws Exception {
		// Runs the camera at 640 × 480 out of the two sizes it offers, so the first row is the
		// current one.
		AppState.cameraRunsAt(640, 480);
		openHome();
		click(R.id.camera_take_more_resolution);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = popup.getContentView().findViewById(R.id.pop_resolution_lv);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("640 * 480", ((TextView) first.findViewById(R.id.tv_SADialog_item_content)).getText().toString());
		// Only the current resolution's row shows the check mark.
		assertEquals(View.VISIBLE, first.findViewById(R.id.iv_SADialog_item).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.iv_SADialog_item).getVisibility());

		// Choosing 1280 × 720 must reach the camera's configuration and close the popup.
		list.performItemClick(second, 1, 1);
		StartApp.waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1280, CameraDeviceStandIn.config.wWidth);
		assertFalse(popup.isShowing());

		// -1 makes the next configuration set fail: the toast reports it and the width stays 1280.
		CameraDeviceStandIn.configSetResult = -1;
		click(R.id.camera_take_more_resolution);
		ListView again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_resolution_lv);
		again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
		StartApp.waitFor(() -> "Save failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Save failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1280, CameraDeviceStandIn.config.wWidth);
	}

	@Test
	public void tapTogglesTheBarsAndModeButtonSwitchesPhotoAndVideo() throws Exception {
		openHome();
		// One tap hides both bars and a second tap shows them again.
		click(R.id.homepage_camera_photoview);
		assertEquals(View.GONE, home.findViewById(R.id.camera_top_bar).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.camera_bottom_bar).getVisibility());
		click(R.id.homepage_camera_photoview);
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_bottom_bar).getVisibility());

		// The recording row is hidden in photo mode; the mode button toggles it each press.
		assertEquals(View.GONE, home.findViewById(R.id.camera_take_recode_rl).getVisibility());
		click(R.id.camera_take_action_show);
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_take_recode_rl).getVisibility());
		click(R.id.camera_take_action_show);
		assertEquals(View.GONE, home.findViewById(R.id.camera_take_recode_rl).getVisibility());
	}

	@Test
	public void floatingWindowShowsWhenLeavingAndIsGoneOnReturn() throws Exception {
		// With the window switch on, leaving the screen opens a small floating window that can
		// still take photos.
		spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, true);
		openHome();
		controller.pause().stop();
		ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		// Finds the floating window among the window manager's views by its photo view.
		View window = windowManager.getViews().stream()
				.filter(view -> view.findViewById(R.id.small_microscope_photoview) != null).findFirst().orElse(null);
		assertNotNull(window);
		assertNotNull(((ImageView) window.findViewById(R.id.small_microscope_photoview)).getDrawable());

		window.findViewById(R.id.small_camera_take_action).performClick();
		StartApp.waitFor(() -> !AppState.lastSaved().isEmpty());
		assertTrue(new File(AppState.lastSaved()).exists());

		// The close button removes the window from the window manager.
		window.findViewById(R.id.small_rempve_view).performClick();
		assertFalse(windowManager.getViews().contains(window));

		// A second leave adds a new window as the last view; starting the screen again must remove
		// it.
		controller.restart().resume();
		controller.pause().stop();
		View again = windowManager.getViews().get(windowManager.getViews().size() - 1);
		controller.start();
		assertFalse(windowManager.getViews().contains(again));
	}

	@Test
	public void temperatureShowsWhiteBelow90AndRedFlickingFrom90() throws Exception {
		openHome();
		TextView temperature = home.findViewById(R.id.camera_temperature);
		// 45 is below the threshold: white text and no animation.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Device_Temperature").putExtra("DEVICE_TEMPERATURE_VALUE", 45));
		StartApp.idle();
		assertEquals("   45 °C", temperature.getText().toString());
		assertEquals(Color.WHITE, temperature.getCurrentTextColor());
		assertNull(temperature.getAnimation());

		// 90 already counts as hot: red text and a running flicker animation.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Device_Temperature").putExtra("DEVICE_TEMPERATURE_VALUE", 90));
		StartApp.idle();
		assertEquals(Color.RED, temperature.getCurrentTextColor());
		assertNotNull(temperature.getAnimation());
	}

	@Test
	public void firstRunGuideBlocksButtonsUntilItsButtonClearsTheFlag() throws Exception {
		// With the guide on, the rotate button does nothing until the guide's own button is
		// pressed.
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, true);
		openHome();
		TextView guideButton = home.findViewById(R.id.guide_view_click);
		assertNotNull(guideButton);
		click(R.id.camera_screen_change);
		assertEquals(0f, Constant.CAMERA_ROTATE, 0);

		// The guide's button clears the stored flag and removes the guide from the view tree.
		guideButton.performClick();
		assertFalse(spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true));
		assertNull(home.findViewById(R.id.guide_view_click));
		click(R.id.camera_screen_change);
		assertEquals(90f, Constant.CAMERA_ROTATE, 0);
	}

	@Test
	public void devicePulledOutStopsRecordingAndOpensTheInitScreenOrFinishes() throws Exception {
		openHome();
		startVideo();
		// While the screen is in front and recording, the status change must stop recording and
		// open the launcher with IS_INITPAGE_SHOW set; the video is still saved afterwards.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DeviceStatusChangeNotifyReflash"));
		StartApp.idle();
		assertFalse(Constant.IS_RECODER_VIDEO);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InitFrameActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(Constant.IS_INITPAGE_SHOW);
		StartApp.waitFor(() -> AppState.lastSaved().endsWith(".mp4"));

		// Once the screen is stopped, the same broadcast finishes it instead.
		controller.pause().stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("DeviceStatusChangeNotifyReflash"));
		StartApp.idle();
		assertTrue(home.isFinishing());
	}

	@Test
	public void destroyStopsTheRecordingTimerAndTheReceiver() throws Exception {
		openHome();
		startVideo();
		// After destroy, the recording timer and the temperature receiver must both have stopped.
		controller.pause().stop().destroy();
		StartApp.idle();
		TextView time = home.findViewById(R.id.camera_take_recode_time);
		String shown = time.getText().toString();
		// 1200 ms is longer than one timer tick, so a running timer would have changed the text.
		Thread.sleep(1200);
		StartApp.idle();
		assertEquals(shown, time.getText().toString());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Device_Temperature").putExtra("DEVICE_TEMPERATURE_VALUE", 45));
		StartApp.idle();
		assertNotEquals("   45 °C", ((TextView) home.findViewById(R.id.camera_temperature)).getText().toString());
		// The recorder from getInstance outlives the destroyed screen, so it is stopped here.
		I4seasonRecoderInstanse.getInstance().stopRecoder();
	}

	@Test
	public void backKeyShowsTheExitDialog() throws Exception {
		openHome();
		// The back key is consumed and opens AppExitDialog instead of closing the screen.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppExitDialog);
	}
}
