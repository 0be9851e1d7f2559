/*
 * Message dialog for camera setup failures. It displays the text supplied by the caller, and on OK
 * it closes and then posts DIALOG_CLOSE to the caller's handler so the caller can react.
 */
package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.usee.R;

/**
 * 相机初始化/授权失败提示框：确定后关闭，并通知 handler (what = 100) 恢复提示文字
 */
public class CameraDeviceInitializationErrorDialog extends Dialog {
	/**
	 * The message code the caller's handler receives after OK is pressed.
	 */
	public static final int DIALOG_CLOSE = 100;
	private final String mMessage;
	private final Handler mHandler;

	public CameraDeviceInitializationErrorDialog(Context context, int themeResId, String message, Handler handler) {
		super(context, themeResId);
		mMessage = message;
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.dialog_message)).setText(mMessage);
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The handler is optional; without one the dialog just closes.
				if (mHandler != null) {
					mHandler.sendEmptyMessage(DIALOG_CLOSE);
				}
			}
		});
	}
}
