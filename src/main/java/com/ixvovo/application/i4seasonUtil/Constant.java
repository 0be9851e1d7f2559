/*
 * Holds app-wide values in one place: final constants such as message codes, pixel counts, file
 * suffixes and preference key names, and many non-final public static fields that act as global
 * state any class can read or change. There are no methods and no locking, so a value written from
 * one place is simply what the next reader sees. Most mutable fields start at false, 0 or 1.0
 * until other code sets them.
 */
package com.ixvovo.application.i4seasonUtil;

public class Constant {
	/**
	 * Being a final compile-time constant, any if (DEBUG) block elsewhere is compiled out while
	 * this stays false.
	 */
	public static final boolean DEBUG = false;
	public static int CAMERA_MARK = 0;
	// 相机画面缩放比例
	public static double CAMERA_SCALING = 1.0;
	/**
	 * Starts equal to CAMERA_SCALING at 1.0, so the current and previous scale agree until one of
	 * them is changed.
	 */
	public static double CAMERA_SCALING_LAST = 1.0;
	// 设备是否在线
	public static boolean DEVICE_IS_ONLINE = false;
	// 是否正在录制视频
	public static boolean IS_RECODER_VIDEO = false;
	// 手机当前方向是否为横向
	public static boolean IS_ROTATE_LAND = false;
	public static int DEFAULT_BIT_STREAM=0;
	//主页面显示模式：网格
	public static int SHOW_MODE_GRID=1;
	/**
	 * Time view is 0 and grid is 1; these mode codes are not final, so they must stay distinct for
	 * comparisons against them to tell the modes apart.
	 */
	public static int SHOW_MODE_TIME=0;
	//记录摄像头旋转角度的数据
	public static float CAMERA_ROTATE=0;
	/**
	 * Each rotation axis has a current value and a last_ partner holding the earlier reading; all
	 * four start at 0.
	 */
	public static float roateX=0;
	public static float last_roateY=0;
	public static float roateY=0;
	public static float last_roateX=0;
	public static int IS_RECODER_DATA=0;
	public static int CAMERA_ROTATE_TIME = 500;
	public static int CAMERA_ROTATE_TIMES = 0;
	public static double CAMERA_ROTATE_DECIMAL = 0;
	//是否支持WiFi设置
	public static  boolean IS_SUPPORT_WIFISET=true;
    public static  boolean IS_WIFI_CAMERA = true;
    public static final String UPDATA_url="http://updates.example/c/UStorage/android/version.xml";
    //是否为UVC摄像头的1080P，初始化为false
    public static boolean IS_OTGCAMERA_HIGH = false;
    public static boolean IS_INITPAGE_SHOW=false;
    public static boolean IS_DEVICE_PULLOUT=false;
	//U盘模式管理
	public static boolean IS_USTORAGE_MODE;
	public static boolean isHomepageShow=false;
	public static boolean isScreenOFF=false;
	public static boolean isCleancache=false;
	//分辨率像素数
	public static final long RESOLUTON_480P=720*480;
	/**
	 * The int products fit in an int and are widened to long: 480P is 345600, 720P is 921600 and
	 * 1080P is 2073600 pixels.
	 */
	public static final long RESOLUTON_720P=1280*720;
	public static final long RESOLUTON_1080P=1920*1080;
	public final static int OVERLAY_CONTROL = 0;// 0-->verlapped
												// control->showcontrols
	public final static int OVERLAY_TOPTOOLBAR = 1; // 1-->verlapped
													// topToolbar->
													// showcontrols

	public final static int VIDEO_PLAY = 0;
	/**
	 * Values 4, 6 and 7 are reused below by VIDEO_HARDWARE_IOMX, VIDEO_FRAMESKIP and
	 * VIDEO_DEINTERLACE, so a code from this group can only be told from those by the context it
	 * is used in.
	 */
	public final static int VIDEO_PAUSE = 1;
	public final static int VIDEO_BACKWARD = 2;
	public final static int VIDEO_FORWARD = 3;
	public final static int VIDEO_PLAY_COMPLETION = 4;  //List播放完成
	public final static int VIDEO_PLAY_ERROR = 5; // 播放错误回调
	public final static int VIDEO_NEXT = 6; // 播放下一个
	public final static int VIDEO_PREVIOUS = 7; // 播放上一个
	public final static int VIDEO_SHOW_LOADING_PROGRESS = 8;
	public final static int VIDEO_SHOW_LOADING_VIEW = 9;
	public static final int VIDEO_SIZE = 101;
    public static final int VIDEO_FRAMESKIP             = 6;  //跳帧处理
    public static final int VIDEO_DEINTERLACE           = 7;  //apply deinterlace filter     
    public final static int VIDEO_HARDWARE_IOMX         = 4;  //是否使用硬解
    public static final int VIDEO_RAMDOM                = 13;
    public static final int VIDEO_DELAY_HIDE_BUFFER_CIRCLE = 14; //延迟隐藏缓冲圈
    public final static int VIDEO_UPDATA_CHANGESCREENSIZE_BTN = 15;
    public final static int VIDEO_SETSUBTITLE_AUDIO     = 16;
    public static final int VIDEO_SHOW_DEVICE_SETSUBTITLE_DIALOG = 17; 
    public static final int VIDEO_SHOW_DEVICE_ADD_SUBTITLE       = 18;        // 保存字幕
    /** 保存字幕和重新播放**/
    public static final int SAVE_SUBTITLE_AND_REPLAY    = 19;
 // vlc url
 	public static final String PLAYER_URL ="play_url";

