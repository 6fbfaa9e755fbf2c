/*
 * Plain stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends.Wechat); the social services are not rebuilt.
 * ShareSDK.getPlatform gives the platform of this name.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {
    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
    }
}
