/*
 * Horizontal dial: dragging changes mCurrentDegree by one degree per PIXELS_PER_DEGREE pixels and
 * reports each change with the new degree and the step. onDraw draws ticks from -180 to 180
 * shifted by the current degree, so the scale slides under a fixed center line. Before drawing, it
 * applies any reset requested through setmIsRecover.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 旋转刻度盘：左右拖动旋转画面，回调当前角度和本次转过的角度；setmIsRecover(true) 后下次绘制归零
 */
public class DialScaleCircle extends View {

	public interface OnProgressChangeListener {
		void onProgressChange(int currentDegree, int progressDegree);
	}

	// 每拖动多少像素转 1 度
	private static final float PIXELS_PER_DEGREE = 4f;
	private static final int SCALE_STEP = 10;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnProgressChangeListener mListener;
	private int mCurrentDegree = 0;
	private boolean mIsRecover = false;
	private float mLastX;
	private float mDragRest;

	public DialScaleCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(3);
		mPaint.setTextSize(28);
	}

	public void setChangeListener(OnProgressChangeListener listener) {
		mListener = listener;
	}

	public void setmIsRecover(boolean isRecover) {
		mIsRecover = isRecover;
	}

	public int getCurrentDegree() {
		return mCurrentDegree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The reset happens only at the next draw, so getCurrentDegree returns the old value until
		// the view redraws, and no listener call reports the reset.
		if (mIsRecover) {
			mCurrentDegree = 0;
			mIsRecover = false;
		}
		float baseY = getHeight() * 0.8f;
		float centerX = getWidth() / 2f;
		// 刻度随角度左右移动，中间的竖线为当前角度
		for (int degree = -180; degree <= 180; degree += SCALE_STEP) {
			// With the current degree at 20, for example, the tick for 0 sits 80 px left of
			// center.
			float x = centerX + (degree - mCurrentDegree) * PIXELS_PER_DEGREE;
			float length = degree % 90 == 0 ? 30 : 15;
			canvas.drawLine(x, baseY, x, baseY - length, mPaint);
		}
		canvas.drawLine(centerX, baseY + 10, centerX, baseY - 50, mPaint);
		canvas.drawText(mCurrentDegree + "°", centerX + 8, baseY - 56, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mDragRest = 0;
				return true;
			case MotionEvent.ACTION_MOVE:
				mDragRest += event.getX() - mLastX;
				mLastX = event.getX();
				// Pixels short of a full degree stay in mDragRest; e.g. moves of 3 then 6 px give
				// step 2 after the second move and leave 1 px.
				int step = (int) (mDragRest / PIXELS_PER_DEGREE);
				if (step != 0) {
					mDragRest -= step * PIXELS_PER_DEGREE;
					// The degree is neither wrapped nor clamped, so it can pass ±180, where no
					// ticks are drawn.
					mCurrentDegree += step;
					invalidate();
					if (mListener != null) {
						mListener.onProgressChange(mCurrentDegree, step);
					}
				}
				return true;
			default:
				return true;
		}
	}
}