	// Play capacity min = software capacity ; max = hardware capacity
	public static final int THREAD_WORK_TYPE_SOFTWARE_PLAYER = 1; //ffmpeg to resolve
	/**
	 * These match DECODE_SOFTWARE (1) and DECODE_HARDWARE (2) below in number, while
	 * DECODE_SELFADAPTATION uses 0.
	 */
	public static final int THREAD_WORK_TYPE_HARDWARE_PLAYER = 2; //MediaPlayer
	
	public static final int VIDEO_REPLAYVIDEO   = 100;      //VIDEO_REPLAYVIDEO
	/**
	 * Kept as a String, not a number, so it is handed on as text.
	 */
	public static final String VIDEO_NETWORKCACHING = "5000";  // default networking cache.

	/** 主界面刷新UI **/
	public static final int HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME = 11;
	public static final int HANDLER_MSG_SOFT_UPDATE_UI = 12;

	/**
	 * The products fold to constants at compile time: 10000 and 5000 here; the first two are long,
	 * the rest int.
	 */
	public static final long BACKWARD_DEAFAULT_TIME = 10 * 1000;
	public static final long RECORD_DEAFAULT_TIME = 5 * 1000;
	public static final int DEFAULT_RCURRENTTIME = 10 * 1000;
	/**
	 * 48 equals DISMISS_DIALOG (16) plus SEEK_DIALOG (32).
	 */
	public static final int DISMISS_DIALOG_AUTO = 48;
	public static final int DISMISS_DIALOG = 16;
	public static final int DISMISS_DELAY = 5 * 1000;
	public static final int SEEK_DIALOG = 32;
	public static final int BAIDU_DURETION = 1000;
	
	/** 解码模式 **/
	public static final String DECODE_MODE = "decode_mode";
	public static final int DECODE_SELFADAPTATION = 0;
	public static final int DECODE_SOFTWARE = 1;
	public static final int DECODE_HARDWARE = 2;

	// smb_url
	public static final String SMB_HEAD = "smb://";
	public static final String SMB_CHAR = "@";
	public static final String SMB_COLON = ":";

	// lwratio
	public static final String LWRATIO = "lwratio";
	public static final String LWRATIO_VALUE = "lwratio_value";
	
	/**
	 * Each key's text equals its field name; these are not final, so reassigning one changes the
	 * key used from then on.
	 */
	public static String WINDOW_VIEW_SWITCH = "WINDOW_VIEW_SWITCH";
	public static String APP_IS_FIRST_RUN = "APP_IS_FIRST_RUN";
	public static String HOTFIX_SWITCH="HOTFIX_SWITCH";
	public static String SN_USE = "SN_USE";
	public static String SERVER_RANDOM="SERVER_RANDOM";
	public static String LOGCAT_SWITCH="LOGCAT_SWITCH";
	public static String PDF_LOGO="PDF_LOGO";
	public static String PDF_TITLE="PDF_TITLE";
	public static String PDF_PLATE_NUMBER="PDF_PLATE_NUMBER";
	public static String PDF_REMARK="PDF_REMARK";
	public static String PDF_MOTORCYLE="PDF_MOTORCYLE";
	public static String PDF_MILEAGE="PDF_MILEAGE";
	public static String PDF_MAKEABLE_TIME="PDF_MAKEABLE_TIME";
	public static String PDF_HEADER="PDF_HEADER";
	public static String PDF_FOOTER="PDF_FOOTER";
	public static String PHOTO_VIEW_COMPARE="PHOTO_VIEW_COMPARE";
	public static String APP_IS_FIRST_RUN_PDF="APP_IS_FIRST_RUN_PDF";
	public static String FILENODE_OPEN_POSITION="FILENODE_OPEN_POSITION";
	public static String LAST_SAVE_PATH="LAST_SAVE_PATH";
	public static String LAST_SHOW_MODE="LAST_SHOW_MODE";
	public static String SUBTITLE_ENCOEDED_KEY="SUBTITLE_ENCOEDED_KEY";
	public static String ADVERT_SWITCH="ADVERT_SWITCH";
	public static String ADVERT_UPLOAD_FAIL="ADVERT_UPLOAD_FAIL";
	public static String LICENSE_UPLOAD_TIME="LICENSE_UPLOAD_TIME";
	
