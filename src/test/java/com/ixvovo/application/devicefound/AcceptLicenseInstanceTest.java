/*
 * Checks how the app answers a UVC webcam at the launcher screen. An attached webcam with a serial
 * ends in the licence dialog with DEVICE_ILLEGAL. One without a serial gets DEVICE_MATCH_ERROR.
 * With no webcam, the check reports nothing and accepts nothing. setUp resets the static app
 * state, points the statistics server at a local port and marks the first run as done, so the
 * launcher skips the permission and PDF guide steps.
 */
package com.ixvovo.application.devicefound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;
import android.widget.TextView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;
import com.ixvovo.usee.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.stream.Collectors;

/**
 * The UVC webcam's licence, checked when the launcher screen starts with the webcam attached.
 */
@RunWith(RobolectricTestRunner.class)
public class AcceptLicenseInstanceTest {

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		// AppState.reset leaves SERVER_URL alone, so each test sets it again here.
		ServerStatisticsInstance.SERVER_URL = "http://127.0.0.1:1";
		AppState.pastFirstRun();
	}

	/**
	 * Adds the webcam to the USB manager's device list with permission granted but sends no attach
	 * broadcast, so only code that scans the device list sees it.
	 */
	private static void attach(String serial) {
		UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
		shadowOf(usbManager).addOrUpdateUsbDevice(
				StartApp.usbDevice("/dev/bus/usb/001/003", UsbConstants.USB_CLASS_VIDEO, serial), true);
	}

	@Test
	public void unlicensedWebcamShowsTheLicenceDialogAndClosesTheHomeScreens() throws Exception {
		// Attached before the launcher is built, so the check run as the launcher starts finds it.
		attach("UVC0001");
		Robolectric.buildActivity(InitFrameActivity.class).setup();
		StartApp.idle();

		// Counts the status-change broadcasts sent so far; the refusal must send exactly one.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> "DeviceStatusChangeNotifyReflash".equals(intent.getAction())).collect(Collectors.toList()).size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("This device is not licensed for this app.\r\n\r\nerrCode: " + AcceptLicenseInstance.DEVICE_ILLEGAL,
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void webcamWithoutSerialCannotBeMatched() throws Exception {
		// Started with no webcam present, so the start-up check finds nothing to refuse.
		ActivityController<InitFrameActivity> launcher = Robolectric.buildActivity(InitFrameActivity.class).setup();
		StartApp.idle();
		// A null serial leaves the device without one, which yields DEVICE_MATCH_ERROR rather than
		// the DEVICE_ILLEGAL of the first test.
		attach(null);
		// the UVC home coming in front stops the launcher, which checks the webcam again
		launcher.pause().stop();
		StartApp.idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("This device is not licensed for this app.\r\n\r\nerrCode: " + AcceptLicenseInstance.DEVICE_MATCH_ERROR,
				((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
	}

	@Test
	public void noWebcamNoCheck() {
		// A one-element array lets the lambda store the code; it stays 0 if the callback is never
		// called or reports 0.
		int[] code = {0};
		AcceptLicenseInstance.getInstance().checkYipcLicense(RuntimeEnvironment.getApplication(), errorCode -> code[0] = errorCode);
		assertEquals(0, code[0]);
		assertTrue(!AcceptLicenseInstance.getInstance().acceptOTGDeviceInfo(RuntimeEnvironment.getApplication()));
	}
}
