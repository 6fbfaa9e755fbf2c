/*
 * Plain stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform); the social sharing and
 * sign-in services are not rebuilt. showUser authorizes with the local profile of PlatformDb and
 * share completes (its content kept in ShareSDK.lastShare); either ends on the main looper in
 * onComplete, or in onError/onCancel when a test has set ShareSDK.nextOutcome.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db;
    private boolean authorized;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
        db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return authorized;
    }

    public boolean isValid() {
        return authorized;
    }

    /**
     * Always true in this stub; in ShareSDK this reports whether the platform's client app is
     * installed.
     */
    public boolean isClientValid() {
        return true;
    }

    public void removeAccount(boolean removeCookie) {
        authorized = false;
    }

    public void removeAccount() {
        authorized = false;
    }

    /**
     * The flag is ignored here; in ShareSDK, passing true turns off sign-in through the platform's
     * client app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorizes and reports the local profile. */
    public void showUser(String account) {
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        res.put("gender", db.getUserGender());
        finish(ACTION_USER_INFOR, listener, res);
    }

    public void share(ShareParams params) {
        ShareSDK.lastShare = params;
        finish(ACTION_SHARE, listener, new HashMap<String, Object>());
    }

    /** Ends one action: exactly one callback, posted to the main looper. */
    void finish(final int action, final PlatformActionListener l, final HashMap<String, Object> res) {
        final int outcome = ShareSDK.takeOutcome();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (outcome == ShareSDK.OUTCOME_COMPLETE && action == ACTION_USER_INFOR) {
                    authorized = true;
                }
                if (l == null) {
                    return;
                }
                if (outcome == ShareSDK.OUTCOME_ERROR) {
                    l.onError(Platform.this, action, new Throwable("share service stand-in: failed"));
                } else if (outcome == ShareSDK.OUTCOME_CANCEL) {
                    l.onCancel(Platform.this, action);
                } else {
                    l.onComplete(Platform.this, action, res);
                }
            }
        });
    }

    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }
    }
}
