/*
 * Wraps a list of TitleName entries, stored and returned as the same reference.
 */
package com.fennoro.mashangwan.model;

import java.util.List;

public class TitleModel {
    private List<TitleName> data;

    public List<TitleName> getData() {
        return data;
    }

    public void setData(List<TitleName> data) {
        this.data = data;
    }
}
