/*
 * Saves images and recorded files to disk and stamps the current time onto a bitmap. saveBitmap
 * and copyPrivateToPictures both write into the camera-data folder from AppPathInfo, creating it
 * first through UtilTools. Failures are printed and reported as false rather than thrown.
 */
package com.ixvovo.application.i4seasonUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片、文件保存工具
 */
public class FileUtil {

	/**
	 * bitmap 以 PNG 格式写入 savePath
	 */
	public static boolean bytesToImageBitmap(Bitmap bitmap, String savePath) {
		// A null bitmap is reported as a failed save without creating a file.
		if (bitmap == null) {
			return false;
		}
		try (OutputStream out = new FileOutputStream(savePath)) {
			// PNG is lossless, so the quality value of 100 has no effect. The result is compress's
			// own success flag.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 右下角添加当前时间水印，返回新的 bitmap
	 */
	public static Bitmap AddTimeWatermark(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// Draws on a mutable ARGB_8888 copy, so the caller's bitmap is left unchanged.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		// Text height scales with the image but has a floor of 12 px. A 1080 px tall image gets 54
		// px text.
		paint.setTextSize(Math.max(12, result.getHeight() / 20f));
		// The dark shadow keeps the white text readable on light backgrounds.
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		// Right-aligns the text with a 10 px margin. The x position is clamped to 0 so text wider
		// than the image starts at the left edge. The baseline sits 10 px above the bottom.
		float x = result.getWidth() - paint.measureText(time) - 10;
		canvas.drawText(time, Math.max(0, x), result.getHeight() - 10, paint);
		return result;
	}

	/**
	 * 安卓10及以上：照片保存到公共相册目录（DCIM/包名），name 不带后缀
	 */
	public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
		String folder = AppPathInfo.getSaveCameraDataPath2AndroidO();
		UtilTools.createFolderInSdcard(folder);
		// The file extension comes from Constant.SAVE_PHOTO_SUFFIX, so name must not already
		// include one.
		return bytesToImageBitmap(bitmap, folder + File.separator + name + Constant.SAVE_PHOTO_SUFFIX);
	}

	/**
	 * 安卓10及以上：私有目录中录制的文件复制到公共相册目录
	 */
	public static boolean copyPrivateToPictures(Context context, String privatePath, String name) {
		String folder = AppPathInfo.getSaveCameraDataPath2AndroidO();
		UtilTools.createFolderInSdcard(folder);
		try (InputStream in = new FileInputStream(privatePath);
			 OutputStream out = new FileOutputStream(folder + File.separator + name)) {
			byte[] buffer = new byte[8192];
			int length;
			// Copies in 8 KB chunks until read reports end of stream.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
