package com.alvalix.connect;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;

public class Utils {
    // Root of the chat database.
    public static DatabaseReference gDatabase = FirebaseDatabase.getInstance().getReference();
    public static int gUnReadChatCount = 0;
    // The advertise row AdvertiseDetailActivity shows.
    public static HashMap<String, String> gCurAdvInfo;
    // Set from a notification launch.
    public static String post_id;
    public static String c_type;
}
