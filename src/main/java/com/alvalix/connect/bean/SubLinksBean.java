/*
 * Holds one link entry: title, image path, release date and time, and a URL. release() nulls these
 * and then the inherited response fields.
 */
package com.alvalix.connect.bean;

public class SubLinksBean extends ResponseData {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String image_path;
    public String release_date;
    public String release_time;
    public String links_url;

    @Override
    public void release() {

        id = null;
        title = null;
        image_path = null;
        release_date = null;
        release_time = null;
        links_url = null;

        // The parent call also clears message and resultMsg.
        super.release();

        callGC();
    }

}
