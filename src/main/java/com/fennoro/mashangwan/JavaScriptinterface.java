/*
 * Bridge exposing methods to page JavaScript through @JavascriptInterface; each forwards to the
 * hosting BrowserActivity, except navback, which does nothing.
 */
package com.fennoro.mashangwan;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JavaScriptinterface {
	/*
	 * 网页与android交互
	 */
	private Context mContext;
	
	/**
	 * The context must be a BrowserActivity, since every forwarding call casts it.
	 */
	public JavaScriptinterface(Context c){
		mContext = c; 
	}

	@JavascriptInterface
	public void openApp(int appid) {
		((BrowserActivity) mContext).openApp(appid);
	}

	@JavascriptInterface
	public void option() {
		((BrowserActivity) mContext).option();
	}
	
	@JavascriptInterface
	public void navback(){
		//空实现，供网页调用
	}
	
	@JavascriptInterface
	public void downApp(String appName) {//点击下载的接口
		((BrowserActivity) mContext).downloadApp(appName);
	}

	@JavascriptInterface
	public void shareApp(String gameName) {//点击分享的接口
		((BrowserActivity) mContext).shareApp(gameName);
		Log.v("umeng", "shareApp");
	}
}
