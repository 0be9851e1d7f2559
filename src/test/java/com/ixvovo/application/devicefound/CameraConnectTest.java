/*
 * Plugs cameras in while the launcher screen is open and follows what the app does. Each test
 * resets state, builds InitFrameActivity, and then changes CameraDeviceStandIn (picture, firmware
 * info, temperature, key) or sends USB and network broadcasts through StartApp. It then polls the
 * main looper until the expected activity, dialog, notice text, broadcast or Constant flag
 * appears. Broadcasts and started activities are read back from the Robolectric application
 * shadow. The started activities are only checked, never built.
 */
package com.ixvovo.application.devicefound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.homepage.HomepageRotationOffetActivity;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.usee.R;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;
import com.filemanagersdk.UStorageDeviceCommandAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A user plugs a camera into the phone with the launcher screen open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraConnectTest {
	/**
	 * The same device name is used to plug and unplug, so the detach matches the attached device.
	 */
	private static final String AOA_NAME = "/dev/bus/usb/001/002";
	private Activity initScreen;

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		AppState.pastFirstRun();
		// The main looper is not idled here, so the launcher's queued work runs at the first
		// StartApp.idle or waitFor.
		initScreen = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		Thread.sleep(300);
	}

	private String notice() {
		return ((TextView) initScreen.findViewById(R.id.init_frame_notice)).getText().toString();
	}

	private static UsbDevice aoaCamera() {
		return StartApp.usbDevice(AOA_NAME, UsbConstants.USB_CLASS_VENDOR_SPEC, "AOA0001");
	}

	/**
	 * Returns every broadcast with this action sent since the test began, so earlier ones still
	 * count.
	 */
	private static List<Intent> broadcasts(String action) {
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> action.equals(intent.getAction())).collect(java.util.stream.Collectors.toList());
	}

	/**
	 * Returns the first activity intent the app starts, or null if none comes within waitFor's
	 * budget of 100 rounds × 10 idles × 50 ms = 50 s.
	 */
	private Intent plugAndWaitForHome(UsbDevice device) throws Exception {
		StartApp.plug(device, true);
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// array instead of asking twice.
		StartApp.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void pluggingTheUsbCameraOpensItsHomeScreen() throws Exception {
		// An empty path makes StartApp.picture draw the 640 × 480 eight-bar test card.
		CameraDeviceStandIn.usbPicture = StartApp.picture("");
		Intent home = plugAndWaitForHome(aoaCamera());
		assertEquals(HomepageRotationOffetActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("Camera ready", notice());
		assertTrue(Constant.DEVICE_IS_ONLINE);
		// reset sets IS_WIFI_CAMERA to true, so false here shows that the USB path cleared it.
		assertFalse(Constant.IS_WIFI_CAMERA);
		assertFalse(broadcasts("DeviceInsert").isEmpty());
	}

	@Test
	public void timeWatermarkOnlyForTheHestModel() throws Exception {
		CameraDeviceStandIn.usbPicture = StartApp.picture("");
		CameraDeviceStandIn.firmInfo = new AOADeviceFirmInfo("HEST", "HZ1032-XW02", new byte[0]);
		plugAndWaitForHome(aoaCamera());
		assertFalse(Constant.isAddTimeWatermark);

		StartApp.plug(aoaCamera(), false);
		// Waits until the app has seen the unplug, so the second plug is handled as a new
		// connection.
		StartApp.waitFor(() -> !Constant.DEVICE_IS_ONLINE);
		CameraDeviceStandIn.firmInfo = new AOADeviceFirmInfo("HEST", "HZ1032-XW01", new byte[0]);
		plugAndWaitForHome(aoaCamera());
		assertTrue(Constant.isAddTimeWatermark);
	}

	@Test
	public void noCameraAnsweringShowsTheErrorDialogWhoseButtonRestoresTheNotice() throws Exception {
		// No picture is given to CameraDeviceStandIn here, unlike the tests that reach a home
		// screen.
		StartApp.plug(aoaCamera(), true);
		StartApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CameraDeviceInitializationErrorDialog);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CameraDeviceInitializationErrorDialog);
		assertEquals("No camera was found. Please reconnect the camera and try again.",
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertEquals("Camera initialization failed", notice());
		// Null means the failed start opened no home screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The OK button closes the dialog and puts the notice back to its waiting text.
		dialog.findViewById(R.id.dialog_ok).performClick();
		StartApp.idle();
		assertFalse(dialog.isShowing());
		assertEquals("Please connect the camera to your phone", notice());
	}

	@Test
	public void temperatureAndUnplugReachTheScreensAsBroadcasts() throws Exception {
		CameraDeviceStandIn.usbPicture = StartApp.picture("");
		plugAndWaitForHome(aoaCamera());

		// The reading must arrive as a single broadcast carrying 93 in DEVICE_TEMPERATURE_VALUE.
		CameraDeviceStandIn.sendTemperature(93);
		List<Intent> temperature = broadcasts("Device_Temperature");
		assertEquals(1, temperature.size());
		assertEquals(93, temperature.get(0).getIntExtra("DEVICE_TEMPERATURE_VALUE", -1));

		StartApp.plug(aoaCamera(), false);
		// Both must hold: the status-change broadcast was sent and the online flag was cleared.
		StartApp.waitFor(() -> !broadcasts("DeviceStatusChangeNotifyReflash").isEmpty() && !Constant.DEVICE_IS_ONLINE);
		assertFalse(broadcasts("DeviceStatusChangeNotifyReflash").isEmpty());
		assertFalse(Constant.DEVICE_IS_ONLINE);
		StartApp.waitFor(() -> notice().equals("Please connect the camera to your phone"));
		assertEquals("Please connect the camera to your phone", notice());
		// the device module was released: the camera no longer serves frames
		assertEquals(-1, UStorageDeviceCommandAPI.getInstance().cameraGet(new AOADeviceCameraData()));
	}

	@Test
	public void aUvcWebcamRoutesToTheUvcHomeScreen() throws Exception {
		// the record of a USB accessory camera that is no longer attached
		CameraDeviceStandIn.firmInfo = new AOADeviceFirmInfo("HEST", "HZ1032-XW01", new byte[0]);
		// The video class routes to the UVC home, and the leftover HEST XW01 info does not turn
		// the watermark on.
		Intent home = plugAndWaitForHome(StartApp.usbDevice("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_VIDEO, "UVC0001"));
		assertEquals(HomepageYiPCOTGCameraActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(Constant.IS_OTGCAMERA_HIGH);
		assertFalse(Constant.isAddTimeWatermark);
	}

	@Test
	public void wifiCameraOnlineIsRefusedByTheLicenceAndOfflineIsBroadcast() throws Exception {
		// Setting firmware info and a Wi-Fi picture brings the Wi-Fi camera online with no USB
		// plug at all.
		CameraDeviceStandIn.firmInfo = new AOADeviceFirmInfo("WIFI", "WIFI-CAMERA", new byte[97]);
		CameraDeviceStandIn.wifiPicture = StartApp.picture("");
		// Polls until any dialog appears; the next assertion checks that it is the licence refusal
		// with LICENSE_CHECK_ERROR.
		StartApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals("This device is not licensed for this app.\r\n\r\nerrCode: " + AcceptLicenseInstance.LICENSE_CHECK_ERROR,
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Removing the picture takes the Wi-Fi camera offline, which must be reported as a
		// status-change broadcast.
		CameraDeviceStandIn.wifiPicture = null;
		StartApp.waitFor(() -> !broadcasts("DeviceStatusChangeNotifyReflash").isEmpty());
		assertFalse(broadcasts("DeviceStatusChangeNotifyReflash").isEmpty());
	}

	@Test
	public void wifiChangeRestartsTheWifiSdkOnlyForTheWifiCamera() throws Exception {
		CameraDeviceStandIn.reset();
		CameraDeviceStandIn.wifiPicture = StartApp.picture("");
		// With the flag false, a network change must leave the Wi-Fi SDK stopped, so cameraWifiGet
		// returns 0.
		Constant.IS_WIFI_CAMERA = false;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		StartApp.idle();
		assertEquals(0, UStorageDeviceCommandAPI.getInstance().cameraWifiGet(new AOADeviceCameraData()));

		Constant.IS_WIFI_CAMERA = true;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		StartApp.idle();
		// With the flag true, the same broadcast restarts it and cameraWifiGet returns a positive
		// value.
		assertTrue(UStorageDeviceCommandAPI.getInstance().cameraWifiGet(new AOADeviceCameraData()) > 0);
	}
}
