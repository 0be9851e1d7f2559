/*
 * Stand-in for the UVC camera library (a device, not rebuilt): the preview view's interface.
 */
package com.serenegiant.usb.widget;

import android.view.Surface;

public interface CameraViewInterface {

	interface Callback {
		void onSurfaceCreated(CameraViewInterface view, Surface surface);

		void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

		void onSurfaceDestroy(CameraViewInterface view, Surface surface);
	}

	void setCallback(Callback callback);
}
