/*
 * Distinct request codes, 1001 to 1003, for the location, storage and contact permission requests.
 */
package com.alvalix.connect.global;

public class Global {

    public static final int PERMISSIONS_REQUEST_LOCATION = 1001;
    public static final int PERMISSIONS_REQUEST_STORAGE = 1002;
    public static final int PERMISSIONS_REQUEST_CONTACT = 1003;
}
