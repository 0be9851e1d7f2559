/*
 * Immutable record of one saved photo or video: its absolute path, whether it is a photo, and its
 * last-modified time, which is read once at construction.
 */
package com.ixvovo.application.bean;

import java.io.File;

/**
 * 保存的照片或视频文件
 */
public class FileNode {
	private final String mFilePath;
	private final long mModifyTime;
	private final boolean mIsPhoto;

	public FileNode(File file, boolean isPhoto) {
		mFilePath = file.getAbsolutePath();
		mModifyTime = file.lastModified();
		mIsPhoto = isPhoto;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public long getmModifyTime() {
		return mModifyTime;
	}

	public boolean ismIsPhoto() {
		return mIsPhoto;
	}
}
