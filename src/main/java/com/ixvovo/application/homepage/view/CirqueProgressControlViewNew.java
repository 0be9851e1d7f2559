/*
 * Circular drag control that draws a ring with a thumb at the current angle. While a drag that
 * started on the ring moves, it turns the angle by the change in the touch angle around the
 * center. mDegree stays in 0..359 and is passed to the listener as both progress and
 * CAMERA_ROTATE, with the signed step as degreesProgrss.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvovo.application.i4seasonUtil.ChartUtils;

/**
 * 云台旋转圆环：拖动圆环上的点旋转，每次移动回调当前角度和本次转过的角度
 */
public class CirqueProgressControlViewNew extends View {

	public interface OnProgressChangeListener {
		void onProgressChange(int progress, int CAMERA_ROTATE, int degreesProgrss);

		void onProgressChangeEnd(int progress, int CAMERA_ROTATE, int degreesProgrss);
	}

	private static final int MAX_PROGRESS = 360;
	// 触摸点离圆环多远以内算拖动圆环（占半径的比例）
	private static final float TOUCH_BAND = 0.2f;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnProgressChangeListener mListener;
	private int mDegree = 0;
	private float mLastAngle;
	private boolean mDragging;

	public CirqueProgressControlViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(6);
		mRingPaint.setColor(0x80FFFFFF);
		mThumbPaint.setColor(Color.rgb(0xFF, 0x98, 0x00));
	}

	public void setChangeListener(OnProgressChangeListener listener) {
		mListener = listener;
	}

	private float radius() {
		return Math.min(getWidth(), getHeight()) * 0.4f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, radius(), mRingPaint);
		PointF thumb = ChartUtils.calcArcEndPointXY(cx, cy, radius(), 270, mDegree);
		canvas.drawCircle(thumb.x, thumb.y, 18, mThumbPaint);
	}

	private float angleOf(MotionEvent event) {
		// Angle of the touch around the view center in degrees, from -180 to 180, measured from
		// the +x axis; y grows downward, so positive angles run clockwise on screen.
		return (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float distance = (float) Math.hypot(dx, dy);
				// 只有按在圆环上才处理，其它触摸交给下面的图片
				mDragging = Math.abs(distance - radius()) <= radius() * TOUCH_BAND;
				mLastAngle = angleOf(event);
				return mDragging;
			case MotionEvent.ACTION_MOVE:
				if (mDragging) {
					float angle = angleOf(event);
					int step = Math.round(angle - mLastAngle);
					// Corrects steps that cross the atan2 seam: a move from 179 to -179 gives
					// -358, which becomes +2.
					if (step > 180) {
						step -= 360;
					} else if (step < -180) {
						step += 360;
					}
					// mLastAngle moves only when a whole degree is applied, so slow moves add up
					// instead of being rounded away.
					if (step != 0) {
						mLastAngle = angle;
						// The double modulo keeps the result non-negative: e.g. 2 + (-5) = -3
						// gives 357.
						mDegree = ((mDegree + step) % MAX_PROGRESS + MAX_PROGRESS) % MAX_PROGRESS;
						invalidate();
						if (mListener != null) {
							mListener.onProgressChange(mDegree, mDegree, step);
						}
					}
				}
				return mDragging;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging && mListener != null) {
					mListener.onProgressChangeEnd(mDegree, mDegree, 0);
				}
				mDragging = false;
				return true;
			default:
				return mDragging;
		}
	}
}
