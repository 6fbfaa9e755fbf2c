/*
 * Tells whether a ShareSDK platform is WeChat, QQ or Sina Weibo by comparing its name; a null
 * platform gives false.
 */
package com.fennoro.mashangwan.utils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

public class Tool {
	// 能取得用户资料(可用于第三方登录)的平台: 微信, QQ, 新浪微博
	public static boolean canGetUserInfo(Platform platform) {
		if (platform == null) {
			return false;
		}
		String name = platform.getName();
		return Wechat.NAME.equals(name) || QQ.NAME.equals(name) || SinaWeibo.NAME.equals(name);
	}
}
