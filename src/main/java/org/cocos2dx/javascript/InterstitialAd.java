/*
 * Loads and shows interstitial ads for the game's AppActivity through the ATInterstitial API. One
 * static ad instance, activity and placement are shared by every call. loadInterstitial only
 * preloads. showInterstitial shows a ready ad at once, or marks a pending show and starts a fresh
 * load so the ad listener shows the ad when it arrives. Both public methods can end in the private
 * loadInterstitial, which builds a new ad on the UI thread, attaches a listener that reports each
 * ad event to WhalerGameHelper, and loads it; a public method must run first, since it sets the
 * activity the private one uses.
 */
package org.cocos2dx.javascript;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.bytedance.applog.WhalerGameHelper;

import java.util.HashMap;

import org.cocos2dx.javascript.utils.UUtils;

public class InterstitialAd {
    private static ATInterstitial mInterstitialAd;
    private static AppActivity app;
    private static String s_placementId;
    /**
     * Show state: -1 before any call, 0 when no show is waiting, and 1 when showInterstitial asked
     * for an ad that was not ready; the load callback sets it back to 0 when it shows.
     */
    private static int s_needShow = -1;

    public static void loadInterstitial(AppActivity activity,String placementId){
        app = activity;
        if (s_needShow != 1) { // a show still waiting for its ad keeps waiting
            s_needShow = 0;
        }
        s_placementId = placementId;

        UUtils.log("loadInterstitial only load");
        loadInterstitial(s_placementId, 0);
    }

    public static void showInterstitial(AppActivity activity, String placementId) {
        app = activity;
        // Cleared first so that showing a ready ad below leaves no pending show behind; with an
        // empty placementId and no ready ad, the request ends here and nothing is shown.
        s_needShow = 0;
        s_placementId = placementId;
        UUtils.log("showInterstitial");
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            UUtils.log("mInterstitialAd.isAdReady show");
            // show() runs on the UI thread through runOnUiThread, as it does on the load path.
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            });
        } else {
            if(placementId != null && !placementId.isEmpty()){
                s_needShow =1;
                UUtils.log("loadInterstitial again");
                loadInterstitial(s_placementId, 1);
            }
        }
    }

    /**
     * Creates a new ATInterstitial for the placement on each call, replacing the static instance;
     * the needShow argument only reaches the log, while the decisions read s_needShow.
     */
    private static void loadInterstitial(String placementId,int needShow) {
        UUtils.log("loadInterstitial needShow:"+needShow);
        app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd = new ATInterstitial(app, placementId);
                mInterstitialAd.setAdListener(new ATInterstitialListener() {
                    @Override
                    public void onInterstitialAdLoaded() {
                        UUtils.log("onInterstitialAdLoaded");
                        // A load that finishes while a show is pending shows the ad and clears the
                        // flag, so a later load callback does not show it again; a preload leaves
                        // the ad for showInterstitial.
                        if(s_needShow == 1 && mInterstitialAd.isAdReady()){
                            UUtils.log("s_needShow, InterstitialAd Ready show");
                            s_needShow = 0;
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
                        // A failure is reported as an error end event carrying the SDK and network
                        // codes and messages; s_needShow is left unchanged.
                        UUtils.log("onInterstitialAdLoadFail",adError);
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("code",adError.getCode());
                        map.put("desc",adError.getDesc());
                        map.put("platformCode",adError.getPlatformCode());
                        map.put("platformMSG",adError.getPlatformMSG());
                        WhalerGameHelper.adShowEnd("插屏","","","错误",map);
                    }

                    @Override
                    public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                        UUtils.log("onInterstitialAdClicked",atAdInfo);
                        WhalerGameHelper.adButtonClick("插屏","","",null);
                    }

                    @Override
                    public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                        UUtils.log("onInterstitialAdShow",atAdInfo);
                        WhalerGameHelper.adShow("插屏","","",null);
                    }

                    @Override
                    public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                        UUtils.log("onInterstitialAdClose",atAdInfo);
                        WhalerGameHelper.adShowEnd("插屏","","","关闭",null);
                    }

                    // Video start and end are reported with a second label for video
                    // interstitials, separate from the plain show and close events.
                    @Override
                    public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                        UUtils.log("onInterstitialAdVideoStart");
                        WhalerGameHelper.adShow("插屏","视频流插屏","",null);
                    }

                    @Override
                    public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                        UUtils.log("onInterstitialAdVideoEnd");
                        WhalerGameHelper.adShowEnd("插屏","视频流插屏","","播放结束",null);
                    }

                    @Override
                    public void onInterstitialAdVideoError(AdError adError) {
                        UUtils.log("onInterstitialAdVideoError",adError);
                        HashMap<String,Object> map = new HashMap<>();
                        map.put("code",adError.getCode());
                        map.put("desc",adError.getDesc());
                        map.put("platformCode",adError.getPlatformCode());
                        map.put("platformMSG",adError.getPlatformMSG());
                        WhalerGameHelper.adShowEnd("插屏","视频流插屏","","错误",map);
                    }
                });


                // If the new instance already reports ready, it is shown at once only when a show
                // was asked for; the load-only path keeps it for the next showInterstitial.
                if (s_needShow == 1 && mInterstitialAd.isAdReady()) {
                    UUtils.log("InterstitialAd Ready show");
                    s_needShow = 0;
                    mInterstitialAd.show();
                } else {
                    UUtils.log("InterstitialAd not Ready load");
                    mInterstitialAd.load();
                }
            }
        });
    }
}
