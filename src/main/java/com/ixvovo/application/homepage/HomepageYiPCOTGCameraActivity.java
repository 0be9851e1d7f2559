/*
 * Runs the screen for a USB (UVC) camera: the camera helper delivers preview frames, which are
 * decoded into bitmaps on worker threads and shown in a zoomable, rotatable image view. The same
 * screen takes photos and toggles video recording, offers a resolution popup, and sends the user
 * to settings, saved files or a photo comparison view. Worker threads, timers and helper callbacks
 * all report back through mHandler, which runs on the main thread and does the UI work. USB
 * attach, detach and disconnect callbacks update shared flags in Constant and send the app back to
 * its initial screen when the camera is lost. A first-run guide overlay blocks most buttons until
 * it is skipped.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Surface;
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
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.homepage.view.UpglideActionRelative;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.usee.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomepageYiPCOTGCameraActivity extends Activity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, UVCCameraHelper.OnMyDevConnectListener, View.OnClickListener, AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener, UpglideActionRelative.OnButtonClickListener {

    /**
     * Message codes for mHandler; code 120, which opens the comparison preview, is a literal and
     * is not declared here.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_FINISH_RECODER = 1;
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    public static final int REFLASH_IMAGE_SHOW = 3;

    private ImageView mCameraResolution;
    private LinearLayout mButtonBar;
    private PopupWindow popupWindow;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraCompare;
    private CameraViewInterface mUVCCameraView;
    private TransformativeImageView mCameraShowView;
    private UpglideActionRelative mUpglideActionRelative;
    private boolean isLand;
    private boolean isPreview;
    private boolean isRequest;
    private RelativeLayout mTakePhoto;
    private Timer touchTimer;
    private Timer timer;
    private RelativeLayout mTakeVideo;
    private RelativeLayout mCameraSave;
    private RelativeLayout mGotoSettingRl;
    private RelativeLayout mCameraResolutionRl;
    private RelativeLayout mGuideView;
    private TextView mSkipView;
    private UVCCameraHelper mCameraHelper;
    /**
     * Seconds left before the button bars hide themselves; TouchTimerTask counts it down once per
     * second and tapping the image to show the bars sets it back to 4.
     */
    private int mTouchTimeNum = 4;
    private DialScaleCircle mDialScaleCircle;

    /**
     * While true, the guide overlay is up; onClick ignores the resolution, settings, save, video
     * and photo buttons, and the upglide area is disabled.
     */
    private boolean isGuideViewShow = false;

    @Override
    public void onDialogResult(boolean canceled) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must fill the view fields before initData switches modes on
        // them, and initData must create mCameraHelper before initListener hands it the camera
        // view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, 2, "onCreate：");
        // Loaded before any recording can start, because reflshUI2Recoder plays this animation on
        // the blinking record dot.
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AcceptLicenseInstance.getInstance().closeLicenseFinish();
        initView();
        initData();
        setListener();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These global flags are cleared on every start; onDestroy sets IS_WIFI_CAMERA back to
        // true.
        Constant.IS_USTORAGE_MODE = false;
        Constant.IS_WIFI_CAMERA = false;
        // isVisible stays true until onStop, and onDisConnectDev uses it to choose between showing
        // the initial screen and finishing.
        isVisible = true;
        // register USB event broadcast
        if (mCameraHelper != null) {
            LogWD.writeMsg(this, 2, "registerUSB：");
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back never closes the screen directly: it opens the exit dialog, and returning true
        // consumes the key.
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog exitDialog = new AppExitDialog(HomepageYiPCOTGCameraActivity.this,R.style.wdDialog);
                exitDialog.setCanceledOnTouchOutside(false);
                exitDialog.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileUtils.releaseFile();

        // Registration of USB events is repeated on every onStart, but unregistering and releasing
        // the helper happen only here.
        Constant.IS_WIFI_CAMERA = true;
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }

        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        // Cancelled only: a finish message still on its way cancels and clears it again.
        if (timer != null) {
            timer.cancel();
        }
        // The static slot is cleared only if it still holds this activity's listener, so a newer
        // instance that registered itself keeps its registration.
        if (AbstractUVCCameraHandler.licenseDelegateListener == licenseDelegateListener) {
            AbstractUVCCameraHandler.licenseDelegateListener = null;
        }
    }

    private void initView() {

        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mDialScaleCircle = (DialScaleCircle) findViewById(R.id.camera_rotation_scale);
        mUpglideActionRelative = (UpglideActionRelative) findViewById(R.id.camera_rotation_upglide);
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.homepage_camera_view);
        mButtonBar = (LinearLayout) findViewById(R.id.homepage_button_bar);
        mTakeVideo = (RelativeLayout) findViewById(R.id.homepage_video);
        mTakePhoto = (RelativeLayout) findViewById(R.id.homepage_photo);
        mCameraSave = (RelativeLayout) findViewById(R.id.homepage_save);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting);
        mCameraCompare = (RelativeLayout) findViewById(R.id.homepage_compare);
        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mGuideView = (RelativeLayout) findViewById(R.id.guide_yipc_view);
        mSkipView = (TextView) findViewById(R.id.guide_view_click);
        // The skip label is set here, but the rest of the guide text is filled in by setGuideView
        // each time the overlay is shown.
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
    }

    private SpUtils spUtils;
    private Animation alphaAnimation;

    private void initData() {
        spUtils = new SpUtils(this);
        // TAKE_ACTION_IS_PHOTO starts out true, so on first creation this takes the photo branch
        // and hides the recording-time row.
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        mCameraHelper = UVCCameraHelper.getInstance();
        UVCCamera.mLogPath = AppPathInfo.getLogPath();
        // The first tick comes one second after creation, so with mTouchTimeNum at 4 the bars hide
        // about four seconds after the screen opens.
        touchTimer = new Timer();
        touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
    }

    private void setListener() {
        // This is a static slot, so the most recently created activity receives the device's
        // hardware shutter events until it is destroyed.
        AbstractUVCCameraHandler.licenseDelegateListener = licenseDelegateListener;
    }

    private void initListener() {
        //点击事件监听
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraCompare.setOnClickListener(this);
        mTakeVideo.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mSkipView.setOnClickListener(this);
        //相机预览界面
        mUVCCameraView.setCallback(this);
        // The activity acts both as the camera view's surface callback and as the device listener,
        // so the surface and USB callbacks below are driven by this call.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, this);
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(final byte[] nv21Yuv) {
                LogWD.writeMsg(this, 2, "收到nv21Yuv数据 nv21Yuv：" + nv21Yuv.length);
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap mBitmap = byteToBitmap(nv21Yuv);
                        Handler cameraHandler = MainFrameHandleInstance.getInstance().getmCameraHandler();
                        // When the main frame provides a camera handler, the frame goes to that
                        // handler with code 120 and this screen's image view is not updated;
                        // otherwise it is shown here through REFLASH_IMAGE_SHOW.
                        if (cameraHandler != null) {
                            Message msg = Message.obtain();
                            msg.what = 120;
                            msg.obj = mBitmap;
                            cameraHandler.sendMessage(msg);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = REFLASH_IMAGE_SHOW;
                            msg.obj = mBitmap;
                            mHandler.sendMessage(msg);
                        }

                    }
                }.start();
            }
        });
        mDialScaleCircle.setChangeListener(this);
        mUpglideActionRelative.setOnButtonClickListener(this);
        mCameraShowView.setOnClickListener(this);
    }

    @Override
    public USBMonitor getUSBMonitor() {
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // isPreview pairs each startPreview with one stopPreview, so a surface that is created
        // twice does not start the preview twice.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void onAttachDev(UsbDevice device) {
        LogWD.writeMsg(this, 2, "onAttachDev：");
        // Returns early while the helper lists no USB devices, so no permission request goes out.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {

            return;
        }
        // request open permission
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                // Index 0 asks for permission on the first device in the helper's list.
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        // The camera is closed only if this screen had requested it; the detach is then reported
        // as device status 0 and the global flags record that the device is offline.
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        LogWD.writeMsg(this, 4, "掉线");
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, HomepageYiPCOTGCameraActivity.this);
        Constant.IS_INITPAGE_SHOW = true;
        Constant.IS_OTGCAMERA_HIGH = false;
        Constant.DEVICE_IS_ONLINE = false;
        MainFrameHandleInstance.getInstance().showInitActivity(this);
        // Sets the camera library's static reset flag for the next connection.
        UVCCamera.mIsReset = true;
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        LogWD.writeMsg(this, 2, "connecting：");
        // A failed connection clears isPreview, so the next onSurfaceCreated with an open camera
        // starts the preview again.
        if (!isConnected) {
            isPreview = false;
        } else {
            isPreview = true;
            // need to wait UVCCamera initialize over
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Waits 2.5 seconds on a separate thread so camera initialisation can finish
                    // before anything is checked, without blocking the UI thread.
                    SystemClock.sleep(2500);
                    Looper.prepare();
                    if (mCameraHelper != null && mCameraHelper.isCameraOpened()) {

                    }
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public void onDisConnectDev(UsbDevice device) {
        // onItemClick sets isSetResolution before it changes the resolution, so the first
        // disconnect after that is taken as part of the change: the flag is cleared and the screen
        // stays open.
        if (isSetResolution) {
            isSetResolution = false;
        } else {
            LogWD.writeMsg(this, 4, "掉线");
            // When the screen is in the foreground, the disconnect sends the user to the initial
            // screen; when it is in the background, the activity simply finishes.
            if (isVisible) {
                Constant.IS_INITPAGE_SHOW = true;
                MainFrameHandleInstance.getInstance().showInitActivity(this);
            } else {
                finish();
            }
        }
    }

    private void setGuideView() {
        // The guide shows until the skip button stores false under APP_IS_FIRST_RUN; a missing
        // preference counts as a first run.
        if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
            isGuideViewShow = true;
            // Disabling the upglide area keeps the rotation dial from being pulled up under the
            // overlay.
            mUpglideActionRelative.setmIsEnable(false);
            mGuideView.setVisibility(View.VISIBLE);
            TextView mGuideViewResolution = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
            TextView mGuideViewRotation = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
            TextView mGuideViewVideo = (TextView) mGuideView.findViewById(R.id.guide_view_video);
            TextView mGuideViewPhoto = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
            TextView mGuideViewSave = (TextView) mGuideView.findViewById(R.id.guide_view_save);
            TextView mGuideViewSetting = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
            TextView mGuideViewCompare = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
            TextView mGuideViewContent = (TextView) mGuideView.findViewById(R.id.guide_view_content);
            mGuideViewResolution.setText(Strings.getString(R.string.Guide_View_Resolution, this));
            mGuideViewRotation.setText(Strings.getString(R.string.Guide_View_Rotation, this));
            mGuideViewVideo.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
            mGuideViewPhoto.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
            mGuideViewSave.setText(Strings.getString(R.string.Guide_View_Save, this));
            mGuideViewSetting.setText(Strings.getString(R.string.Settings_Label, this));
            mGuideViewContent.setText(Strings.getString(R.string.Guide_View_Content, this));
            mGuideViewCompare.setText(Strings.getString(R.string.Guide_View_Compare, this));
        }
    }

    private boolean isSetResolution = false;

    @Override
    public void onProgressChange(int max, int progress) {
        // Rotates by progress degrees about the centre of the image rectangle, applied after
        // whatever transform the matrix returned by the view already holds.
        Matrix mMatrix = mCameraShowView.getmMatrix();
        RectF mImgRect = mCameraShowView.getmImageRect();
        mMatrix.postRotate(progress, mImgRect.centerX(), mImgRect.centerY());
        mCameraShowView.setImageMatrix(mMatrix);
    }

    @Override
    public void scrollChange() {
        // The dial is hidden until the upglide area reports a scroll.
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick() {
        mDialScaleCircle.setVisibility(View.GONE);
        // Resets the dial along with the image position when the upglide area is slid down.
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        mCameraShowView.initImgPositionAndSize();
    }

    /**
     * Tracks the last chosen action and is changed only by setPhotoMode and setVideoMode.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_camera_photoview:
                // A tap on the image toggles all three bars: visible bars are hidden, and hidden
                // bars are shown with the auto-hide countdown reset to four seconds.
                if (mButtonBar.getVisibility() == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    mTouchTimeNum = 4;
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                // During recording this overrides the toggle: the top bar and recording-time row
                // stay visible and the resolution button stays hidden, whichever way the bars were
                // switched.
                if (Constant.IS_RECODER_VIDEO) {
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:  //分辨率
                //分辨率操作
                if (isGuideViewShow) {
                    return;
                }
                changeResolution();

                break;
            case R.id.homepage_setting:
                if (isGuideViewShow) {
                    return;
                }
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
            case R.id.homepage_save:
                if (isGuideViewShow) {
                    return;
                }
                Constant.DEVICE_IS_ONLINE = true;
                MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                break;
            case R.id.homepage_compare:
                // The compare button is not blocked by the guide; camera data is loaded on a
                // worker thread, and the preview opens through message 120 only if at least one
                // photo was found.
                new Thread() {
                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        if (InitCameraDataInstance.getInstance().getFilePhototArray().size() > 0) {
                            mHandler.sendEmptyMessage(120);
                        }
                    }
                }.start();
                break;
            case R.id.homepage_video:
                if (isGuideViewShow) {
                    return;
                }
                if (mCameraHelper != null) {
                    mCameraHelper.isCameraOpened();
                }
                // The video button toggles recording: the first press starts it and the next press
                // stops it.
                setVideoMode();
                takeVideo();
                break;
            case R.id.homepage_photo:
                if (isGuideViewShow) {
                    return;
                }
                if (mCameraHelper != null) {
                    mCameraHelper.isCameraOpened();
                }
                setPhotoMode();
                takePhoto();
                break;
            case R.id.guide_view_click:
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                break;
        }
    }

    private void takePhoto() {
        // The timestamp's colons are replaced with underscores so it can be used in a file name.
        String tempSaveTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        tempSaveTime = tempSaveTime.replace(":", "_");
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        final String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + tempSaveTime + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        // The result callback updates the media database, stores the file as the last saved path
        // and posts TAKE_PHOTO_BACK, so the success toast is shown from the main-thread handler
        // whichever thread delivers the result.
        mCameraHelper.capturePicture(savePath, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String path) {
                OperateLocalMedia.getInstance().updateMediaSqlite(HomepageYiPCOTGCameraActivity.this, path);
                spUtils.putString(Constant.LAST_SAVE_PATH, path);
                mHandler.sendEmptyMessage(TAKE_PHOTO_BACK);
            }
        });
    }

    private void takeVideo() {
        // The helper's recording state chooses the action: when idle, recording starts under a
        // timestamped Video_ name with duration 0 and sound off; when recording, it stops, and the
        // finish arrives in onRecordResult.
        if (!mCameraHelper.isRecording()) {
            Constant.IS_RECODER_VIDEO = true;
            String tempSaveTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
            tempSaveTime = tempSaveTime.replace(":", "_");
            final String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Video_" + tempSaveTime;
            LogWD.writeMsg(this, 16, "takeVideo savePath: " + savePath);
            RecordParams recordParams = new RecordParams();
            recordParams.setRecordPath(savePath);
            recordParams.setRecordDuration(0);
            recordParams.setVoiceClose(true);
            mCameraHelper.startRecording(recordParams, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {

                }

                @Override
                public void onRecordResult(String path) {
                    // IS_RECODER_VIDEO makes this one-shot: the first result stores the path and
                    // posts the finish message, then clears the flag so a later result for the
                    // same recording does nothing.
                    if (Constant.IS_RECODER_VIDEO) {
                        LogWD.writeMsg(this, 16, "takeVideo finish: ");
                        spUtils.putString(Constant.LAST_SAVE_PATH, path);
                        mHandler.sendEmptyMessage(TAKE_VIDEO_FINISH_RECODER);
                        Constant.IS_RECODER_VIDEO = false;
                    }
                }

            });
            // The recording UI is switched on right after startRecording is called, before any
            // recording result arrives.
            reflshUI2Recoder();
        } else {
            mCameraHelper.stopRecording();
        }
    }

    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;

    /**
     * Hides every control except the video button and starts a one-second timer that posts the
     * elapsed time; the top bar is hidden only when isLand is set.
     */
    private void reflshUI2Recoder() {
        mGotoSettingRl.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraCompare.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mTakePhoto.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        // A new timer is created for each recording, and reflashUI2RecoderEnd cancels it and
        // clears it to null when the recording ends.
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    private void reflashUI2RecoderEnd() {
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // Expects the timer started by reflshUI2Recoder, and must run before the zero-time message
        // below so that no later tick overwrites the reset display.
        timer.cancel();
        timer = null;
        Message msg = Message.obtain();
        // Posting 0 resets the displayed recording time to zero seconds for the next recording.
        msg.obj = 0;
        msg.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();
    }

    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any popup has been dismissed by this point, so the resolution change happens with the
        // list already closed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;
        // position indexes the list that changeResolution last built and gave to the adapter; the
        // same index is stored in the camera library's static mIndex.
        AOADeviceCameraResolution mCurrentResolution = mResolutionList.get(position);
        UVCCamera.mIndex = position;
        // Marks isSetResolution first so onDisConnectDev does not leave the screen if changing the
        // resolution causes a disconnect.
        mCameraHelper.updateResolution(mCurrentResolution.wWidth, mCurrentResolution.wHeight);
        popupWindow.dismiss();
        // Resetting the dial clears the rotation the user had set, because the new resolution
        // brings a new frame.
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
    }

    private void changeResolution() {
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        // The list is rebuilt from the camera's supported sizes each time the popup opens; with no
        // sizes, no popup is shown and the stored list is empty.
        mResolutionList = getResolutionList();
        if (mResolutionList.size() > 0) {
            int popupWidth = AppSrceenInfo.getInstance().dip2px(this, 120);
            // The current preview size is passed to the adapter together with the list of sizes.
            AOADeviceCameraConfig config = new AOADeviceCameraConfig();
            config.SetWidth(mCameraHelper.getPreviewWidth());
            config.SetHeight(mCameraHelper.getPreviewHeight());
            listView.setAdapter(new ResolutionChooseAdapter(this, config, mResolutionList));
            listView.setOnItemClickListener(this);
            popupWindow = new PopupWindow(contentView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            int basic = AppSrceenInfo.getInstance().dip2px(this, 50);
            // The popup is placed under the resolution icon and shifted left by 50dp minus half
            // the icon's width; for example, a 96px icon at density 2 gives -100 + 48 = -52px.
            popupWindow.showAsDropDown(mCameraResolution, -basic + mCameraResolution.getMeasuredWidth() / 2, 0);
        }
    }

    private ArrayList<AOADeviceCameraResolution> mResolutionList;

    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        List<Size> list = mCameraHelper.getSupportedPreviewSizes();
        ArrayList<AOADeviceCameraResolution> resolutions = new ArrayList<>();
        // A null or empty size list, and any null entry, produce no resolutions, so the result is
        // empty and never null.
        if (list != null && list.size() != 0) {
            for (Size size : list) {
                if (size != null) {
                    AOADeviceCameraResolution resolution = new AOADeviceCameraResolution();
                    resolution.SetWidth(size.width);
                    resolution.SetHeight(size.height);
                    resolutions.add(resolution);
                }
            }
        }
        return resolutions;
    }

    /**
     * The bytes are decoded with BitmapFactory at full scale, which returns null for bytes it
     * cannot decode; that null passes through rotateBitmap and reaches the handler as the
     * message's object.
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
        try {
            InputStream input = null;
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            input = new ByteArrayInputStream(imgByte);
            // The soft reference is read right after decoding, while the local variable still
            // holds the bitmap.
            SoftReference softRef = new SoftReference(BitmapFactory.decodeStream(
                    input, null, options));
            bitmap = (Bitmap) softRef.get();
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // A CAMERA_ROTATE of exactly 0 returns the decoded bitmap as it is; any other value,
            // in degrees, produces a rotated copy.
            if (Constant.CAMERA_ROTATE == 0f) {
                return bitmap;
            } else {
                return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rotates by alpha degrees about the origin; createBitmap moves the result back to positive
     * coordinates, so at 90 or 270 degrees a 640x480 frame becomes 480x640.
     */
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // When createBitmap returns the source itself, recycling it would destroy the result, so
        // origin is recycled only when a different bitmap came back.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    /**
     * Each tick posts the current count and then increases it, so the first tick, one second in,
     * shows 0; at tick n the handler is given n-1 seconds, and for example 5 becomes 5000 ms.
     */
    private class ReflashTimerTask extends TimerTask {

        private int mRecoderTime = 0;

        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.obj = mRecoderTime;
            msg.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(msg);
            mRecoderTime = mRecoderTime + 1;
        }

    }

    private boolean isVisible = true;

    /**
     * Created with the looper of the thread that builds the activity, which is the main thread, so
     * messages from timers, worker threads and camera callbacks do their UI work here; it
     * overrides dispatchMessage, not handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // Opens the photo preview at position 0 in compare mode, after the compare
                // button's worker thread has found saved photos.
                case 120:
                    Bundle mBundle = new Bundle();
                    mBundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    mBundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageYiPCOTGCameraActivity.this, mBundle);
                    break;
                case REFLASH_IMAGE_SHOW:
                    Bitmap showBitmap = (Bitmap) msg.obj;
                    LogWD.writeMsg(this, 2, "显示 bitmap：" + showBitmap);
                    mCameraShowView.setImageBitmap(showBitmap);
                    break;
                case TAKE_PHOTO_BACK:
                    UtilTools.showToast(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageYiPCOTGCameraActivity.this));
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    reflashUI2RecoderEnd();
                    Toast.makeText(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageYiPCOTGCameraActivity.this), Toast.LENGTH_SHORT).show();
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    // msg.obj carries the elapsed seconds as a boxed Integer, and it is turned
                    // into milliseconds for timeToStr.
                    String showTime = VideoUtils.timeToStr((int) msg.obj * 1000);
                    mTakeVideoTime.setText(showTime);
                    break;
            }
        }
    };

    private class TouchTimerTask extends TimerTask {

        @Override
        public void run() {
            // The counter stops at 0, so the bars hide once per countdown; a tap that shows the
            // bars again sets it back to 4 and restarts it.
            if (mTouchTimeNum > 0) {
                mTouchTimeNum = mTouchTimeNum - 1;
                if (mTouchTimeNum == 0) {
                    // TimerTask runs on the timer's own thread, so the view changes are posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mButtonBar != null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            // As with a tap on the image, a running recording keeps the top bar
                            // and time row visible after the auto-hide.
                            if (Constant.IS_RECODER_VIDEO) {
                                mCameraTopBar.setVisibility(View.VISIBLE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
            }
        }
    }

    /**
     * Listens for events from the device itself; setListener puts it in the static
     * AbstractUVCCameraHandler slot.
     */
    private UVCCamera.LicenseDelegateListener licenseDelegateListener = new UVCCamera.LicenseDelegateListener() {

        @Override
        public void deviceTakePhotoClick() {
            LogWD.writeMsg(this, 2, "按键拍照");
            // The camera's hardware shutter takes a photo the same way as the on-screen photo
            // button, but it skips the guide check and the switch to photo mode.
            takePhoto();
        }

        @Override
        public void acceptLicenseFinish(byte[] data) {
            // Only logs when it is called; the data is not used.
            LogWD.writeMsg(this, 2, "松翰license");
        }

    };

}
