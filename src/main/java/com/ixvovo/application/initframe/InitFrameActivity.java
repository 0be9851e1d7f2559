/*
 * Startup screen that, once storage permission is held, sets the logging switches and screen
 * values, starts the USB and Wi-Fi camera SDKs and the storage manager, runs the license check,
 * and then waits for device events. Events from the USB attach callback and from the rotation loop
 * thread update the notice text and shared Constant flags. They either open the home page through
 * MainFrameHandleInstance or broadcast a status change. Most SDK work runs on background threads,
 * and UI changes are posted back with runOnUiThread. On a first run it also walks the user through
 * choosing header, footer and logo images for PDF output, saving the chosen paths in SpUtils.
 */
package com.ixvovo.application.initframe;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;
import com.serenegiant.usb.UVCCamera;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LicenseCheckInstance;
import com.ixvovo.application.devicefound.UstorageDeviceInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.HomepageRotationOffetActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;
import com.ixvovo.usee.R;

import java.util.ArrayList;

/**
 *　启动页面（内容：检测使用授权是否合法，相关sdk的初始化工作）
 */
public class InitFrameActivity extends Activity implements View.OnClickListener
		, AcceptLicenseInstance.LicenseCheckListener {
	/**
	 * Bound in initView; mDeviceNotice is also written from device callbacks and the dialog
	 * handler, which null-check it before use.
	 */
	private ImageView mGifView;
	private SpUtils spUtils;
	private TextView mDeviceNotice, mShowSavePicture;
	private RelativeLayout mGotoSetting;
//请求权限
	private String[] needRequestPermissions = new String[]{
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
	};
	/**
	 * Request codes for the image picker; onActivityResult routes the returned image by these
	 * values, so they must stay distinct from each other.
	 */
	private final static int PHOTO_REQUEST_HEADER = 0;
	private final static int PHOTO_REQUEST_FOOTER = 1;
	private final static int PHOTO_REQUEST_LOGO = 2;
	/**
	 * Request code matched in onRequestPermissionsResult; results carrying any other code are
	 * ignored there.
	 */
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Permissions found denied by the last checkPermission run; onRequestPermissionsResult
	 * compares results against this list, so it must be filled before the request is made.
	 */
	private ArrayList<String> needRPDatas;
	/**
	 * True between onStart and onStop; the no-camera dialog is shown only while this is set.
	 */
	private boolean isVisible = false;
	/**
	 * Set by onNewIntent, which already starts the USB attach and license check itself; the next
	 * initData call sees it, clears it and returns without repeating that work.
	 */
	private boolean isOnNewIntent = false;

	/**
	 * Binds this activity as the current context first, then leaves at once if the home page is
	 * already in the foreground and the init-page flag is not raised; in that case views,
	 * listeners and the receiver are never set up. Otherwise the flag is cleared so a later launch
	 * takes the same test again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_init_frame);
		MainFrameHandleInstance.getInstance().setCurrentContext(this);
		if (UtilTools.isAppOnForeground(this, HomepageRotationOffetActivity.class) && !Constant.IS_INITPAGE_SHOW) {
			finish();
			return;
		}
		Constant.IS_INITPAGE_SHOW = false;
		//      软件使用授权验证
		if(AcceptLicenseInstance.getInstance().acceptOTGDeviceInfo(this)) {
			// When the OTG license acceptance returns true, a device status change with value 0 is
			// broadcast; setup continues either way.
			finishHomePage();
		}

		// initView must run before the first-run check because it creates spUtils and binds
		// mPdfBg.
		initView();
		initListener();
		// A missing value counts as a first run; the guide keeps appearing until the logo step
		// stores false under this key.
		if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN_PDF, true)) {
			mPdfBg.setVisibility(View.VISIBLE);
			initPdfGuideView();
		}
		// The receiver is registered last, so onDestroy's null check tells whether this point was
		// reached.
		registerBoadcastReceiverHandle();

	}

	/**
	 * Each start re-checks storage permission; when all are granted this calls initData, which is
	 * where device setup actually begins, since onCreate never calls it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		isVisible = true;
		checkPermission();

	}

	/**
	 * Clearing isVisible here keeps the no-camera dialog from opening while the screen is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
		checkPermission();
	}

	/**
	 * Re-runs only the USB attach and license check, not the full initData, and sets isOnNewIntent
	 * first so the initData reached from a following onStart skips its work once.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isOnNewIntent = true;
		LogWD.writeMsg(this,4,"onNewIntent()");
		if (!checkUseEnable()) {
			return;
		}
		initDeviceSDK();
//		软件使用授权验证
//		执行结果回调：licenseCheckError(int errorCode)方法
		AcceptLicenseInstance.getInstance().checkYipcLicense(this, this);
	}

	/*
        初始化内容：
	*/
	private void initData() {
		// The flag is cleared on this early return, so only one initData call is skipped per new
		// intent.
		if (!checkUseEnable() || isOnNewIntent) {
			isOnNewIntent = false;
			return;
		}

		// The log path is handed to the camera library before any SDK is started, so the SDKs that
		// follow already have it.
		UVCCamera.mLogPath = AppPathInfo.getLogPath();
		/*FunctionSwitch 功能开关配置  （默认关闭）*/
//		初始化  预览模式 开关存储值   true 开启
		setShowWindView();
//		初始化  日志模式   开关存储值   true 开启
		setLogcatSwitch();

//		初始化屏幕值
		initScreenValue();

		// Runs after setLogcatSwitch so sdk_switch and the log masks are already set when the SDKs
		// start; it returns at once, and results arrive later through iFileSystemInitSucc.
		initDeviceSDK();

		ServerStatisticsInstance.getInstance().acceptAndUploadServer(this);

//		软件使用授权验证
//		执行结果回调：licenseCheckError(int errorCode)方法
		AcceptLicenseInstance.getInstance().checkYipcLicense(this, this);

//		USSdk文件管理模块
		initUstorageManager();

//		设置wifi相机sdk相关
		String wifiRouteIPAddress = UtilTools.getWifiRouteIPAddress(this);
		String wifiLocalIPAddress = UtilTools.getWifiLocalIPAddress(this);
		// The local and gateway addresses of the current Wi-Fi network start the Wi-Fi camera side
		// of the SDK; the receiver repeats this call on Wi-Fi changes while a Wi-Fi camera is in
		// use.
		UStorageDeviceModule.getInstance().gStorageCommandHandle
				.cameraWifiStart(wifiLocalIPAddress, wifiRouteIPAddress,
						Constant.WIFI_CAMERA_PORT, AppPathInfo.getLogPath(), UStorageDeviceModule.sdk_switch);

		// Both delegates are set before the loop thread starts so it never runs without them; the
		// start guard keeps the singleton thread from being started twice when initData runs again
		// on a later onStart.
		LoopThreadRotation.getInstance().setDeviceStatusDelegate(deviceStatusDelegate);
		LoopThreadRotation.getInstance().setAoaDeviceCameraData(aoaDeviceCameraData);
		if(!LoopThreadRotation.getInstance().ismIsStart()) {
			LoopThreadRotation.getInstance().start();
		}
	}

	/*  初始化屏幕值 */
	private void initScreenValue() {
		LogWD.writeMsg(this,8,"initScreenValue()");
		AppSrceenInfo.getInstance().initScreenPixValue(InitFrameActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Not registered when onCreate finished early.
		if (mRegisterBoadcastReceiver != null) {
			unregisterReceiver(mRegisterBoadcastReceiver);
		}
	}

	// 返回键点击事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never closes this screen directly: it opens AppExitDialog, and returning true
		// consumes the key so the default handling does not run.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				AppExitDialog appExitDialog = new AppExitDialog(this,R.style.wdDialog);
				appExitDialog.setCanceledOnTouchOutside(false);
				appExitDialog.show();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 初始化组件
	private void initView() {
		mGifView = (ImageView) findViewById(R.id.gif_init);
		mDeviceNotice = (TextView) findViewById(R.id.init_frame_notice);
		mShowSavePicture = (TextView) findViewById(R.id.init_frame_show_save_file);
		mGotoSetting = (RelativeLayout) findViewById(R.id.init_frame_setting_rl);
		mPdfBg = (LinearLayout) findViewById(R.id.pdf_bg);

		// Texts come from Strings with this context, and setCompanentValue repeats the same
		// lookups when the language changes.
		mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
		mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List, InitFrameActivity.this));

		spUtils = new SpUtils(this);
		// Glide shows the static placeholder until the animated resource has loaded.
		Glide.with(this).load(R.drawable.ic_init_frame).placeholder(R.drawable.ic_init_frame_pic).into(mGifView);
	}

	// 初始化监听
	private void initListener() {
		// Only these two views use this activity as click listener, so onClick handles just their
		// two ids.
		mShowSavePicture.setOnClickListener(this);
		mGotoSetting.setOnClickListener(this);
	}

	/*  跳转设置模块或文件展示模块活动*/
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.init_frame_setting_rl:
				MainFrameHandleInstance.getInstance().showSettingActivity(InitFrameActivity.this);
				break;
			case R.id.init_frame_show_save_file:
				MainFrameHandleInstance.getInstance().showFileShowActivity(InitFrameActivity.this);
				break;
		}
	}

	/**
	 *　实现接口函数，返回执行结果
	 *　errorCode的内容详细见AcceptLicenseInstance定义
	 * @param errorCode 错误详细信息
	 */
	@Override
	public void licenseCheckError(final int errorCode) {
		// Posted with runOnUiThread so this can be called from any thread; the dialog is built and
		// shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the three illegal-device codes produce a message; any other code still
				// opens the dialog, but with empty text.
				String dialogMsg = "";
				if (errorCode == AcceptLicenseInstance.LICENSE_CHECK_ERROR
						|| errorCode == AcceptLicenseInstance.DEVICE_ILLEGAL
						|| errorCode == AcceptLicenseInstance.DEVICE_MATCH_ERROR) {
					// The message is the localized illegal-device text, a blank line, then
					// "errCode: " followed by the raw code.
					dialogMsg = Strings.getString(R.string.License_Device_Illegal, InitFrameActivity.this)+"\r\n"+"\r\n"+"errCode: "+errorCode;
				}
				// Showing a dialog on a finishing or destroyed activity would fail, so in that
				// state the error is silently dropped.
				if (!isDestroyed() && !isFinishing()) {
					CameraDeviceInitializationErrorDialog cameraDeviceInitializationErrorDialog
							= new CameraDeviceInitializationErrorDialog(InitFrameActivity.this, R.style.wdDialog, dialogMsg,mHandler);
					cameraDeviceInitializationErrorDialog.setCanceledOnTouchOutside(false);
					cameraDeviceInitializationErrorDialog.show();
				}
			}
		});
	}

	/**
	 *　加载首页
	 */
	private void goToHomePage() {
		MainFrameHandleInstance.getInstance().showHomePageActivity(InitFrameActivity.this);
	}

	/**
	 *　结束首页
	 */
	private void finishHomePage() {
		// Nothing is finished here directly; a device status change with value 0 is broadcast
		// through MainFrameHandleInstance for whatever listens.
		MainFrameHandleInstance.getInstance()
				.sendDeviceStatusChangeBoradcastNotify(0, InitFrameActivity.this);
	}

	private void sendDeviceInsert() {
		// Called on the UI thread from the insert branch of iFileSystemInitSucc.
		MainFrameHandleInstance.getInstance()
				.sendDeviceInsertBoradcastNotify(InitFrameActivity.this);
	}

	/**
	 *　在后台线程中连接USB相机设备，状态通过 iFileSystemInitSucc 回调
	 */
	private void initDeviceSDK() {
		// Each call starts a new thread, so the calls from initData and onNewIntent each run their
		// own attach attempt.
		LogWD.writeMsg(InitFrameActivity.this,4,"initDeviceSDK()");
		new Thread() {
			@Override
			public void run() {
				UstorageDeviceInstance.getInstance()
						.tryAttcheDeviceHandle(InitFrameActivity.this,iFileSystemInitSucc);
			}
		}.start();
	}

	/*    USSdk文件管理模块 */
	private void initUstorageManager() {
		// Like initDeviceSDK, each call starts its own thread and returns at once.
		LogWD.writeMsg(InitFrameActivity.this,4,"initUstorageManager()");
		new Thread() {
			@Override
			public void run() {
				UStorageDeviceCommandAPI.getInstance().initiStorageDeviceManagerDll(InitFrameActivity.this);
			}
		}.start();
	}
	/**
	 * Event type values passed to fileSystemInitType; any value not listed here, such as 8,
	 * matches no case in its switch.
	 */
	private static final int USBDEVICE_DEVICE_INPUT = 0;//设备插入
	private static final int USBDEVICE_DEVICE_INPUT_END = 1;//设备初始化结果
	private static final int USBDEVICE_DEVICE_OUTPUT = 2;//设备拔出
	private static final int USBDEVICE_DEVICE_OUTPUT_END = 3;//设备拔出结束
	private static final int USBDEVICE_CARD_INPUT = 4;
	private static final int USBDEVICE_CARD_INPUT_END = 5;
	private static final int USBDEVICE_CARD_OUTPUT = 6;
	private static final int USBDEVICE_CARD_OUTPUT_END = 7;
	private static final int USBDEVICE_TEMPERATURE = 9;
	/**
	 * Static, so one camera-data object is shared by every instance of this activity and handed to
	 * the loop thread in initData.
	 */
	private static AOADeviceCameraData aoaDeviceCameraData  = new AOADeviceCameraData();

	// 错误提示框关闭（DIALOG_CLOSE）时恢复设备提示文字
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Only DIALOG_CLOSE is acted on; any other message is dropped.
			if (msg.what == CameraDeviceInitializationErrorDialog.DIALOG_CLOSE) {
				if (mDeviceNotice != null) {
					mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
				}
			}
		}
	};

