/*
 * Stand-in for the TopOn ad SDK's CustomNativeAd: the content of the blank test native ad, fixed
 * test texts, no images (empty URLs) and no media view.
 */
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;

public class CustomNativeAd {
    public String getTitle() {
        return "Test ad";
    }

    public String getDescriptionText() {
        return "A blank test ad with nothing to fetch.";
    }

    public String getCallToActionText() {
        return "Open";
    }

    public String getAdFrom() {
        return "Test";
    }

    public String getAdChoiceIconUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }

    /** No media view: callers then show the main image instead. */
    public View getAdMediaView(ViewGroup parent, int width) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }
}
