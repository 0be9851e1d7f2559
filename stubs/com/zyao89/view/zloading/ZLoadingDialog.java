/*
 * Stand-in for the ZLoading library (not served by a registry): a small loading dialog, a spinner
 * with an optional hint text below it.
 */
package com.zyao89.view.zloading;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ZLoadingDialog extends Dialog {
	private final TextView mHintView;

	public ZLoadingDialog(Context context) {
		super(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(48, 48, 48, 48);
		content.addView(new ProgressBar(context));
		mHintView = new TextView(context);
		mHintView.setVisibility(View.GONE);
		content.addView(mHintView);
		setContentView(content);
	}

	/**
	 * The animation type; this stand-in shows one spinner for every type.
	 */
	public ZLoadingDialog setLoadingBuilder(Z_TYPE type) {
		return this;
	}

	public ZLoadingDialog setHintText(String text) {
		mHintView.setText(text);
		mHintView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
		return this;
	}
}
