/*
 * Stand-in for the TopOn ad SDK's ATBannerView: loadAd() with a non-empty placement id puts a blank
 * test banner inside this view and reports it loaded and shown; an empty id reports onBannerFailed.
 * Callbacks arrive on the main thread, after loadAd() has returned.
 */
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATBannerView extends FrameLayout {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ATBannerListener listener;
    private String unitId;

    public ATBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(ATBannerListener listener) {
        this.listener = listener;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void loadAd() {
        final String placementId = unitId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onBannerFailed(new AdError("1", "banner: empty placement id, no test ad to load"));
                    }
                    return;
                }
                removeAllViews();
                View blank = new View(getContext());
                blank.setBackgroundColor(Color.LTGRAY);
                addView(blank, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onBannerLoaded();
                    listener.onBannerShow(new ATAdInfo(placementId));
                }
            }
        });
    }
}
