/*
 * Singleton that scans two save folders from AppPathInfo and keeps files whose lowercase names end
 * in a photo or video suffix. It stores them newest first in two lists: photos only, and photos
 * with videos. Each scan builds new lists and then replaces the contents of the held ones, whose
 * references go straight to callers.
 */
package com.ixvovo.application.filemanager.handler;

import android.os.Handler;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * 读取相机保存目录中的照片和视频，按时间从新到旧排列
 */
public class InitCameraDataInstance {
	private static InitCameraDataInstance instance;
	private final ArrayList<FileNode> mFilePhotoArray = new ArrayList<>();
	private final ArrayList<FileNode> mFileArray = new ArrayList<>();

	public static synchronized InitCameraDataInstance getInstance() {
		if (instance == null) {
			instance = new InitCameraDataInstance();
		}
		return instance;
	}

	/**
	 * 在调用者的线程中读取 AppPathInfo 的两个保存目录；handler 为调用页面的消息处理器
	 */
	public synchronized void initCamerData(Handler handler) {
		ArrayList<FileNode> photos = new ArrayList<>();
		ArrayList<FileNode> files = new ArrayList<>();
		String[] folders = {AppPathInfo.getSaveCameraDataPath(), AppPathInfo.getSaveCameraDataPath2AndroidO()};
		for (String folder : folders) {
			File[] children = new File(folder).listFiles();
			// listFiles returns null for a missing or unreadable folder, which is then skipped.
			if (children == null) {
				continue;
			}
			for (File file : children) {
				String name = file.getName().toLowerCase(Locale.US);
				// Matched on the lowercase name, so e.g. PHOTO.JPG counts as a photo; a name that
				// matches both a photo and a video suffix is treated as a photo.
				boolean isPhoto = name.endsWith(Constant.SAVE_PHOTO_SUFFIX) || name.endsWith(".jpg");
				boolean isVideo = name.endsWith(Constant.SAVE_VIDEO_SUFFIX) || name.endsWith(Constant.SAVE_VIDEO_SUFFIX_AVI);
				if (file.isFile() && (isPhoto || isVideo)) {
					FileNode fileNode = new FileNode(file, isPhoto);
					files.add(fileNode);
					if (isPhoto) {
						photos.add(fileNode);
					}
				}
			}
		}
		// Descending by modification time; List.sort is stable, so equal times keep scan order.
		Comparator<FileNode> newestFirst = (a, b) -> Long.compare(b.getmModifyTime(), a.getmModifyTime());
		photos.sort(newestFirst);
		files.sort(newestFirst);
		mFilePhotoArray.clear();
		mFilePhotoArray.addAll(photos);
		mFileArray.clear();
		mFileArray.addAll(files);
	}

	public ArrayList<FileNode> getFilePhototArray() {
		return mFilePhotoArray;
	}

	/**
	 * 照片和视频
	 */
	public ArrayList<FileNode> getFileArray() {
		return mFileArray;
	}
}
