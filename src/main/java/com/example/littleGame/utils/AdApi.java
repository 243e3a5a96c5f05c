/*
 * Turns the page's ad calls into native ad actions; the argument the page passes is ignored by
 * every method. Banner requests become messages for the activity's handler, while interstitial and
 * rewarded-video calls go directly to their helper classes with the activity. Each placement id is
 * looked up through UUtils under a fixed key.
 */
package com.example.littleGame.utils;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.baidu.mobad.feeds.BaiduNativeManager;
import com.example.littleGame.BaseActivity;
import com.example.littleGame.ads.InterstitialAd;
import com.example.littleGame.ads.RewardVideoAd;

import wendu.dsbridge.CompletionHandler;

/**
 * The page's ads (namespace "ad"). Game screens pass their banner handler; the home page has no
 * banner. Placement ids come from the manifest.
 */
public class AdApi {

    private Activity mActivity;
    private Handler mHandler;

    public AdApi(Activity activity, Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * The native manager is not kept, so mHandler stays null and both banner methods return at
     * once.
     */
    public AdApi(Activity activity, BaiduNativeManager nativeManager) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void showBanner(Object msg) {
        if (mHandler == null) {
            return;
        }
        // The placement id travels in the message's Bundle under "placementId" for the handler to
        // read.
        Message message = mHandler.obtainMessage(BaseActivity.SHOW_BANNER);
        Bundle data = new Bundle();
        data.putString("placementId", UUtils.getRealCfgVal(mActivity, "TopOn_banner_id"));
        message.setData(data);
        mHandler.sendMessage(message);
    }

    @JavascriptInterface
    public void hideBanner(Object msg) {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(BaseActivity.DESTORY_BANNER);
    }

    @JavascriptInterface
    public void loadInterstitial(Object msg) {
        InterstitialAd.loadInterstitial(mActivity, UUtils.getRealCfgVal(mActivity, "TopOn_interstitial_id"));
    }

    @JavascriptInterface
    public void showInterstitial(Object msg) {
        InterstitialAd.showInterstitial(mActivity, UUtils.getRealCfgVal(mActivity, "TopOn_interstitial_id"));
    }

    @JavascriptInterface
    public void loadVideoAd(Object msg) {
        RewardVideoAd.loadVideoAd(mActivity, UUtils.getRealCfgVal(mActivity, "TopOn_rewardvideo_id"));
    }

    @JavascriptInterface
    public void showVideoAd(Object msg, CompletionHandler<String> handler) {
        // The page's completion handler is handed to RewardVideoAd unchanged, so any result for
        // the page comes from there.
        RewardVideoAd.showVideoAd(mActivity, UUtils.getRealCfgVal(mActivity, "TopOn_rewardvideo_id"), handler);
    }
}
