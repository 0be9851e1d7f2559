/*
 * Process-wide singleton that asks the system media scanner to index a newly written file so
 * galleries can show it.
 */
package com.ixvovo.application.i4seasonUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * 通知系统媒体库新增的文件
 */
public class OperateLocalMedia {
	private static OperateLocalMedia instance;

	public static synchronized OperateLocalMedia getInstance() {
		if (instance == null) {
			instance = new OperateLocalMedia();
		}
		return instance;
	}

	public void updateMediaSqlite(Context context, String path) {
		// No MIME type is given, so the scanner infers it from the file, and no completion
		// callback is used. The application context keeps the scan from holding on to the caller's
		// Activity.
		MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
	}
}
