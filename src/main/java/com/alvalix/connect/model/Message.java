/*
 * Public-field message record; strings default to empty, and time_stamp defaults to a boxed
 * Integer zero.
 */
package com.alvalix.connect.model;

public class Message {
    public String from = "";
    public String message = "";
    public String type = "";
    public Object time_stamp = 0;
    public String id = "";
    public int read = 0;
}
