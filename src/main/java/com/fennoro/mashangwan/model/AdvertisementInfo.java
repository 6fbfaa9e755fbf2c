/*
 * Maps one advertisement row to the advertisementinfo table through xUtils annotations. Each
 * field's database column is the name given in its @Column, and getters and setters expose every
 * field except the id. All values, including showtime, are kept as plain strings with no parsing
 * or validation.
 */
package com.fennoro.mashangwan.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * json广告实体类
 */
@Table(name = "advertisementinfo")
public class AdvertisementInfo {
    @Column(name = "id", isId = true, autoGen = true)
    private int _id = 0;
    @Column(name = "adID")
    private String adID;
    @Column(name = "title")
    private String title;
    @Column(name = "adimg")
    private String adimg;
    @Column(name = "infopage")
    private String infopage;
    @Column(name = "showtime")
    private String showtime;

    public String getAdID() {
        return adID;
    }

    public void setAdID(String adID) {
        this.adID = adID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdimg() {
        return adimg;
    }

    public void setAdimg(String adimg) {
        this.adimg = adimg;
    }

    public String getInfopage() {
        return infopage;
    }

    public void setInfopage(String infopage) {
        this.infopage = infopage;
    }

    public String getShowtime() {
        return showtime;
    }

    public void setShowtime(String showtime) {
        this.showtime = showtime;
    }
}
