/*
 * Robolectric tests drive HomepageYiPCOTGCameraActivity with a video-class USB device registered
 * in the shadow UsbManager. Static fields of UVCCameraHelper supply the preview picture and the
 * list of supported sizes. setUp fills these fields and attaches the device, and openHome starts
 * the screen and waits for the first frame, so every test begins with the camera open. Tests then
 * press views or call the shutter callback and check files, toasts, started intents and the
 * helper's state.
 */
package com.ixvovo.application.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.usee.R;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;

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
import java.nio.file.Files;

/**
 * The UVC webcam's home screen, with a UVC-class device attached and frames handed to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomepageYiPCOTGCameraActivityTest {
	private ActivityController<HomepageYiPCOTGCameraActivity> controller;
	private HomepageYiPCOTGCameraActivity home;
	private SpUtils spUtils;
	/**
	 * Kept so that the detach test can unplug the same device that setUp attached.
	 */
	private UsbDevice webcam;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		spUtils = new SpUtils(RuntimeEnvironment.getApplication());
		// Only the preference is cleared here; unlike the Wi-Fi test, AppState.pastFirstRun is not
		// called.
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
		UVCCameraHelper.previewPicture = StartApp.picture("");
		// The order of the sizes matters: 640×480 is row 0 and the starting preview size, and
		// 1280×720 is row 1.
		UVCCameraHelper.supportedSizes.add(new Size(640, 480));
		UVCCameraHelper.supportedSizes.add(new Size(1280, 720));
		webcam = StartApp.usbDevice("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_VIDEO, "UVC0001");
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		// The second argument grants permission for the device, so the screen can open it without
		// a permission request.
		shadowOf(usbManager).addOrUpdateUsbDevice(webcam, true);
	}

	private void openHome() throws Exception {
		controller = Robolectric.buildActivity(HomepageYiPCOTGCameraActivity.class).setup();
		home = controller.get();
		// No launcher screen is built first; the attached device alone must bring up the first
		// frame.
		StartApp.waitFor(() -> AppState.picture(home) != null);
	}


	private void click(int id) {
		home.findViewById(id).performClick();
	}


	@Test
	public void attachedWebcamConnectsAndItsFramesShow() throws Exception {
		openHome();
		assertTrue(UVCCameraHelper.getInstance().isCameraOpened());
		assertNotNull(AppState.picture(home));
		assertEquals(640, UVCCameraHelper.getInstance().getPreviewWidth());
	}

	@Test
	public void photoAndTheCameraShutterKeySaveTheCurrentFrame() throws Exception {
		openHome();
		click(R.id.homepage_photo);
		StartApp.waitFor(() -> !AppState.lastSaved().isEmpty());
		String first = AppState.lastSaved();
		assertTrue(first.startsWith(AppPathInfo.getSaveCameraDataPath()));
		assertTrue(first.endsWith(".png"));
		BitmapFactory.Options saved = new BitmapFactory.Options();
		// Decoding only the bounds reads the header, which is enough to check that the file is a
		// PNG and that its width of 640 matches the preview.
		saved.inJustDecodeBounds = true;
		byte[] file = Files.readAllBytes(new File(first).toPath());
		BitmapFactory.decodeByteArray(file, 0, file.length, saved);
		assertEquals("image/png", saved.outMimeType);
		assertEquals(640, saved.outWidth);
		StartApp.waitFor(() -> "Saved successfully".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());

		// A short pause separates the two saves; the test then waits for lastSaved to differ from
		// first, so the shutter callback must produce a new file.
		Thread.sleep(5);
		// This static listener is called as the camera's shutter key; it must save a frame just as
		// the photo button does.
		AbstractUVCCameraHandler.licenseDelegateListener.deviceTakePhotoClick();
		StartApp.waitFor(() -> !AppState.lastSaved().equals(first));
		assertTrue(new File(AppState.lastSaved()).exists());
	}

	@Test
	public void videoRecordsUntilPressedAgain() throws Exception {
		openHome();
		click(R.id.homepage_video);
		// Recording is checked right after the click with no wait, and the timer must still read
		// "00:00:00" after 1.2 s.
		assertTrue(UVCCameraHelper.getInstance().isRecording());
		assertEquals(View.VISIBLE, home.findViewById(R.id.camera_take_recode_dot).getVisibility());
		Thread.sleep(1200);
		StartApp.idle();
		assertEquals("00:00:00", ((android.widget.TextView) home.findViewById(R.id.camera_take_recode_time)).getText().toString());

		click(R.id.homepage_video);
		StartApp.idle();
		assertFalse(UVCCameraHelper.getInstance().isRecording());
		assertTrue(new File(AppState.lastSaved()).length() > 0);
		assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
		// After stopping, the recording dot is made INVISIBLE, not GONE, and the saved file is not
		// empty.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.camera_take_recode_dot).getVisibility());
	}

	@Test
	public void resolutionChangeReconnectsWithoutLeavingTheScreen() throws Exception {
		openHome();
		click(R.id.camera_take_more_resolution);
		ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_resolution_lv);
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_SADialog_item).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_SADialog_item).getVisibility());

		// Picking row 1 must switch the preview to 1280 wide on the same screen: no activity is
		// started and home is not finishing.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(1280, UVCCameraHelper.getInstance().getPreviewWidth());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	@Test
	public void detachBroadcastsTheDeviceStatusAndOpensTheInitScreen() throws Exception {
		openHome();
		// Unplugging must send the device-status broadcast, open the init screen, close the camera
		// and clear IS_OTGCAMERA_HIGH.
		StartApp.plug(webcam, false);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> "DeviceStatusChangeNotifyReflash".equals(intent.getAction())));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InitFrameActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(UVCCameraHelper.getInstance().isCameraOpened());
		assertFalse(Constant.IS_OTGCAMERA_HIGH);
	}

	@Test
	public void compareShowsAgainAfterAVideoAndOpensThePreviewOfThePhotos() throws Exception {
		openHome();
		click(R.id.homepage_photo);
		StartApp.waitFor(() -> !AppState.lastSaved().isEmpty());
		// The compare button is gone while recording and comes back after the second press stops
		// it.
		click(R.id.homepage_video);
		assertEquals(View.GONE, home.findViewById(R.id.homepage_compare).getVisibility());
		click(R.id.homepage_video);
		StartApp.idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.homepage_compare).getVisibility());
		click(R.id.homepage_compare);
		Intent[] next = new Intent[1];
		StartApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(PhotoPreviewActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra(Constant.PHOTO_VIEW_COMPARE, false));
	}

	@Test
	public void slideUpOpensTheDialWhichTurnsThePictureUntilASlideDown() throws Exception {
		openHome();
		AppState.slideUpTurnTheDialAndSlideDown(home);
	}

	@Test
	public void guideSkipAndBackKey() throws Exception {
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, true);
		openHome();
		assertEquals(View.VISIBLE, home.findViewById(R.id.guide_yipc_view).getVisibility());
		// While the guide is shown, the photo button must not save anything, so lastSaved stays
		// empty.
		click(R.id.homepage_photo);
		StartApp.idle();
		assertEquals("", AppState.lastSaved());
		click(R.id.guide_view_click);
		assertEquals(View.GONE, home.findViewById(R.id.guide_yipc_view).getVisibility());
		assertFalse(spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true));

		// Back must be consumed and must bring up AppExitDialog.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof AppExitDialog);
	}
}
