/* Stand-in for the Umeng share SDK's UMImage: an image to share, here only its path or URL. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
