package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.usee.R;

/**
 * 上滑手势区域：上滑打开旋转刻度盘（scrollChange），复位按钮恢复画面（onButtonClick）；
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
	private final TextView mResetButton;

	public UpglideActionRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		mResetButton = new TextView(context);
		mResetButton.setText(Strings.getString(R.string.Upglide_Reset, context));
		mResetButton.setTextColor(getResources().getColor(R.color.app_text));
		mResetButton.setBackgroundColor(getResources().getColor(R.color.app_button_pressed));
		mResetButton.setPadding(24, 12, 24, 12);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.bottomMargin = (int) (72 * getResources().getDisplayMetrics().density);
		params.leftMargin = 24;
		addView(mResetButton, params);
		mResetButton.setOnClickListener(v -> {
			if (mIsEnable && mListener != null) {
				mListener.onButtonClick();
			}
		});
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		mListener = listener;
	}

	public void setmIsEnable(boolean isEnable) {
		mIsEnable = isEnable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsEnable) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				// 只在下半部分开始的触摸才可能是上滑
				return mDownY > getHeight() / 2f;
			case MotionEvent.ACTION_UP:
				if (mDownY - event.getY() > mTouchSlop && mListener != null) {
					mListener.scrollChange();
				}
				return true;
			default:
				return true;
		}
	}
}
