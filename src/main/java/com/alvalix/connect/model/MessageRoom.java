/*
 * Public-field record linking a sender and a recipient to a product by its id and type.
 */
package com.alvalix.connect.model;

public class MessageRoom {
    public String from = "";
    public String to = "";
    public String product_id = "";
    public String product_type = "";
    public String id;
}
