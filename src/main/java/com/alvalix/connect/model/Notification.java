/*
 * Public-field notification record; every field, including time_stamp, defaults to null.
 */
package com.alvalix.connect.model;

public class Notification {
    public String msgType;
    public String message;
    public String id;
    public String latitude;
    public String longitude;
    public Object time_stamp;
}
