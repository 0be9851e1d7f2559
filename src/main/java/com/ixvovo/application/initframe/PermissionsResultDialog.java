/*
 * Simple dialog that shows the localized storage-permission message and closes when OK is pressed.
 * The text is loaded through Strings using the dialog's own context.
 */
package com.ixvovo.application.initframe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.usee.R;

/**
 * 存储权限被拒绝时的提示框
 */
public class PermissionsResultDialog extends Dialog {

	public PermissionsResultDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_message);
		((TextView) findViewById(R.id.dialog_message)).setText(Strings.getString(R.string.App_Permissions_Message, getContext()));
		findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
