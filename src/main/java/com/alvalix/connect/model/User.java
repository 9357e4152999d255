/*
 * Public-field user record; name, id and photo_url default to empty strings.
 */
package com.alvalix.connect.model;

public class User {
    public String name = "";
    public String id = "";
    public String photo_url = "";
}
