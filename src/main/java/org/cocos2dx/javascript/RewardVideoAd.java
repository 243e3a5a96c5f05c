/*
 * Loads and shows rewarded video ads through ATRewardVideoAd and reports the outcome to the game's
 * JavaScript. Static fields hold the one ad instance, the activity, the device-based user id, and
 * the show and reward flags, shared by every call. loadVideoAd preloads; showVideoAd shows a ready
 * ad, or marks a pending show and loads a new one whose listener shows it on arrival. Outcomes
 * reach the game through sendVideoReward: success when onReward fires, and an error for an empty
 * placementId, a failed load while a show is pending, a failed playback, or a close before the
 * reward.
 */
package org.cocos2dx.javascript;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.applog.WhalerGameHelper;

import java.util.HashMap;

import com.example.littleGame.model.ResultCodes;
import com.example.littleGame.utils.GetDeviceId;
import org.cocos2dx.javascript.utils.ReflectionCallUtil;
import org.cocos2dx.javascript.utils.UUtils;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * RewardVideoAd 激励视频广告
 *
 */
public class RewardVideoAd {
    public static ATRewardVideoAd mRewardVideoAd;
    private static AppActivity app;
    private static String userid;
    /**
     * 0 means no show is waiting and 1 means showVideoAd is waiting for a load to finish; -1
     * appears only before the first call.
     */
    private static int s_needShow = -1;
    /**
     * Whether the video asked for by the last show gave its reward.
     */
    private static boolean s_rewarded;

    public static void loadVideoAd(AppActivity activity, String placementId){
        app = activity;
        if (s_needShow != 1) { // a show still waiting for its ad keeps waiting
            s_needShow = 0;
        }
        UUtils.log("loadVideoAd only load placementId:"+placementId);
        loadVideoAd(placementId, 0);
    }

    public static void showVideoAd(AppActivity activity, String placementId) {
        app = activity;
        s_needShow = 0;
        // Reset for each show so that the close callback can tell whether this playback gave its
        // reward.
        s_rewarded = false;
        UUtils.log("showVideoAd placementId:"+placementId);

        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
            UUtils.log("mRewardVideoAd.isAdReady show");
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show();
                }
            });

        } else {
            // With no ready ad and no placement to load from, the game is told of an error at once
            // rather than left waiting.
            if (placementId == null || placementId.isEmpty()) {
                UUtils.log("placementId empty");
                sendVideoReward(ResultCodes.Error.getCode());
            }else {
                s_needShow =1;
                UUtils.log("loadVideoAd again");
                loadVideoAd(placementId, 1);
            }
        }
    }

    /**
     * Unlike the interstitial path, the ad object is built and loaded on the calling thread, and
     * only show() is posted to the UI thread. Each call replaces the static instance with a new
     * one.
     */
    private static void loadVideoAd(String placementId,int needShow) {
        UUtils.log("loadVideoAd needShow:"+needShow);

        // The device id is fetched once, using the activity set by the public method, and is
        // reused as the user data of every later ad.
        if (userid == null){
            userid = GetDeviceId.getDeviceId(app);
        }
        mRewardVideoAd = new ATRewardVideoAd(app, placementId);
        mRewardVideoAd.setUserData(userid,"");
        // The setting is added to the new instance before the listener is set and before load() is
        // called.
        addSetting();//只针对穿山甲
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                UUtils.log("onRewardedVideoAdLoaded");
                if(s_needShow == 1 && mRewardVideoAd.isAdReady()){
                    UUtils.log("s_needShow, RewardVideoAd Ready show");
                    s_needShow = 0;
                    app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardVideoAd.show();
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                UUtils.log("onRewardedVideoAdFailed",adError);
                HashMap<String,Object> map = new HashMap<>();
                map.put("code",adError.getCode());
                map.put("desc",adError.getDesc());
                map.put("platformCode",adError.getPlatformCode());
                map.put("platformMSG",adError.getPlatformMSG());
                WhalerGameHelper.adShowEnd("激励视频","","","错误",map);
                // Only a pending show reports the failure to the game; a failed preload is
                // recorded in analytics alone.
                if (s_needShow ==1){
                    s_needShow = 0;
                    sendVideoReward(ResultCodes.Error.getCode());
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                UUtils.log("onRewardedVideoAdPlayStart",atAdInfo);
                // Passes the class and method names as strings to ReflectionCallUtil, so this file
                // has no compile-time reference to that class.
                ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onGameWatchRewardVideo",null,null);
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo info) {
                UUtils.log("onRewardedVideoAdPlayEnd",info);
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                UUtils.log("onRewardedVideoAdPlayFailed",adError,atAdInfo);
                HashMap<String,Object> map = new HashMap<>();
                map.put("code",adError.getCode());
                map.put("desc",adError.getDesc());
                map.put("platformCode",adError.getPlatformCode());
                map.put("platformMSG",adError.getPlatformMSG());
                // Unlike the load failure, the ad info is added to the map as text.
                map.put("adInfo",atAdInfo.toString());
                WhalerGameHelper.adShowEnd("激励视频","","","播放错误",map);

                sendVideoReward(ResultCodes.Error.getCode());
            }

            /*
    用户关闭广告的回调
    ATAdInfo : 当前触发的该广告的详细数据, 包含代码位ID,请求ID,广告源ID,广告源类型等.
     */
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                UUtils.log("onRewardedVideoAdClosed",atAdInfo);
                WhalerGameHelper.adShowEnd("激励视频","","","关闭",null);
                // Closed before the reward: the game gets an error, so it does not wait.
                if (!s_rewarded) {
                    sendVideoReward(ResultCodes.Error.getCode());
                }
            }

            /*
    广告中的某个行为触发了激励发放的回调
    ATAdInfo : 当前触发的该广告的详细数据, 包含代码位ID,请求ID,广告源ID,广告源类型等.
     */
            @Override
            public void onReward(ATAdInfo atAdInfo) {
                UUtils.log("onReward",atAdInfo);
                WhalerGameHelper.adShowEnd("激励视频","","","发放奖励",null);
                // Success is sent only from onReward. Closing the ad before it sends an error.
                s_rewarded = true;
                sendVideoReward(ResultCodes.Success.getCode());
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                UUtils.log("onRewardedVideoAdPlayClicked",atAdInfo);
                WhalerGameHelper.adButtonClick("激励视频","","",null);
            }
        });

        // A ready ad plays at once only when a show was asked for; a preload keeps it.
        if(s_needShow == 1 && mRewardVideoAd.isAdReady()) {
            UUtils.log("RewardVideoAd Ready show");
            s_needShow = 0;
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show();
                }
            });

        } else {
            UUtils.log("RewardVideoAd not Ready load");
            mRewardVideoAd.load();
        }
    }



    /**
     * The int is concatenated into a script, so a result n runs _PF.android_video_result(n); on
     * the GL thread, where the Cocos JavaScript engine runs. It needs app, which the public
     * methods set.
     */
    public static void sendVideoReward(final int result){
        UUtils.log("sendVideoReward result:"+result);
        app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("_PF.android_video_result("+result+");");

            }
        });
    }

    private static void addSetting() {
        TTRewardedVideoSetting setting = new TTRewardedVideoSetting();
        setting.setRequirePermission(true);
        // The setting is registered under the key 15 on the current mRewardVideoAd, so this must
        // be called after the new instance is assigned.
        mRewardVideoAd.addSetting(15,setting);
    }

}
