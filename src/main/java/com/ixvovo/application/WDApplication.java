/*
 * Keeps the application instance in a static field for code that has no context, and sets the
 * package directory that AppPathInfo uses. On every resumed activity it hands that activity to
 * MainFrameHandleInstance as the current page.
 */
package com.ixvovo.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

/**
 * 应用入口：保存应用实例，并设置 AppPathInfo 使用的包名目录；
 * 前台页面交给 MainFrameHandleInstance 作为当前页面（居中等待框显示在它上面）
 */
public class WDApplication extends Application {
	private static WDApplication instance;

	public static WDApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so WDApplication.getInstance
		// and Strings.getString(int) return non-null from activity code on.
		instance = this;
		AppPathInfo.app_package_name = "/" + getPackageName();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				// Resume is the last step before an activity reaches the foreground, so the
				// current context follows whichever page the user sees.
				MainFrameHandleInstance.getInstance().setCurrentContext(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
