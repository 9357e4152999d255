/*
 * Holds a category's id and its two titles, fixed at construction, plus a checked flag that starts
 * false and is the only field that can change.
 */
package com.alvalix.connect;

/**
 * One category (c_id, c_title, c_ar_title) with the checked state of its checkbox row.
 */
public class CatListGS {
    private String c_id;
    private String c_title;
    private String c_ar_title;
    private boolean checkedBox;

    public CatListGS(String c_id, String c_title, String c_ar_title) {
        this.c_id = c_id;
        this.c_title = c_title;
        this.c_ar_title = c_ar_title;
    }

    public String getC_id() {
        return c_id;
    }

    public String getC_title() {
        return c_title;
    }

    public String getC_ar_title() {
        return c_ar_title;
    }

    public void setCheckedBox(boolean checkedBox) {
        this.checkedBox = checkedBox;
    }

    /**
     * Returns the value last given to setCheckedBox, or false before any call.
     */
    public boolean getetCheckedBox() {
        return checkedBox;
    }
}
