/*
 * A RelativeLayout page of the settings screen that keeps a title resource id and resolves it to
 * text through Strings each time it is asked; deleteObject removes all children and subclasses
 * extend it.
 */
package com.ixvovo.application.setting.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ixvovo.application.Language.Strings;

/**
 * 设置页面中的一页：带标题的内容视图
 */
public class CenterView extends RelativeLayout {
	/**
	 * Zero until setCvTitle is called.
	 */
	private int mTitleId;

	public CenterView(Context context) {
		super(context);
	}

	public void setCvTitle(int titleId) {
		mTitleId = titleId;
	}

	public int getTitleId() {
		return mTitleId;
	}

	public String getStrTitle() {
		return Strings.getString(mTitleId, getContext());
	}

	/**
	 * 页面不再使用时释放
	 */
	public void deleteObject() {
		removeAllViews();
	}
}
