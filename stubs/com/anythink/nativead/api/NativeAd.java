/*
 * Stand-in for the TopOn ad SDK's NativeAd: one loaded blank test ad. renderAdView() lets the app's
 * renderer make and fill the view inside the ATNativeAdView and then reports the impression;
 * prepare() makes the given views report onAdClicked.
 */
package com.anythink.nativead.api;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

import java.util.List;

public class NativeAd {
    /** The network type handed to the renderer: the test ad has no network behind it. */
    private static final int TEST_NETWORK_TYPE = 0;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ATAdInfo info;
    private final CustomNativeAd customNativeAd = new CustomNativeAd();
    private ATNativeEventListener eventListener;

    NativeAd(String placementId) {
        info = new ATAdInfo(placementId);
    }

    public void setNativeEventListener(ATNativeEventListener listener) {
        this.eventListener = listener;
    }

    public void renderAdView(final ATNativeAdView adView, ATNativeAdRenderer<CustomNativeAd> renderer) {
        View view = renderer.createView(adView.getContext(), TEST_NETWORK_TYPE);
        adView.removeAllViews();
        adView.addView(view);
        renderer.renderAdView(view, customNativeAd);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (eventListener != null) {
                    eventListener.onAdImpressed(adView, info);
                }
            }
        });
    }

    public void prepare(final ATNativeAdView adView, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onAdClicked(adView, info);
                    }
                }
            });
        }
    }
}
