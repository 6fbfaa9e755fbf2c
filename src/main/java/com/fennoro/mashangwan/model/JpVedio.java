/*
 * Maps one video row to the jpvedio table through xUtils annotations, with plain getters and
 * setters. addTryCount treats the stored try count as a decimal string and writes back the
 * incremented value as a string.
 */
package com.fennoro.mashangwan.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "jpvedio")
public class JpVedio {
    @Column(name = "id", isId = true, autoGen = true)
    private int _id = 0;
    @Column(name = "jpid")
    private String jpId;
    @Column(name = "jptitle")
    private String jpTitle;
    @Column(name = "jptrycount")
    private String jpTryCount;
    @Column(name = "jpimg")
    private String jpimg;
    /**
     * The column name gpintroduce differs from the field name jpintroduce; database queries must
     * use the column name.
     */
    @Column(name = "gpintroduce")
    private String jpintroduce;
    @Column(name = "sdkid")
    private String sdkid;
    @Column(name = "appid")
    private String appid;
    @Column(name = "islock")
    private String islock;

    public String getJpId() {
        return jpId;
    }

    public void setJpId(String jpId) {
        this.jpId = jpId;
    }

    public String getJpTitle() {
        return jpTitle;
    }

    public void setJpTitle(String jpTitle) {
        this.jpTitle = jpTitle;
    }

    public String getJpimg() {
        return jpimg;
    }

    public void setJpimg(String jpimg) {
        this.jpimg = jpimg;
    }

    public String getJpintroduce() {
        return jpintroduce;
    }

    public void setJpintroduce(String jpintroduce) {
        this.jpintroduce = jpintroduce;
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

    public String getIslock() {
        return islock;
    }

    public void setIslock(String islock) {
        this.islock = islock;
    }

    public String getJpTryCount() {
        return jpTryCount;
    }

    public void setJpTryCount(String jpTryCount) {
        this.jpTryCount = jpTryCount;
    }
    /**
     * Parses jpTryCount, adds 1 and stores the result as text: "4" becomes "5". A null or
     * non-numeric value throws NumberFormatException, and "2147483647" wraps to "-2147483648".
     * Only this object's field changes.
     */
    public void addTryCount() {
        this.jpTryCount = String.valueOf(Integer.parseInt(jpTryCount) + 1);
    }
}
