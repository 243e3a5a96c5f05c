/*
 * Loads and plays rewarded videos through one static ATRewardVideoAd and answers the caller's
 * CompletionHandler with a success or error code string. showVideoAd plays at once when an ad is
 * ready. Otherwise it sets s_needShow to 1 and loads, and the listener then plays the video when
 * the load arrives or answers an error if the load fails. loadVideoAd(Activity, String) preloads
 * without playing. All state is static, so every listener uses the latest activity and handler,
 * and each load replaces both the ad object and its listener.
 */
package com.example.littleGame.ads;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTRewardedVideoSetting;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bytedance.applog.WhalerGameHelper;
import com.example.littleGame.model.ResultCodes;
import com.example.littleGame.utils.GetDeviceId;
import com.example.littleGame.utils.ReflectionCallUtil;

import java.util.HashMap;

import wendu.dsbridge.CompletionHandler;

public class RewardVideoAd {
    private static final String TAG = "AD-RewardVideoAd";
    /**
     * Replaced by every load; its isAdReady decides whether showVideoAd plays at once or loads
     * first.
     */
    public static ATRewardVideoAd mRewardVideoAd;
    /**
     * Device id fetched on the first load, then reused as the user data of every later ad object.
     */
    private static String userid;

    //Activity
    private static Activity app;

    /**
     * Set only by showVideoAd; every answer from the listener goes to the handler of the latest
     * show.
     */
    private static CompletionHandler<String> mHandler;

    /**
     * -1 before any call, 0 when no show is waiting, and 1 while a show waits for its ad to load;
     * the code that plays the ad or answers the failure sets it back to 0.
     */
    private static int s_needShow = -1;

    /** Whether the video asked for by the last show gave its reward. */
    private static boolean s_rewarded;

    // only load, the needShow parameter is 0
    public static void loadVideoAd(Activity app, String p_placementId) {
        RewardVideoAd.app = app;

        if (s_needShow != 1) { // a show still waiting for its ad keeps waiting
            s_needShow = 0;
        }
        Log.d(TAG, "loadVideoAd only load placementId:" + p_placementId);
        loadVideoAd(p_placementId, s_needShow); // 0 - needShow false, 1 while a show waits
    }

