/*
 * Response bean with public lat, lon and name; release calls the inherited release, then callGC.
 */
package com.alvalix.connect.bean;

public class LatLonData extends ResponseData {

	private static final long serialVersionUID = 1L;
	public double lat;
	public double lon;
	public String name;

	@Override
	public void release() {
		super.release();
		callGC();
	}


}
