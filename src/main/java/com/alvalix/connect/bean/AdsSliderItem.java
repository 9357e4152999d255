package com.alvalix.connect.bean;

/**
 * One page of AdsSliderAdapter. A SLIDER page shows only its image; an ADS page is an advert with
 * a title that opens its detail.
 */
public class AdsSliderItem {
    public static final int SLIDER = 0;
    public static final int ADS = 1;

    private final int type;
    private final String id;
    private final String title;
    private final String img_url;
    private final String contact;

    public AdsSliderItem(int type, String id, String title, String img_url, String contact) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.img_url = img_url;
        this.contact = contact;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getContact() {
        return contact;
    }
}
