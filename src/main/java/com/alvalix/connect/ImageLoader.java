package com.alvalix.connect;

import android.content.Context;

/**
 * Made by CreateWishListAdapter, which decodes its picked files itself; it only keeps the context.
 */
public class ImageLoader {
    private final Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }
}
