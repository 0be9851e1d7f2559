/*
 * ImageView drawn through its own Matrix. The image is fitted and centered whenever the drawable
 * size or view size changes. Pinches scale it around the focus point within 1..4, one-finger
 * scrolls pan it, and changeSmallOrBig steps the zoom within 1..2 about the view center.
 * mScaleFactorValue tracks the scale relative to the fitted image, and every change reaches the
 * view through applyMatrix.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放、拖动的图片控件：自己保存图片矩阵，双指缩放、单指拖动，单击触发 OnClickListener
 */
public class TransformativeImageView extends ImageView {
	private static final float MIN_SCALE = 1.0f;
	private static final float MAX_SCALE = 4.0f;
	// 设备变焦按键每次缩放的步长，范围 1 ~ 2
	private static final float ZOOM_STEP = 0.1f;
	private static final float ZOOM_MAX = 2.0f;

	private final Matrix mMatrix = new Matrix();
	private final RectF mImageRect = new RectF();
	private float mScaleFactorValue = 1.0f;
	private int mDrawableWidth = -1, mDrawableHeight = -1;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public TransformativeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the accumulated scale: e.g. 3.5 times a pinch factor of 1.4 gives 4.9,
				// which is stored as 4.
				float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScaleFactorValue * detector.getScaleFactor()));
				scaleTo(target, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the old position minus the new one, so they are negated to
				// move the image with the finger; panning has no bounds.
				mMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// When ImageView's constructor calls this for a src attribute, this class's fields are not
		// yet set, so mImageRect is null. Only a change in intrinsic size refits the image.
		if (drawable != null && mImageRect != null
				&& (drawable.getIntrinsicWidth() != mDrawableWidth || drawable.getIntrinsicHeight() != mDrawableHeight)) {
			mDrawableWidth = drawable.getIntrinsicWidth();
			mDrawableHeight = drawable.getIntrinsicHeight();
			initImgPositionAndSize();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initImgPositionAndSize();
	}

	/**
	 * 图片恢复为居中完整显示，缩放比例 1
	 */
	public void initImgPositionAndSize() {
		mMatrix.reset();
		if (mDrawableWidth > 0 && mDrawableHeight > 0 && getWidth() > 0 && getHeight() > 0) {
			// Maps the whole drawable into the view, keeping its aspect ratio and centering it;
			// e.g. 200x100 in a 400x400 view is scaled by 2 and placed at y 100.
			mMatrix.setRectToRect(new RectF(0, 0, mDrawableWidth, mDrawableHeight),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		mScaleFactorValue = 1.0f;
		applyMatrix();
	}

	private void scaleTo(float target, float focusX, float focusY) {
		// postScale multiplies the current scale, so scaling by the ratio to the stored value
		// lands exactly on the target.
		float factor = target / mScaleFactorValue;
		mMatrix.postScale(factor, factor, focusX, focusY);
		mScaleFactorValue = target;
		applyMatrix();
	}

	/**
	 * 设备变焦按键：small 为 true 缩小一步，否则放大一步，范围 1 ~ 2
	 */
	public void changeSmallOrBig(boolean small) {
		float step = small ? -ZOOM_STEP : ZOOM_STEP;
		// Rounded to one decimal so repeated steps don't drift, e.g. 1.2 + 0.1 gives 1.3. The
		// clamp then keeps a zoom-in at 2.0 at 2.0.
		float target = Math.round((mScaleFactorValue + step) * 10) / 10f;
		target = Math.max(MIN_SCALE, Math.min(ZOOM_MAX, target));
		scaleTo(target, getWidth() / 2f, getHeight() / 2f);
	}

	public float getmScaleFactorValue() {
		return mScaleFactorValue;
	}

	public Matrix getmMatrix() {
		return mMatrix;
	}

	/**
	 * 图片当前在控件中的位置
	 */
	public RectF getmImageRect() {
		// Recomputed on each call by mapping the drawable bounds through the matrix, into one
		// shared RectF that the next call overwrites.
		mImageRect.set(0, 0, Math.max(mDrawableWidth, 0), Math.max(mDrawableHeight, 0));
		mMatrix.mapRect(mImageRect);
		return mImageRect;
	}

	public void applyMatrix() {
		setImageMatrix(mMatrix);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}
}