    /**
     * Clears s_rewarded and s_needShow first, so any earlier show still waiting is replaced by
     * this one.
     */
    public static void showVideoAd(Activity app, String p_placementId, CompletionHandler<String> p_mHandler) {
        RewardVideoAd.app = app;
        RewardVideoAd.mHandler = p_mHandler;
        s_rewarded = false;

        s_needShow = 0;
        Log.d(TAG, "showVideoAd placementId:" + p_placementId);
        // show() is posted with runOnUiThread, so it runs on the UI thread whichever thread calls
        // this method.
        if (mRewardVideoAd != null && mRewardVideoAd.isAdReady()) {
            Log.d(TAG, "mRewardVideoAd.isAdReady show");
            ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onGameWatchRewardVideo", null, null);
            RewardVideoAd.app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show();
                }
            });
        } else if (p_placementId == null || p_placementId.isEmpty()) {
            Log.d(TAG, "showVideoAd: placementId empty");
            mHandler.complete(ResultCodes.Error.getCode().toString());
        } else {
            // Marks this show as waiting, so either the ready check at the end of loadVideoAd or
            // the load listener plays it.
            s_needShow = 1;
            Log.d(TAG, "loadVideoAd: again");
            loadVideoAd(p_placementId, s_needShow); // 1 - needShow true
        }
    }

    /**
     * Builds a fresh ATRewardVideoAd for p_id on each call, dropping the earlier ad object and its
     * listener. The needShow argument is only logged; every decision below reads s_needShow.
     */
    private static void loadVideoAd(String p_id, int needShow) {
        Log.d(TAG, "loadVideoAd: needShow" + needShow);

        if (userid == null) {
            userid = GetDeviceId.getDeviceId(RewardVideoAd.app);
        }

        mRewardVideoAd = new ATRewardVideoAd(RewardVideoAd.app, p_id);
        mRewardVideoAd.setUserData(userid, "");
        addSetting();
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded: ");

                // Plays only if a show is waiting, so a preload leaves the ad ready for
                // showVideoAd's isAdReady branch; s_needShow drops to 0 before the post so that
                // the same wait is not played twice.
                if (s_needShow == 1 && mRewardVideoAd.isAdReady()) {
                    Log.d(TAG, "s_needShow, RewardVideoAd Ready show");
                    s_needShow = 0;
                    RewardVideoAd.app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mRewardVideoAd.show();
                        }
                    });
                }
            }

            @Override
            public void onRewardedVideoAdFailed(AdError p_adError) {
                Log.e(TAG, "onRewardedVideoAdFailed: " + p_adError);

                HashMap<String,Object> map = new HashMap<String,Object>();
                map.put("code",p_adError.getCode());
                map.put("desc",p_adError.getDesc());
                map.put("platformCode",p_adError.getPlatformCode());
                map.put("platformMSG",p_adError.getPlatformMSG());

                WhalerGameHelper.adShowEnd("激励视频","","","错误",map);

                // Only a waiting show is answered here; a failed preload goes to WhalerGameHelper
                // alone, and the caller's next showVideoAd finds no ready ad and loads again.
                if (s_needShow == 1) {
                    s_needShow = 0;
                    mHandler.complete(ResultCodes.Error.getCode().toString());
                }
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo p_atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayStart: " + p_atAdInfo.toString());

            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo p_atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayEnd: " + p_atAdInfo.toString());
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError p_adError, ATAdInfo p_atAdInfo) {
                Log.e(TAG, "onRewardedVideoAdPlayFailed: errorCode: " + p_adError.toString() + " ATAdInfo : " + p_atAdInfo.toString());

                HashMap<String,Object> map = new HashMap<String,Object>();
                map.put("code",p_adError.getCode());
                map.put("desc",p_adError.getDesc());
                map.put("platformCode",p_adError.getPlatformCode());
                map.put("platformMSG",p_adError.getPlatformMSG());
                map.put("adInfo",p_atAdInfo.toString());

                WhalerGameHelper.adShowEnd("激励视频","","","播放错误",map);

                p_adError.printStackTrace();

                // A playback failure always answers an error, whether the show played at once or
                // waited for its load.
                mHandler.complete(ResultCodes.Error.getCode().toString());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo p_atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdClosed: " + p_atAdInfo.toString());

                WhalerGameHelper.adShowEnd("激励视频","","","关闭",null);
                // Closed before the reward: the handler gets an error, so the game does not wait.
                if (!s_rewarded) {
                    mHandler.complete(ResultCodes.Error.getCode().toString());
                }
            }

            @Override
            public void onReward(ATAdInfo p_atAdInfo) {
                // This is the only success answer; closing the video without a reward answers
                // an error.
                s_rewarded = true;
                mHandler.complete(ResultCodes.Success.getCode().toString());

                WhalerGameHelper.adShowEnd("激励视频","","","发放奖励",null);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo p_atAdInfo) {
                Log.d(TAG, "onRewardedVideoAdPlayClicked: " + p_atAdInfo.toString());

                WhalerGameHelper.adButtonClick("激励视频","","",null);
            }
        });

        // If the SDK already holds a ready ad for this placement, it plays here only when a show
        // was asked for; a load-only call keeps it for the next showVideoAd.
        if (s_needShow == 1 && mRewardVideoAd.isAdReady()) {
            Log.d(TAG, "RewardVideoAd Ready show");
            s_needShow = 0;
            RewardVideoAd.app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardVideoAd.show();
                }
            });
        } else {
            Log.d(TAG, "RewardVideoAd not Ready load");
            // The listener is attached above before load() runs, so the result of this load
            // reaches it.
            mRewardVideoAd.load();
        }
    }


    /**
     * Called on each fresh ad object from loadVideoAd, after setUserData and before the listener
     * and load, so every load carries this permission setting.
     */
    private static void addSetting() {
        TTRewardedVideoSetting ttSetting = new TTRewardedVideoSetting();
        ttSetting.setRequirePermission(true);
        mRewardVideoAd.addSetting(15, ttSetting);
    }
}
