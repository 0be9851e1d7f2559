/*
 * Exit confirmation dialog built on the shared dialog_message layout. It fills in the exit
 * message, makes the cancel button visible, and dismisses itself on either button.
 */
package com.ixvovo.application.homepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.usee.R;

/**
 * 退出应用确认框：确定后关闭应用的全部页面
 */
public class AppExitDialog extends Dialog implements View.OnClickListener {
	private final Context mContext;

	public AppExitDialog(Context context, int themeResId) {
		super(context, themeResId);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.dialog_message)).setText(Strings.getString(R.string.App_Exit_Message, mContext));
		View cancel = findViewById(R.id.dialog_cancel);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(this);
		findViewById(R.id.dialog_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Only the OK button closes anything, and only when the dialog was built with an Activity;
		// finishAffinity then finishes it and the activities below it in the same affinity.
		if (v.getId() == R.id.dialog_ok && mContext instanceof Activity) {
			((Activity) mContext).finishAffinity();
		}
	}
}
