/*
 * Encodes queued Bitmap frames to H.264 on its own thread and muxes them into an MP4 file.
 * addFrame enqueues frames from any thread, and run drains the queue, converting each frame to
 * NV12 and feeding the encoder. It then writes encoder output to the muxer, whose track is added
 * when the encoder reports its format. After stop, the remaining frames are flushed, end of stream
 * is signalled, everything is released, and the delegate gets true only if at least one frame was
 * queued into the encoder.
 */
package com.ixvovo.application.recoder;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ixvovo.application.logmanage.LogWD;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 录像线程：把相机帧用 MediaCodec 编码为 H.264，经 MediaMuxer 写入 mp4，结束后回调 RecoderDelegate
 */
public class RecoderVideoRunable implements Runnable {
	// 录像帧率，开始录制前按相机类型设置
	public static int frameRate = 25;
	/**
	 * 2,000,000 bit/s target bitrate, and 10,000 µs, which is 10 ms, as the wait for encoder
	 * buffers.
	 */
	private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
	private static final int BIT_RATE = 2000000;
	private static final long TIMEOUT_US = 10000;

	public interface RecoderDelegate {
		void onRecoderAddFrameFinish(boolean wtiteFrameResult);
	}

	private final int mWidth, mHeight;
	private final String mPath;
	private final RecoderDelegate mDelegate;
	/**
	 * Unbounded, so if frames arrive faster than they are encoded, memory grows until the backlog
	 * is drained.
	 */
	private final LinkedBlockingQueue<Bitmap> mFrames = new LinkedBlockingQueue<>();
	/**
	 * Volatile because stop is called from another thread than run.
	 */
	private volatile boolean mIsRunning = true;
	private MediaCodec mCodec;
	private MediaMuxer mMuxer;
	/**
	 * Stays -1 until the encoder reports its output format; samples are only written once it is
	 * set.
	 */
	private int mTrackIndex = -1;
	private long mFrameIndex = 0;

	public RecoderVideoRunable(int width, int height, String path, RecoderDelegate delegate) {
		// 编码器要求宽高为偶数
		mWidth = width & ~1;
		mHeight = height & ~1;
		mPath = path;
		mDelegate = delegate;
	}

	public void addFrame(Bitmap bitmap) {
		// Once stopped, new frames are refused so the flush loop in run can finish.
		if (mIsRunning && bitmap != null) {
			mFrames.offer(bitmap);
		}
	}

	public void stop() {
		mIsRunning = false;
	}

	@Override
	public void run() {
		boolean result;
		try {
			prepare();
			// Keeps going until stopped and the queue is empty, so frames queued before stop are
			// still encoded. The 50 ms poll timeout lets the loop notice stop while idle.
			while (mIsRunning || !mFrames.isEmpty()) {
				Bitmap frame = mFrames.poll(50, TimeUnit.MILLISECONDS);
				if (frame != null) {
					encodeFrame(frame, false);
				}
			}
			encodeFrame(null, true);
			// Success means at least one frame was fed to the encoder.
			result = mFrameIndex > 0;
		} catch (Exception e) {
			LogWD.writeMsg(e);
			result = false;
		} finally {
			// Release runs before the delegate is called, so the file is closed when the delegate
			// learns the result.
			release();
		}
		if (mDelegate != null) {
			mDelegate.onRecoderAddFrameFinish(result);
		}
	}

