package com.fennoro.mashangwan.model;

/**
 * One cell of the featured grid (VipModel.jpvip), filled by Gson from the boutique JSON. Not cached.
 */
public class JpVip {
    private String jpvipbigImg;
    private String jpsmallimg;
    private String jpvipname;
    private String jpvipintroduce;
    private String appid;
    private String sdkid;

    public String getJpvipbigImg() {
        return jpvipbigImg;
    }

    public String getJpsmallimg() {
        return jpsmallimg;
    }

    public String getJpvipname() {
        return jpvipname;
    }

    public String getJpvipintroduce() {
        return jpvipintroduce;
    }

    public String getAppid() {
        return appid;
    }

    public String getSdkid() {
        return sdkid;
    }
}
