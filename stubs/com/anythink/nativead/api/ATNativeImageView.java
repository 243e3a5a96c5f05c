/*
 * Stand-in for the TopOn ad SDK's ATNativeImageView: an ImageView (also usable in layouts) whose
 * setImage(url) fetches nothing, so an image from an URL stays blank.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ATNativeImageView extends ImageView {
    public ATNativeImageView(Context context) {
        super(context);
    }

    public ATNativeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(String url) {
    }
}
