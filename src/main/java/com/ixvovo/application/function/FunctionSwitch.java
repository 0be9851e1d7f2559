package com.ixvovo.application.function;

/**
 * 功能开关
 */
public class FunctionSwitch {
	// 软件使用授权验证
	public static boolean LICENSE_CHECK = true;
	// 微工镜悬浮窗，启动时从 SP 读取
	public static boolean SHOW_WINDOE_VIEW = false;
}
