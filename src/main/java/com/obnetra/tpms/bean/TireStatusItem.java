/*
 * Immutable row model for the warning-state guide. imageRes is a drawable resource id, and all
 * three values are fixed at construction.
 */
package com.obnetra.tpms.bean;

/**
 * One row of the warning-state guide: its title, its explanation and its picture.
 */
public class TireStatusItem {
    private String tip;
    private String content;
    private int imageRes;

    public TireStatusItem(String tip, String content, int imageRes) {
        this.tip = tip;
        this.content = content;
        this.imageRes = imageRes;
    }

    public String getTip() {
        return tip;
    }

    public String getContent() {
        return content;
    }

    public int getImageRes() {
        return imageRes;
    }
}
