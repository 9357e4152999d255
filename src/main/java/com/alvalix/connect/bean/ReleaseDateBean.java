/*
 * Holds one released product entry: name, price, code, image path, release date, a like flag and a
 * description. release() clears these fields and then those of ResponseData.
 */
package com.alvalix.connect.bean;

public class ReleaseDateBean extends ResponseData {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String price;
    public String image_path;
    public String code;
    public String release_date;
    public String is_like;
    public String description;

    @Override
    public void release() {

        id = null;
        name = null;
        price = null;
        image_path = null;
        code = null;
        release_date = null;
        is_like = null;

        description = null;

        // The parent call nulls message and resultMsg.
        super.release();

        callGC();
    }

}
