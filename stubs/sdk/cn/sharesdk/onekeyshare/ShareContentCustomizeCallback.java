/*
 * Plain stand-in for ShareSDK's one-key-share customizer
 * (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback); the social services are not rebuilt.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
