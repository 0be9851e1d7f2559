/*
 * Layout that detects vertical swipes starting in its lower half. When the finger lifts, an upward
 * move longer than the threshold calls scrollChange, and a downward one calls onButtonClick.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 上下滑手势区域：上滑打开旋转刻度盘（scrollChange），下滑恢复画面（onButtonClick）；
 * 其它触摸交给下面的图片
 */
public class UpglideActionRelative extends RelativeLayout {

	public interface OnButtonClickListener {
		void scrollChange();

		void onButtonClick();
	}

	private OnButtonClickListener mListener;
	private boolean mIsEnable = true;
	private float mDownY;
	private final int mTouchSlop;

	public UpglideActionRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold is four touch slops, e.g. 32 px when the system slop is 8.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	public void setmIsEnable(boolean isEnable) {
		mIsEnable = isEnable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When disabled it returns false, so touches pass on to the views beneath.
		if (!mIsEnable) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				// 只在下半部分开始的触摸才可能是上滑或下滑
				return mDownY > getHeight() / 2f;
			case MotionEvent.ACTION_UP:
				// A move shorter than the threshold in either direction calls nothing.
				if (mDownY - event.getY() > mTouchSlop && mListener != null) {
					mListener.scrollChange();
				} else if (event.getY() - mDownY > mTouchSlop && mListener != null) {
					mListener.onButtonClick();
				}
				return true;
			default:
				return true;
		}
	}
}
