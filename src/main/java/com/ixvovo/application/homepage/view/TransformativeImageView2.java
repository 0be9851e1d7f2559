/*
 * Subclass that adds nothing to TransformativeImageView and only passes the constructor through,
 * so it inherits all behavior.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * USB相机首页的图片控件，与 TransformativeImageView 相同：自己保存矩阵，旋转后 applyMatrix 生效
 */
public class TransformativeImageView2 extends TransformativeImageView {

	public TransformativeImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
