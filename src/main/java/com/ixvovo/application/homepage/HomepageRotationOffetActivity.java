/*
 * Runs the live camera screen for an attached device: it draws incoming frames, saves photos and
 * recorded videos, turns the image, changes the camera resolution, shows the device temperature
 * and shows a small floating preview while the activity is stopped. Frames arrive from the
 * LoopThreadRotation singleton as REFLASH_IMAGE_SHOW messages on mHandler, which keeps the latest
 * one in mBitmap for display and saving. Slow work runs on worker threads that post a result code
 * back to mHandler; the handler alone updates the UI. Recording starts in startSendRecoder, and
 * the recorder's onRecoderAddFrameFinish callback ends it by posting TAKE_VIDEO_FINISH_RECODER.
 * State is shared with other classes through static Constant fields such as IS_RECODER_VIDEO,
 * RECODER_VIDEO_PATH, CAMERA_ROTATE and IS_DEVICE_PULLOUT.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.dialog.LoadingDialog;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.CirqueProgressControlViewNew;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.TransformativeImageView2;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.recoder.RecoderVideoRunable;
import com.ixvovo.usee.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * 主界面-云台镜头逻辑处理 包括：云台的转动、拍照/录像、模式切换、摄像头分辨率设置、照片保存、toolbar隐藏、跳转Setting、屏幕转向、档案预览跳转 功能实现
 */
