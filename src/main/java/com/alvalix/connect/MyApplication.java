/*
 * Application subclass that stores itself in a static field when created, initialises the Facebook
 * SDK and starts chat notifications. It also creates one Volley request queue on first use, and
 * addToRequestQueue feeds every request into it. getInstance returns null until onCreate has run.
 */
package com.alvalix.connect;

import android.app.Application;

import com.alvalix.connect.Service.ChatManagementService;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;

import java.util.Locale;

public class MyApplication extends Application {

    private static MyApplication mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK and chat setup, so getInstance is already non-null for anything
        // those calls trigger.
        mInstance = this;
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Chat notifications for the stored user; it re-reads the user on ACTION_REFRESH_USER.
        new ChatManagementService().onCreate(this);
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    // The device language in the app's own words ("english", "arabic", ...).
    public static String getDefaultLanguage() {
        // The language name is always rendered in English and then lowercased, so a French locale
        // gives "French" and then "french", whatever the device language is.
        return Locale.getDefault().getDisplayLanguage(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
    }

    private RequestQueue getRequestQueue() {
        // Built on the first request and reused after that. It uses the application context, so
        // the queue is not tied to any activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
