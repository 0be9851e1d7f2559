package com.ixvovo.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;
import com.ixvovo.usee.R;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import statsserver.StatisticsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app in its host (Robolectric) as a user would: the launcher screen from the
 * manifest's launcher intent, the storage permissions granted, a screenshot of each screen under
 * target/ (a 1080 x 1920 phone screen, xxhdpi) and the texts on it printed. The statistics and
 * licence server is the stand-in on this machine. Options (system properties):
 * -Dusb.camera[=picture.jpg]  plugs in the USB camera stand-in showing that JPEG (or a test card)
 * -Dwifi.camera[=picture.jpg] brings the Wi-Fi camera stand-in online showing that JPEG
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [options]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		StatisticsServer server = new StatisticsServer();
		ServerStatisticsInstance.SERVER_URL = server.url();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
		Activity activity = controller.get();

		// the user allows the storage permissions the screen asks for
		String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		shadowOf(app).grantPermissions(storage);
		activity.onRequestPermissionsResult(124, storage,
				new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		idle();
		View guideNext = activity.findViewById(R.id.button_right);
		if (guideNext != null) {
			// first run: the PDF guide; the user steps through header, footer and logo
			show(activity, "start-pdf-guide");
			while ((guideNext = activity.findViewById(R.id.button_right)) != null) {
				guideNext.performClick();
				idle();
			}
		}
		show(activity, "start-init");

		String usbCamera = System.getProperty("usb.camera");
		if (usbCamera != null) {
			CameraDeviceStandIn.usbPicture = picture(usbCamera);
			plug(usbDevice("/dev/bus/usb/001/002", UsbConstants.USB_CLASS_VENDOR_SPEC, "AOA0001"), true);
			show(nextScreen(activity), "start-usb-camera");
		}
		String wifiCamera = System.getProperty("wifi.camera");
		if (wifiCamera != null) {
			CameraDeviceStandIn.firmInfo = new AOADeviceFirmInfo("WIFI", "WIFI-CAMERA", new byte[97]);
			CameraDeviceStandIn.wifiPicture = picture(wifiCamera);
			Thread.sleep(1000);
			idle();
			show(activity, "start-wifi-camera");
		}
		server.stop();
	}

	/**
	 * The screen the app opened last, started as the system would.
	 */
	public static Activity nextScreen(Activity from) throws Exception {
		Intent next = null;
		for (int i = 0; i < 40 && next == null; i++) {
			idle();
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		Thread.sleep(500);
		idle();
		return activity;
	}

	/**
	 * A JPEG for a camera stand-in: the given file, or a test card when none is given.
	 */
	public static File picture(String path) throws IOException {
		if (!path.isEmpty() && !path.equals("true")) {
			return new File(path);
		}
		Bitmap card = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		int[] colors = {Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK};
		Paint paint = new Paint();
		for (int i = 0; i < colors.length; i++) {
			paint.setColor(colors[i]);
			canvas.drawRect(i * 80, 0, (i + 1) * 80, 480, paint);
		}
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "test-card.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			card.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/**
	 * A USB device as the framework reports it; class USB_CLASS_VIDEO makes a UVC webcam.
	 */
	public static UsbDevice usbDevice(String name, int deviceClass, final String serial) {
		return new UsbDevice.Builder(name, 0x1234, 0x5678, deviceClass, 0, 0, "Camera", "Inspection camera", "1.0",
				new UsbConfiguration[0], serial, false, false, false, false, deviceClass == UsbConstants.USB_CLASS_VIDEO)
				.build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return serial;
					}
				});
	}

	/**
	 * The user plugs the device in (attached true) or pulls it out, with permission to use it.
	 */
	public static void plug(UsbDevice device, boolean attached) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		if (attached) {
			shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
		} else {
			shadowOf(usbManager).removeUsbDevice(device);
		}
		Intent intent = new Intent(attached ? UsbManager.ACTION_USB_DEVICE_ATTACHED : UsbManager.ACTION_USB_DEVICE_DETACHED);
		intent.putExtra(UsbManager.EXTRA_DEVICE, device);
		app.sendBroadcast(intent);
		idle();
	}

	/**
	 * Lets the main looper run until the condition holds, for at most about 50 seconds.
	 */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			idle();
		}
	}

	public static void idle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	/**
	 * Saves a screenshot of the screen as target/name.png and prints its texts.
	 */
	public static void show(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		int width = 1080, height = 1920;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = dialog != null && dialog.isShowing() && ownerOf(dialog) == activity ? dialog.getWindow().getDecorView() : null;
		if (dialogView != null) {
			// a dialog shows over the middle of the screen
			dialogView.measure(View.MeasureSpec.makeMeasureSpec(width * 3 / 4, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
			dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
			canvas.translate((width - dialogView.getMeasuredWidth()) / 2f, (height - dialogView.getMeasuredHeight()) / 2f);
			canvas.drawColor(0x99000000);
			dialogView.draw(canvas);
		}
		File file = new File("target", name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (screenshot " + file.getPath() + ")");
		printTexts(decor);
		if (dialogView != null) {
			printTexts(dialogView);
		}
	}

	public static Context ownerOf(Dialog dialog) {
		Context context = dialog.getContext();
		while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
			context = ((android.content.ContextWrapper) context).getBaseContext();
		}
		return context;
	}

	public static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
