/*
 * Drives LoopThread and LoopThreadSmall on their own threads against an in-memory surface holder.
 * It then checks what they drew into the holder's bitmap and which message codes they sent to a
 * handler. setUp picks the USB camera path, points CameraDeviceStandIn at a test picture, and
 * starts a HandlerThread whose handler records each message's what value. Each test sets the
 * loop's handler and running flag before start, changes CameraDeviceStandIn fields while the loop
 * runs, then clears the running flag and joins for up to 2 seconds before asserting.
 */
package com.ixvovo.application.homepage.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixvovo.application.AppState;
import com.ixvovo.application.StartApp;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.jni.AOADeviceHandle.CameraDeviceStandIn;
import com.jni.UStorageDeviceModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The surface frame loops, called directly: they draw the USB camera's frames and pass its keys on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoopThreadTest {
	/**
	 * Written on the "keys" handler thread and read by the test thread, hence a copy-on-write
	 * list; it keeps duplicates, so the number of times a code arrived can be counted.
	 */
	private final CopyOnWriteArrayList<Integer> messages = new CopyOnWriteArrayList<>();
	private Handler handler;
	private final BitmapHolder holder = new BitmapHolder();

	@Before
	public void setUp() throws Exception {
		AppState.reset();
		Constant.IS_WIFI_CAMERA = false;
		CameraDeviceStandIn.usbPicture = StartApp.picture("");
		UStorageDeviceModule.getInstance().aoaDeviceInit(null, null);
		HandlerThread thread = new HandlerThread("keys");
		thread.start();
		// Records only msg.what; no other field of the message is kept.
		handler = new Handler(thread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				messages.add(msg.what);
			}
		};
	}

	/**
	 * Polls up to 100 times, 20 ms apart, so for about 2 seconds at most; it returns silently on
	 * timeout and leaves the failure to the asserts that follow.
	 */
	private void waitFor(int what) throws InterruptedException {
		for (int i = 0; i < 100 && !messages.contains(what); i++) {
			Thread.sleep(20);
		}
	}

	@Test
	public void loopThreadDrawsFramesAndSendsBothKeys() throws Exception {
		LoopThread loop = new LoopThread(holder, RuntimeEnvironment.getApplication());
		loop.setmHandler(handler);
		loop.setRunning(true);
		// With take = 1 the loop is expected to post code 5; switching to 2 is expected to post
		// code 7 exactly once, as checked below.
		CameraDeviceStandIn.take = 1;
		loop.start();
		waitFor(5);
		CameraDeviceStandIn.take = 2;
		waitFor(7);
		loop.setRunning(false);
		loop.join(2000);

		assertTrue(messages.contains(5));
		// Counts code 7 rather than testing that it is present, so a loop that keeps sending it
		// while take stays 2 fails.
		assertEquals(1, messages.stream().filter(what -> what == 7).count());
		assertTrue(holder.posted > 0);
		// the frame is fitted to the screen: its middle is drawn
		android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertNotEquals(Color.TRANSPARENT, holder.bitmap.getPixel(screen.widthPixels / 2, screen.heightPixels / 2));
	}

	@Test
	public void loopThreadSmallDrawsFramesAndSendsThePhotoKey() throws Exception {
		LoopThreadSmall loop = new LoopThreadSmall(holder, RuntimeEnvironment.getApplication());
		loop.setmHandler(handler);
		loop.setRunning(true);
		CameraDeviceStandIn.take = 1;
		loop.start();
		waitFor(5);
		loop.setRunning(false);
		loop.join(2000);

		assertTrue(messages.contains(5));
		assertTrue(holder.posted > 0);
		// the frame is drawn at its own size from the top left: the test card's first bar is white
		assertEquals(Color.WHITE, holder.bitmap.getPixel(10, 10));
	}

	@Test
	public void aFrameThatDoesNotDecodeIsSkippedAndBothLoopsGoOn() throws Exception {
		// Four bytes that are not an image, so decoding a frame fails while this file is the
		// picture.
		File corrupt = new File(RuntimeEnvironment.getApplication().getCacheDir(), "corrupt.jpg");
		Files.write(corrupt.toPath(), new byte[]{1, 2, 3, 4});
		CameraDeviceStandIn.usbPicture = corrupt;
		BitmapHolder small = new BitmapHolder();
		LoopThread loop = new LoopThread(holder, RuntimeEnvironment.getApplication());
		LoopThreadSmall loopSmall = new LoopThreadSmall(small, RuntimeEnvironment.getApplication());
		loop.setRunning(true);
		loopSmall.setRunning(true);
		loop.start();
		loopSmall.start();
		// Lets both loops run for a while on the undecodable frame before the readable picture is
		// restored.
		Thread.sleep(300);
		CameraDeviceStandIn.usbPicture = StartApp.picture("");
		android.util.DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// Waits up to about 2 seconds until both holders show a decoded frame: white at (10,10)
		// for the small loop and a non-transparent screen centre for the full-screen loop.
		for (int i = 0; i < 100 && (small.bitmap.getPixel(10, 10) != Color.WHITE
				|| holder.bitmap.getPixel(screen.widthPixels / 2, screen.heightPixels / 2) == Color.TRANSPARENT); i++) {
			Thread.sleep(20);
		}
		loop.setRunning(false);
		loopSmall.setRunning(false);
		loop.join(2000);
		loopSmall.join(2000);

		assertNotEquals(Color.TRANSPARENT, holder.bitmap.getPixel(screen.widthPixels / 2, screen.heightPixels / 2));
		assertEquals(Color.WHITE, small.bitmap.getPixel(10, 10));
		// Equal counts show that each canvas locked was also posted, including on the passes where
		// decoding failed.
		assertEquals(holder.locked, holder.posted);
		assertEquals(small.locked, small.posted);
	}

	/**
	 * A surface holder drawing into a bitmap.
	 */
	private static class BitmapHolder implements SurfaceHolder {
		/**
		 * The single 1080×1920 target that every canvas from lockCanvas draws into, so drawn
		 * frames stay in place between locks and can be read after the loop stops.
		 */
		final Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		/**
		 * Volatile because the loop thread increments these counters while the test thread reads
		 * them.
		 */
		volatile int locked;
		volatile int posted;

		@Override
		public Canvas lockCanvas() {
			locked++;
			return new Canvas(bitmap);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			// The dirty rectangle is ignored, and this still counts as a lock, which keeps locked
			// and posted comparable.
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			posted++;
		}

		@Override
		public void addCallback(Callback callback) {
		}

		@Override
		public void removeCallback(Callback callback) {
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Rect getSurfaceFrame() {
			// Reports the bitmap's full size as the surface frame.
			return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		}

		@Override
		public Surface getSurface() {
			return null;
		}
	}
}
