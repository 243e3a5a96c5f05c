/*
 * Stand-in for the TopOn ad SDK's ATRewardVideoAd: load() with a non-empty placement id makes a
 * blank test video ready; an empty id reports onRewardedVideoAdFailed. show() plays it through at
 * once: play start, reward, play end, closed. The ad is ready from a successful load until it is
 * shown. Callbacks arrive on the main thread, after the call that caused them has returned.
 */
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTRewardedVideoSetting;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Activity activity, String placementId) {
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
        return ready;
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
                ready = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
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
