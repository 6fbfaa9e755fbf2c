/*
 * Groups four lists, jpBanner, jpvip, jpVipRank and jpVedio, into one object. Each getter returns
 * the stored reference and each setter replaces it, with no copying or null checks.
 */
package com.fennoro.mashangwan.model;

import java.util.List;

public class VipModel {
    private List<JpBanner> jpBanner;
    private List<JpVip> jpvip;
    private List<JpVipRank> jpVipRank;
    private List<JpVedio> jpVedio;

    public List<JpBanner> getJpBanner() {
        return jpBanner;
    }

    public void setJpBanner(List<JpBanner> jpBanner) {
        this.jpBanner = jpBanner;
    }

    public List<JpVip> getJpvip() {
        return jpvip;
    }

    public void setJpvip(List<JpVip> jpvip) {
        this.jpvip = jpvip;
    }

    public List<JpVipRank> getJpVipRank() {
        return jpVipRank;
    }

    public void setJpVipRank(List<JpVipRank> jpVipRank) {
        this.jpVipRank = jpVipRank;
    }

    public List<JpVedio> getJpVedio() {
        return jpVedio;
    }

    public void setJpVedio(List<JpVedio> jpVedio) {
        this.jpVedio = jpVedio;
    }
}
