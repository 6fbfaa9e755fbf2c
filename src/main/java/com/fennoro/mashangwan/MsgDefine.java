/*
 * Integer codes for Message.what: 201 to 205 cover update checks, download cancel, DNS lookup and
 * share requests; 300 to 303 cover server replies, progress, refresh and location.
 */
package com.fennoro.mashangwan;

public class MsgDefine {
	public static final int MSG_UPDATE_FINISH = 201;// 检测更新完成
	public static final int MSG_DOWNLOAD_CANCEL = 202;// 取消下载
	public static final int MSG_DNSTOIP = 203;// 域名解析为IP
	public static final int MSG_UPDATE_FORCE = 204;// 有更新，且为强制更新;
	public static final int MSG_SHARE = 205;// 请求分享
	
	public static final int MSG_TCPONCE = 300;// 服务器回复消息
	public static final int MSG_PROGRESS_SHOW = 301;// 进度条显示或者隐藏消息
	public static final int MSG_REFRESH = 302; //用于刷新页面
	public static final int MSG_LOCATION = 303; //本地定位消息通知
}
