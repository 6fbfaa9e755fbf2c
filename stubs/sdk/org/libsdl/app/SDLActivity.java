/*
 * Plain stand-in for the streaming SDK's player (org.libsdl.app.SDLActivity); the renderer and the
 * stream are not rebuilt. A plain class, since KudouPlayer only creates it: the login, NAT and
 * stream steps answer 0, startApp() posts 1100 (stream open) to the handler it was given, and it
 * is playing from then until exit(), with no dropped frames.
 */
package org.libsdl.app;

import android.app.Application;
import android.os.Handler;

public class SDLActivity {
    private static final int MSG_OPEN_OK = 1100;
    private static SDLActivity current;

    private final Handler handler;
    private final SDLSurface surface;
    private volatile boolean playing;
    private String city = "";

    public SDLActivity(Application app, Handler handler, String sevIp, int debug) {
        this.handler = handler;
        surface = new SDLSurface(app);
        current = this;
    }

    public int loginToWeb(String sevIp, String mac, String appkey, int appid, int env, int debug) {
        return 0;
    }

    public String getMaintainDuration() {
        return "";
    }

    /** The city last given to setLocation, or "". */
    public String getCurrentLGCity() {
        return city;
    }

    public void setSpeedResult(double speed, double drops, double orders) {
    }

    public void setPhoneInfo(int operator, int netType, String model, String osRelease) {
    }

    public void setLocation(double lat, double lng, String city, String province, String bssid) {
        if (city != null) {
            this.city = city;
        }
    }

    public int udpThroughNat() {
        return 0;
    }

    public int requestTsStream() {
        return 0;
    }

    /** Starts playback of the latest player and tells its handler the stream is open. */
    public static void startApp() {
        SDLActivity player = current;
        if (player != null) {
            player.playing = true;
            player.handler.sendEmptyMessage(MSG_OPEN_OK);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public int DropFrame() {
        return 0;
    }

    public SDLSurface getSDLSurface() {
        return surface;
    }

    public void setExitStatus(int errno) {
    }

    public void exit() {
        playing = false;
    }

    public void onDestroy() {
    }

    /** Takes an input packet; there is no stream to send it on. */
    public static void SendEventOverTcp(byte[] msg, int len) {
    }
}
