/*
 * Full-screen guide overlay, created only through Builder. show adds it to the activity's content
 * view. dispatchDraw fills a layer with the background color and clears the target view's bounds
 * from it, and onLayout places the custom guide view in a region chosen by Direction relative to
 * the target. The overlay consumes every touch that reaches it, so only its child views react
 * until hide removes it.
 */
package com.ixvovo.application.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 新手引导蒙版：半透明背景覆盖整个页面，目标控件处镂空，提示布局按方向放在目标旁边
 */
public class GuideView extends FrameLayout {

	public enum Direction {
		// 提示布局在目标下方 / 上方 / 左下方 / 页面中间
		BOTTOM_HIDE, TOP_HIDE, LEFT_BOTTOM, CENTER
	}

	public enum MyShape {
		RECTANGULAR, CIRCULAR
	}

	private View mTargetView;
	private View mCustomGuideView;
	private Direction mDirection = Direction.CENTER;
	private MyShape mShape = MyShape.RECTANGULAR;
	private int mBgColor;
	private final Paint mClearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private GuideView(Context context) {
		super(context);
		setWillNotDraw(false);
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public void show() {
		// getContext must be an Activity; calling show twice adds the overlay only once.
		ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
		if (getParent() == null) {
			content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void hide() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	/**
	 * 目标控件在本蒙版中的位置
	 */
	private Rect getTargetRect() {
		int[] target = new int[2];
		int[] self = new int[2];
		mTargetView.getLocationInWindow(target);
		getLocationInWindow(self);
		// Uses the window coordinates of both views, so the result holds wherever the overlay
		// itself sits.
		int left = target[0] - self[0];
		int top = target[1] - self[1];
		return new Rect(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (mCustomGuideView == null) {
			return;
		}
		// setTargetView must come before layout or drawing, since getTargetRect reads mTargetView.
		Rect target = getTargetRect();
		int width = getWidth();
		int height = getHeight();
		Rect area;
		switch (mDirection) {
			case BOTTOM_HIDE:
				area = new Rect(0, target.bottom, width, height);
				break;
			case TOP_HIDE:
				area = new Rect(0, 0, width, target.top);
				break;
			case LEFT_BOTTOM:
				area = new Rect(0, target.bottom, Math.max(target.centerX(), width / 2), height);
				break;
			default:
				area = new Rect(0, 0, width, height);
				break;
		}
		// Width is forced to the region width, and height may grow up to the region height.
		// Negative sizes, e.g. for BOTTOM_HIDE with a target below the overlay, are clamped to 0.
		mCustomGuideView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, area.width()), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, area.height()), MeasureSpec.AT_MOST));
		int guideHeight = mCustomGuideView.getMeasuredHeight();
		int guideTop;
		if (mDirection == Direction.TOP_HIDE) {
			// TOP_HIDE aligns the guide's bottom with the target's top, CENTER centers it
			// vertically in the region, and the other directions align it to the region's top.
			guideTop = area.bottom - guideHeight;
		} else if (mDirection == Direction.CENTER) {
			guideTop = area.centerY() - guideHeight / 2;
		} else {
			guideTop = area.top;
		}
		mCustomGuideView.layout(area.left, guideTop, area.right, guideTop + guideHeight);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The separate layer makes CLEAR cut a transparent hole through to the page below instead
		// of leaving black.
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		canvas.drawColor(mBgColor);
		Rect target = getTargetRect();
		if (mShape == MyShape.CIRCULAR) {
			// The circle uses half the larger side, so for a 100x60 target the radius is 50 and
			// the circle spans the full width.
			float radius = Math.max(target.width(), target.height()) / 2f;
			canvas.drawCircle(target.exactCenterX(), target.exactCenterY(), radius, mClearPaint);
		} else {
			canvas.drawRect(target, mClearPaint);
		}
		canvas.restoreToCount(save);
		// Children are drawn after the layer is restored, so the guide view sits above the dimmed
		// background.
		super.dispatchDraw(canvas);
	}

	/**
	 * 蒙版显示时拦截触摸，页面下方的控件不响应
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public static class Builder {
		private final GuideView guideView;

		private Builder(Context context) {
			guideView = new GuideView(context);
		}

		public static Builder newInstance(Context context) {
			return new Builder(context);
		}

		public Builder setTargetView(View targetView) {
			guideView.mTargetView = targetView;
			return this;
		}

		public Builder setCustomGuideView(View customGuideView) {
			guideView.mCustomGuideView = customGuideView;
			guideView.addView(customGuideView);
			return this;
		}

		/**
		 * Views collected here get their listener only in setOnClickViewListener, which must be
		 * the last builder call.
		 */
		private View[] clickViews = new View[0];

		public Builder setClickView(View... views) {
			clickViews = views;
			return this;
		}

		public Builder setDirction(Direction direction) {
			guideView.mDirection = direction;
			return this;
		}

		public Builder setShape(MyShape shape) {
			guideView.mShape = shape;
			return this;
		}

		public Builder setBgColor(int color) {
			guideView.mBgColor = color;
			return this;
		}

		/**
		 * 最后一步：给提示布局中的按钮设置监听，返回引导蒙版
		 */
		public GuideView setOnClickViewListener(View.OnClickListener listener) {
			for (View view : clickViews) {
				view.setOnClickListener(listener);
			}
			return guideView;
		}
	}
}
