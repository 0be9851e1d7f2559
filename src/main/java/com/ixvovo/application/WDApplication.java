package com.ixvovo.application;

import android.app.Application;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

/**
 * 应用入口：保存应用实例，并设置 AppPathInfo 使用的包名目录
 */
public class WDApplication extends Application {
	private static WDApplication instance;

	public static WDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AppPathInfo.app_package_name = "/" + getPackageName();
	}
}
