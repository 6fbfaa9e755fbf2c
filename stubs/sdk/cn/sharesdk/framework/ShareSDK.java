/*
 * Plain stand-in for ShareSDK's entry class (cn.sharesdk.framework.ShareSDK): the social sharing
 * and sign-in services are not rebuilt. It keeps one local Platform per name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static final int OUTCOME_COMPLETE = 0;
    public static final int OUTCOME_ERROR = 1;
    public static final int OUTCOME_CANCEL = 2;

    /** Set only by tests: the next action ends in onError or onCancel instead, then this resets. */
    public static int nextOutcome = OUTCOME_COMPLETE;

    /** What the last share sent, for tests to read; only the stand-in sets it. */
    public static Platform.ShareParams lastShare;

    private static final Platform[] PLATFORMS = {
            new Platform(Wechat.NAME), new Platform(WechatMoments.NAME), new Platform(QQ.NAME),
            new Platform(SinaWeibo.NAME)
    };

    public static void initSDK(Context context) {
    }

    /** The platform of that name; null for a null, empty or unknown name. */
    public static Platform getPlatform(String name) {
        for (Platform p : PLATFORMS) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }

    static int takeOutcome() {
        int outcome = nextOutcome;
        nextOutcome = OUTCOME_COMPLETE;
        return outcome;
    }
}
