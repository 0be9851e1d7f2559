/*
 * Stand-in for the UVC camera library (a device, not rebuilt): the preview view of the layout.
 * The app shows the frames in its own image view, so this view only tells its callback when it
 * is attached to and detached from the window.
 */
package com.serenegiant.usb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class UVCCameraView extends View implements CameraViewInterface {
	private Callback mCallback;

	public UVCCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mCallback != null) {
			mCallback.onSurfaceCreated(this, null);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mCallback != null) {
			mCallback.onSurfaceDestroy(this, null);
		}
		super.onDetachedFromWindow();
	}
}
