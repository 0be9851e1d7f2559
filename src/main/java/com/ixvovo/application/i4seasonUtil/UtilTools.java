/*
 * Stateless helpers for toasts, foreground checks, Wi-Fi addresses, media Uri paths, timestamps,
 * folder and file creation, rounding, a click sound and a blinking view. Every method is static
 * and takes what it needs as arguments.
 */
package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具
 */
public class UtilTools {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * activityClass 是否为本应用任务栈顶的页面
	 */
	public static boolean isAppOnForeground(Context context, Class<? extends Activity> activityClass) {
		// Only this app's own tasks are examined, and only each task's top activity is compared
		// against activityClass.
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.AppTask> tasks = activityManager.getAppTasks();
		for (ActivityManager.AppTask task : tasks) {
			ComponentName top = task.getTaskInfo().topActivity;
			// Matches on the fully qualified class name.
			if (top != null && activityClass.getName().equals(top.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public static String getWifiLocalIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return intToIp(wifiManager.getConnectionInfo().getIpAddress());
	}

	public static String getWifiRouteIPAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
		return intToIp(dhcpInfo == null ? 0 : dhcpInfo.gateway);
	}

	private static String intToIp(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
	}

	/**
	 * 相册返回的 Uri 转换为文件路径
	 */
	public static String getPath2Uri(Uri uri, Context context) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = {MediaStore.Images.Media.DATA};
		// For content Uris, the media store's DATA column is queried. If the query returns
		// nothing, the Uri's own path is returned as a fallback.
		try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		}
		return uri.getPath();
	}

	public static String getMsecTimeFromLong(long time) {
		// Millisecond timestamp with underscores between date, time and milliseconds, for example
		// 2000-01-02_03:04:05_006.
		return new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss_SSS", Locale.US).format(new Date(time));
	}

	public static boolean createFolderInSdcard(String path) {
		File folder = new File(path);
		// Returns true both when the folder already existed and when mkdirs created it along with
		// any missing parents.
		return folder.exists() || folder.mkdirs();
	}

	public static boolean createFileInfSdcard(String path) {
		File file = new File(path);
		try {
			// The parent folder is created first because createNewFile fails when the directory is
			// missing.
			createFolderInSdcard(file.getParent());
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 文件名去掉后缀
	 */
	public static String getPrefixFromName(String name) {
		int index = name.lastIndexOf('.');
		// Requiring index > 0 keeps names that only start with a dot whole. "a.b.jpg" becomes
		// "a.b", and ".nomedia" stays ".nomedia".
		return index > 0 ? name.substring(0, index) : name;
	}

	/**
	 * dividend / divisor，保留 scale 位小数
	 */
	public static double getRoundDecimal(int dividend, int divisor, int scale) {
		// Exact decimal division, so halves round up reliably: 1/8 at scale 2 is 0.125, which
		// gives 0.13. A divisor of 0 throws ArithmeticException.
		return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static void playTakePhotoAudio(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Uses the system key-click sound effect, which follows the device's touch-sound setting.
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}

	/**
	 * 控件闪烁
	 */
	public static void startFlick(View view) {
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		// Fades out over 500 ms and back in over 500 ms, a one-second blink that repeats until the
		// view's animation is cleared.
		animation.setDuration(500);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
