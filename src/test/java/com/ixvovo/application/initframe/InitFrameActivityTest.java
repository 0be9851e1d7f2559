/*
 * Builds InitFrameActivity with Robolectric and checks its texts, the storage permission flow, the
 * log toast, the exit dialog on back, and the first-run PDF guide that picks header, footer and
 * logo images. Preferences written through SpUtils decide which path a fresh activity takes: with
 * APP_IS_FIRST_RUN_PDF false the guide is skipped, and LOGCAT_SWITCH turns on the log toast.
 * UVCCamera.mLogPath is cleared before each test and serves as the sign that the activity's data
 * setup ran: it stays null after a denial and is set once storage is granted.
 */
package com.ixvovo.application.initframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.usee.R;
import com.serenegiant.usb.UVCCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class InitFrameActivityTest {
	/**
	 * Both storage permissions; the grant results passed back must hold one entry per name.
	 */
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private SpUtils spUtils;

	@Before
	public void setUp() {
		// Cleared so that a non-null value later shows the activity's setup ran during this test.
		UVCCamera.mLogPath = null;
		spUtils = new SpUtils(RuntimeEnvironment.getApplication());
	}

	private void skipPdfGuide() {
		// Marks the PDF guide as already done, so the activity opens on its main screen.
		spUtils.putBoolean(Constant.APP_IS_FIRST_RUN_PDF, false);
	}

	private static void idle() {
		// Runs the main looper's queued tasks, so work posted by the activity finishes before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answerPermissions(Activity activity, int result) {
		// Delivers the same result for both permissions under request code 124, then idles so any
		// dialog or follow-up work runs.
		activity.onRequestPermissionsResult(124, STORAGE, new int[]{result, result});
		idle();
	}

	@Test
	public void opensWithNoticeAndSavedFilesLink() {
		skipPdfGuide();
		Activity activity = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		assertEquals("Please connect the camera to your phone",
				((TextView) activity.findViewById(R.id.init_frame_notice)).getText().toString());
		assertEquals("Pictures and videos",
				((TextView) activity.findViewById(R.id.init_frame_show_save_file)).getText().toString());
	}

	@Test
	public void storagePermissionsDeniedShowsDialogAndGrantedRunsInitData() {
		skipPdfGuide();
		Activity activity = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		assertNotNull(shadowOf(activity).getLastRequestedPermission());

		answerPermissions(activity, PackageManager.PERMISSION_DENIED);
		// A denial shows the permission dialog and leaves setup undone.
		assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionsResultDialog);
		assertNull(UVCCamera.mLogPath);

		// Robolectric has to report the permissions as granted as well, not only the result array,
		// before the second answer.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		answerPermissions(activity, PackageManager.PERMISSION_GRANTED);
		assertNotNull(UVCCamera.mLogPath);
	}

	@Test
	public void grantedPermissionsSkipTheRequest() {
		skipPdfGuide();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		Activity activity = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		// With the permissions already granted, no request is made and setup runs at once.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertNotNull(UVCCamera.mLogPath);
	}

	@Test
	public void logSwitchOnShowsToast() {
		skipPdfGuide();
		spUtils.putBoolean(Constant.LOGCAT_SWITCH, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		Robolectric.buildActivity(InitFrameActivity.class).setup();
		assertEquals("当前日志为开启状态", ShadowToast.getTextOfLatestToast());
		assertTrue(UVCCamera.LOG_IS_OPEN);
	}

	@Test
	public void backKeyShowsExitDialogWhichLeavesTheApp() {
		skipPdfGuide();
		Activity activity = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof AppExitDialog);
		// The dialog alone does not finish the activity; pressing its OK button does.
		assertFalse(activity.isFinishing());

		dialog.findViewById(R.id.dialog_ok).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Taps the left button, checks that it launches an ACTION_PICK request, then answers that
	 * request with the file's URI and idles so the activity handles the result.
	 */
	private static void pickImage(Activity activity, File image) {
		activity.findViewById(R.id.button_left).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		idle();
	}

	@Test
	public void pdfGuideStepsHeaderFooterLogoAndStoresPicks() throws Exception {
		// skipPdfGuide is not called here, so this first run opens the guide.
		ActivityController<InitFrameActivity> controller = Robolectric.buildActivity(InitFrameActivity.class).setup();
		Activity activity = controller.get();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File header = new File(dir, "header.png"), footer = new File(dir, "footer.png"), logo = new File(dir, "logo.png");

		assertNotNull(activity.findViewById(R.id.pdf_guide_header_hint));
		pickImage(activity, header);
		// The right button moves on: the header hint goes and the footer step appears.
		activity.findViewById(R.id.button_right).performClick();
		assertNull(activity.findViewById(R.id.pdf_guide_header_hint));
		assertNotNull(activity.findViewById(R.id.pdf_guide_footer_hint));

		pickImage(activity, footer);
		activity.findViewById(R.id.button_right).performClick();
		assertNotNull(activity.findViewById(R.id.pdf_guide_logo_hint));
		// The first-run flag is still set after two steps; it is cleared after the third.
		assertTrue(spUtils.getBoolean(Constant.APP_IS_FIRST_RUN_PDF, true));

		pickImage(activity, logo);
		activity.findViewById(R.id.button_right).performClick();
		// After the last step the guide's buttons are gone and the three picks are stored as file
		// paths.
		assertNull(activity.findViewById(R.id.button_right));
		assertEquals(header.getPath(), spUtils.getString(Constant.PDF_HEADER, ""));
		assertEquals(footer.getPath(), spUtils.getString(Constant.PDF_FOOTER, ""));
		assertEquals(logo.getPath(), spUtils.getString(Constant.PDF_LOGO, ""));
		assertFalse(spUtils.getBoolean(Constant.APP_IS_FIRST_RUN_PDF, true));

		// A second launch reads the cleared flag and skips the guide.
		Activity again = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		assertNull(again.findViewById(R.id.pdf_guide_header_hint));
	}

	@Test
	public void pdfGuideSkippedSlotKeepsEarlierPick() {
		spUtils.putString(Constant.PDF_HEADER, "/earlier/header.png");
		Activity activity = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		// the picker is cancelled: no data comes back
		activity.findViewById(R.id.button_left).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// A cancelled pick carries null data; moving on must not overwrite the stored header path.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		activity.findViewById(R.id.button_right).performClick();
		assertEquals("/earlier/header.png", spUtils.getString(Constant.PDF_HEADER, ""));
	}
}