public class HomepageRotationOffetActivity extends Activity implements View.OnClickListener,
		CirqueProgressControlViewNew.OnProgressChangeListener, AdapterView.OnItemClickListener, RecoderVideoRunable.RecoderDelegate {

	// 拍照/录像bar
	private RelativeLayout mCameraBottomBar;
	// 和UI界面背景图
	private TransformativeImageView2 mCameraShowView;
	// 云台镜头360旋转控制
	private CirqueProgressControlViewNew mCirqueProgressRotation;
	// 视频录制时间、小红点
	private LinearLayout mTakeVideoTimeRl;
	/**
	 * Shows the elapsed recording time as text built from mRecoderTime; the dot next to it blinks
	 * only while a recording runs.
	 */
	private TextView mTakeVideoTime;
	private View mTakeVideoTimeDot;
	// 档案、快门、模式、分辨率、Setting、横竖屏、Toolbar的ImageView和RelativeLayout的容器
	private ImageView mCameraSave, mCameraTakeAction, mCameraTakeShow, mCameraResolution, mGotoSetting, mScreenChange;
	private RelativeLayout mCameraResolutionRl, mGotoSettingRl, mScreenChangeRl, mCameraTopBar;
	// 温度显示
	private TextView mTemperature;
	// 微工镜悬浮窗
	View mWindowsView;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mLayout;
	/**
	 * showWindowview sets this, and from then on the frame handler also draws each new frame into
	 * it.
	 */
	private ImageView mWindowIv;
	// 分辨率选择弹窗
	private PopupWindow popupWindow;
	// 提示信息
	private LoadingDialog loadingDialog;
	// 图像显示的Bitmap
	private Bitmap mBitmap;
	// 用于闪烁视频录制小红点
	private Animation alphaAnimation;
	// SP持久化保存工具
	private SpUtils spUtils;
	// 新手引导蒙版
	private GuideView mGguideView;
	/**
	 * While this is true, onClick ignores every click, so no action can start under the guide
	 * overlay.
	 */
	private boolean isGuideViewShow = false;
	// vlc播放器相关，用于渲染显示图像
	private LibVLC mLibVLC;
	private Media media;
	/**
	 * onCreate clears this list and refills it before the LibVLC instance is built from it.
	 */
	private final ArrayList<String> args = new ArrayList<String>();
	// 拍照摄像模式默认拍照，录制时间初始化为0，画竖屏，APP在Foregroud
	private boolean TAKE_ACTION_IS_PHOTO = true;
	/**
	 * Whole seconds since the recording began: ReflashTimerTask raises it on the timer thread, and
	 * reflashUI2RecoderEnd sets it back to 0.
	 */
	private int mRecoderTime = 0;
	/**
	 * Set to true in onStart and false in onStop. It decides whether a finished recording
	 * refreshes the thumbnail, and whether unplugging the device opens the init screen or finishes
	 * this activity.
	 */
	private boolean isVisible = true;
	// 微工镜、云台镜头和档案预览对象
	private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
	/**
	 * changeResolution fills this list and onItemClick reads it by row position on a worker
	 * thread, so its order has to match the rows of the popup that was shown.
	 */
	private ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<AOADeviceCameraResolution>();
	/**
	 * Not null only while the recording UI is active. reflshUI2Recoder creates it and
	 * reflashUI2RecoderEnd cancels it and sets it to null, and takeVideo uses that null test to
	 * choose between starting and stopping.
	 */
	private Timer timer;
	/**
	 * A shared singleton; initData hands it mHandler and aoaDeviceCameraData, and through them it
	 * delivers frames and events to this activity.
	 */
	private LoopThreadRotation mThread;
	// Setting布局隐藏标志位
	private boolean mBottonIsHide = false;
	// 横竖屏变量标识位
	private boolean isLand;

	/**
	 * Each constant is a msg.what value that mHandler's switch dispatches on.
	 * DEVICE_TAKE_PHOTO_CLICK and DEVICE_TAKE_VIDEO_CLICK are never posted from this class; the
	 * handler is passed to other code through setLoopThreadRotationParametes.
	 */
	public static final int TAKE_PHOTO_BACK = 0;// 拍摄照片成功
	public static final int TAKE_VIDEO_REFLASH_TIME = 1;// 录制视频计时显示
	public static final int TAKE_VIDEO_START_RECODER = 2;// 录制视频开启
	public static final int TAKE_VIDEO_FINISH_RECODER = 4;// 录制视频结束
	public static final int SET_RESOLUTION_BACK = 6;// 摄像头设置分辨率回调
	public static final int DEVICE_TAKE_PHOTO_CLICK = 5;// 设备拍照按键发生
	public static final int DEVICE_TAKE_VIDEO_CLICK = 7;// 设备录制视频按键发生

	// 界面显示更新消息
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// The handler is created in a field initializer without a Looper, so it binds to the
			// thread that builds the activity (the main thread), and every case here may touch
			// views.
			switch (msg.what) {
			case TAKE_PHOTO_BACK:// 拍照回调，无论成功与否，解除屏幕按键屏蔽；判断是否拍照成功进行保存档案显示和toast提示
				// Turns the shutter back on after onClick turned it off before takePhoto. On the
				// device-button path the shutter was never turned off, and this call changes
				// nothing.
				mCameraTakeAction.setEnabled(true);
				// obj is the Boolean returned by isSavePhotoSuccful. On success the save helper
				// has already written LAST_SAVE_PATH, which showLastTakeDataThumb reads.
				if ((Boolean) msg.obj) {
					showLastTakeDataThumb();
					UtilTools.showToast(HomepageRotationOffetActivity.this,
							Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageRotationOffetActivity.this));
				} else {
					UtilTools.showToast(HomepageRotationOffetActivity.this,
							Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
				}
				break;
			case TAKE_VIDEO_START_RECODER:// 录视频开启回调，若开始成功，系列UI控件外观更新，计时器开启，模式切换为录视频
				// startSendRecoder always sends arg1 = 0, so the failure toast shows only for a
				// message carrying another arg1.
				if (msg.arg1 == 0) {
					reflshUI2Recoder();
				} else {
					UtilTools.showToast(HomepageRotationOffetActivity.this,
							Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
				}
				break;
			case TAKE_VIDEO_REFLASH_TIME:// 根据录制时间更新UI
				// Seconds are converted to milliseconds for VideoUtils.timeToStr; for example, 65
				// seconds becomes 65000.
				String recoderTimeStr = VideoUtils.timeToStr(mRecoderTime * 1000);
				mTakeVideoTime.setText(recoderTimeStr);
				break;
			case TAKE_VIDEO_FINISH_RECODER:// 录视频停止回调，恢复UI配置，显示拍摄结果
				// Dismisses the loading dialog that takeVideo showed when the user asked to stop.
				showLoadingDialog(false);
				reflashUI2RecoderEnd();
				// Both branches save the video path, but only a visible activity hides the center
				// progress dialog and reloads the thumbnail.
				if (isVisible) {
					MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
					if (msg.arg1 == 0) {
						// On Android 10 and later, RECODER_VIDEO_PATH has already been rewritten
						// to the public copy by onRecoderAddFrameFinish when the copy succeeded.
						spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
						showLastTakeDataThumb();
						UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,
								HomepageRotationOffetActivity.this));
					} else {
						UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,
								HomepageRotationOffetActivity.this));
					}
				} else {
					if (msg.arg1 == 0) {
						spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
						UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,
								HomepageRotationOffetActivity.this));
					} else {
						UtilTools.showToast(HomepageRotationOffetActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,
								HomepageRotationOffetActivity.this));
					}
				}

				break;
			case SET_RESOLUTION_BACK:// 设置分辨率回调，更新toast显示
				// obj is the boxed int result code that onItemClick's worker thread posts, and 0
				// counts as success.
				if ((int) msg.obj == 0) {
					UtilTools.showToast(HomepageRotationOffetActivity.this,
							Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageRotationOffetActivity.this));
				} else {
					UtilTools.showToast(HomepageRotationOffetActivity.this,
							Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageRotationOffetActivity.this));
				}
				MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
				break;
			case DEVICE_TAKE_PHOTO_CLICK:// 设备拍照按键
				// A photo request from the device button is dropped while a video is recording.
				if (!Constant.IS_RECODER_VIDEO)
					takePhoto();
				break;
			case LoopThreadRotation.REFLASH_IMAGE_SHOW:// VLC播放器渲染显示视频帧图像
				// mBitmap is replaced by every frame, so takePhoto and a new floating window
				// always use the most recent frame.
				Bitmap bit = (Bitmap) msg.obj;
				mBitmap = bit;
				mCameraShowView.setImageBitmap(bit);
				if (mWindowIv != null)
					mWindowIv.setImageBitmap(bit);
				break;
			// 设备录视频按键
			case DEVICE_TAKE_VIDEO_CLICK:
				// Starts or stops a recording, depending on whether timer is null.
				takeVideo();
				break;
			// 结束录制
			case LoopThreadRotation.TAKE_VIDEO_RECODER_ERROR:
				// Only stops the recorder and clears the flag. The timer and the UI are reset
				// later, by reflashUI2RecoderEnd, once TAKE_VIDEO_FINISH_RECODER arrives.
				sendFinishRecoder();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage_rotationoffset);
		// Keeps the display on for as long as this window shows the live view.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Must run before any code path calls showCenterProgressDialog on the shared frame
		// instance.
		MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
		// 设备的初始横竖屏从AppSrceenInfo工具类获取
		setPhoneOrLand();
		// 设置录制视频小红点闪烁动画
		alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);

		// 初始化VLC播放器进行图像渲染
		args.clear();
		args.add("-vvv");
		mLibVLC = new LibVLC(this, args);
		// Built here so that initData can pass it to the loop thread; onDestroy releases both this
		// and mLibVLC.
		media = new Media(mLibVLC, Uri.parse("aaa"));

		// 初始化View、Data、Listener、广播接收器
		initView();
		// Runs after initView because setPhotoMode and showLastTakeDataThumb use the views, and
		// before initListener. It also creates spUtils, which onResume needs for the guide check.
		initData();
		initListener();
	}

	private void setPhoneOrLand() {
		// The orientation is fixed from AppSrceenInfo's phone check, not from the sensor.
		if (AppSrceenInfo.getInstance().isPhoneVersion()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
		}

	}

	@Override
	protected void onResume() {
		// onResume always follows onCreate, so spUtils is already set when setGuideView reads it.
		super.onResume();
		// 判断从SP中判断是否第一次运行程序决定新手引导蒙版的显示与否
		setGuideView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 更新标志位，判断设备挂在与否
		Constant.IS_USTORAGE_MODE = true;
		Constant.IS_DEVICE_PULLOUT = false;
		isVisible = true;
		// 移除微工镜悬浮窗
		if (mWindowsView != null && mWindowManager != null) {
			// When the activity returns to the foreground, the floating preview that onStop added
			// is removed. Clearing the field stops the close button and the unplug receiver from
			// removing it a second time.
			mWindowManager.removeView(mWindowsView);
			mWindowsView = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Set before the floating window decision, so that frames and handler cases already see
		// the activity as hidden.
		isVisible = false;
		LogWD.writeMsg(this, 8, "FunctionSwitch.SHOW_WINDOE_VIEW " + FunctionSwitch.SHOW_WINDOE_VIEW);
		// 开启悬浮窗与否从FunctionSwitch功能开关类获取
		if (FunctionSwitch.SHOW_WINDOE_VIEW) {
			// No floating preview is shown after the device was unplugged, because the receiver
			// sets IS_DEVICE_PULLOUT first.
			if (!Constant.IS_DEVICE_PULLOUT) {
				showWindowview();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the single registerReceiver call made from initData.
		unregisterReceiver(mRegisterBoadcastReceiver);
		// Cancelled only: a finish message still on its way cancels and clears it again.
		if (timer != null) {
			timer.cancel();
		}
		// media was created from mLibVLC, so it is released before the library object.
		media.release();
		mLibVLC.release();
	}

	/**
	 * 处理返回按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back never closes the activity directly; the key is consumed, and the exit dialog
			// decides what happens next.
			AppExitDialog dialog = new AppExitDialog(this, R.style.wdDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 新手引导蒙版
	 */
	private void setGuideView() {
		// The value defaults to true, so the guide shows on every resume until its click view is
		// tapped and stores false.
		if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
			View view = View.inflate(this, R.layout.guideview_layout, null);
			view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			TextView mClick = (TextView) view.findViewById(R.id.guide_view_click);
			TextView mContent = (TextView) view.findViewById(R.id.guide_view_content);

			mClick.setText(Strings.getString(R.string.App_GuideView_Click, this));
			mContent.setText(Strings.getString(R.string.App_GuideView_Content, this));

			Typeface mTfSenty = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
			mClick.setTypeface(mTfSenty);
			mContent.setTypeface(mTfSenty);

			// Builds an overlay with a circular cut-out centred on the camera image and the
			// localized guide layout.
			mGguideView = GuideView.Builder.newInstance(this).setTargetView(mCameraShowView).setCustomGuideView(view).setClickView(mClick)
					.setDirction(GuideView.Direction.CENTER).setShape(GuideView.MyShape.CIRCULAR).setBgColor(getResources().getColor(R.color.guide_view_bg))
					.setOnClickViewListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clears isGuideViewShow so that onClick reacts again, and saves the
							// flag so the guide does not come back.
							if (mGguideView != null) {
								mGguideView.hide();
								isGuideViewShow = false;
								view.setVisibility(View.GONE);
								spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
							}
						}
					});
			mGguideView.show();
			isGuideViewShow = true;
		}
	}

	/**
	 * 初始化界面需要使用的view
	 */
	private void initView() {
		mCameraShowView = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview);
		mCirqueProgressRotation = (CirqueProgressControlViewNew) findViewById(R.id.camera_rotation_progress);
		mTakeVideoTimeRl = (LinearLayout) this.findViewById(R.id.camera_take_recode_rl);
		mTakeVideoTime = (TextView) this.findViewById(R.id.camera_take_recode_time);
		mTakeVideoTimeDot = this.findViewById(R.id.camera_take_recode_dot);

		mCameraSave = (ImageView) this.findViewById(R.id.camera_save_data);
		mCameraTakeAction = (ImageView) this.findViewById(R.id.camera_take_action);
		mCameraTakeShow = (ImageView) this.findViewById(R.id.camera_take_action_show);
		mCameraResolution = (ImageView) this.findViewById(R.id.camera_take_more_resolution);
		mCameraResolutionRl = (RelativeLayout) this.findViewById(R.id.camera_take_resolution_rl);
		mGotoSetting = (ImageView) this.findViewById(R.id.homepage_setting);
		mGotoSettingRl = (RelativeLayout) this.findViewById(R.id.homepage_setting_rl);
		mScreenChangeRl = (RelativeLayout) this.findViewById(R.id.camera_take_screen_rl);
		mScreenChange = (ImageView) this.findViewById(R.id.camera_screen_change);
		mCameraTopBar = (RelativeLayout) this.findViewById(R.id.camera_top_bar);
		mCameraBottomBar = (RelativeLayout) this.findViewById(R.id.camera_bottom_bar);

		mTemperature = (TextView) findViewById(R.id.camera_temperature);
	}

	/**
	 * 初始化界面需要使用到的变量
	 */
	private void initData() {
		// Created first, because showLastTakeDataThumb below and onResume both read preferences
		// through it.
		spUtils = new SpUtils(this);
		mThread = LoopThreadRotation.getInstance();
		// The loop thread receives this activity's handler and camera data object; frames and
		// device events then come back as messages.
		mThread.setLoopThreadRotationParametes(mHandler, aoaDeviceCameraData);
		mThread.setMedia(media);
		// TAKE_ACTION_IS_PHOTO is still true here at creation, so the screen always opens in photo
		// mode.
		if (TAKE_ACTION_IS_PHOTO) {
			setPhotoMode();
		} else {
			setVideoMode();
		}
		registerBoadcastReceiverHandle();
		showLastTakeDataThumb();
	}

	/***
	 * 显示最后拍摄照片的缩略图
	 */
	private void showLastTakeDataThumb() {
		// An empty or missing path means nothing has been saved yet, and the default icon is
		// shown.
		String lastPath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
		LogWD.writeMsg(this, 2, "showLastTakeDataThumb: lastPath： " + lastPath);
		if (!TextUtils.isEmpty(lastPath)) {
			// A video has no image of its own, so its thumbnail is looked up in the hidden .Thumbs
			// folder. For example, a last path ending in Video_A.avi becomes <save
			// folder>/.Thumbs/<prefix of Video_A.avi>.jpg.
			if (lastPath.endsWith(".avi")) {
				String videoName = new File(lastPath).getName();
				String imageName = UtilTools.getPrefixFromName(videoName);
				lastPath = AppPathInfo.getSaveCameraDataPath() + "/.Thumbs/" + imageName + ".jpg";
			}
			// If the file cannot be loaded, Glide shows the default icon; the image is
			// centre-cropped and then cut to a circle.
			Glide.with(this).load(lastPath).error(R.drawable.ic_camera_photo_default).transform(new CenterCrop(), new GlideCircleTransform(this))
					.into(mCameraSave);
		} else {
			Glide.with(this).load(R.drawable.ic_camera_photo_default).transform(new CenterCrop(), new GlideCircleTransform(this)).into(mCameraSave);
		}
	}

	/**
	 * 初始化控件监听
	 */
	private void initListener() {
		mGotoSetting.setOnClickListener(this);
		mGotoSettingRl.setOnClickListener(this);
		mCameraTakeAction.setOnClickListener(this);
		mCameraResolution.setOnClickListener(this);
		mCameraResolutionRl.setOnClickListener(this);
		mCameraSave.setOnClickListener(this);
		mScreenChange.setOnClickListener(this);
		mScreenChangeRl.setOnClickListener(this);
		mCameraTakeShow.setOnClickListener(this);
		mCameraShowView.setOnClickListener(this);
		mCirqueProgressRotation.setChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every button, including the floating window ones, is blocked while the guide overlay is
		// showing.
		if (isGuideViewShow)
			return;
		// Each icon and its surrounding container share one case, so a tap on either area does the
		// same thing.
		switch (v.getId()) {
		// 设置按键
		case R.id.homepage_setting:
		case R.id.homepage_setting_rl:
			// 录制视频禁止跳转
			if (Constant.IS_RECODER_VIDEO)
				return;
			MainFrameHandleInstance.getInstance().showSettingActivity(this);
			break;
		// 屏幕转向按键
		case R.id.camera_screen_change:
		case R.id.camera_take_screen_rl:
			cameraRotate();
			break;
		// 档案预览按键
		case R.id.camera_save_data:
			// 禁止录制视频跳转档案预览
			if (Constant.IS_RECODER_VIDEO)
				return;
			MainFrameHandleInstance.getInstance().showFileShowActivity(this);
			break;
		// 快门拍照录像按键
		case R.id.camera_take_action:
			// In photo mode the shutter stays off until TAKE_PHOTO_BACK, which allows one save at
			// a time. In video mode the tap reaches takeVideo only when the loop thread's
			// ismDevViceoFirstClick returns true.
			if (TAKE_ACTION_IS_PHOTO) {
				mCameraTakeAction.setEnabled(false);
				takePhoto();
			} else {
				// 防止重复点击录视频
				if (LoopThreadRotation.getInstance().ismDevViceoFirstClick())
					takeVideo();
			}
			break;
		// 拍照录像切换
		case R.id.camera_take_action_show:
			// reflshUI2Recoder hides this mode button while recording, so switching modes only
			// happens while idle.
			if (TAKE_ACTION_IS_PHOTO) {
				setVideoMode();
			} else {
				setPhotoMode();
			}
			break;
		// 分辨率切换按键
		case R.id.camera_take_more_resolution:
		case R.id.camera_take_resolution_rl:
			changeResolution();
			break;
		// 设置Bar隐藏
		case R.id.homepage_camera_photoview:
			// A tap on the image itself shows or hides the bars.
			setButtonIsHide();
			break;
		// 悬浮窗快门按键
		case R.id.small_camera_take_action:
			// The shutter in the floating window calls takePhoto directly, without turning off the
			// main shutter and without the recording check.
			takePhoto();
			break;
		// 悬浮窗unload监听
		case R.id.small_rempve_view:
			// The close button in the floating window removes the overlay and forgets it, so
			// onStart does not remove it again.
			if (mWindowManager != null && mWindowsView != null) {
				mWindowManager.removeView(mWindowsView);
				mWindowsView = null;
			}
			break;
		}

	}

	/**
	 * 设置setting不可见
	 */
	private void setButtonIsHide() {
		// While recording, the bars cannot be toggled, so the recording layout stays as
		// reflshUI2Recoder left it.
		if (Constant.IS_RECODER_VIDEO)
			return;
		if (mBottonIsHide) {
			setVisibility(View.VISIBLE);
		} else {
			setVisibility(View.GONE);
		}
		// Flipped after the visibility is applied, so the next tap reverses it.
		mBottonIsHide = !mBottonIsHide;
	}

	/**
	 * 更改分辨率
	 */
	private void changeResolution() {

		View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
		ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
		AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
		// Reads the current camera config on the UI thread. Its bFormatType selects which
		// resolution list the next call returns. Both result codes are only logged, and the popup
		// opens even if a call failed.
		int codeR = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
		LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + codeR + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
		AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
		// Cleared before the native call adds entries, so the rows always match this query alone.
		resolutionArray.clear();
		int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(aoaDeviceCameraResolution, resolutionArray,
				aoaDeviceCameraConfig.bFormatType, Constant.CAMERA_MARK);
		LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + errCode + "resolutionArray.size(): " + resolutionArray.size());

		// The adapter receives both the current config and the supported list.
		listView.setAdapter(new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, resolutionArray));
		listView.setOnItemClickListener(this);
		// The popup is 130 dp wide and as tall as its rows.
		popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 130), RelativeLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// The x offset is -50 dp plus half the button width. For example, at density 3 with a 40
		// px button, -150 + 20 = -130 px, which moves the popup left of the anchor.
		popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);

	}

	/**
	 * 分辨率设置回调处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The progress dialog stays up until the SET_RESOLUTION_BACK case hides it.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		if (popupWindow != null)
			popupWindow.dismiss();
		// The native get and set calls run off the main thread, and the result is posted back.
		new Thread() {
			@Override
			public void run() {
				// 获取要设置的分辨率容器
				AOADeviceCameraResolution aoaDeviceCameraResolution = resolutionArray.get(position);
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				// Reads the config again, so that only width, height and frame interval change
				// while the device's other fields stay as reported.
				int codeR = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + codeR + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

				// 获取当前配置信息，成功get成功保存分辨率和帧率，进行set
				if (codeR == 0) {
					aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
					aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
					aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);
					// codeR now holds the set result. If the get failed, the get error code is
					// posted instead and nothing is set.
					codeR = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
					LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + codeR + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
				}
				// 发送设置结束消息
				Message msg = Message.obtain();
				msg.what = SET_RESOLUTION_BACK;
				msg.obj = codeR;
				// Boxed to an Integer here and unboxed by the (int) cast in the handler.
				mHandler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * 云台旋转90度
	 */
	private void cameraRotate() {
		// CAMERA_ROTATE_TIMES cycles 0, 1, 2, 3, 0 and picks the angle kept in CAMERA_ROTATE: 0
		// gives 90, 1 gives 180, 2 gives 270, and 3 gives 360, which wraps to 0. The view's
		// matrix turns by one quarter on top of what it already holds.
		Constant.CAMERA_ROTATE = Constant.CAMERA_ROTATE_TIMES * 90 + 90;
		if (Constant.CAMERA_ROTATE == 360) {
			Constant.CAMERA_ROTATE = 0;
		}
		if (Constant.CAMERA_ROTATE_TIMES == 3) {
			Constant.CAMERA_ROTATE_TIMES = 0;
		} else {
			Constant.CAMERA_ROTATE_TIMES = Constant.CAMERA_ROTATE_TIMES + 1;
		}
		Matrix mMatrix = mCameraShowView.getmMatrix();
		RectF rectF = mCameraShowView.getmImageRect();
		// Using the image rect's centre as the pivot keeps the turned image over the same spot on
		// screen.
		mMatrix.postRotate(90, rectF.centerX(), rectF.centerY());
		mCameraShowView.setImageMatrix(mMatrix);
		mCameraShowView.applyMatrix();
	}

	/**
	 * 录制视频
	 */
	private void takeVideo() {
		// A null timer means no recording UI is active, so this call starts a recording; otherwise
		// it stops one.
		if (timer == null) {
			startSendRecoder();
		} else {
			sendFinishRecoder();
			// The loading dialog stays until the TAKE_VIDEO_FINISH_RECODER case dismisses it.
			showLoadingDialog(true);
		}

	}

	/**
	 * 录制时按键切换
	 */
	private void reflshUI2Recoder() {
		// Recording forces video mode, whatever mode was active before.
		setVideoMode();
		mGotoSettingRl.setVisibility(View.GONE);
		mScreenChange.setVisibility(View.GONE);
		mCameraResolutionRl.setVisibility(View.GONE);
		mCameraResolution.setVisibility(View.GONE);
		mCameraTakeShow.setVisibility(View.GONE);
		mCameraSave.setVisibility(View.GONE);
		mScreenChangeRl.setVisibility(View.GONE);
		if (isLand) {
			mCameraTopBar.setVisibility(View.GONE);
			mCameraTakeShow.setVisibility(View.GONE);
			mCameraSave.setVisibility(View.GONE);
		}
		mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
		mTakeVideoTimeDot.setVisibility(View.VISIBLE);
		timer = new Timer();
		// The first tick fires at once and then once per second. Each tick posts a refresh and
		// adds one to mRecoderTime, so the counter follows whole seconds.
		timer.schedule(new ReflashTimerTask(), 0, 1000);
		mTakeVideoTimeDot.startAnimation(alphaAnimation);
		// Also set in startSendRecoder; other screens and the handler read this static flag to
		// block navigation and device photos.
		Constant.IS_RECODER_VIDEO = true;
	}

	private void startSendRecoder() {
		// The colons in the time string are replaced with underscores so the string can be used as
		// a file name.
		String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
		Constant.IS_RECODER_VIDEO = true;
		// Set before startRecoder: 10 fps for a Wi-Fi camera and 25 fps otherwise.
		RecoderVideoRunable.frameRate = Constant.IS_WIFI_CAMERA ? 10 : 25;
		// From Android 10 the file is first written to the app's private Movies folder.
		// onRecoderAddFrameFinish then copies it out and, once the copy succeeded, deletes the
		// private copy and rewrites RECODER_VIDEO_PATH.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			// 高版本先录制到应用私有目录
			String recorderRootPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath();
			// Creates the private Movies folder if it is missing, before the file is made.
			File rootFile = new File(recorderRootPath);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
			File recoderFile = new File(recorderRootPath, "Video_" + timeStamp + Constant.SAVE_VIDEO_SUFFIX);
			// An existing file with the same name is deleted, so each recording starts with an
			// empty file.
			if (recoderFile.exists()) {
				recoderFile.delete();
			}
			// A failure here is only printed; the path is still stored and recording still starts.
			try {
				recoderFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Constant.RECODER_VIDEO_PATH = recoderFile.getAbsolutePath();
		} else {// 低版本直接录制到保存目录
			// Before Android 10 the video is written straight into the public save folder, so
			// nothing is copied later.
			String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_" + timeStamp + Constant.SAVE_VIDEO_SUFFIX;
			LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
			Constant.RECODER_VIDEO_PATH = savePath;
		}
		// Passes this activity as the delegate, so onRecoderAddFrameFinish is called back here.
		I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT, false, false,
				Constant.RECODER_VIDEO_PATH, this);
		LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
		Message message = Message.obtain();
		// The start message always reports success; the recorder's real result arrives later
		// through the finish callback.
		message.arg1 = 0;
		message.what = TAKE_VIDEO_START_RECODER;
		mHandler.sendMessage(message);
	}

	/**
	 * 停止录制按键恢复
	 */
	private void reflashUI2RecoderEnd() {
		// Undoes reflshUI2Recoder: every control it hid is shown again.
		mGotoSetting.setVisibility(View.VISIBLE);
		mGotoSettingRl.setVisibility(View.VISIBLE);
		mScreenChange.setVisibility(View.VISIBLE);
		mCameraResolutionRl.setVisibility(View.VISIBLE);
		mCameraResolution.setVisibility(View.VISIBLE);
		mCameraTakeShow.setVisibility(View.VISIBLE);
		mCameraSave.setVisibility(View.VISIBLE);
		mScreenChangeRl.setVisibility(View.VISIBLE);

		if (isLand) {
			mCameraTopBar.setVisibility(View.VISIBLE);
			mCameraTakeShow.setVisibility(View.VISIBLE);
			mCameraSave.setVisibility(View.VISIBLE);
		}
		mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
		mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
		// Cancelling the timer and setting it to null lets the next takeVideo call start a new
		// recording.
		timer.cancel();
		timer = null;
		mRecoderTime = 0;
		// Posts one more refresh so the label shows zero again after the count is reset.
		mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
		mTakeVideoTimeDot.clearAnimation();
	}

	/**
	 * 录制结束
	 */
	private void sendFinishRecoder() {
		// Changes no UI. The layout and timer are reset only when the delegate callback posts
		// TAKE_VIDEO_FINISH_RECODER.
		Constant.IS_RECODER_VIDEO = false;
		I4seasonRecoderInstanse.getInstance().stopRecoder();
		LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
	}

	@Override
	public void onRecoderAddFrameFinish(boolean wtiteFrameResult) {
		// Only touches the flag, the recorder and files; all view updates go through the message
		// posted at the end.
		Constant.IS_RECODER_VIDEO = false;
		I4seasonRecoderInstanse.getInstance().stopRecoder();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			File f = new File(Constant.RECODER_VIDEO_PATH);
			// When the copy fails the private file is kept and RECODER_VIDEO_PATH still names it.
			if (FileUtil.copyPrivateToPictures(this, f.getAbsolutePath(), f.getName())) {
				f.delete();
				// 修改路径
				Constant.RECODER_VIDEO_PATH = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + f.getName();
			}
		}
		Message message = Message.obtain();
		// Converts the recorder's result into the arg1 convention the handler checks: true gives 0
		// and false gives -1.
		message.arg1 = wtiteFrameResult ? 0 : -1;
		message.what = TAKE_VIDEO_FINISH_RECODER;
		mHandler.sendMessage(message);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		LogWD.writeMsg(this, 16, "take photo");
		// The shutter sound plays on the calling thread before the save thread starts.
		UtilTools.playTakePhotoAudio(this);
		// 启动拍摄线程，运行完毕发送拍照回调
		new Thread() {
			@Override
			public void run() {
				// Encoding and writing the bitmap run here, off the main thread, and the Boolean
				// result goes back as msg.obj.
				boolean status = isSavePhotoSuccful();
				Message msg = Message.obtain();
				msg.what = TAKE_PHOTO_BACK;
				msg.obj = status;
				mHandler.sendMessage(msg);

			}
		}.start();
	}

	/**
	 * 保存照片图像并更新画廊,成功返回TRUE,失败返回false
	 */
	private boolean isSavePhotoSuccful() {
		boolean boolresult;
		String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
		if (!new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).exists()) {
			UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
		}
		// Copies the field reference once, so a newer frame arriving during the save does not swap
		// the image halfway.
		Bitmap saveBitmap = mBitmap;
		// When watermarking is on, the save helpers receive whatever AddTimeWatermark returns.
		if (Constant.isAddTimeWatermark) {
			saveBitmap = FileUtil.AddTimeWatermark(saveBitmap);
		}
		// From Android 10 the save goes through FileUtil.saveBitmap with a name; older versions
		// write to a file path directly.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
			boolresult = takePhoto2HightVersion(timeStamp, saveBitmap);
		} else {
			boolresult = takePhoto2LowerVersion(timeStamp, saveBitmap);
		}
		LogWD.writeMsg(this, 16, "take photo save: " + boolresult);
		return boolresult;
	}

	/**
	 * 保存图片 --- 小于安卓10
	 */
	private boolean takePhoto2LowerVersion(String timeStamp, Bitmap mBitmap) {
		String savePath;
		boolean boolresult;
		// Builds <save folder>/Image_<timestamp><SAVE_PHOTO_SUFFIX>, the same name that the
		// Android 10 branch records.
		savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_" + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
		LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
		LogWD.writeMsg(this, 16, "take photo creat savePath: " + UtilTools.createFileInfSdcard(savePath));
		boolresult = FileUtil.bytesToImageBitmap(mBitmap, savePath);
		if (boolresult) {
			/** 小于安卓10 */
			OperateLocalMedia.getInstance().updateMediaSqlite(HomepageRotationOffetActivity.this, savePath);
			// LAST_SAVE_PATH changes only after a successful write, so a failed save keeps the
			// previous thumbnail.
			spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
		}
		return boolresult;
	}

	/**
	 * 保存图片 -- 高版本
	 */
	private boolean takePhoto2HightVersion(String timeStamp, Bitmap mBitmap) {
		boolean boolresult;
		boolresult = FileUtil.saveBitmap(this, mBitmap, "Image_" + timeStamp);
		if (boolresult) {
			// The path is rebuilt from the same folder and name, so the media update and the
			// thumbnail point to the file saved under this name.
			String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_" + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
			/** 大于安卓9 */
			OperateLocalMedia.getInstance().updateMediaSqlite(HomepageRotationOffetActivity.this, savePath);
			spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
		}
		return boolresult;
	}

	@Override
	public void onProgressChange(int progress, int CAMERA_ROTATE, int degreesProgrss) {
		// degreesProgrss is the change since the last callback and is added on top of the current
		// matrix. CAMERA_ROTATE is the control's absolute angle and is stored as it is.
		Matrix mMatrix = mCameraShowView.getmMatrix();
		RectF rectF = mCameraShowView.getmImageRect();
		mMatrix.postRotate(degreesProgrss, rectF.centerX(), rectF.centerY());
		mCameraShowView.setImageMatrix(mMatrix);
		mCameraShowView.applyMatrix();
		Constant.CAMERA_ROTATE = CAMERA_ROTATE;
	}

	/**
	 * Does nothing; the rotation has already been applied in onProgressChange.
	 */
	@Override
	public void onProgressChangeEnd(int progress, int CAMERA_ROTATE, int degreesProgrss) {

	}

	/**
	 * 设置为录制模式
	 */
	private void setVideoMode() {
		// Shows the timer row and swaps the shutter icon and the mode icon.
		TAKE_ACTION_IS_PHOTO = false;
		mTakeVideoTimeRl.setVisibility(View.VISIBLE);
		mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
		mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
	}

	/**
	 * 设置为拍照模式
	 */
	private void setPhotoMode() {
		TAKE_ACTION_IS_PHOTO = true;
		mTakeVideoTimeRl.setVisibility(View.GONE);
		mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
		mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
	}

	/**
	 * 更新时间
	 */
	private class ReflashTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the timer thread; the label is only changed inside the handler.
			mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
			mRecoderTime++;
		}
	}

	private class HomePageRegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
			// Each action handled here is one of those added in registerBoadcastReceiverHandle.
			switch (action) {
			case "Device_Temperature":
				LogWD.writeMsg(this, 4, "温度变化");
				LogWD.writeMsg(this, 4, "温度变化");
				if (mTemperature != null) {
					mTemperature.setVisibility(View.VISIBLE);
					// -1 is used when the extra is missing.
					int temperature = intent.getIntExtra("DEVICE_TEMPERATURE_VALUE", -1);
					LogWD.writeMsg(this, 4, "温度变化 temperature: " + temperature);
					mTemperature.setText("   " + temperature + " °C");
					// Below 90 the text is plain white; at 90 or above it turns red and flickers.
					// For example, 89 stays white and 90 turns red.
					if (temperature < 90) {
						mTemperature.clearAnimation();
						mTemperature.setTextColor(Color.WHITE);
					} else {
						UtilTools.startFlick(mTemperature);
						mTemperature.setTextColor(Color.RED);
					}
				}
				break;
			// 设备拔出
			case "DeviceStatusChangeNotifyReflash":
				// Set first, so that onStop does not bring up a floating preview after this.
				Constant.IS_DEVICE_PULLOUT = true;
				Constant.IS_USTORAGE_MODE = false;

				// 停止录制
				if (Constant.IS_RECODER_VIDEO) {
					// When IS_RECODER_VIDEO is set, this goes through takeVideo, which stops the
					// recording if a timer is running.
					takeVideo();
				}
				// 关闭悬浮窗
				if (mWindowsView != null && mWindowManager != null) {
					mWindowManager.removeView(mWindowsView);
					mWindowsView = null;

				}
				if (mTemperature != null) {
					mTemperature.setVisibility(View.GONE);
				}
				// A visible screen moves to the init screen, and a hidden one just finishes.
				if (isVisible) {
					// 页面可见状态下跳转到 InitActivity
					Constant.IS_INITPAGE_SHOW = true;
					MainFrameHandleInstance.getInstance().showInitActivity(HomepageRotationOffetActivity.this);
				} else {
					// 页面不可见状态下finish该Activity
					finish();
				}
				break;
			// Registered in the filter but ignored here.
			case "languageChangeNotify":
				break;
			}
		}
	}

	/**
	 * 悬浮窗触摸位置
	 */
	float x;
	/**
	 * The finger's raw screen position, which the touch listener updates on each event.
	 */
	float y;

	private void showWindowview() {
		// The window manager is taken from the application context; this instance is kept so the
		// view can later be removed by onStart, the close button or the receiver.
		mWindowManager = (WindowManager) getApplicationContext().getSystemService("window");
		mLayout = new WindowManager.LayoutParams();
		// From Android O the overlay must use TYPE_APPLICATION_OVERLAY; older versions use
		// TYPE_SYSTEM_ALERT.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		// Not focusable, so key input keeps going to whatever is underneath.
		mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayout.format = PixelFormat.RGBA_8888;
		mLayout.gravity = Gravity.LEFT | Gravity.TOP;
		// A fixed 210 by 135 dp window anchored at the top-left, so x and y are offsets from that
		// corner.
		mLayout.width = AppSrceenInfo.getInstance().dip2px(this, 210);
		mLayout.height = AppSrceenInfo.getInstance().dip2px(this, 135);
		// 浮动窗口按钮
		mWindowsView = View.inflate(this, R.layout.window_view_camera, null);
		ImageView moveImageView = (ImageView) mWindowsView.findViewById(R.id.small_rempve_view);
		ImageView takeActionImageView = (ImageView) mWindowsView.findViewById(R.id.small_camera_take_action);
		// 设置浮动窗口按钮监听
		moveImageView.setOnClickListener(this);
		takeActionImageView.setOnClickListener(this);
		mWindowIv = (ImageView) mWindowsView.findViewById(R.id.small_microscope_photoview);
		// Starts with the latest frame; the handler then replaces it as new frames arrive.
		mWindowIv.setImageBitmap(mBitmap);

		mWindowManager.addView(mWindowsView, mLayout);
		// 设置监听浮动窗口的触摸移动
		mWindowsView.setOnTouchListener(new View.OnTouchListener() {
			// 开始触控时相对View的坐标
			float mTouchStartX;
			float mTouchStartY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				x = event.getRawX();
				y = event.getRawY() - 25; // 25是系统状态栏的高度
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 获取相对View的坐标
					mTouchStartX = event.getX();
					mTouchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					// 更新浮动窗口位置参数
					mLayout.x = (int) (x - mTouchStartX); // 新位置横坐标
					mLayout.y = (int) (y - mTouchStartY); // 新位置纵坐标
					mWindowManager.updateViewLayout(mWindowsView, mLayout); // 刷新显示
					break;
				}
				// Consumes every event, so the drag cannot start clicks on the window itself.
				return true;
			}
		});
	}

	/**
	 * 隐藏Setting
	 *
	 * @param state 可见状态
	 */
	private void setVisibility(int state) {

		// Toggles both bars, the shutter and each button together.
		mCameraTopBar.setVisibility(state);
		mCameraBottomBar.setVisibility(state);
		mGotoSetting.setVisibility(state);
		mGotoSettingRl.setVisibility(state);
		mScreenChange.setVisibility(state);
		mCameraResolutionRl.setVisibility(state);
		mCameraResolution.setVisibility(state);
		mCameraTakeShow.setVisibility(state);
		mCameraSave.setVisibility(state);
		mScreenChangeRl.setVisibility(state);
		mCameraTopBar.setVisibility(state);
		mCameraTakeShow.setVisibility(state);
		mCameraSave.setVisibility(state);
		mCameraTakeAction.setVisibility(state);
	}

	private void showLoadingDialog(boolean isShownow) {
		// Built once and reused for every later show and dismiss.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (isShownow) {
			loadingDialog.show();
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 注册广播
	 */
	private HomePageRegisterReceiver mRegisterBoadcastReceiver = null;

	/**
	 * Called once from initData; the three actions added match the cases in
	 * HomePageRegisterReceiver.
	 */
	public void registerBoadcastReceiverHandle() {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("DeviceStatusChangeNotifyReflash");
		actionFilter.addAction("languageChangeNotify");
		actionFilter.addAction("Device_Temperature");
		mRegisterBoadcastReceiver = new HomePageRegisterReceiver();
		registerReceiver(mRegisterBoadcastReceiver, actionFilter);
	}

}
