/*
 * Holds banner data: a link, an image, a headline, share title, text and URL, and an int jpEmbed.
 * Unlike the other beans it has no @Table or @Column annotations, so xUtils annotation mapping
 * does not store it. Each setter assigns its field directly.
 */
package com.fennoro.mashangwan.model;

public class JpBanner {
    /**
     * Capitalized field; getJpUrl and setJpUrl read and write it.
     */
    private String JpUrl;
    private String jpImg;
    private String jpHeadline;
    private String jpShareTitle;
    private String jpShareText;
    private String jpShareUrl;
    /**
     * Primitive int, so it reads 0 until a value is set.
     */
    private int jpEmbed;

    public int getJpEmbed() {
        return jpEmbed;
    }

    public void setJpEmbed(int jpEmbed) {
        this.jpEmbed = jpEmbed;
    }

    public String getJpShareUrl() {
        return jpShareUrl;
    }

    public void setJpShareUrl(String jpShareUrl) {
        this.jpShareUrl = jpShareUrl;
    }

    public String getJpShareText() {
        return jpShareText;
    }

    public void setJpShareText(String jpShareText) {
        this.jpShareText = jpShareText;
    }

    public String getJpShareTitle() {
        return jpShareTitle;
    }

    public void setJpShareTitle(String jpShareTitle) {
        this.jpShareTitle = jpShareTitle;
    }

    public String getJpHeadline() {
        return jpHeadline;
    }

    public void setJpHeadline(String jpHeadline) {
        this.jpHeadline = jpHeadline;
    }

    public String getJpImg() {
        return jpImg;
    }

    public void setJpImg(String jpImg) {
        this.jpImg = jpImg;
    }

    public String getJpUrl() {
        return JpUrl;
    }

    public void setJpUrl(String jpUrl) {
        JpUrl = jpUrl;
    }
}