	private void prepare() throws IOException {
		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		// Asks for NV12 (semi-planar) input, which is the layout toNv12 produces.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
		format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		// Requests a key frame every second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
		mCodec = MediaCodec.createEncoderByType(MIME_TYPE);
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mCodec.start();
		// The muxer is not started here; drain starts it when the output format becomes known.
		mMuxer = new MediaMuxer(mPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
	}

	private void encodeFrame(Bitmap frame, boolean endOfStream) {
		// If no input buffer frees up within 10 ms, the frame is not queued, mFrameIndex does not
		// advance, and only pending output is drained.
		int inputIndex = mCodec.dequeueInputBuffer(TIMEOUT_US);
		if (inputIndex >= 0) {
			ByteBuffer input = mCodec.getInputBuffer(inputIndex);
			input.clear();
			// Timestamps come from the frame count, not the wall clock. At 25 fps the 50th frame
			// is stamped 50 x 1,000,000 / 25 = 2,000,000 µs.
			long presentationUs = mFrameIndex * 1000000L / frameRate;
			if (endOfStream) {
				mCodec.queueInputBuffer(inputIndex, 0, 0, presentationUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			} else {
				byte[] yuv = toNv12(frame);
				// Copies no more than the buffer can hold, and the queued size is however much was
				// actually written.
				input.put(yuv, 0, Math.min(yuv.length, input.remaining()));
				mCodec.queueInputBuffer(inputIndex, 0, input.position(), presentationUs, 0);
				mFrameIndex++;
			}
		}
		drain(endOfStream);
	}

	/**
	 * Moves encoded data from the encoder to the muxer. For normal frames it returns as soon as no
	 * output is ready. At end of stream it keeps waiting until the buffer flagged END_OF_STREAM
	 * arrives.
	 */
	private void drain(boolean endOfStream) {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (true) {
			int outputIndex = mCodec.dequeueOutputBuffer(info, TIMEOUT_US);
			if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					return;
				}
			} else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// The muxer can only start after its track is added from the encoder's real output
				// format, which includes the codec configuration data.
				mTrackIndex = mMuxer.addTrack(mCodec.getOutputFormat());
				mMuxer.start();
			} else if (outputIndex >= 0) {
				ByteBuffer output = mCodec.getOutputBuffer(outputIndex);
				if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// Codec-config buffers are already part of the track format, so they are not
					// written as samples.
					info.size = 0;
				}
				// Samples that arrive before a track exists are released without being written.
				if (info.size > 0 && mTrackIndex >= 0) {
					output.position(info.offset);
					output.limit(info.offset + info.size);
					mMuxer.writeSampleData(mTrackIndex, output, info);
				}
				// Every dequeued buffer is handed back so the encoder can reuse it.
				mCodec.releaseOutputBuffer(outputIndex, false);
				if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					return;
				}
			}
		}
	}

	/**
	 * ARGB 画面缩放到录像尺寸后转换为 NV12 (YUV420SemiPlanar)
	 */
	private byte[] toNv12(Bitmap frame) {
		// Frames of the wrong size are scaled to the encoder size with filtering; correctly sized
		// frames are used as they are.
		Bitmap scaled = frame.getWidth() == mWidth && frame.getHeight() == mHeight ? frame
				: Bitmap.createScaledBitmap(frame, mWidth, mHeight, true);
		int[] argb = new int[mWidth * mHeight];
		scaled.getPixels(argb, 0, mWidth, 0, 0, mWidth, mHeight);
		// A full-resolution Y plane followed by interleaved U and V at quarter resolution: 640 x
		// 480 gives 307,200 Y bytes plus 153,600 UV bytes.
		byte[] yuv = new byte[mWidth * mHeight * 3 / 2];
		int uvIndex = mWidth * mHeight;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				int pixel = argb[y * mWidth + x];
				int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
				// Fixed-point luma with coefficients scaled by 256, then shifted back and offset
				// by 16. A white pixel gives ((220 x 255 + 128) >> 8) + 16 = 235.
				yuv[y * mWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
				// Chroma is sampled only from the top-left pixel of each 2 x 2 block and written
				// as U then V pairs after the Y plane. Grey pixels give 128 for both.
				if (y % 2 == 0 && x % 2 == 0) {
					yuv[uvIndex++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
					yuv[uvIndex++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
				}
			}
		}
		return yuv;
	}

	private void release() {
		try {
			if (mCodec != null) {
				mCodec.stop();
				mCodec.release();
			}
			// The muxer is stopped only if a track was added, because that is when drain started
			// it; stopping a muxer that never started throws.
			if (mMuxer != null && mTrackIndex >= 0) {
				mMuxer.stop();
			}
			if (mMuxer != null) {
				mMuxer.release();
			}
		} catch (Exception e) {
			LogWD.writeMsg(e);
		}
	}
}