	//录制视频的宽度
	public static int RECODER_VIDEO_WIDTH=640;
	//录制视频的高度
	public static int RECODER_VIDEO_HEIGHT=480;
	//是否添加时间水印
	public static boolean isAddTimeWatermark=false;
	/**
	 * Unlike LOGCAT_SWITCH above, which is a key string, this is an int state that starts at 0.
	 */
	public static int RECODER_LOGCAT_SWITCH=0;
	//录制视频的路径
	public static String RECODER_VIDEO_PATH = "";
		
	/** 视频格式 */
	public static final String[] SYSTEM_SUPPORT_VIDEO_FORMATS = { "mp4","3gp" };
	/** 视频后缀格式*/
	public static String SAVE_VIDEO_SUFFIX = ".mp4";
	/** 视频后缀格式*/
	public static String SAVE_VIDEO_SUFFIX_AVI = ".avi";
	/** 保存照片后缀格式*/
	public static String SAVE_PHOTO_SUFFIX = ".png";
	/** 保存PDF后缀格式*/
	public static String SAVE_PDF_SUFFIX = ".pdf";
	
	/** 字幕解码 */
	public static String[] videoPlaySubtitleEncodeds = { "UTF-8", "UTF-16",
			"UTF-16BE", "UTF-16LE", "GB18030", "ISO-8859-15", "Windows-1252",
			"IBM850", "ISO-8859-2", "Windows-1250", "ISO-8859-3",
			"ISO-8859-10", "Windows-1251", "KOI8-R", "KOI8-U", "ISO-8859-6",
			"Windows-1256", "ISO-8859-7", "Windows-1253", "ISO-8859-8",
			"Windows-1255", "ISO-8859-9", "Windows-1254", "ISO-8859-11",
			"Windows-874", "ISO-8859-13", "Windows-1257", "ISO-8859-14",
			"ISO-8859-16", "ISO-2022-CN-EXT", "EUC-CN", "ISO-2022-JP-2",
			"EUC-JP", "Shift_JIS", "CP949", "ISO-2022-KR", "Big5",
			"ISO-2022-TW", "Big5-HKSCS", "VISCII", "Windows-1258" };

	/**
	 * Parallel to videoPlaySubtitleEncodeds: both hold 41 entries, and the title at index i is
	 * shown for the encoding at index i, so an entry added or removed in one array must be matched
	 * in the other; the trailing comma adds no element.
	 */
	public static String[] videoPlaySubtitleEncodedsTitle = {
			"Universal (UTF-8)",
			"Universal (UTF-16)",
			"Universal (big endian UTF-16)",
			"Universal (little endian UTF-16)",
			"Universal Chinese (GB18030)",
			"Western European (Latin-9)",
			"Western European (Windows-1252)",
			"Western European (IBM 00850)",
			"Eastern European (Latin-2)",
			"Eastern European (Windows-1250)",
			"Esperanto (Latin-3)",
			"Nordic (Latin-6)",
			"Cyrillic (Windows-1251)",
			"Russian (KOI8-R)",
			"Ukrainian (KOI8-U)",
			"Arabic (ISO 8859-6)",
			"Arabic (Windows-1256)",
			"Greek (ISO 8859-7)",
			"Greek (Windows-1253)",
			"Hebrew (ISO 8859-8)",
			"Hebrew (Windows-1255)",
			"Turkish (ISO 8859-9)",
			"Turkish (Windows-1254)",
			"Thai (TIS 620-2533/ISO 8859-11)",
			"Thai (Windows-874)",
			"Baltic (Latin-7)",
			"Baltic (Windows-1257)",
			"Celtic (Latin-8)",
			"South-Eastern European (Latin-10)",
			"Simplified Chinese (ISO-2022-CN-EXT)",
			"Simplified Chinese Unix (EUC-CN)",
			"Japanese (7-bits JIS/ISO-2022-JP-2)",
			"Japanese Unix (EUC-JP)",
			"Japanese (Shift JIS)",
			"Korean (EUC-KR/CP949)",
			"Korean (ISO-2022-KR)",
			"Traditional Chinese (Big5)",
			"Traditional Chinese Unix (EUC-TW)",
			"Hong-Kong Supplementary (HKSCS)",
			"Vietnamese (VISCII)",
			"Vietnamese (Windows-1258)", };
	
	/**
	 * Both the address and port are Strings, so the port must be parsed before it is used as a
	 * number.
	 */
	public static String WIFI_CAMERA_IP = "192.168.14.145";
	public static String WIFI_CAMERA_PORT = "10005";
}
