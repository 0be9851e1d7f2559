/*
 * Stand-in for the UVC camera helper library (a device driven through native code, not rebuilt).
 * Attach and detach come from the framework's USB broadcasts; a run or test hands it the JPEG
 * that the camera shows (previewPicture) and the sizes it supports (supportedSizes). Preview
 * frames go to the preview listener, captures and recordings are written from them.
 */
package com.jiangdg.usbcamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Frames come from no device: once a camera is opened, a worker thread rereads the previewPicture
 * file every 40 ms, keeps the bytes as the current frame, appends them to any recording and hands
 * them to the preview listener, until closeCamera clears the opened device.
 */
public class UVCCameraHelper {
	// what the camera shows; null: no picture
	public static volatile File previewPicture;
	public static final List<Size> supportedSizes = new ArrayList<>();
	private static final int FRAME_INTERVAL_MS = 40;
	private static final UVCCameraHelper instance = new UVCCameraHelper();

	public interface OnMyDevConnectListener {
		void onAttachDev(UsbDevice device);

		void onDettachDev(UsbDevice device);

		void onConnectDev(UsbDevice device, boolean isConnected);

		void onDisConnectDev(UsbDevice device);
	}

	private Context mContext;
	private USBMonitor mUSBMonitor;
	private OnMyDevConnectListener mListener;
	private AbstractUVCCameraHandler.OnPreViewResultListener mPreviewListener;
	private volatile UsbDevice mOpenedDevice;
	private volatile byte[] mCurrentFrame;
	private Thread mFrameThread;
	private int mPreviewWidth = 640, mPreviewHeight = 480;
	private OutputStream mRecordStream;
	private String mRecordPath;
	private AbstractUVCCameraHandler.OnEncodeResultListener mEncodeListener;

	public static UVCCameraHelper getInstance() {
		return instance;
	}

	public void initUSBMonitor(Activity activity, CameraViewInterface cameraView, OnMyDevConnectListener listener) {
		mContext = activity.getApplicationContext();
		mListener = listener;
		mUSBMonitor = new USBMonitor(activity, new USBMonitor.OnDeviceListener() {
			@Override
			public void onAttach(UsbDevice device) {
				mListener.onAttachDev(device);
			}

			@Override
			public void onDettach(UsbDevice device) {
				mListener.onDettachDev(device);
			}
		});
	}

	public USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	public void registerUSB() {
		if (mUSBMonitor != null) {
			mUSBMonitor.register();
		}
	}

	public void unregisterUSB() {
		if (mUSBMonitor != null) {
			mUSBMonitor.unregister();
		}
	}

	public int getUsbDeviceCount() {
		return mUSBMonitor == null ? 0 : mUSBMonitor.getDeviceList().size();
	}

	/**
	 * Opens the camera at index when the user has allowed it.
	 */
	public void requestPermission(int index) {
		// No permission prompt is shown here: without permission this does nothing, whereas the
		// library asks the user through USBMonitor.requestPermission and opens the camera once the
		// user allows it.
		List<UsbDevice> devices = mUSBMonitor.getDeviceList();
		if (index >= devices.size()) {
			return;
		}
		UsbDevice device = devices.get(index);
		UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		if (usbManager.hasPermission(device)) {
			openCamera(device);
		}
	}

	private synchronized void openCamera(UsbDevice device) {
		mOpenedDevice = device;
		if (!supportedSizes.isEmpty()) {
			mPreviewWidth = supportedSizes.get(0).width;
			mPreviewHeight = supportedSizes.get(0).height;
		}
		mFrameThread = new Thread(this::serveFrames);
		mFrameThread.start();
		mListener.onConnectDev(device, true);
	}

	private void serveFrames() {
		while (mOpenedDevice != null) {
			try {
				Thread.sleep(FRAME_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
			File picture = previewPicture;
			if (picture == null) {
				continue;
			}
			try {
				byte[] frame = Files.readAllBytes(picture.toPath());
				mCurrentFrame = frame;
				recordFrame(frame);
				AbstractUVCCameraHandler.OnPreViewResultListener listener = mPreviewListener;
				if (listener != null && mOpenedDevice != null) {
					listener.onPreviewResult(frame);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isCameraOpened() {
		return mOpenedDevice != null;
	}

	/**
	 * Empty here, unlike the library, which starts the preview on the view's surface; frames flow
	 * from the thread openCamera starts either way.
	 */
	public void startPreview(CameraViewInterface cameraView) {
	}

	public void stopPreview() {
	}

	public void setOnPreviewFrameListener(AbstractUVCCameraHandler.OnPreViewResultListener listener) {
		mPreviewListener = listener;
	}

	public synchronized void closeCamera() {
		stopRecording();
		mOpenedDevice = null;
		mCurrentFrame = null;
	}

	public void release() {
		closeCamera();
		mPreviewListener = null;
	}

	/**
	 * Writes the current frame to path, as a PNG for a ".png" path and a JPEG otherwise, and calls
	 * back on a worker thread.
	 */
	public void capturePicture(final String path, final AbstractUVCCameraHandler.OnCaptureListener listener) {
		final byte[] frame = mCurrentFrame;
		if (frame == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);
				try (OutputStream out = new FileOutputStream(path)) {
					bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				listener.onCaptureResult(path);
			}
		}.start();
	}

	public synchronized boolean isRecording() {
		return mRecordStream != null;
	}

	/**
	 * Writes each frame served from now on, one JPEG after the other, to the record path with
	 * ".avi" added, until stopRecording.
	 */
	public synchronized void startRecording(RecordParams params, AbstractUVCCameraHandler.OnEncodeResultListener listener) {
		mRecordPath = params.getRecordPath() + ".avi";
		new File(mRecordPath).getParentFile().mkdirs();
		try {
			mRecordStream = new FileOutputStream(mRecordPath);
			mEncodeListener = listener;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private synchronized void recordFrame(byte[] frame) throws IOException {
		if (mRecordStream != null) {
			mRecordStream.write(frame);
			mEncodeListener.onEncodeResult(frame, 0, frame.length, System.currentTimeMillis(), 0);
		}
	}

	public synchronized void stopRecording() {
		if (mRecordStream == null) {
			return;
		}
		try {
			mRecordStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mRecordStream = null;
		mEncodeListener.onRecordResult(mRecordPath);
	}

	/**
	 * Disconnects and connects again at the new size.
	 */
	public void updateResolution(int width, int height) {
		UsbDevice device = mOpenedDevice;
		if (device == null) {
			return;
		}
		mPreviewWidth = width;
		mPreviewHeight = height;
		mListener.onDisConnectDev(device);
		mListener.onConnectDev(device, true);
	}

	public int getPreviewWidth() {
		return mPreviewWidth;
	}

	public int getPreviewHeight() {
		return mPreviewHeight;
	}

	public List<Size> getSupportedPreviewSizes() {
		return supportedSizes;
	}
}
