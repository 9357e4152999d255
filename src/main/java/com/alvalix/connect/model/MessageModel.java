/*
 * Message items grouped under a name and user id; the list starts empty.
 */
package com.alvalix.connect.model;

import java.util.ArrayList;
import java.util.List;

public class MessageModel {
    public List<MessageItem> msgItemList;
    public String name = "";
    public String user_id = "";

    public MessageModel(){
        msgItemList = new ArrayList<>();
    }
}
