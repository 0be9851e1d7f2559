/*
 * Process-wide singleton that owns at most one active recording. Starting creates a
 * RecoderVideoRunable on its own thread, frames are forwarded to it, and stopping detaches it
 * while it finishes in the background. All three methods are synchronized, so a frame cannot reach
 * a recorder that is being replaced or stopped.
 */
package com.ixvovo.application.recoder;

import android.graphics.Bitmap;

/**
 * 录像入口：开始、添加帧、结束
 */
public class I4seasonRecoderInstanse {
	private static I4seasonRecoderInstanse instance;
	private RecoderVideoRunable mRecoder;

	public static synchronized I4seasonRecoderInstanse getInstance() {
		if (instance == null) {
			instance = new I4seasonRecoderInstanse();
		}
		return instance;
	}

	/**
	 * 开始录像，帧写入 path 的 mp4；结束后 delegate 收到写入结果
	 */
	public synchronized void startRecoder(int width, int height, boolean isAudio, boolean isRotate, String path,
			RecoderVideoRunable.RecoderDelegate delegate) {
		// width and height are rounded down to even values by RecoderVideoRunable, and the
		// delegate is called on the recording thread once the file is closed.
		mRecoder = new RecoderVideoRunable(width, height, path, delegate);
		new Thread(mRecoder, "RecoderVideo").start();
	}

	public synchronized void addRecoderFrame(Bitmap bitmap) {
		// Frames that arrive before start or after stop are dropped.
		if (mRecoder != null) {
			mRecoder.addFrame(bitmap);
		}
	}

	/**
	 * 结束录像，已收到的帧写完后回调结果；没有录像时不做任何事
	 */
	public synchronized void stopRecoder() {
		if (mRecoder != null) {
			// Only signals the thread. Queued frames are still encoded and the delegate fires
			// later, so the file is not complete when this returns.
			mRecoder.stop();
			mRecoder = null;
		}
	}
}
