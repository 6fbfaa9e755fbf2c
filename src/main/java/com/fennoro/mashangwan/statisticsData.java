/*
 * Records an app's id, name and start time in milliseconds; getDelay gives whole seconds elapsed
 * since then, e.g. 2,500 ms later yields 2.
 */
package com.fennoro.mashangwan;

public class statisticsData {
	private String appId = "null";
	private String appName = "null";
	private long beginTime = 0l;
	
	public statisticsData(String _appId, String _appName, long _beginTime) {
		appId = _appId;
		appName = _appName;
		beginTime = _beginTime;
	}
	
	public String getAppId() {
		return appId;
	}
	
	public String getAppname() {
		return appName;
	}
	
	public int getDelay() {
		return (int)((System.currentTimeMillis()-beginTime)/1000);
	}
}
