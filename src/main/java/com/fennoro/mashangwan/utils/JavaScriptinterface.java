/*
 * Exposes four methods to page script through @JavascriptInterface. openApp hands off to StartApp.
 * shareApp and mswlogin forward to DetailActivity only when the Context is one and otherwise do
 * nothing. navback only logs.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.fennoro.mashangwan.DetailActivity;

public class JavaScriptinterface {

	private Context mContext;
	public JavaScriptinterface(Context c){
		mContext=c;
	}
	@JavascriptInterface
	public void openApp(int appid, int longeneid){
		Log.e("jsp","openApp: ");
		StartApp.openApp(mContext,appid, longeneid);
	}
	@JavascriptInterface
	public void navback(){
		Log.e("回退", "navback: ");
	}
	@JavascriptInterface
	public void shareApp(String gameName){
		Log.e("jsp","shareApp: ");
		if (mContext instanceof DetailActivity)
			((DetailActivity) mContext).jspShareApp(gameName);
	}
	@JavascriptInterface
	public void mswlogin(int load){
		Log.e("牛鸽牛鸽", "navback: ");
		if (mContext instanceof DetailActivity)
			((DetailActivity) mContext).mswlogin(load);
	}
}
