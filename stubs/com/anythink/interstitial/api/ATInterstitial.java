/*
 * Stand-in for the TopOn ad SDK's ATInterstitial: load() with a non-empty placement id makes a blank
 * test ad ready; an empty id reports onInterstitialAdLoadFail. show() lays the blank ad over the
 * activity's content; touching it removes it and reports onInterstitialAdClose. As in the SDK's
 * cache, a loaded ad belongs to its placement, not to one instance: every instance for that
 * placement in the app reports it ready, from a successful load until it is shown. Callbacks arrive
 * on the main thread, after the call that caused them has returned.
 */
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ATInterstitial {
    private static final String TAG = "ATInterstitial";
    /** The placements with a loaded ad, for each app. */
    private static final Map<Context, Set<String>> LOADED = new WeakHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> loaded;
    private final Activity activity;
    private final String placementId;
    private ATInterstitialListener listener;

    public ATInterstitial(Activity activity, String placementId) {
        Context app = activity.getApplicationContext();
        if (!LOADED.containsKey(app)) {
            LOADED.put(app, new HashSet<String>());
        }
        this.loaded = LOADED.get(app);
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return loaded.contains(placementId);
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
                loaded.add(placementId);
                if (listener != null) {
                    listener.onInterstitialAdLoaded();
                }
            }
        });
    }

    public void show() {
        if (!loaded.remove(placementId)) {
            Log.d(TAG, "show: no ad loaded for " + placementId);
            return;
        }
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
