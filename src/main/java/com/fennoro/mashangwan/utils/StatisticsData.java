/*
 * Holds one app's id, name and start time in static fields. The constructor overwrites all three,
 * so each new instance replaces what every static getter returns, and getDelay measures whole
 * seconds since the latest start.
 */
package com.fennoro.mashangwan.utils;

public class StatisticsData {
	// start time in milliseconds
	private static long beginTime = 0;

	public StatisticsData(String _appId, String _appName, long _beginTime) {
		appId = _appId;
		appName = _appName;
		beginTime = _beginTime;
	}

	private static String appId = "null";
	public static String getAppId() {
		return appId;
	}
	public static void setAppId(String appId) {
		StatisticsData.appId = appId;
	}
	private static String appName = "null";
	public static String getAppName() {
		return appName;
	}
	public static void setAppName(String appName) {
		StatisticsData.appName = appName;
	}
	
	// seconds elapsed since beginTime
	public static int getDelay() {
		return (int) ((System.currentTimeMillis() - beginTime) / 1000);
	}
}
