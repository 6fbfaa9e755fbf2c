/*
 * Carries one category string, cate, through a getter and setter.
 */
package com.fennoro.mashangwan.model;

public class TitleName {
    private String cate;

    public String getCate() {
        return cate;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }
}
