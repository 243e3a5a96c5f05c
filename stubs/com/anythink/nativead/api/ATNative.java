/*
 * Stand-in for the TopOn ad SDK's ATNative: makeAdRequest() with a non-empty placement id loads a
 * blank test native ad and reports onNativeAdLoaded; an empty id reports onNativeAdLoadFail.
 * getNativeAd() hands the loaded ad out once (null when none is loaded). Callbacks arrive on the
 * main thread, after makeAdRequest() has returned.
 */
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.anythink.core.api.AdError;

import java.util.Map;

public class ATNative {
    private static final String TAG = "ATNative";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loadedAd;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        Log.d(TAG, "setLocalExtra " + localExtra);
    }

    public void makeAdRequest() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onNativeAdLoadFail(new AdError("1", "native: empty placement id, no test ad to load"));
                    return;
                }
                loadedAd = new NativeAd(placementId);
                listener.onNativeAdLoaded();
            }
        });
    }

    public NativeAd getNativeAd() {
        NativeAd ad = loadedAd;
        loadedAd = null;
        return ad;
    }
}