/*	设备状态回调
	函数：UstorageDeviceInstance.getInstance().tryAttcheDeviceHandle(InitFrameActivity.this,iFileSystemInitSucc)
	*/
	private AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc = new AOADevicePlugHandle.IFileSystemInitSucc() {

/**
 *状态处理函数 <br>
 * @param uSBDeviceChangeType  设备状态类型（见 USBDEVICE_* 常量）<br>
 * @param errCode 结果代码<br>
 * @param deviceType  设备类型<br>
 */
		@Override
		public void fileSystemInitType(final int uSBDeviceChangeType, final int errCode, int deviceType) {
			// Every branch that touches views, flags or navigation posts its work with
			// runOnUiThread, while the temperature branch broadcasts directly on the calling
			// thread.
			LogWD.writeMsg(this,4,"iFileSystemInitSucc fileSystemInitType() 设备插入,系统初始化 type = "+uSBDeviceChangeType+" rec = "+errCode+" deviceType: "+deviceType);
			switch (uSBDeviceChangeType) {
				case USBDEVICE_DEVICE_INPUT://设备插入
					// For a device insert, errCode is saved in Constant.CAMERA_MARK before falling
					// through.
					Constant.CAMERA_MARK=errCode;
					// 继续执行 USBDEVICE_CARD_INPUT 的处理
				case USBDEVICE_CARD_INPUT:
					// Both insert types broadcast the insertion and show the
					// initialization-started text.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							sendDeviceInsert();
							if (mDeviceNotice != null) {
								mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_Start, InitFrameActivity.this));
							}
						}
					});
					break;
				case USBDEVICE_DEVICE_INPUT_END://设备初始化结果
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Here an errCode of 0 is the failure case: the error text is shown
							// and, only while visible, a no-camera dialog; any nonzero code leaves
							// the notice unchanged.
							if (errCode == 0) {
								if (mDeviceNotice != null) {
									mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_Error, InitFrameActivity.this));
								}
								if (isVisible) {
									String dialogMsg = Strings.getString(R.string.Camera_Device_Initialization_Error_No_Camera, InitFrameActivity.this);
									CameraDeviceInitializationErrorDialog cameraDeviceInitializationErrorDialog
											= new CameraDeviceInitializationErrorDialog(InitFrameActivity.this, R.style.wdDialog, dialogMsg,mHandler);
									cameraDeviceInitializationErrorDialog.setCanceledOnTouchOutside(false);
									cameraDeviceInitializationErrorDialog.show();
								}
							}
						}
					});
					break;
				case USBDEVICE_DEVICE_OUTPUT://设备拔出
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mDeviceNotice != null) {
								mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
							}
						}
					});
					break;
				case USBDEVICE_DEVICE_OUTPUT_END://设备拔出结束
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Teardown at the end of unplugging: the card flag is reset to 0 and
							// the device module is destroyed.
							Constants.CARD=0;
							UstorageDeviceInstance.getInstance().dectoryDeviceModule();
						}
					});
					break;
				case USBDEVICE_CARD_INPUT_END://初始化完成，进入首页
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// isAddTimeWatermark is reset first so a previous device's setting
							// does not carry over when the firmware query fails or reports another
							// model.
							Constant.DEVICE_IS_ONLINE = true;
							Constant.isAddTimeWatermark = false;
							if (mDeviceNotice != null) {
								mDeviceNotice.setText(Strings.getString(R.string.Camera_Device_Initialization_End, InitFrameActivity.this));
							}
							AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
							int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaGetFirmInfo(aoaDeviceFirmInfo);
							LogWD.writeMsg(this,4,"getFirmwareInfo: errCode"+errorCode);
							// Only a successful firmware query (code 0) can turn the watermark on;
							// a failed query leaves it false and still goes on to the home page.
							if (errorCode == 0) {
								LogWD.writeMsg(this,4,"型号检测  ManuFacture(): "+aoaDeviceFirmInfo.getManuFacture()
										+"  ModelName(): "+aoaDeviceFirmInfo.getModelName());
								// 指定型号的设备需要添加时间水印
								if ("HEST".equals(aoaDeviceFirmInfo.getManuFacture())
										&& "HZ1032-XW01".equals(aoaDeviceFirmInfo.getModelName())) {
									Constant.isAddTimeWatermark = true;
								}
							}
							// On this USB path the Wi-Fi camera flag is cleared before opening the
							// home page, which also stops the receiver from restarting the Wi-Fi
							// camera on network changes.
							Constant.IS_WIFI_CAMERA = false;
							goToHomePage();
						}
					});
					break;
				case USBDEVICE_CARD_OUTPUT:
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Card removal marks the device offline and then broadcasts the status
							// change with value 0.
							Constant.DEVICE_IS_ONLINE = false;
							finishHomePage();
							LogWD.writeMsg(this,4,"Constants.CARD: "+Constants.CARD);
						}
					});
					break;
				case USBDEVICE_CARD_OUTPUT_END:
					break;
				case USBDEVICE_TEMPERATURE://温度发生变化
					LogWD.writeMsg(this,4, "温度变化 rec: "+errCode);
					// For temperature events, errCode carries the value that is broadcast.
					MainFrameHandleInstance.getInstance()
							.sendTemperatureChangeBoradcastNotify(errCode,InitFrameActivity.this);
					break;
				}
			if(errCode==UstorageDeviceInstance.DEVICE_REQUEST_ERROR){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}
	};

	/**
	 * Called from the rotation loop. Status 0 opens the home page, after the Wi-Fi license check
	 * when FunctionSwitch.LICENSE_CHECK is on. Status 1 marks the device offline and broadcasts
	 * the status change. Any other value is ignored.
	 */
	private LoopThreadRotation.DeviceStatusDelegate deviceStatusDelegate =  new LoopThreadRotation.DeviceStatusDelegate() {
		@Override
		public void deviceStatusChange(int status) {
			LogWD.writeMsg(this,16,"状态变化 status: "+status);
			if(status==0) {
				// With the check on, DEVICE_IS_ONLINE is set only after acceptWifiLicense
				// succeeds.
				if(FunctionSwitch.LICENSE_CHECK) {
					acceptWifiLicense();
				}else{
					Constant.DEVICE_IS_ONLINE=true;
					goToHomePage();
				}
			}else if(status==1){
				Constant.DEVICE_IS_ONLINE=false;
				finishHomePage();
			}
		}
	};

	/**
	 *　检查存储权限，全部已授予时初始化数据，否则请求权限
	 */
	private void checkPermission() {
		// Runtime permission checks exist only from API 23; below that the permissions are granted
		// at install, so initData runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			needRPDatas = checkAllPermissions();
			// The denied list is kept in needRPDatas so onRequestPermissionsResult can tell which
			// results matter; an empty list means nothing to ask.
			if (needRPDatas.size() == 0) {
				initData();
			} else {
				requestPermissions(needRPDatas.toArray(new String[needRPDatas.size()]),REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			}
		} else {
			initData();
		}
	}

	/**
	 *
	 * @return ArrayList<String> 返回权限检测失败的集合
	 */
	public ArrayList<String> checkAllPermissions() {
		// Collects the entries of needRequestPermissions that are currently denied, in array
		// order.
		ArrayList<String> needRequestPermissionList = new ArrayList<String>();
		for (String permission : needRequestPermissions) {
			if (checkPermission(permission)) {
				needRequestPermissionList.add(permission);
			}
		}
		return needRequestPermissionList;
	}

	private boolean checkPermission(String permission) {
		// Returns true when the permission is denied, so checkAllPermissions adds exactly the
		// missing ones; only reached on API 23 and up.
		int permissionCheck = this.checkSelfPermission(permission);
		return permissionCheck == PackageManager.PERMISSION_DENIED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {
				// Scans results in order and stops at the first permission that is both in
				// needRPDatas and denied; if the system returns empty arrays the loop does not run
				// and initData is called.
				boolean isAllAuthSuccess = true;
				for (int i = 0; i < permissions.length; i++) {
					String permission = permissions[i];
					if (!isAllAuthSuccess) {
						break;
					} else {
						for (String permissionDatas : needRPDatas) {
							if (permission.equals(permissionDatas) && grantResults[i]== PackageManager.PERMISSION_DENIED) {
								isAllAuthSuccess = false;
								break;
							}
						}
					}
				}
				if (isAllAuthSuccess) {
					initData();
				} else {
					// On any denial this dialog is shown instead of initData, so device setup does
					// not start.
					PermissionsResultDialog permissionsResultDialog = new PermissionsResultDialog(this, R.style.wdDialog);
					permissionsResultDialog.show();
					permissionsResultDialog.setCanceledOnTouchOutside(false);
				}
			}
			break;
			default:
				break;
		}

	}

	/**
	 * Reads the Wi-Fi camera's firmware info and splits its license bytes: indexes 0 to 3 become
	 * the four-character xmlNo, 4 to 88 are copied into the 85-byte key temp, and 89 to 96 become
	 * the eight-character password; the loop stops at index 97. For a 100-byte license that fills
	 * the whole key and password and skips the last three bytes; a shorter license leaves the tail
	 * of temp zero and the password shorter.
	 */
	private void acceptWifiLicense() {
		String password = "", xmlNo = "";
		AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
		// A nonzero code from the firmware query is reported as a license check error without
		// trying the license.
		int errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
		LogWD.writeMsg(this,2,"errorCode = "+errorCode);
		if(errorCode==0) {
			LogWD.writeMsg(this,2, aoaDeviceFirmInfo.toString());
			byte[] license = aoaDeviceFirmInfo.getLicense();
			byte[] temp = new byte[85];
			for (int i = 0; i < license.length; i++) {
				if (i <= 3) {
					//前4个字节
					xmlNo += (char) license[i];
				} else if (i <= 88) {
					//85个字节的密钥
					temp[i - 4] = license[i];
				} else if(i <= 96){
					password += (char) license[i];
				}else {
					break;
				}
			}

			// One model name, compared ignoring case, turns Wi-Fi settings support off; every
			// other model turns it on.
			if("JL-WIFI-CAMERA".equalsIgnoreCase(aoaDeviceFirmInfo.getModelName())){
				Constant.IS_SUPPORT_WIFISET = false;
			}else{
				Constant.IS_SUPPORT_WIFISET = true;
			}

			// Only a passing check marks the device online and opens the home page; a failure goes
			// to licenseCheckError, which posts its dialog to the UI thread.
			boolean b = LicenseCheckInstance.getInstance().startLicenseCheck(temp,password);
			LogWD.writeMsg(this,2,"license验证："+" = "+b);
			if (b) {
				Constant.DEVICE_IS_ONLINE=true;
				goToHomePage();
			} else {
				licenseCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
			}
		}else{
			licenseCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
		}
	}

	//注册广播接收处理器
	public void registerBoadcastReceiverHandle() {
		// The custom languageChangeNotify action refreshes the texts; the three Wi-Fi actions
		// restart the Wi-Fi camera connection.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("languageChangeNotify");
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		mRegisterBoadcastReceiver = new InitFrameRegisterReceiver();
		registerReceiver(mRegisterBoadcastReceiver, intentFilter);
	}

	/**
	 * Stays null until registerBoadcastReceiverHandle runs; onDestroy relies on that to skip
	 * unregistering.
	 */
	private InitFrameRegisterReceiver mRegisterBoadcastReceiver=null;

	private class InitFrameRegisterReceiver extends BroadcastReceiver {
		// 接收语言变化及wifi状态变化广播。
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this,8,"HomePageRegisterReceiver onReceive() action = "+action);
			// Any action other than the language notice falls to default, so all three Wi-Fi
			// actions share one handler.
			switch (action) {
				case "languageChangeNotify":
					setCompanentValue();
					break;
				default:
					// The restart runs only while a Wi-Fi camera is in use, since the USB init
					// path clears this flag; exceptions are caught so a failed restart does not
					// escape onReceive.
					if(Constant.IS_WIFI_CAMERA) {
						try {
							String wifiRouteIPAddress = UtilTools.getWifiRouteIPAddress(context);
							String wifiLocalIPAddress = UtilTools.getWifiLocalIPAddress(context);
							int res = UStorageDeviceModule.getInstance().gStorageCommandHandle
									.cameraWifiStart(wifiLocalIPAddress, wifiRouteIPAddress,
											Constant.WIFI_CAMERA_PORT, AppPathInfo.getLogPath(), UStorageDeviceModule.sdk_switch);
							LogWD.writeMsg(this,2, "errCode = " + res);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
			}
		}
	}

	private void setCompanentValue(){
		// Reapplies the two fixed texts, replacing whatever device status text was showing with
		// the default notice.
		mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice, InitFrameActivity.this));
		mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List, InitFrameActivity.this));
	}

	/**
	 * 设置日志输出
	 */
	private void setLogcatSwitch(){
		// One stored preference, off by default, drives every log switch: off sets sdk_switch to 0
		// and all masks to 0, while on sets sdk_switch to 1, every mask to 0xffffff and shows a
		// toast.
		UVCCamera.LOG_IS_OPEN = spUtils.getBoolean(Constant.LOGCAT_SWITCH,false);
		if(!UVCCamera.LOG_IS_OPEN){
			UStorageDeviceModule.getInstance().sdk_switch=0;
			LogManagerWD.LOG_SWITCH = 0;
			Constant.RECODER_LOGCAT_SWITCH= 0;
			com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0;
			com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 0;
		}else{
			UStorageDeviceModule.getInstance().sdk_switch=1;
			LogManagerWD.LOG_SWITCH = 0xffffff;
			Constant.RECODER_LOGCAT_SWITCH = 1;
			com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0xffffff;
			com.filemanagersdk.logmanage.LogManagerWD.LOG_SWITCH = 0xffffff;
			String dialogMsg = "当前日志为开启状态";
			UtilTools.showToast(this, dialogMsg);
		}
	}


	/**
	 * 设置是否启动FunctionSwitch.SHOW_WINDOE_VIEW
	 */
	private void setShowWindView(){
		// Read on every initData, so a changed preference takes effect on the next start.
		FunctionSwitch.SHOW_WINDOE_VIEW = spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH,false);
	}


	private void setPhoneOrLand(){
		if(AppSrceenInfo.getInstance().isPhoneVersion()){
			mGifView.setImageResource(R.drawable.ic_init_frame);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}




//	pdf BEGIN
	/**
	 * PDF相关帮助提示
	 */
	private RelativeLayout mPdfHeader,mPdfFotter;
	/**
	 * Views of the first-run PDF guide; each step's hint and icon fields stay null until that step
	 * is built, which onActivityResult checks before using them.
	 */
	private GuideView mHeaderGuideView,mFotterGuideView,mLogoGuideView;
	private ImageView mPdfHeaderIcon,mPdfFooterIcon,mPdfLogo,mPdfGuideHeaderIcon,mPdfGuideFooterIcon;
	private TextView mPdfHeaderHint,mPdfFooterHint,mPdfGuideHeaderHint,mPdfGuideFooterHint;
	/**
	 * Images picked in each step; each is null until a pick returns, and a step's Next button
	 * saves a path only when its URI is set.
	 */
	private Uri mLogoUri,mHeaderUri,mFooterUri;
	private LinearLayout mPdfBg;
	/**
	 * Header and footer share one included layout, so the same ids are looked up inside each
	 * container; the guide then starts at the header step, and each step's right-hand button leads
	 * to the next.
	 */
	private void initPdfGuideView(){
		//页眉
		mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
		mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
		mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
		//页脚
		mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
		mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
		mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);
		mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);

		mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, InitFrameActivity.this));
		mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, InitFrameActivity.this));

		setGuideHeader();
	}

	//设置页眉
	private void setGuideHeader(){
		// Each step inflates its own overlay and points GuideView at the matching page view, with
		// this step's two buttons as the clickable views.
		View headerPic = View.inflate(this,R.layout.guide_set_header,null);
		headerPic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mPdfGuideHeaderHint = (TextView) headerPic.findViewById(R.id.pdf_header_or_footer_size);
		TextView headerHint = (TextView) headerPic.findViewById(R.id.pdf_guide_header_hint);
		mPdfGuideHeaderIcon = (ImageView) headerPic.findViewById(R.id.pdf_header_or_footer);
		TextView headerButtonLeft = (TextView) headerPic.findViewById(R.id.button_left);
		TextView headerButtonRight = (TextView) headerPic.findViewById(R.id.button_right);
		mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, InitFrameActivity.this));
		headerHint.setText(Strings.getString(R.string.PDF_Header_Hint, InitFrameActivity.this));
		headerButtonLeft.setText(Strings.getString(R.string.PDF_File_Select, InitFrameActivity.this));
		headerButtonRight.setText(Strings.getString(R.string.PDF_Guide_Next, InitFrameActivity.this));

		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
		headerHint.setTypeface(typeface);
		headerButtonLeft.setTypeface(typeface);
		headerButtonRight.setTypeface(typeface);

		mHeaderGuideView = GuideView.Builder
				.newInstance(InitFrameActivity.this)
				.setTargetView(mPdfHeader)
				.setCustomGuideView(headerPic)
				.setClickView(headerButtonLeft,headerButtonRight)
				.setDirction(GuideView.Direction.BOTTOM_HIDE)
				.setShape(GuideView.MyShape.RECTANGULAR)
				.setBgColor(getResources().getColor(R.color.guide_pdf_bg))
				.setOnClickViewListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()){
							case R.id.button_left:
								// Opens the image picker with this step's request code; the result
								// arrives in onActivityResult.
								acceptPhoto2Album(PHOTO_REQUEST_HEADER);
								break;
							case R.id.button_right:
								// The next step is shown before the header path is saved; a failed
								// path lookup is only printed, and the guide still moves on.
								mHeaderGuideView.hide();
								setGuideFooter();
								if(mHeaderUri!=null){
									try{
										String path = UtilTools.getPath2Uri(mHeaderUri,InitFrameActivity.this);
										spUtils.putString(Constant.PDF_HEADER,path);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
								break;
						}
					}
				});
		mHeaderGuideView.show();
	}

	//设置页脚
	private void setGuideFooter(){
		View footerPic = View.inflate(this,R.layout.guide_set_footer,null);
		footerPic.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mPdfGuideFooterHint = (TextView) footerPic.findViewById(R.id.pdf_header_or_footer_size);
		TextView footerHint = (TextView) footerPic.findViewById(R.id.pdf_guide_footer_hint);
		mPdfGuideFooterIcon = (ImageView) footerPic.findViewById(R.id.pdf_header_or_footer);
		TextView footerButtonLeft = (TextView) footerPic.findViewById(R.id.button_left);
		TextView footerButtonRight = (TextView) footerPic.findViewById(R.id.button_right);
		mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, InitFrameActivity.this));
		footerHint.setText(Strings.getString(R.string.PDF_Footer_Hint, InitFrameActivity.this));
		footerButtonLeft.setText(Strings.getString(R.string.PDF_File_Select, InitFrameActivity.this));
		footerButtonRight.setText(Strings.getString(R.string.PDF_Guide_Next, InitFrameActivity.this));

		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
		footerHint.setTypeface(typeface);
		footerButtonLeft.setTypeface(typeface);
		footerButtonRight.setTypeface(typeface);

		mFotterGuideView = GuideView.Builder
				.newInstance(InitFrameActivity.this)
				.setTargetView(mPdfFotter)
				.setCustomGuideView(footerPic)
				.setClickView(footerButtonLeft,footerButtonRight)
				.setDirction(GuideView.Direction.TOP_HIDE)
				.setShape(GuideView.MyShape.RECTANGULAR)
				.setBgColor(getResources().getColor(R.color.guide_pdf_bg))
				.setOnClickViewListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()){
							case R.id.button_left:
								acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
								break;
							case R.id.button_right:
								// Same order as the header step: show the logo step, then save the
								// footer path if an image was picked.
								mFotterGuideView.hide();
								setGuideLogo();
								if(mFooterUri!=null){
									try{
										String path = UtilTools.getPath2Uri(mFooterUri,InitFrameActivity.this);
										spUtils.putString(Constant.PDF_FOOTER,path);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
								break;
						}
					}
				});
		mFotterGuideView.show();
	}

	//设置Logo
	private void setGuideLogo(){
		View footerLogo = View.inflate(this,R.layout.guide_set_logo,null);
		footerLogo.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		TextView leftButton = (TextView) footerLogo.findViewById(R.id.button_left);
		TextView rightButton = (TextView) footerLogo.findViewById(R.id.button_right);
		TextView logoHint = (TextView) footerLogo.findViewById(R.id.pdf_guide_logo_hint);
		logoHint.setText(Strings.getString(R.string.PDF_Footer_Logo, InitFrameActivity.this));
		leftButton.setText(Strings.getString(R.string.PDF_File_Select, InitFrameActivity.this));
		rightButton.setText(Strings.getString(R.string.PDF_Guide_Next, InitFrameActivity.this));

		Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/senty.ttf");
		leftButton.setTypeface(typeface);
		rightButton.setTypeface(typeface);
		logoHint.setTypeface(typeface);

		mLogoGuideView = GuideView.Builder
				.newInstance(InitFrameActivity.this)
				.setTargetView(mPdfLogo)
				.setCustomGuideView(footerLogo)
				.setClickView(leftButton,rightButton)
				.setDirction(GuideView.Direction.LEFT_BOTTOM)
				.setShape(GuideView.MyShape.CIRCULAR)
				.setBgColor(getResources().getColor(R.color.guide_pdf_bg))
				.setOnClickViewListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						switch (view.getId()){
							case R.id.button_left:
								acceptPhoto2Album(PHOTO_REQUEST_LOGO);
								break;
							case R.id.button_right:
								// Final step: hides the backdrop, saves the logo path if one was
								// picked, and stores false for the first-run key so onCreate skips
								// the guide from then on; leaving before this point leaves the key
								// unset, so the guide shows again.
								mLogoGuideView.hide();
								mPdfBg.setVisibility(View.GONE);
								if(mLogoUri!=null){
									try{
										String path = UtilTools.getPath2Uri(mLogoUri,InitFrameActivity.this);
										spUtils.putString(Constant.PDF_LOGO,path);
									}catch (Exception e){
										e.printStackTrace();
									}
								}
								spUtils.putBoolean(Constant.APP_IS_FIRST_RUN_PDF,false);
								break;
						}
					}
				});
		mLogoGuideView.show();
	}

	/**
	 * 访问相册请求
	 */
	private void acceptPhoto2Album(int type){
		// Picks one image of any type; the type argument is also the request code.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent,type);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent, as when a pick is cancelled, changes nothing.
		if(data==null){return;}
		Uri uri = data.getData();
		// The header and footer cases update both the guide overlay preview and the page view,
		// each only if bound; the logo case has a single target.
		switch (requestCode){
			case PHOTO_REQUEST_HEADER:
				mHeaderUri = uri;

				if(mPdfGuideHeaderHint!=null){
					mPdfGuideHeaderHint.setVisibility(View.GONE);
					Glide.with(InitFrameActivity.this).load(uri).into(mPdfGuideHeaderIcon);
				}
				if(mPdfHeaderHint!=null){
					mPdfHeaderHint.setVisibility(View.GONE);
					Glide.with(InitFrameActivity.this).load(uri).into(mPdfHeaderIcon);
				}
				break;
			case PHOTO_REQUEST_FOOTER:
				mFooterUri = uri;
				if(mPdfGuideFooterHint!=null){
					mPdfGuideFooterHint.setVisibility(View.GONE);
					Glide.with(InitFrameActivity.this).load(uri).into(mPdfGuideFooterIcon);
				}
				if(mPdfFooterHint!=null){
					mPdfFooterHint.setVisibility(View.GONE);
					Glide.with(InitFrameActivity.this).load(uri).into(mPdfFooterIcon);
				}
				break;
			case PHOTO_REQUEST_LOGO:
				mLogoUri = uri;
				Glide.with(InitFrameActivity.this).load(uri).into(mPdfLogo);
				break;
		}
	}

//	pdf END

	private boolean checkUseEnable(){
		boolean enable = true;
		return enable;
	}

}
