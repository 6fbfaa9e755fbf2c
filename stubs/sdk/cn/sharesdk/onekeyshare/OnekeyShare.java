/*
 * Plain stand-in for ShareSDK's one-key share sheet (cn.sharesdk.onekeyshare.OnekeyShare); the
 * social services are not rebuilt. show() picks the first platform not hidden, runs the customize
 * callback on the share content, then shares there (see Platform for how that ends).
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final ArrayList<String> hidden = new ArrayList<String>();
    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void disableSSOWhenAuthorize() {
    }

    public void addHiddenPlatform(String platform) {
        hidden.add(platform);
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    // Title link, comment and site are only used by platforms this stand-in does not have.
    public void setTitleUrl(String titleUrl) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        for (Platform platform : ShareSDK.getPlatformList()) {
            if (!hidden.contains(platform.getName())) {
                if (customizeCallback != null) {
                    customizeCallback.onShare(platform, params);
                }
                platform.setPlatformActionListener(callback);
                platform.share(params);
                return;
            }
        }
    }
}
