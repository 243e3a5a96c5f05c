/*
 * Loads and shows full-screen interstitial ads for one placement, using static state shared by
 * every caller. s_needShow tracks the request: -1 before any call, 0 when only a preload is
 * wanted, and 1 when a show is waiting for an ad. showInterstitial shows a ready ad at once, or
 * marks a show as pending and reloads. The private loadInterstitial always runs on the UI thread;
 * it builds a fresh ad object with a listener and then either shows it or loads it, and
 * onInterstitialAdLoaded completes a pending show. After each close the listener preloads the next
 * ad, so a later show can find it ready.
 */
package com.example.littleGame.ads;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.bytedance.applog.WhalerGameHelper;
import com.example.littleGame.utils.ReflectionCallUtil;

import java.util.HashMap;

public class InterstitialAd {
    private static final String TAG = "AD-InterstitialAd";
    /**
     * Both public methods set this before reaching the private loader, which uses it for
     * runOnUiThread and as the ad's context.
     */
    private static Activity app;
    private static ATInterstitial mInterstitialAd; //插屏
    private static int s_needShow = -1; //同一使用统一变量
    private static String s_placementId ; //同一使用统一变量
    public static void loadInterstitial(final Activity activity, String placementID) {
        app = activity;
        if (s_needShow != 1) { // a show still waiting for its ad keeps waiting
            s_needShow = 0;
        }
        s_placementId = placementID;
        Log.d(TAG, "loadInterstitial: loadInterstitial only load " + s_placementId);
        loadInterstitial(s_placementId, 0); //只去load
    }
    /**
     * Resetting s_needShow to 0 first means any earlier pending show is replaced by the outcome of
     * this call.
     */
    public static void showInterstitial(final Activity activity, String placementID) {
        app = activity;
        s_needShow = 0;
        s_placementId = placementID;
        Log.d(TAG, "showInterstitial: ");
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            Log.d(TAG, "mInterstitialAd.isAdReady show");
            // show runs on the activity's UI thread, whichever thread calls this method.
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            });
        } else if (s_placementId != null && !s_placementId.isEmpty()) {
            // With no ready ad and a non-empty placement, the show is marked pending and a new ad
            // is requested. A null or empty placement leaves s_needShow at 0, and nothing is shown
            // or loaded.
            s_needShow = 1;
            Log.d(TAG, "showInterstitial: again");
            loadInterstitial(s_placementId, 1); //再次去load
        }
    }

    //就是load
    private static void loadInterstitial(String placementId, int needShow) {
        Log.d(TAG, "loadInterstitial: needShow:" + needShow);
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every call creates a new ad object and stores it in the shared field in place of
                // the previous one.
                mInterstitialAd = new ATInterstitial(app, placementId);
                mInterstitialAd.setAdListener(new ATInterstitialListener() {
                    @Override
                    public void onInterstitialAdLoaded() {
                        //插屏广告加载完成回调
                        Log.d(TAG, "onInterstitialAdLoaded: ");
                        // This completes a show that was asked for before the ad was ready:
                        // showInterstitial set s_needShow to 1 and the load has just finished.
                        if (s_needShow == 1 && mInterstitialAd.isAdReady()) {
                            Log.d(TAG, "s_needShow, InterstitialAd Ready show");
                            s_needShow = 0; //防止 onInterstitialAdClose 里再次loadInterstitial时再次显示
                            app.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mInterstitialAd.show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onInterstitialAdLoadFail(AdError adError) {
                        //插屏广告加载失败回调
                        Log.e(TAG, "onInterstitialAdLoadFail: " + adError.toString());
                        adError.printStackTrace();
                        HashMap<String, Object> errorMSG = new HashMap<String, Object>();
                        errorMSG.put("code", adError.getCode());
                        errorMSG.put("desc", adError.getDesc());
                        errorMSG.put("platformCode", adError.getPlatformCode());
                        errorMSG.put("platformMSG", adError.getPlatformMSG());
                        WhalerGameHelper.adShowEnd("插屏", "", "", "错误", errorMSG);
                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                        //插屏广告点击回调
                        Log.d(TAG, "onInterstitialAdClicked: " + atAdInfo.toString());
                        WhalerGameHelper.adButtonClick("插屏", "", "", null);
                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                        //插屏广告展示回调
                        Log.d(TAG, "onInterstitialAdShow: " + atAdInfo.toString());
                        WhalerGameHelper.adShow("插屏", "", "", null);
                        ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onWatchAppAd", null ,null);
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                        //插屏广告关闭回调
                        Log.d(TAG, "onInterstitialAdClose: " + atAdInfo.toString());
                        WhalerGameHelper.adShowEnd("插屏", "", "", "关闭", null);
                        // Preloads the next ad for the same placement. s_needShow was cleared
                        // before this ad was shown, so unless a new show is pending, the new ad is
                        // only loaded and not shown.
                        loadInterstitial(app, s_placementId);
                    }

                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                        //插屏广告播放开始回调
                        Log.d(TAG, "onInterstitialAdVideoStart: " + atAdInfo.toString());
                        // Video interstitials report an additional show event under a separate
                        // sub-type, paired with the end event in onInterstitialAdVideoEnd.
                        WhalerGameHelper.adShow("插屏", "视频流插屏", "" , null);
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                        //插屏广告播放完毕回调
                        Log.d(TAG, "onInterstitialAdVideoEnd: " + atAdInfo.toString());
                        WhalerGameHelper.adShowEnd("插屏", "视频流插屏", "" , "播放结束", null);
                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        //插屏广告播放失败回调
                        Log.e(TAG, "onInterstitialAdVideoError: " + adError.toString());
                        adError.printStackTrace();
                        HashMap<String, Object> errorMSG = new HashMap<String, Object>();
                        errorMSG.put("code", adError.getCode());
                        errorMSG.put("desc", adError.getDesc());
                        errorMSG.put("platformCode", adError.getPlatformCode());
                        errorMSG.put("platformMSG", adError.getPlatformMSG());
                        WhalerGameHelper.adShowEnd("插屏", "视频流插屏", "" , "错误", errorMSG);
                    }
                });
                // A ready ad is shown at once only when a show was asked for; a load-only call
                // keeps it for the next showInterstitial.
                if (s_needShow == 1 && mInterstitialAd.isAdReady()) {
                    Log.d(TAG, "InterstitialAd Ready show");
                    s_needShow = 0; //防止 onInterstitialAdClose 里再次loadInterstitial时再次显示
                    // show is called directly here because this Runnable already runs on the UI
                    // thread.
                    mInterstitialAd.show();
                }else{
                    Log.d(TAG, "InterstitialAd not Ready load");
                    // Otherwise the load starts, and onInterstitialAdLoaded later checks
                    // s_needShow to decide whether to show.
                    mInterstitialAd.load();
                }
            }
        });
    }
}
