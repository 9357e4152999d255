package com.alvalix.connect;

/**
 * A category in a checkbox list: id, English and Arabic titles, and whether it is ticked.
 */
public class CatListGS {
    private String c_id, c_title, c_ar_title;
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

    public boolean getetCheckedBox() {
        return checkedBox;
    }

    public void setCheckedBox(boolean checkedBox) {
        this.checkedBox = checkedBox;
    }
}
