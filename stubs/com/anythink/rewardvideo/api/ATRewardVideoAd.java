/*
 * Stand-in for the TopOn ad SDK's ATRewardVideoAd: load() with a non-empty placement id makes a
 * blank test video ready; an empty id reports onRewardedVideoAdFailed. show() plays it through at
 * once: play start, reward, play end, closed. As in the SDK's cache, a loaded ad belongs to its
 * placement, not to one instance: every instance for that placement in the app reports it ready,
 * from a successful load until it is shown. Callbacks arrive on the main thread, after the call
 * that caused them has returned.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTRewardedVideoSetting;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    /** The placements with a loaded ad, for each app. */
    private static final Map<Context, Set<String>> LOADED = new WeakHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> loaded;
    private final String placementId;
    private ATRewardVideoListener listener;

    public ATRewardVideoAd(Activity activity, String placementId) {
        Context app = activity.getApplicationContext();
        if (!LOADED.containsKey(app)) {
            LOADED.put(app, new HashSet<String>());
        }
        this.loaded = LOADED.get(app);
        this.placementId = placementId;
    }

    public void setUserData(String userId, String customData) {
        Log.d(TAG, "setUserData userId=" + userId + " customData=" + customData);
    }

    public void addSetting(int networkFirmId, TTRewardedVideoSetting setting) {
        Log.d(TAG, "addSetting network " + networkFirmId);
    }

    public void setAdListener(ATRewardVideoListener listener) {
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
                        listener.onRewardedVideoAdFailed(new AdError("1", "reward video: empty placement id, no test ad to load"));
                    }
                    return;
                }
                loaded.add(placementId);
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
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
                if (listener != null) {
                    ATAdInfo info = new ATAdInfo(placementId);
                    listener.onRewardedVideoAdPlayStart(info);
                    listener.onReward(info);
                    listener.onRewardedVideoAdPlayEnd(info);
                    listener.onRewardedVideoAdClosed(info);
                }
            }
        });
    }
}
