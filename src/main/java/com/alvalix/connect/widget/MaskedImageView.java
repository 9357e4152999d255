package com.alvalix.connect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image attachment view of a chat message.
 */
public class MaskedImageView extends ImageView {

    public MaskedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
