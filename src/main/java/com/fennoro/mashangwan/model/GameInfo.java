/*
 * Wraps a list of GameInfoDetail entries; the setter stores and the getter returns the same list
 * reference, which may be null.
 */
package com.fennoro.mashangwan.model;

import java.util.List;

public class GameInfo {
    private List<GameInfoDetail> data;

    public List<GameInfoDetail> getData() {
        return data;
    }

    public void setData(List<GameInfoDetail> data) {
        this.data = data;
    }
}
