/*
 * Response bean with public string fields for one listed item; release sets each of its own eight
 * fields to null, then calls the inherited release and callGC.
 */
package com.alvalix.connect.bean;

public class LinksBean extends ResponseData {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String price;
	public String image_path;
	public String style_code;
	public String release_date;
	public String is_like;
	public String description;

	@Override
	public void release() {
		id = null;
		title = null;
		price = null;
		image_path = null;
		style_code = null;
		release_date = null;
		is_like = null;

		description = null;
		super.release();
		callGC();
	}


}
