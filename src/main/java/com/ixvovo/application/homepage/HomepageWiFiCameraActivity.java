/*
 * Shows a live camera picture that LoopThreadRotation delivers as Bitmap messages, and lets the
 * user rotate and zoom it, take photos, record video, change the camera resolution and open the
 * settings, saved-files and compare screens. Device calls go through UStorageDeviceModule's
 * gStorageCommandHandle on short worker threads. Their results come back as messages to mHandler
 * on the main thread, which updates the views. State is shared through Constant's static flags
 * (IS_RECODER_VIDEO, RECODER_VIDEO_PATH, device flags), the last frame kept in mBitmap, and two
 * Timers: one hides the control bars after a few idle seconds, the other counts recording seconds.
 * A broadcast receiver restarts the camera link when Wi-Fi state changes and leaves the screen
 * when the device reports it was removed.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.ScaleShowView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.homepage.view.UpglideActionRelative;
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
import com.ixvovo.usee.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;

/**
 * The activity is its own listener for view clicks, resolution list picks, dial rotation and the
 * up/down glide gestures, so all of those callbacks are methods of this class.
 */
public class HomepageWiFiCameraActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener,UpglideActionRelative.OnButtonClickListener{
	private SpUtils spUtils;
	/**
	 * Message codes for mHandler. Its switch also uses LoopThreadRotation's codes and the literal
	 * 120, and Java rejects duplicate case values, so any new code must differ from all of them.
	 */
	public static final int TAKE_PHOTO_BACK = 0;
	public static final int TAKE_VIDEO_START_RECODER = 1;
	public static final int TAKE_VIDEO_REFLASH_TIME = 2;
	public static final int TAKE_VIDEO_FINISH_RECODER = 3;
	public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
	public static final int SET_RESOLUTION_BACK = 6;
	public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
	private TransformativeImageView mCameraShowView; 
	private DialScaleCircle mDialScaleCircle; 
	private UpglideActionRelative mUpglideActionRelative; 
	private LinearLayout mButtonBar; 
	private RelativeLayout mTakeVideo;
	private RelativeLayout mTakePhoto;
	/**
	 * Idle countdown in seconds. TouchTimerTask lowers it once per second, and the bars hide when
	 * it reaches 0. Showing the bars resets it to 4.
	 */
	private int mTouchTimeNum = 4;
	private Timer touchTimer;
	private RelativeLayout mCameraSave;
	private RelativeLayout mGotoSettingRl;
	private Bitmap mBitmap;
	private RelativeLayout mCameraCompare;
	private RelativeLayout mCameraTopBar;
	private RelativeLayout mGuideView;
	private TextView mSkipView;
	/**
	 * While true, the setting, save, video, photo and resolution clicks return without acting. It
	 * is cleared when the guide's skip text is tapped.
	 */
	private boolean isGuideViewShow = false;
	private boolean TAKE_ACTION_IS_PHOTO = true;//默认开启是拍照
	private LinearLayout mTakeVideoTimeRl;//录像时间
	private TextView mTakeVideoTime;//录像显示的时间
	private View mTakeVideoTimeDot;//时间前显示的错点
	/**
	 * Non-null exactly while the screen is in recording state. takeVideo uses it to decide between
	 * starting and stopping.
	 */
	private Timer timer;//时间显示的定时器
	/**
	 * Set before the start thread runs and cleared when TAKE_VIDEO_START_RECODER arrives, so
	 * repeated taps during that wait start only one recording.
	 */
	private boolean isRecoderStarting = false;//开始录制的回复未到
	private Animation alphaAnimation;
	private ImageView mCameraResolution;//切换分辨率
	private RelativeLayout mCameraResolutionRl;
	private PopupWindow popupWindow;
	/**
	 * Filled by changeResolution and read by index in onItemClick's worker thread, so it must
	 * match the list the popup shows.
	 */
	private ArrayList<AOADeviceCameraResolution> mResolutionList;
	private ScaleShowView mScaleShowView;
	private boolean isLand;
	/**
	 * True between onStart and onStop. The finish-recording reply and the device-removal broadcast
	 * use it to decide what to show or whether to finish.
	 */
	private boolean isVisible =  true;
	private boolean isSetResolution = false;
	private boolean isRequest;
	/**
	 * Process-wide singleton that posts frames, zoom steps and recording errors to mHandler once
	 * initCameraData hands it the handler.
	 */
	private LoopThreadRotation mThread;
    private LibVLC mLibVLC;
    private Media media; 
    private final ArrayList<String> args = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ypc_otgcamera_homepage);
		LogWD.writeMsg(this, Log.VERBOSE, "onCreate：");
	    alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The list is rebuilt from empty so that "-vvv" is the only LibVLC option. mLibVLC and
        // media are released in onDestroy.
        args.clear();
        args.add("-vvv");
        mLibVLC = new LibVLC(this, args);
        media = new Media(mLibVLC, Uri.parse("aaa"));
        // Paired with the unregisterReceiver call in onDestroy.
        registerReceiver();
		initView();
		initData();
		initCameraData();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the first-run guide reappears until its skip text has stored
		// APP_IS_FIRST_RUN as false. It relies on spUtils, which initData creates.
		setGuideView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
        // Each return to this screen marks the app as out of USB storage mode.
        Constant.IS_USTORAGE_MODE = false;
		isVisible =  true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back never finishes the activity directly. It opens the exit dialog, and returning true
		 // consumes the key.
		 switch (keyCode) {
		   case KeyEvent.KEYCODE_BACK:
			   AppExitDialog dialog =  new AppExitDialog(this,R.style.wdDialog);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show(); 
			   return true;
		 }
		return super.onKeyDown(keyCode, event); 
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both timers are stopped so their tasks no longer post to the handler or views. media is
		// released before the LibVLC instance it was created from.
		if(touchTimer!=null){
			touchTimer.cancel();
			touchTimer = null;
		}
		if(timer!=null){
			timer.cancel();
		}
		unregisterReceiver(mWifiChangeReceiver);
		media.release();
		mLibVLC.release();
	}
	
	
	private void initView() {
		mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
		mDialScaleCircle = (DialScaleCircle)findViewById(R.id.camera_rotation_scale);
		mUpglideActionRelative = (UpglideActionRelative)findViewById(R.id.camera_rotation_upglide);
		mButtonBar = (LinearLayout)findViewById(R.id.homepage_button_bar);
		mTakeVideo = (RelativeLayout)findViewById(R.id.homepage_video);
		mTakePhoto = (RelativeLayout)findViewById(R.id.homepage_photo);
		mCameraSave = (RelativeLayout)findViewById(R.id.homepage_save);
		mGotoSettingRl = (RelativeLayout)findViewById(R.id.homepage_setting);
		mCameraCompare = (RelativeLayout)findViewById(R.id.homepage_compare);
		mTakeVideoTimeRl = (LinearLayout)findViewById(R.id.camera_take_recode_rl);
		mTakeVideoTime = (TextView)findViewById(R.id.camera_take_recode_time);
		mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
		mCameraResolution = (ImageView)findViewById(R.id.camera_take_more_resolution);
		mCameraResolutionRl = (RelativeLayout)findViewById(R.id.camera_take_resolution_rl);
		mCameraTopBar = (RelativeLayout)findViewById(R.id.camera_top_bar);
		mScaleShowView = (ScaleShowView)findViewById(R.id.show_scale_view);
		mGuideView = (RelativeLayout)findViewById(R.id.guide_yipc_view);
		mSkipView = (TextView)findViewById(R.id.guide_view_click);
		mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
	}
	
	/**
	 * Applies the starting mode, which defaults to photo, and starts the idle countdown: first
	 * tick after 1 s, then once a second.
	 */
	private void initData(){
		spUtils = new SpUtils(HomepageWiFiCameraActivity.this);
		if(TAKE_ACTION_IS_PHOTO){
			setPhotoMode();
		}else{
			setVideoMode();
		}
		touchTimer = new Timer();
		touchTimer.schedule(new TouchTimerTask(), 1000, 1000);		
	}
	
	private void initCameraData(){
		// The handler must be set here, or frames and device events would not reach this activity.
		mThread = LoopThreadRotation.getInstance();
		mThread.setmHandler(mHandler);
		mThread.setMedia(media);
	}

	private void initListener(){
		mGotoSettingRl.setOnClickListener(this);
		mCameraResolution.setOnClickListener(this);
		mCameraResolutionRl.setOnClickListener(this);
		mCameraCompare.setOnClickListener(this);
		mTakeVideo.setOnClickListener(this);
		mTakePhoto.setOnClickListener(this);
		mCameraSave.setOnClickListener(this);
		mSkipView.setOnClickListener(this);
		mDialScaleCircle.setChangeListener(this);
		mUpglideActionRelative.setOnButtonClickListener(this);
		mCameraShowView.setOnClickListener(this);
	}
	
	private void setGuideView() {
		// The preference defaults to true, so on a fresh install the guide is shown and the glide
		// gestures are disabled until it is skipped.
		boolean isFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
		if(isFirstRun){
			isGuideViewShow = true;
			mUpglideActionRelative.setmIsEnable(false);
			mGuideView.setVisibility(View.VISIBLE);
			TextView mUpResolution = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
			TextView mLeftRotation = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
			TextView mBottonRecode = (TextView) mGuideView.findViewById(R.id.guide_view_video);
			TextView mBottonPhoto = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
			TextView mBottonSave = (TextView) mGuideView.findViewById(R.id.guide_view_save);
			TextView mRighSetting = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
			TextView mRighCompare = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
			TextView mTitle = (TextView) mGuideView.findViewById(R.id.guide_view_content);
			mUpResolution.setText(Strings.getString(R.string.Guide_View_Resolution,HomepageWiFiCameraActivity.this));
			mLeftRotation.setText(Strings.getString(R.string.Guide_View_Rotation,HomepageWiFiCameraActivity.this));
			mBottonRecode.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo,HomepageWiFiCameraActivity.this));
			mBottonPhoto.setText(Strings.getString(R.string.Camera_Label_Take_Photo,HomepageWiFiCameraActivity.this));
			mBottonSave.setText(Strings.getString(R.string.Guide_View_Save,HomepageWiFiCameraActivity.this));
			mRighSetting.setText(Strings.getString(R.string.Settings_Label,HomepageWiFiCameraActivity.this));
			mTitle.setText(Strings.getString(R.string.Guide_View_Content,HomepageWiFiCameraActivity.this));
			mRighCompare.setText(Strings.getString(R.string.Guide_View_Compare,HomepageWiFiCameraActivity.this));
		}
	}
	
	
	//************
	//界面触摸动作所作的事件
	//************
	//水平方向上旋转监听
	@Override
	public void onProgressChange(int currentDegree, int progressDegree) {
		// postRotate adds progressDegree to whatever rotation the view's matrix already holds,
		// around the image rect's centre. Two calls of 5 degrees therefore leave the image turned
		// 10 degrees. currentDegree is not used.
		Matrix matrix = mCameraShowView.getmMatrix();
		RectF rectf = mCameraShowView.getmImageRect();
		matrix.postRotate(progressDegree, rectf.centerX(), rectf.centerY());
		mCameraShowView.setImageMatrix(matrix);
	}
	//上下方向滑动监听
	@Override
	public void scrollChange() {
		// A vertical glide reveals the rotation dial.
		mDialScaleCircle.setVisibility(View.VISIBLE);
	}
	//下滑初始化模型
	@Override
	public void onButtonClick() {
		// Hides the dial, asks it to redraw in its recover state, and returns the image to its
		// starting position and size, undoing rotation and zoom.
		mDialScaleCircle.setVisibility(View.GONE);
		mDialScaleCircle.setmIsRecover(true);
		mDialScaleCircle.invalidate();
		mCameraShowView.initImgPositionAndSize();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.homepage_camera_photoview:
			// A tap on the picture toggles the control bars. Showing them restarts the 4-second
			// idle countdown.
			if(mButtonBar.getVisibility()==View.VISIBLE){
				mButtonBar.setVisibility(View.GONE);
				mCameraResolutionRl.setVisibility(View.GONE);
				mCameraTopBar.setVisibility(View.GONE);	
			}else{
				mTouchTimeNum = 4;
				mButtonBar.setVisibility(View.VISIBLE);
				mCameraResolutionRl.setVisibility(View.VISIBLE);
				mCameraTopBar.setVisibility(View.VISIBLE);
			}
			// During recording the top bar and time stay visible and the resolution control stays
			// hidden, whichever way the toggle went.
			if(Constant.IS_RECODER_VIDEO){
				mCameraTopBar.setVisibility(View.VISIBLE);	
				mCameraResolutionRl.setVisibility(View.GONE);
				mTakeVideoTimeRl.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.guide_view_click:
			isGuideViewShow = false;
			mUpglideActionRelative.setmIsEnable(true);
			mGuideView.setVisibility(View.GONE);
			spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
			break;
		case R.id.homepage_setting:
			if(isGuideViewShow) return;
			MainFrameHandleInstance.getInstance().showSettingActivity(this);
			break;
		case R.id.homepage_compare:
			// Camera data is loaded off the main thread. Compare mode opens (code 120) only if at
			// least one photo was found.
			new Thread(){
				@Override
				public void run() {
					InitCameraDataInstance.getInstance().initCamerData(mHandler);
					if(InitCameraDataInstance. getInstance().getFilePhototArray().size()>0){
						// open the compare preview
						mHandler.sendEmptyMessage(120);
					}
				}
				
			}.start();
			break;
		case R.id.homepage_save:
			if(isGuideViewShow) return;
			MainFrameHandleInstance.getInstance().showFileShowActivity(this);
			break;
		case R.id.homepage_video:
			if(isGuideViewShow) return;
			// Switches to video mode, then toggles recording: the first tap starts it, the next
			// tap while timer is running stops it.
			setVideoMode();
			takeVideo();
			break;
		case R.id.homepage_photo:
			if(isGuideViewShow) return;
			setPhotoMode();
			takePhoto();
			break;
		case R.id.camera_take_more_resolution:
		case R.id.camera_take_resolution_rl:
			if(isGuideViewShow) return;
			changeResolution();
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * The shutter sound plays on the calling thread. The file work runs on a worker, and the
	 * Boolean result returns as TAKE_PHOTO_BACK.
	 */
	private void takePhoto(){
		LogWD.writeMsg(this, 16, "take photo");
		UtilTools.playTakePhotoAudio(this);
		new Thread(){
			@Override
			public void run() {
				boolean isSavePhoto = false;
				// mBitmap holds the latest REFLASH_IMAGE_SHOW frame and is written on the main
				// thread. Before the first frame it is null and the save is reported as failed.
				if(mBitmap!=null){
					isSavePhoto = isSavePhotoSuccful();
				}
				Message msg = Message.obtain();
				msg.what = TAKE_PHOTO_BACK;
				msg.obj = isSavePhoto;
				mHandler.sendMessage(msg);
			}
			
		}.start();
	}
	
	private boolean isSavePhotoSuccful(){
		boolean isSuccess = false;
		// Colons are replaced so the time can be part of a file name. A time such as 12:30:05
		// becomes 12_30_05.
		String currentTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
		currentTime = currentTime.replace(":", "_");
		// Creates the save folder on demand so file creation below can succeed on first use.
		if (!new File(AppPathInfo.getSaveCameraDataPath()).exists()) {
			UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
		}
		String imageFileName = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" +currentTime+ Constant.SAVE_PHOTO_SUFFIX;
		LogWD.writeMsg(this, 16, "take photo savePath: " + imageFileName);
		boolean isFileCreated = UtilTools.createFileInfSdcard(imageFileName);
		LogWD.writeMsg(this, 16, "take photo creat savePath: " + isFileCreated);
		if (isFileCreated) {
			// The media database update and LAST_SAVE_PATH are written only when the bitmap was
			// written to the file.
			isSuccess= FileUtil.bytesToImageBitmap(mBitmap, imageFileName);
			if (isSuccess) {
				OperateLocalMedia.getInstance().updateMediaSqlite(this, imageFileName);
				spUtils.putString(Constant.LAST_SAVE_PATH, imageFileName);
			}
		}
		LogWD.writeMsg(this, 16, "take photo save: " + isSuccess);
		return isSuccess;
	}
	
	/**
	 * Start happens only when no timer runs and no start is pending. Stop asks the device to
	 * finish and resets the UI at once, without waiting for the reply.
	 */
	private void takeVideo(){
		if(timer == null){
			// A tap while the start reply is still on its way starts nothing more.
			if(!isRecoderStarting){
				isRecoderStarting = true;
				startSendRecoder();
			}
		}else{
			sendFinishRecoder();
			reflashUI2RecoderEnd();
		}
		
	}
	
	/**
	 * Stores the new file path in Constant.RECODER_VIDEO_PATH before recording starts. The finish
	 * handler later saves that path as LAST_SAVE_PATH. The device's error code returns in arg1,
	 * and 0 means started.
	 */
	private void startSendRecoder(){
		new Thread() {
			public void run() {
				int errCode = 0;
				String currentTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
				currentTime = currentTime.replace(":", "_");
				String fileName = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" +currentTime+ Constant.SAVE_VIDEO_SUFFIX_AVI;
				Constant.RECODER_VIDEO_PATH = fileName;
				LogWD.writeMsg(this, 16, "take photo savePath: " + fileName);
				errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.startAviVideoRecord(fileName, Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT, 1);
				LogWD.writeMsg(this, 16, "jpeg2videoBegin errCode: " + errCode);
				Message msg = Message.obtain();
				msg.arg1 = errCode;
				msg.what = TAKE_VIDEO_START_RECODER;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The progress dialog is shown on the caller's thread and dismissed by the
	 * TAKE_VIDEO_FINISH_RECODER handler. IS_RECODER_VIDEO is cleared before the stop call. errCode
	 * is never reassigned, so arg1 is 0.
	 */
	private void sendFinishRecoder(){
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread() {
			public void run() {
				int errCode = 0;
				Constant.IS_RECODER_VIDEO = false;
				 UStorageDeviceModule.getInstance().gStorageCommandHandle.stopAviVideoRecord();
				 LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + errCode);
				Message msg = Message.obtain();
				msg.arg1 = errCode;
				msg.what = TAKE_VIDEO_FINISH_RECODER;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Runs only after the device confirmed the start. It hides every control except the video
	 * button and starts the seconds timer. IS_RECODER_VIDEO, set last, makes the tap and idle
	 * handlers keep the time bar visible.
	 */
	private void reflshUI2Recoder(){
		mGotoSettingRl.setVisibility(View.GONE);
		mCameraResolutionRl.setVisibility(View.GONE);
		mCameraResolution.setVisibility(View.GONE);
		mCameraCompare.setVisibility(View.GONE);
		mCameraSave.setVisibility(View.GONE);
		mTakePhoto.setVisibility(View.GONE);
		if(isLand){
			mCameraTopBar.setVisibility(View.GONE);
		}
		mTakeVideoTimeDot.setVisibility(View.VISIBLE);
		mTakeVideoTime.setVisibility(View.VISIBLE);
		timer = new Timer();
		timer.schedule(new ReflashTimerTask(), 1000, 1000);	
		mTakeVideoTimeDot.startAnimation(alphaAnimation);
		Constant.IS_RECODER_VIDEO = true;
	}
	
	/**
	 * Restores the controls hidden by reflshUI2Recoder and stops the seconds timer.
	 */
	private void reflashUI2RecoderEnd(){
		mGotoSettingRl.setVisibility(View.VISIBLE);
		mCameraResolutionRl.setVisibility(View.VISIBLE);
		mCameraResolution.setVisibility(View.VISIBLE);
		mCameraCompare.setVisibility(View.VISIBLE);
		mCameraSave.setVisibility(View.VISIBLE);
		mTakePhoto.setVisibility(View.VISIBLE);
		if(isLand){
			mCameraTopBar.setVisibility(View.VISIBLE);
		}
		mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
		mTakeVideoTime.setVisibility(View.INVISIBLE);
		// Callers must only get here with a live timer. takeVideo and TAKE_VIDEO_RECODER_ERROR
		// reach this only when timer is non-null.
		timer.cancel();
		timer = null;
		// Posts 0 seconds so the time label reads zero again for the next recording.
		Message msg = Message.obtain();
		msg.obj = 0;
		msg.what = TAKE_VIDEO_REFLASH_TIME;
		mHandler.sendMessage(msg);
		mTakeVideoTimeDot.clearAnimation();
	} 
	
	private void setVideoMode(){
		// Only the mode flag and the time bar visibility change. Recording itself is toggled by
		// takeVideo.
		TAKE_ACTION_IS_PHOTO = false;
		mTakeVideoTimeRl.setVisibility(View.VISIBLE);
	}
	
	private void setPhotoMode(){
		TAKE_ACTION_IS_PHOTO = true;
		mTakeVideoTimeRl.setVisibility(View.GONE);
	}
	
	//*********
	//分辨率切换
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The progress dialog stays up until SET_RESOLUTION_BACK arrives. position is final so the
		// worker thread can read it.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		if(popupWindow!=null) popupWindow.dismiss();
		isSetResolution = true;
		new Thread(){
			@Override
			public void run() {
				AOADeviceCameraResolution mAoaDeviceCameraResolution = mResolutionList.get(position);
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				// Reads the current configuration and changes only height, width and frame
				// interval to the chosen entry's values. If the read fails, nothing is written,
				// and that read error code is what gets reported.
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
				LogWD.writeMsg(this, Log.VERBOSE, "获取当前配置 errorCode： "+errCode +"aoaDeviceCameraConfig.toString(): "+aoaDeviceCameraConfig.toString());
				if(errCode ==0){
					aoaDeviceCameraConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
					aoaDeviceCameraConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
					aoaDeviceCameraConfig.SetFrameInterval(mAoaDeviceCameraResolution.dwDefaultFrameInterval);
					errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(aoaDeviceCameraConfig);
					
					LogWD.writeMsg(this, Log.VERBOSE, "设置当前配置信息: errCode： "+errCode +"aoaDeviceCameraConfig.toString(): "+aoaDeviceCameraConfig.toString());
				}
				Message msg = Message.obtain();
				msg.what = SET_RESOLUTION_BACK;
				// An errCode of 0 shows the success toast. Any other value shows the failure
				// toast.
				msg.obj =  errCode;
				mHandler.sendMessage(msg);
			}
		}.start();
	}
	
	
	private void changeResolution() {
		// Queries the device on the main thread. The popup opens only when at least one resolution
		// came back. The adapter gets the current config even if reading it failed, because that
		// error is only logged.
		View view = View.inflate(this, R.layout.popupwindow_resolution, null);
		ListView mListView = (ListView)view.findViewById(R.id.pop_resolution_lv);
		mResolutionList = getResolutionList();
		if(mResolutionList.size()>0){
			AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
			int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
			LogWD.writeMsg(this, Log.VERBOSE, "获取当前配置 errorCode： "+errCode);
			mListView.setAdapter(new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList));
			mListView.setOnItemClickListener(this);
			// The popup is 120 dp wide. Its x offset is minus 50 dp plus half the icon's measured
			// width. If dip2px(50) gives 100 px and the icon is 40 px wide, the popup starts 80 px
			// left of the icon.
			popupWindow = new PopupWindow(view, AppSrceenInfo.getInstance().dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50)+mCameraResolution.getMeasuredWidth()/2, 0);
		}
	}

	private ArrayList<AOADeviceCameraResolution> getResolutionList(){
		ArrayList<AOADeviceCameraResolution> mList= new ArrayList<AOADeviceCameraResolution>();
		// The result is whatever the call added to mList. Its error code is only logged, and the
		// caller treats an empty list as "no popup".
		int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(mList);
		LogWD.writeMsg(this, Log.VERBOSE, "获取分辨率 errorCode： "+errCode);
		return mList;
	}

	
	/**
	 * Created during field initialisation, so it is bound to the main looper. Worker threads, the
	 * timers and the rotation loop thread post here, and every UI change they cause happens in
	 * this method. The frame, recording-error and zoom codes are LoopThreadRotation's; 120 opens
	 * compare mode.
	 */
	private Handler mHandler = new Handler(){

		// Overriding dispatchMessage means every message is handled directly here, with no
		// callback or handleMessage step.
		@Override
		public void dispatchMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case TAKE_PHOTO_BACK:
				// The value is the Boolean from takePhoto's worker. false covers both "no frame
				// yet" and "save failed".
				boolean isSavePhoto = (Boolean) msg.obj;
				if(isSavePhoto){
					UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFiCameraActivity.this));
				}else{
					UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFiCameraActivity.this));
				}
				break;
			case TAKE_VIDEO_FINISH_RECODER:
				// Both branches store the path and toast the result. Only the visible branch
				// dismisses the progress dialog that sendFinishRecoder showed.
				if(isVisible){
					MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
					if(msg.arg1==0){
						spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
						UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFiCameraActivity.this));
					}else{
						UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFiCameraActivity.this));
					}
				}else{
					if(msg.arg1==0){
						spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
						UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFiCameraActivity.this));
					}else{
						UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFiCameraActivity.this));
					}
				}
				break;
			case TAKE_VIDEO_START_RECODER:
				// Clearing the flag lets a later tap try again. On failure the screen stays out of
				// recording state because no timer was started.
				isRecoderStarting = false;
                if(msg.arg1==0){
                	reflshUI2Recoder();
                }else {
					UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFiCameraActivity.this));
				}
				break;
			case TAKE_VIDEO_REFLASH_TIME:
				// obj holds the elapsed recording seconds
				String videoTime = VideoUtils.timeToStr((Integer) msg.obj * 1000);
				mTakeVideoTime.setText(videoTime);
				break;
			case SET_RESOLUTION_BACK:
				// popupWindow is set here because the pick came from it. The dial is reset so its
				// drawing matches the new picture.
				if((Integer)msg.obj==0){
					UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFiCameraActivity.this));
				}else{
					UtilTools.showToast(HomepageWiFiCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFiCameraActivity.this));
				}
				popupWindow.dismiss();	
				mDialScaleCircle.setmIsRecover(true);
				mDialScaleCircle.invalidate();
				MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
				break;
			case LoopThreadRotation.REFLASH_IMAGE_SHOW:
				// new frame from the camera
				Bitmap bitmap = (Bitmap) msg.obj;
				// Kept so takePhoto saves the frame that was last shown.
				mBitmap = bitmap;
				LogWD.writeMsg(this, Log.VERBOSE, "显示 bitmap："+bitmap);
				mCameraShowView.setImageBitmap(bitmap);
				break;
			case LoopThreadRotation.TAKE_VIDEO_RECODER_ERROR:
				// Stops the device recording. The UI reset is guarded because reflashUI2RecoderEnd
				// cancels timer, which is null when no recording UI is active.
				sendFinishRecoder();
				if(timer != null){
					reflashUI2RecoderEnd();
				}
				break;
			case LoopThreadRotation.IMAGE_ZOOM_SMALL:
				// zoom out
				if(mCameraShowView != null&&mCameraShowView.getmScaleFactorValue() >1.0f){
					mCameraShowView.changeSmallOrBig(true);
					float showScaleValue = mCameraShowView.getmScaleFactorValue();
					showScaleValue(showScaleValue);
				}
				break;
			case LoopThreadRotation.IMAGE_ZOOM_BIG:
				// zoom in
				if(mCameraShowView != null&&mCameraShowView.getmScaleFactorValue() < 2.0f){
					mCameraShowView.changeSmallOrBig(false);
					float showScaleValue = mCameraShowView.getmScaleFactorValue();
					showScaleValue(showScaleValue);
				}
				break;
			// Device-side buttons. The video one also reveals the bars and restarts the idle
			// countdown before toggling recording.
			case DEVICE_TAKE_PHOTO_CLICK:
				takePhoto();
				break;
			case DEVICE_TAKE_VIDEO_CLICK:
				mTouchTimeNum = 4;
				setVideoMode();
				mButtonBar.setVisibility(View.VISIBLE);
				mCameraResolutionRl.setVisibility(View.VISIBLE);
				mCameraTopBar.setVisibility(View.VISIBLE);
				takeVideo();
				break;
			case 120:
				// Opens the photo preview at the first file with the compare flag set.
				Bundle bundle = new Bundle();
				bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
				bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
				MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(
						HomepageWiFiCameraActivity.this, bundle);
				break;
			default:
				break;
			}
		}
		
	};

	private void showScaleValue(float scalValue) {
		try {
			// The pattern gives one decimal place, so 1.5 shows as "x 1.5" and 2.0 as "x 2.0". If
			// formatting throws, the raw float is shown instead.
			DecimalFormat df = new DecimalFormat("##0.0");
			String scalValueStr = df.format(scalValue);
			mScaleShowView.showText("x "+scalValueStr);
		} catch (Exception e) {
			e.printStackTrace();
			mScaleShowView.showText("x "+scalValue);
		}
	}

	/**
	 * Runs on the Timer's thread, so the view changes go through runOnUiThread. The count stops at
	 * 0, so the bars are hidden once per reset: after a reset to 4, ticks bring it to 3, 2, 1, 0,
	 * and the fourth tick hides them.
	 */
	private class TouchTimerTask extends TimerTask{

		@Override
		public void run() {
			if(mTouchTimeNum >0){
				mTouchTimeNum--;
			}else{
				return;
			}
			if(mTouchTimeNum==0){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(mButtonBar!=null&&mCameraTopBar!=null){
						mButtonBar.setVisibility(View.GONE);
						mCameraResolutionRl.setVisibility(View.GONE);
						mCameraTopBar.setVisibility(View.GONE);
						}
						// Same rule as a tap on the picture: while recording, the time and top bar
						// stay on screen.
						if(Constant.IS_RECODER_VIDEO){
							mCameraTopBar.setVisibility(View.VISIBLE);	
							mCameraResolutionRl.setVisibility(View.GONE);
							mTakeVideoTimeRl.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Each recording gets a fresh task, so the count restarts. The first tick, 1 s after start,
	 * posts 0, so tick n posts n − 1.
	 */
	private class ReflashTimerTask extends TimerTask{
		private int mRecoderTime = 0;
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.obj = mRecoderTime;
			msg.what = TAKE_VIDEO_REFLASH_TIME;
			mHandler.sendMessage(msg);
			mRecoderTime++;
		}
		
	}
	
	/**
	 * Listens for the three Wi-Fi state broadcasts plus the two named actions. All five reach
	 * mWifiChangeReceiver.
	 */
	public void registerReceiver(){
		IntentFilter filter=new IntentFilter(); 
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		filter.addAction("DeviceStatusChangeNotifyReflash");
		filter.addAction("languageChangeNotify");
		this.registerReceiver(mWifiChangeReceiver, filter);
	}
	
	private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, Log.VERBOSE, "WifiChangeReceiver onReceive() action = " + action);
			switch (action) {
			case "DeviceStatusChangeNotifyReflash":
				// The device was removed. The flags mark it offline and out of storage mode. An
				// active recording is stopped through takeVideo, then the init screen opens, or
				// this activity finishes when hidden or when IS_OTGCAMERA_HIGH is set.
				Constant.IS_DEVICE_PULLOUT = true;
				Constant.IS_USTORAGE_MODE = false;
				Constant.DEVICE_IS_ONLINE = false;
				if(Constant.IS_RECODER_VIDEO){
					takeVideo();
				}
				if(isVisible&&!Constant.IS_OTGCAMERA_HIGH){
					Constant.IS_INITPAGE_SHOW = true;
					MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFiCameraActivity.this);
				}else{
					finish();
				}
				break;
			case "languageChangeNotify":
				break;

			default:
				// wifi state changed: restart the camera connection
				try {
					String routeIPAddress = UtilTools.getWifiRouteIPAddress(context);
					String localIPAddress = UtilTools.getWifiLocalIPAddress(context);
					int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiStart(localIPAddress, routeIPAddress, Constant.WIFI_CAMERA_PORT, AppPathInfo.getLogPath(),UStorageDeviceModule.sdk_switch);
						
					LogWD.writeMsg(this, Log.VERBOSE, "errCode = "+errCode);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
}
