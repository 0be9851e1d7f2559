package com.ixvovo.application.serverstatistics;

/**
 * 统计/授权服务器的应答
 */
public class SeaverStatistics {
	// 是否显示广告：1 显示
	public int ShowAd;
	// 是否热更新：1 开启
	public int HotUpdate;
	// 设备授权是否可用：1 可用
	public int Available;
}
