/*
 * Plain stand-in for ShareSDK's stored profile (cn.sharesdk.framework.PlatformDb); the social
 * services are not rebuilt. It holds a local profile made for one platform.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    private final String platformName;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getUserId() {
        return "local_" + platformName;
    }

    public String getUserName() {
        return platformName + " user";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserGender() {
        return "m";
    }

    public String getPlatformNname() {
        return platformName;
    }
}
