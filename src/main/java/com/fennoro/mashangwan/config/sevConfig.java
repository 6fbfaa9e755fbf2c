/*
 * Fetches version_msw.xml from the given host, stores its values in configData, CommonData and
 * UserData, then compares the local version name with two versions from the file to choose an
 * update result. A fetch or parse error returns update_err and an empty file returns update_null,
 * both before anything is stored. Otherwise the forced version is checked first, so when both
 * comparisons hold, update_force wins.
 */
package com.fennoro.mashangwan.config;

import android.content.Context;
import android.util.Log;

import com.fennoro.mashangwan.ParseXmlService;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.shortmessage.CommonData;
import com.fennoro.mashangwan.update.UpdateManager;
import com.fennoro.mashangwan.utils.UserData;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

/**
 * 从服务器取version_msw.xml: 检查版本, 并保存下发的配置(更新说明,apk地址,分享,命令服务器,开屏广告)
 */
public class sevConfig {
	public int isUpdate(String strHost, Context context) {
		// 读取本地版本号
		String versionName = new ConfigParam().getVersionName(context);
		HashMap<String, String> mHashMap;
		try {
			URL url = new URL("http://" + strHost + "/cvplayer/version_msw.xml");
			Log.v("net", "sevConfig: " + url);
			URLConnection conn = url.openConnection();
			// A 1 s connect and 5 s read timeout make an unreachable host fail quickly into
			// update_err.
			conn.setConnectTimeout(1000);
			conn.setReadTimeout(5000);
			InputStream inStream = conn.getInputStream();
			mHashMap = new ParseXmlService().parseXml(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return UpdateManager.update_err;
		}
		if (mHashMap == null || mHashMap.isEmpty()) {
			return UpdateManager.update_null;
		}

		configData.SetForceInfo(mHashMap.get("info"));
		configData.SetUrl(mHashMap.get("url"));
		configData.setJpsharetitle(mHashMap.get("jpsharetitle"));
		configData.setJpsharetext(mHashMap.get("jpsharetext"));
		configData.setJpshareurl(mHashMap.get("jpshareurl"));
		configData.setCmdurl(mHashMap.get("cmdurl"));
		CommonData.SetShareTitle(mHashMap.get("sharetitle"));
		CommonData.SetShareText(mHashMap.get("sharetext"));
		// 开屏广告, MainActivity下载图片并留给下次启动
		UserData.setGgImgUrl(mHashMap.get("ggimg"));
		UserData.setGgNetUrl(mHashMap.get("ggurl"));
		UserData.setGgnewTitle(mHashMap.get("ggtitle"));
		try {
			// A missing or non-numeric ggtime falls back to 0. Integer.valueOf throws
			// NumberFormatException for null as well as for bad text.
			UserData.setGgnewTime(Integer.valueOf(mHashMap.get("ggtime")));
		} catch (NumberFormatException e) {
			UserData.setGgnewTime(0);
		}

		if (BasisUtils.CompareVersion(versionName, mHashMap.get("forcename"))) {
			return UpdateManager.update_force;
		} else if (BasisUtils.CompareVersion(versionName, mHashMap.get("versionname"))) {
			return UpdateManager.update_normal;
		}
		return UpdateManager.update_no;
	}
}
