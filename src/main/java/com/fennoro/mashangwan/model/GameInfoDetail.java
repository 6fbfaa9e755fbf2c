/*
 * Maps one item row to the gameinfodetail table through xUtils annotations, with each field's
 * column named in its @Column. Every value, including zxTime, zxRead and zxMark, is a String, so
 * any numeric or date meaning is left to the caller. Getters and setters cover all fields but the
 * id and do no conversion or checks.
 */
package com.fennoro.mashangwan.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "gameinfodetail")
public class GameInfoDetail {
    @Column(name = "id", isId = true, autoGen = true)
    private int _id = 0;
    /**
     * The field name starts with a capital letter, so setZxId assigns it without this.; the column
     * is zxid.
     */
    @Column(name = "zxid")
    private String ZxId;
    @Column(name = "itemtype")
    private String itemType;
    @Column(name = "zxtitle")
    private String zxTitle;
    @Column(name = "zximg")
    private String zxImg;
    @Column(name = "zxtime")
    private String zxTime;
    @Column(name = "zxread")
    private String zxRead;
    @Column(name = "zxmark")
    private String zxMark;
    @Column(name = "infopage")
    private String infopage;
    /**
     * Declared last but paired with the first accessors below; the column is introduce.
     */
    @Column(name = "introduce")
    private String introduce;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getZxId() {
        return ZxId;
    }

    public void setZxId(String zxId) {
        ZxId = zxId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getZxTitle() {
        return zxTitle;
    }

    public void setZxTitle(String zxTitle) {
        this.zxTitle = zxTitle;
    }

    public String getZxImg() {
        return zxImg;
    }

    public void setZxImg(String zxImg) {
        this.zxImg = zxImg;
    }

    public String getZxRead() {
        return zxRead;
    }

    public void setZxRead(String zxRead) {
        this.zxRead = zxRead;
    }

    public String getZxMark() {
        return zxMark;
    }

    public void setZxMark(String zxMark) {
        this.zxMark = zxMark;
    }

    public String getZxTime() {
        return zxTime;
    }

    public void setZxTime(String zxTime) {
        this.zxTime = zxTime;
    }

    public String getInfopage() {
        return infopage;
    }

    public void setInfopage(String infopage) {
        this.infopage = infopage;
    }
}
