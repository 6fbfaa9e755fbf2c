/*
 * Maps one cached app entry to the cachedata table through xUtils annotations. Unlike the other
 * beans, the try count, deposit flag, app id, sdk id and item type are ints that default to 0,
 * while the logo, title, detail, categories and info page are strings. Getters and setters pass
 * values through unchanged. addTryCount increments the count in memory and writes a log line.
 */
package com.fennoro.mashangwan.model;

import android.util.Log;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "cachedata")
public class MyData {
    @Column(name = "id", isId = true, autoGen = true)
    private int _id = 0;
    @Column(name = "applogo")
    private String appLogo;
    @Column(name = "apptitle")
    private String appTitle;
    @Column(name = "apptrycount")
    private int appTryCount;
    @Column(name = "isdeposit")
    private int isDeposit;
    @Column(name = "appdetail")
    private String appDetail;
    /**
     * appCate1, appCate2 and appCate are three separate columns; nothing here keeps them
     * consistent.
     */
    @Column(name = "appcate1")
    private String appCate1;
    @Column(name = "appcate2")
    private String appCate2;
    @Column(name = "appcate")
    private String appCate;
    @Column(name = "appid")
    private int appId;
    @Column(name = "sdkid")
    private int sdkId;
    @Column(name = "infopage")
    private String infoPage;
    @Column(name = "itemtype")
    private int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public int getAppTryCount() {
        return appTryCount;
    }

    public void setAppTryCount(int appTryCount) {
        this.appTryCount = appTryCount;
    }

    public String getAppDetail() {
        return appDetail;
    }

    public void setAppDetail(String appDetail) {
        this.appDetail = appDetail;
    }

    public int getIsDeposit() {
        return isDeposit;
    }

    public void setIsDeposit(int isDeposit) {
        this.isDeposit = isDeposit;
    }

    public String getAppCate1() {
        return appCate1;
    }

    public void setAppCate1(String appCate1) {
        this.appCate1 = appCate1;
    }

    public String getAppCate2() {
        return appCate2;
    }

    public void setAppCate2(String appCate2) {
        this.appCate2 = appCate2;
    }

    public String getAppCate() {
        return appCate;
    }

    public void setAppCate(String appCate) {
        this.appCate = appCate;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getSdkId() {
        return sdkId;
    }

    public void setSdkId(int sdkId) {
        this.sdkId = sdkId;
    }

    public String getInfoPage() {
        return infoPage;
    }

    public void setInfoPage(String infoPage) {
        this.infoPage = infoPage;
    }

    /**
     * Adds 1 in place, so 2 becomes 3; at Integer.MAX_VALUE it wraps to Integer.MIN_VALUE.
     */
    public void addTryCount() {
        this.appTryCount++;
        // Logs at error level with tag "sh" and no separator before the number, for example
        // "position: MyData.addTryCount3".
        Log.e("sh", "position: MyData.addTryCount"+appTryCount);
    }
}
