/*
 * Builds and launches share requests through ShareSDK. Most methods fill a OnekeyShare panel with
 * a title, text, link and a logo image from the host given by ConfigParam, plus a callback that
 * replaces the text with the link when the chosen platform is SinaWeibo; shareWechatMoments
 * instead shares straight to WechatMoments without a panel. Each method calls ShareSDK.initSDK
 * before building its request. The variants that take a Handler store it in the static
 * shareHandler, and their listeners report the outcome to it as a MsgDefine code, so the handler
 * from the latest such call receives every later result.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.config.configData;
import com.fennoro.mashangwan.shortmessage.CommonData;

import java.util.HashMap;

public class ShareUtils {
	/**
	 * Shared by all listeners and read when a callback fires, not when the listener is built.
	 */
	static Handler shareHandler;
	public static void showShare(Context mContext,Handler handler) {
		shareHandler = handler;
		// This page address becomes the SinaWeibo text in onShare; both strings are rebuilt from
		// the host name on each call.
		String mswUrl = "http://" + new ConfigParam().GetMswDns() + "/Terminal.html";
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// Hidden platforms are left out of the panel's list.
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		
		oks.setTitle(configData.getJpsharetitle());
		oks.setTitleUrl(configData.getJpshareurl());
		oks.setText(configData.getJpsharetext());
		oks.setUrl(configData.getJpshareurl());
		oks.setTitleUrl(configData.getJpshareurl());
		// Runs for the chosen platform just before sending and can override the text set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微博，如果是微博，定制化编辑内容
				if ("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(mswUrl);
				}
			}
		});
		oks.setComment("评论");
		oks.setSite("分享");
		oks.setSiteUrl(configData.getJpshareurl());
		oks.setImageUrl(mswLogo);
	  oks.setCallback(new PlatformActionListener() {
      // Created once per listener; each callback sets what to its outcome code before sending it.
      Message msg = new Message();
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            // 失败的回调，arg:平台对象，arg1:表示当前的动作，arg2:异常信息
            msg.what = MsgDefine.MSG_FAIL;
            shareHandler.sendMessage(msg);
        }
        
        @Override
        public void onComplete(Platform arg0, int arg1,
                HashMap<String, Object> arg2) {
            // 分享成功的回调
            msg.what = MsgDefine.MSG_SHARESUCCESS;
            // On success the handler gets MSG_SHARESUCCESS; errors and cancels give MSG_FAIL and
            // MSG_CANCEL.
            shareHandler.sendMessage(msg);
            Log.v("lock", "2----   showshare success");
        }
        
        @Override
        public void onCancel(Platform arg0, int arg1) {
            // 取消分享的回调
        	msg.what = MsgDefine.MSG_CANCEL;
            shareHandler.sendMessage(msg);
        }
   });
		// Shows the panel; the outcome arrives later through the listener.
		oks.show(mContext);
	}
	
	public static void shareWechatMoments(Context mContext,Handler handler) {
		shareHandler = handler;
		ShareSDK.initSDK(mContext);
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		WechatMoments.ShareParams mWechatMoments = new WechatMoments.ShareParams();
		
		mWechatMoments.setTitle(configData.getJpsharetext());
		mWechatMoments.setText(configData.getJpsharetext());
		mWechatMoments.setImageUrl(mswLogo);
		mWechatMoments.setUrl(configData.getJpshareurl());
		mWechatMoments.setShareType(4);
		// isClientValid reports whether the client app is installed; when it is not, the toast
		// only informs the user and the share below still runs.
		Platform pengyouquan = ShareSDK.getPlatform(mContext, WechatMoments.NAME);
		// 判断是否安装了微信客户端
		if (pengyouquan.isClientValid()) {
			System.out.println("安装了微信");
		} else {
			System.out.println("没有安装了微信");
			Toast.makeText(mContext, "未安装微信", Toast.LENGTH_SHORT).show();
		}

		// The listener is set on the platform itself because no panel is involved; results reach
		// shareHandler with the same codes as in showShare.
		pengyouquan.setPlatformActionListener(new PlatformActionListener() {
      Message msg = new Message();
			public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        msg.what = MsgDefine.MSG_SHARESUCCESS;
        shareHandler.sendMessage(msg);
			}

			@Override
			public void onError(Platform platform, int i, Throwable throwable) {
			   msg.what = MsgDefine.MSG_FAIL;
			   shareHandler.sendMessage(msg);
			}

			@Override
			public void onCancel(Platform platform, int i) {
        msg.what = MsgDefine.MSG_CANCEL;
        shareHandler.sendMessage(msg);
			}
		});
		// Sends the parameters directly, without showing a panel.
		pengyouquan.share(mWechatMoments);
	}
	
	/**
	 * Same panel content as showShare, but with no result listener, so no handler is notified and
	 * shareHandler is left unchanged.
	 */
	public static void showShareJP(Context mContext) {		
		String mswUrl = "http://" + new ConfigParam().GetMswDns() + "/Terminal.html";
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.setTitle(configData.getJpsharetitle());
		oks.setTitleUrl(configData.getJpshareurl());
		oks.setText(configData.getJpsharetext());
		oks.setUrl(configData.getJpshareurl());
		oks.setTitleUrl(configData.getJpshareurl());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微博，如果是微博，定制化编辑内容
				if ("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(mswUrl);
				}
			}
		});
		oks.setComment("评论");
		oks.setSite("分享");
		oks.setSiteUrl(configData.getJpshareurl());
		oks.setImageUrl(mswLogo);
		oks.show(mContext);
	}
	
	/**
	 * Unlike showShare, no platforms are hidden and every link points at the Terminal.html page on
	 * the configured host.
	 */
	public static void showShareBox(Context mContext) {    
		String mswUrl = "http://" + new ConfigParam().GetMswDns() + "/Terminal.html";
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		// The share-title template from CommonData is filled in by String.format, so a %s in it
		// receives the game name.
		oks.setTitle(String.format(CommonData.GetShareTitle(),UserData.getGameName()));
		oks.setTitleUrl(mswUrl);
		oks.setText(configData.getJpsharetext());
		oks.setUrl(mswUrl);
		oks.setTitleUrl(mswUrl);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微博，如果是微博，定制化编辑内容
				if ("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(mswUrl);
				}
			}
		});
		oks.setComment("评论");
		oks.setSite("分享");
		oks.setSiteUrl(mswUrl);
		oks.setImageUrl(mswLogo);
		oks.show(mContext);
	}
	
	public static void activityShare(Context mContext, Handler handler) {
		shareHandler = handler;
		final String url = "http://" + UserData.getJpShareUrl();
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		oks.setTitle(UserData.getJpShareTitle());
		oks.setTitleUrl(url);
		oks.setText(UserData.getJpShareText());
		oks.setUrl(url);
		oks.setTitleUrl(url);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微博，如果是微博，定制化编辑内容
				if ("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(url);
				}
			}
		});
		oks.setComment("评论");
		oks.setSite("分享");
		oks.setSiteUrl(url);
		oks.setImageUrl(mswLogo);
		oks.setCallback(new PlatformActionListener() {
      Message msg = new Message();
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            // 失败的回调，arg:平台对象，arg1:表示当前的动作，arg2:异常信息
            msg.what = MsgDefine.MSG_FAIL;
            shareHandler.sendMessage(msg);
        }
        
        @Override
        public void onComplete(Platform arg0, int arg1,
                HashMap<String, Object> arg2) {
            // 分享成功的回调
            msg.what = MsgDefine.MSG_ACTIVITY_SHARE_OK;
            // A success code of its own lets the handler tell this share apart from showShare,
            // while the fail and cancel codes are shared.
            shareHandler.sendMessage(msg);
        }
        
        @Override
        public void onCancel(Platform arg0, int arg1) {
            // 取消分享的回调
        	msg.what = MsgDefine.MSG_CANCEL;
            shareHandler.sendMessage(msg);
        }
   });
		oks.show(mContext);
	}
	
	/**
	 * Same content as the Handler overload but without a listener, and shareHandler is not
	 * touched.
	 */
	public static void activityShare(Context mContext) {
		final String url = "http://" + UserData.getJpShareUrl();
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		oks.setTitle(UserData.getJpShareTitle());
		oks.setTitleUrl(url);
		oks.setText(UserData.getJpShareText());
		oks.setUrl(url);
		oks.setTitleUrl(url);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微博，如果是微博，定制化编辑内容
				if ("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(url);
				}
			}
		});
		oks.setComment("评论");
		oks.setSite("分享");
		oks.setSiteUrl(url);
		oks.setImageUrl(mswLogo);
		oks.show(mContext);
	}
	
	public static void zxShare(Context mContext) {
		String url = UserData.getZxUrl();
		String mswLogo = "http://" + new ConfigParam().GetMswDns() + "/cvplayer/msw_logo.png";
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		
		oks.setTitle(UserData.getZxTitle());
		oks.setTitleUrl(url);
		oks.setText(UserData.getZxText());
		oks.setUrl(url);
		oks.setTitleUrl(url);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				// 判断是否是微博，如果是微博，定制化编辑内容
				if ("SinaWeibo".equals(platform.getName())){
					paramsToShare.setText(url);
				}
			}
		});
		oks.setComment("评论");
		oks.setSite("分享");
		oks.setSiteUrl(url);
		oks.setImageUrl(mswLogo);
		oks.show(mContext);
	}
}
