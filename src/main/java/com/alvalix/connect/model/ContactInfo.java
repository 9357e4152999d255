/*
 * Mutable holder pairing a phone number with its display name.
 */
package com.alvalix.connect.model;

public class ContactInfo{
    public String phone_number = "";
    public String display_name = "";

    public ContactInfo(){
    }
}
