/*
 * Checks the saved-files preview: which files it lists and in what order, where it opens, how the
 * thumbnail strip and the pager follow each other, and compare mode. In compare mode the preview
 * takes the live camera frames away from the home screen until it closes. Files are made by
 * copying a test picture into the app's save folders with a set modification time. The preview is
 * reached as a user would reach it, through the init screen's link or
 * MainFrameHandleInstance.showPhotoPreviewActivity, by taking the started intent and building the
 * activity from it.
 */
package com.ixvovo.application.photopreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.homepage.HomepageWiFiCameraActivity;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.view.ThumbViewHolder;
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

import java.io.File;
import java.nio.file.Files;

/**
 * The saved files and the photo preview, with compare mode.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPreviewActivityTest {

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		AppState.pastFirstRun();
	}

	/**
	 * Creates the folder if needed and overwrites any earlier copy; the modification time set here
	 * decides the file's place in the list, newest first.
	 */
	private static File save(String folder, String name, long time) throws Exception {
		new File(folder).mkdirs();
		File file = new File(folder, name);
		Files.copy(StartApp.picture("").toPath(), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		file.setLastModified(time);
		return file;
	}

	/**
	 * Clicks the init screen's saved-files link, checks that it starts PhotoPreviewActivity, and
	 * builds that activity from the same intent so its extras carry over.
	 */
	private static Activity openFromInitLink() {
		Activity init = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
		init.findViewById(R.id.init_frame_show_save_file).performClick();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoPreviewActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PhotoPreviewActivity.class, next).setup().get();
	}

	@Test
	public void initLinkShowsTheSavedPhotosAndVideosNewestFirst() throws Exception {
		// The times give the order Video_2 (3000000), Image_3 (2000000), Image_1 (1000000);
		// notes.txt is newest but is neither a photo nor a video and is left out, so the pager and
		// the strip each hold 3.
		File older = save(AppPathInfo.getSaveCameraDataPath(), "Image_1.png", 1000000L);
		save(AppPathInfo.getSaveCameraDataPath2AndroidO(), "Video_2.mp4", 3000000L);
		File newer = save(AppPathInfo.getSaveCameraDataPath2AndroidO(), "Image_3.png", 2000000L);
		save(AppPathInfo.getSaveCameraDataPath(), "notes.txt", 4000000L);
		Activity preview = openFromInitLink();
		ViewPager pager = preview.findViewById(R.id.photo_preview_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(3, ((RecyclerView) preview.findViewById(R.id.photo_preview_thumb_list)).getAdapter().getItemCount());
		// The photo list holds images only, so the newer image comes first and the older second,
		// even though the video is newer than both.
		assertEquals(newer.getAbsolutePath(), com.ixvovo.application.filemanager.handler.InitCameraDataInstance.getInstance()
				.getFilePhototArray().get(0).getmFilePath());
		assertEquals(older.getAbsolutePath(), com.ixvovo.application.filemanager.handler.InitCameraDataInstance.getInstance()
				.getFilePhototArray().get(1).getmFilePath());
	}

	@Test
	public void noSavedFilesGiveAnEmptyScreen() {
		Activity preview = openFromInitLink();
		assertEquals(0, ((ViewPager) preview.findViewById(R.id.photo_preview_pager)).getAdapter().getCount());
	}

	@Test
	public void previewOpensAtThePositionAndThumbnailTapMovesThePager() throws Exception {
		for (int i = 0; i < 3; i++) {
			// Image_0 to Image_2 get the times 1000000, 2000000 and 3000000.
			save(AppPathInfo.getSaveCameraDataPath(), "Image_" + i + ".png", 1000000L * (i + 1));
		}
		Bundle bundle = new Bundle();
		// The opening position 2 must become the pager's current item.
		bundle.putInt(Constant.FILENODE_OPEN_POSITION, 2);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(home, bundle);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, next).setup().get();
		ViewPager pager = preview.findViewById(R.id.photo_preview_pager);
		assertEquals(2, pager.getCurrentItem());

		RecyclerView thumbs = preview.findViewById(R.id.photo_preview_thumb_list);
		// RecyclerView only has view holders for laid-out positions, so the strip is measured and
		// laid out at 1080×200 before holder 1 is requested.
		thumbs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		thumbs.layout(0, 0, 1080, 200);
		thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, markedThumbnail(thumbs));
		// a swipe of the pager
		pager.setCurrentItem(0);
		// The mark must move to thumbnail 0 when the pager moves without a thumbnail tap.
		assertEquals(0, markedThumbnail(thumbs));

		View page = pager.getChildAt(0);
		// Tapping the shown photo hides the thumbnail strip.
		page.findViewById(R.id.photo_preview).performClick();
		assertEquals(View.GONE, thumbs.getVisibility());
	}

	/**
	 * The only thumbnail marked as the page shown, after the strip is laid out again.
	 */
	private static int markedThumbnail(RecyclerView thumbs) {
		// Laid out again so the holders reflect the pager's latest page.
		thumbs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		thumbs.layout(0, 0, 1080, 200);
		int marked = -1;
		for (int i = 0; i < thumbs.getAdapter().getItemCount(); i++) {
			// A visible ivBig is the mark; a second marked holder fails the assert, and -1 is
			// returned when no holder is marked.
			if (((ThumbViewHolder) thumbs.findViewHolderForAdapterPosition(i)).ivBig.getVisibility() == View.VISIBLE) {
				assertEquals(-1, marked);
				marked = i;
			}
		}
		return marked;
	}

	@Test
	public void compareModeTakesTheLiveFramesUntilItCloses() throws Exception {
		save(AppPathInfo.getSaveCameraDataPath(), "Image_1.png", 1000000L);
		Robolectric.buildActivity(InitFrameActivity.class).setup();
		HomepageWiFiCameraActivity home = Robolectric.buildActivity(HomepageWiFiCameraActivity.class).setup().get();
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
		bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
		MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(home, bundle);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, next).setup();
		// live is the preview's camera view; homePicture is the home screen's camera view.
		ImageView live = controller.get().findViewById(R.id.photo_preview_camera);
		ImageView homePicture = home.findViewById(R.id.homepage_camera_photoview);

		// Frames start once a Wi-Fi picture is available; waitFor polls until the preview's view
		// holds a bitmap.
		CameraDeviceStandIn.wifiPicture = StartApp.picture("");
		StartApp.waitFor(() -> live.getDrawable() instanceof BitmapDrawable);
		assertNotNull(live.getDrawable());
		// While compare mode is open, the home screen's view gets no frame.
		assertNull(homePicture.getDrawable());

		// Closing the preview must drop its camera handler, after which frames reach the home
		// screen again.
		controller.pause().stop().destroy();
		assertNull(MainFrameHandleInstance.getInstance().getmCameraHandler());
		StartApp.waitFor(() -> homePicture.getDrawable() != null);
		assertNotNull(homePicture.getDrawable());
	}
}
