/*
 * Holds one news entry returned in a response: text fields, an image path, category data and a
 * list of image entries. It extends ResponseData so callers can clear it through the same
 * release() call as the other beans.
 */
package com.alvalix.connect.bean;

import java.util.LinkedList;

public class NewsBean extends ResponseData {

    private static final long serialVersionUID = 1L;
    public String news_image;
    /**
     * Hides ResponseData.message, so code reading message through a ResponseData reference sees
     * the parent's field, not this one.
     */
    public String message;
    public String title;
    public String description;
    public String result1;
    public String image_path;
    public String id;
    public String add_date;
    public String news_id;
    public String total_data;
    public String category_id;
    public String category_name;
    /**
     * Not cleared by release(); the list keeps its entries until the bean itself is dropped.
     */
    public LinkedList<LoginBean> images = new LinkedList<LoginBean>();

    @Override
    public void release() {

        category_id = null;
        category_name = null;
        total_data = null;
        news_image = null;
        title = null;
        description = null;
        result1 = null;
        image_path = null;
        message = null;
        id = null;
        add_date = null;
        news_id = null;
        // Clears the inherited resultMsg and the parent's separate message field after this
        // class's own fields are nulled.
        super.release();

        callGC();
    }

}
