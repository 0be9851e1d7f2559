/*
 * TextView that starts hidden; each showText makes it visible and restarts a 1.5 second timer that
 * hides it again.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 缩放比例提示：显示文字片刻后隐藏
 */
public class ScaleShowView extends TextView {
	private static final long SHOW_TIME_MS = 1500;
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			setVisibility(GONE);
		}
	};

	public ScaleShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}

	public void showText(String text) {
		setText(text);
		setVisibility(VISIBLE);
		// The pending hide is removed first, so rapid calls keep the view shown until 1.5 s after
		// the last call.
		removeCallbacks(mHideRunnable);
		postDelayed(mHideRunnable, SHOW_TIME_MS);
	}
}
