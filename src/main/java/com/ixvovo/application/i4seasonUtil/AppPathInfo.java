package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.ixvovo.application.WDApplication;

import java.io.File;

/** 
* @ClassName: AppPathInfo 
* @Description: 该类主要用于保存APP所用到的主要路径名称，
*/
public class AppPathInfo {
	/**
	 * Starts empty, and every getter reads it at call time, so set it before first use. It needs
	 * its own leading slash because app_sdcard has no trailing one. With "/x",
	 * getSaveCameraDataPath() gives "<sd>/x/CameraData".
	 */
	public static String app_package_name = "";
	public static final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
	public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
	public static final String app_database_save = "/Database/";// 数据库保存文件夹名称
	/**
	 * Read once, when the class loads. Later changes to storage are not picked up.
	 */
	public static final String app_sdcard = Environment.getExternalStorageDirectory().getPath();// SD卡路径
	public static final String app_camera_data = "/"+Environment.DIRECTORY_DCIM;// 相机数据保存文件夹名称（DCIM 目录）
	public static final String app_camera_cache = "/CameraData";// 相机数据缓存文件夹名称
	public static final String app_thumb_cache = "/ThumbCache/";// 文件浏览器缩略图保存文件夹名称
	public static final String hide_folder = "/.random";
	public static final String app_pdf = "/PdfSave";
	public static final String app_pdf_thumb_save="/ThumbSave";//PDF缩略图
	public static final String app_log_save="/Log";//LOG文件夹
	public static final String camera_photo = "Image";
	public static final String camera_video = "Video";
	
	// -------------------------------------------------------------------
	// 在SDCard中需要创建的文件夹，用于存放应用数据，创建在SD卡，包名的根目录下
	// -------------------------------------------------------------------

	/**
	* @Title: getLogPath 
	* @Description: 获得LOG文件存放地址；api 29 以下创建在SD卡，包名的根目录下。 
	* @return String    返回类型 
	* @throws
	 */
	public static String getLogPath(){
		String logPath = "";
		// From API 29 the log folder sits under the app's own external Documents directory and
		// ignores app_package_name. Below that it is built from the shared SD root.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){ //api 29 及以上存放到应用私有目录中
			Context context = WDApplication.getInstance().getApplicationContext();
			File logFile = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
			logPath = logFile.getAbsolutePath()+app_log_save;
		}else{
			logPath = app_sdcard + app_package_name + app_log_save;
		}
		return  logPath;
	}

	/**
	* @Title: getSaveCameraDataPath 
	* @Description: 获得将存放数据的文件夹，创建在SD卡，包名的根目录下。 
	* @return String    返回类型 
	* @throws
	 */
	public static String getSaveCameraDataPath() {
		return app_sdcard + app_package_name + app_camera_cache;
	}

	/**
	 * Same pieces as getSaveCameraDataPath in another order: the package folder goes under DCIM
	 * instead of holding the cache folder.
	 */
	public static String getSaveCameraDataPath2AndroidO(){
		return app_sdcard + app_camera_data + app_package_name;
	}

	/** 
	* @Title: getSavePdfPath 
	* @Description: 获得Pdf文件生成的路径
	* @return String    返回类型 
	* @throws 
	*/
	public static String getSavePdfPath() {
		return app_sdcard + app_package_name + app_pdf;
	}
	/**
	* @Title: getSavePdfThumbPath 
	* @Description:  获得Pdf缩略图路径
	* @return String    返回类型 
	* @throws
	 */
	public static String getSavePdfThumbPath() {
		return app_sdcard + app_package_name + app_pdf_thumb_save;
	}

	/**
	 * @Title: getSaveCameraDataPathName
	 * @Description: 获得存放数据的文件夹相对于SD卡根目录的名称。
	 * @return String    返回类型
	 * @throws
	 */
	public static String getSaveCameraDataPathName() {
		// Relative result with no SD root, equal to getSaveCameraDataPath() minus app_sdcard.
		return app_package_name + app_camera_cache;
	}

}
