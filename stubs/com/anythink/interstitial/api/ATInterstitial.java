/*
 * Stand-in for the TopOn ad SDK's ATInterstitial: load() with a non-empty placement id makes a blank
 * test ad ready; an empty id reports onInterstitialAdLoadFail. show() lays the blank ad over the
 * activity's content; touching it removes it and reports onInterstitialAdClose. The ad is ready
 * from a successful load until it is shown. Callbacks arrive on the main thread, after the call
 * that caused them has returned.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private static final String TAG = "ATInterstitial";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String placementId;
    private ATInterstitialListener listener;
    private boolean ready;

    public ATInterstitial(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) {
                        listener.onInterstitialAdLoadFail(new AdError("1", "interstitial: empty placement id, no test ad to load"));
                    }
                    return;
                }
                ready = true;
                if (listener != null) {
                    listener.onInterstitialAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            Log.d(TAG, "show: no ad loaded for " + placementId);
            return;
        }
        ready = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                final View blank = new View(activity);
                blank.setBackgroundColor(Color.DKGRAY);
                blank.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        content.removeView(blank);
                        if (listener != null) {
                            listener.onInterstitialAdClose(new ATAdInfo(placementId));
                        }
                    }
                });
                content.addView(blank, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener != null) {
                    listener.onInterstitialAdShow(new ATAdInfo(placementId));
                }
            }
        });
    }
}
