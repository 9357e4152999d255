/*
 * Response bean for login data in public strings: account identity and credentials, a server
 * message and result, profile details and fields of a content page. release nulls most of them,
 * then calls the inherited release and callGC.
 */
package com.alvalix.connect.bean;

public class LoginBean extends ResponseData {

	private static final long serialVersionUID = 1L;

	public String user_id;
	public String user_type;
	public String email;
	public String date_of_birth;
	public String username;

	public String message;
	public String result1;
	public String password;

	public String u_city;
	public String u_country;
	public String u_first_name;
	public String u_gender;
	public String u_image;
	public String u_last_name;
	public String u_phone;

	public String id;
	public String content;
	public String page_header;
	public String name;
	public String is_shown;

	/**
	 * u_city, u_country, u_first_name, u_gender, u_last_name and u_phone are not reset here and
	 * keep their values.
	 */
	@Override
	public void release() {
		user_id = null;
		user_type = null;
		email = null;
		date_of_birth = null;
		username = null;
		message = null;
		result1 = null;
		password = null;

		u_image = null;
		id = null;
		content = null;
		page_header = null;
		name = null;
		is_shown = null;

		super.release();
		callGC();
	}

}
