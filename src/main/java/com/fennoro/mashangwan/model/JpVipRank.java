/*
 * Maps one ranking row to the jpviprank table through xUtils annotations. The appid and jpislock
 * columns are declared below their accessors but are annotated like the rest. Every value is a
 * String, and the accessors assign and return fields directly.
 */
package com.fennoro.mashangwan.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "jpviprank")
public class JpVipRank {
    @Column(name = "id", isId = true, autoGen = true)
    private int _id = 0;
    @Column(name = "jpid")
    private String jpId;
    @Column(name = "jpvipimg")
    private String jpvipImg;
    @Column(name = "sdkid")
    private String sdkid;

    public String getJpId() {
        return jpId;
    }

    public void setJpId(String jpId) {
        this.jpId = jpId;
    }

    public String getJpvipImg() {
        return jpvipImg;
    }

    public void setJpvipImg(String jpvipImg) {
        this.jpvipImg = jpvipImg;
    }

    public String getSdkid() {
        return sdkid;
    }

    public void setSdkid(String sdkid) {
        this.sdkid = sdkid;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    @Column(name = "appid")
    private String appid;

    public String getJpIsLock() {
        return jpIsLock;
    }

    public void setJpIsLock(String jpIsLock) {
        this.jpIsLock = jpIsLock;
    }

    /**
     * Column jpislock holds the lock flag as text; nothing here parses it.
     */
    @Column(name = "jpislock")
    private String jpIsLock;
}
