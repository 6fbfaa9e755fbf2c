/*
 * Static holder for the server configuration that sevConfig fills after fetching version_msw.xml.
 * Values start as defaults and last only for the process. Most setters store whatever they get,
 * including null when a tag is missing.
 */
package com.fennoro.mashangwan.config;

/**
 * 服务器下发的配置 (version_msw.xml), 由sevConfig填写
 */
public class configData {
    private static String cmdurl = "www.game-service.example";
    private static String forceInfo = "";
    private static String url = "";
    private static String jpsharetitle = "";
    private static String jpsharetext = "";
    private static String jpshareurl = "";

    //命令服务器地址, 未下发时用默认地址
    public static String getCmdurl() {
        return cmdurl;
    }
    /**
     * Null, empty or blank input is ignored, so the default or last good address stays. Other
     * values are stored trimmed, e.g. " host " becomes "host".
     */
    public static void setCmdurl(String cmdurl) {
        if (cmdurl != null && cmdurl.trim().length() > 0) {
            configData.cmdurl = cmdurl.trim();
        }
    }

    //更新说明
    public static String GetForceInfo() {
        return forceInfo;
    }
    public static void SetForceInfo(String forceInfo) {
        configData.forceInfo = forceInfo;
    }

    //新版本apk地址
    public static String GetUrl() {
        return url;
    }
    public static void SetUrl(String url) {
        configData.url = url;
    }

    public static String getJpsharetitle() {
        return jpsharetitle;
    }
    public static void setJpsharetitle(String jpsharetitle) {
        configData.jpsharetitle = jpsharetitle;
    }

    public static String getJpsharetext() {
        return jpsharetext;
    }
    public static void setJpsharetext(String jpsharetext) {
        configData.jpsharetext = jpsharetext;
    }

    public static String getJpshareurl() {
        return jpshareurl;
    }
    public static void setJpshareurl(String jpshareurl) {
        configData.jpshareurl = jpshareurl;
    }
}
