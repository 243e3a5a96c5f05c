/*
 * Stand-in for the TopOn ad SDK's ATSplashAd: the constructor loads and shows. With a non-empty
 * placement id it reports onAdLoaded, puts a blank test ad in the container, reports onAdShow,
 * counts down 5 seconds with onAdTick each second, then removes the ad and reports onAdDismiss
 * (the caller finishes its screen there). An empty id reports onNoAdError. Callbacks arrive on the
 * main thread, after the constructor has returned.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    private static final long SHOW_MILLIS = 5000;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ATSplashAd(final Activity activity, final ViewGroup container, final String placementId,
                      ATMediationRequestInfo requestInfo, final ATSplashAdListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onNoAdError(new AdError("1", "splash: empty placement id, no test ad to load"));
                    return;
                }
                listener.onAdLoaded();
                final View blank = new View(activity);
                blank.setBackgroundColor(Color.LTGRAY);
                container.addView(blank, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final ATAdInfo info = new ATAdInfo(placementId);
                listener.onAdShow(info);
                mainHandler.post(new Runnable() {
                    private long left = SHOW_MILLIS;

                    @Override
                    public void run() {
                        if (left > 0) {
                            listener.onAdTick(left);
                            left -= 1000;
                            mainHandler.postDelayed(this, 1000);
                        } else {
                            container.removeView(blank);
                            listener.onAdDismiss(info);
                        }
                    }
                });
            }
        });
    }
}
