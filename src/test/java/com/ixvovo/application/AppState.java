package com.ixvovo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LicenseCheckInstance;
import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;
import com.ixvovo.usee.R;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Each test gets a new Application from Robolectric while the app's singletons and flags live in
 * statics: this puts them back as a fresh start of the app has them, with nothing saved yet.
 */
public final class AppState {

	public static void reset() throws Exception {
		for (Class<?> singleton : new Class<?>[]{UstorageDeviceInstance.class, MainFrameHandleInstance.class,
				AcceptLicenseInstance.class, LicenseCheckInstance.class, ServerStatisticsInstance.class}) {
			java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// the save folders hang off a path read once per run: empty them
		for (String folder : new String[]{AppPathInfo.getSaveCameraDataPath(), AppPathInfo.getSaveCameraDataPath2AndroidO()}) {
			empty(new File(folder));
		}
		CameraDeviceStandIn.reset();
		UVCCameraHelper.getInstance().release();
		UVCCameraHelper.previewPicture = null;
		UVCCameraHelper.supportedSizes.clear();
		Constant.IS_WIFI_CAMERA = true;
		Constant.IS_OTGCAMERA_HIGH = false;
		Constant.DEVICE_IS_ONLINE = false;
		Constant.isAddTimeWatermark = false;
		Constant.IS_INITPAGE_SHOW = false;
		Constant.IS_RECODER_VIDEO = false;
		FunctionSwitch.SHOW_WINDOE_VIEW = false;
	}

	private static void empty(File folder) {
		File[] files = folder.listFiles();
		for (File file : files == null ? new File[0] : files) {
			file.delete();
		}
	}

	/**
	 * Puts a plain file where a save folder was, so that nothing can be written into it; the test
	 * deletes it and makes the folder again.
	 */
	public static File blockFolder(String path) throws java.io.IOException {
		File folder = new File(path);
		empty(folder);
		folder.delete();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		return folder;
	}

	/**
	 * The user has been through the first run: storage allowed, PDF guide done.
	 */
	public static void pastFirstRun() {
		Application app = RuntimeEnvironment.getApplication();
		new SpUtils(app).putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The camera stand-in offers 640 x 480 and 1280 x 720 and runs at the given size.
	 */
	public static void cameraRunsAt(int width, int height) {
		AOADeviceCameraConfig config = new AOADeviceCameraConfig();
		config.SetWidth(width);
		config.SetHeight(height);
		CameraDeviceStandIn.config = config;
		for (int[] size : new int[][]{{640, 480}, {1280, 720}}) {
			AOADeviceCameraResolution resolution = new AOADeviceCameraResolution();
			resolution.SetWidth(size[0]);
			resolution.SetHeight(size[1]);
			CameraDeviceStandIn.resolutions.add(resolution);
		}
	}

	/**
	 * On a Wi-Fi or UVC home (one layout): the up-glide area has no button of its own; a slide up
	 * shows the dial, turning the dial turns the picture, a slide down hides the dial and puts the
	 * picture back.
	 */
	public static void slideUpTurnTheDialAndSlideDown(Activity home) {
		TransformativeImageView image = home.findViewById(R.id.homepage_camera_photoview);
		Matrix fitted = new Matrix(image.getmMatrix());
		View upGlide = home.findViewById(R.id.camera_rotation_upglide);
		View dial = home.findViewById(R.id.camera_rotation_scale);
		assertEquals(0, ((ViewGroup) upGlide).getChildCount());
		slide(upGlide, 0.9f, 0.6f);
		assertEquals(View.VISIBLE, dial.getVisibility());

		long now = SystemClock.uptimeMillis();
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		dial.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 180, 100, 0));
		assertFalse(fitted.equals(image.getmMatrix()));

		slide(upGlide, 0.6f, 0.9f);
		assertEquals(View.GONE, dial.getVisibility());
		assertTrue(fitted.equals(image.getmMatrix()));
	}

	/**
	 * A slide on a view from one fraction of its height to another.
	 */
	private static void slide(View area, float from, float to) {
		long now = SystemClock.uptimeMillis();
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, area.getHeight() * from, 0));
		area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, area.getHeight() * to, 0));
	}

	public static String lastSaved() {
		return new SpUtils(RuntimeEnvironment.getApplication()).getString(Constant.LAST_SAVE_PATH, "");
	}

	/**
	 * The live picture a home screen shows, or null before the first frame.
	 */
	public static Bitmap picture(Activity home) {
		ImageView view = home.findViewById(R.id.homepage_camera_photoview);
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}
}
