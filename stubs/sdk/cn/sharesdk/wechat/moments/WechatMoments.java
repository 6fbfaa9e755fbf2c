/*
 * Plain stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments.WechatMoments); the social services are not rebuilt.
 * ShareSDK.getPlatform gives the platform of this name.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments {
    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Platform.ShareParams {
    }
}
