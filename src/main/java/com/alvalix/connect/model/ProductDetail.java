/*
 * Public-field product record holding an id, a photo URL and a name, all null initially.
 */
package com.alvalix.connect.model;

public class ProductDetail {
    public String id;
    public String photo_url;
    public String name;
}
