/*
 * Full-screen launch activity that shows a splash ad in portrait, or an interstitial in any other
 * orientation, and then finishes. onCreate reads the requested orientation from the intent extras.
 * For portrait it sizes the splash container and builds the splash ad, whose listener finishes the
 * activity on an error or a dismissal. Otherwise it requests an interstitial and starts a
 * one-second timer; the timer's ticks reach the main-thread handler, which finishes the activity
 * once the countdown runs out. Every exit path ends in onDestroy, which sends a statistics event.
 */
package com.example.littleGame.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.bytedance.applog.WhalerGameHelper;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.utils.UUtils;
import com.calsanex.txmeg.lib.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MiniGameSplashAdActivity extends Activity {
    final String TAG = "AD-SplashAd-MINIGAME";
    ATSplashAd splashAd;
    private FrameLayout frameLayout = null;
    private Timer timer = null;
    /**
     * Marks the timer's messages so the handler ignores any other message it receives.
     */
    private final int COMPLETED = 0x1234;
    private int closeTime = 5;
    /**
     * Timer ticks arrive here on the main thread. closeTime starts at 5 and the activity finishes
     * once it drops below 0, about 5 seconds in.
     */
    private Handler handler =  new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //如果消息是我们感兴趣的消息
            if (msg.what == COMPLETED) {
                // Ticks arrive at 0, 1000, 2000 ms and so on: the first tick leaves 4, and the
                // sixth, at 5000 ms, leaves -1 and ends the activity.
                closeTime -= 1;
                if (closeTime < 0) {
                    // The timer is cancelled before finishing so that it posts no further ticks.
                    timer.cancel();
                    finish();  //结束当前的Activity
                }
            }

        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Without extras, o stays 0, which is SCREEN_ORIENTATION_LANDSCAPE, so the interstitial
        // branch runs and no orientation is requested.
        int o = 0;   //使用默认值
        if (b != null) {
            o = (Integer) b.get("orientation");
            //设置活动方向
            setRequestedOrientation(o);
        }

        // Only the exact portrait constant selects the splash ad; sensor and reverse orientations
        // take the interstitial path.
        boolean showSplashAd = o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (showSplashAd) {
            setContentView(R.layout.splash_ad_show);
            FrameLayout container = findViewById(R.id.splash_ad_container);
            ViewGroup.LayoutParams lp = container.getLayoutParams();
            // lp is the container's own params object, so its width and height are changed in
            // place.
            lp.width = getResources().getDisplayMetrics().widthPixels;
            // The ad area takes the full width and 85% of the height.
            lp.height = (int) (0.85*getResources().getDisplayMetrics().heightPixels);
            String s_placementID = UUtils.getRealCfgVal(this, "TopOn_splashad_id");
            // The listener ties the activity's lifetime to the ad: a load error or a dismissal
            // finishes it, while the loaded, show, click and tick events only log or report.
            splashAd = new ATSplashAd(this, container, s_placementID, (ATMediationRequestInfo) null, new ATSplashAdListener() {
                @Override
                public void onAdLoaded() {
                    Log.d(TAG, "onAdLoaded: ");
                }

                @Override
                public void onNoAdError(AdError adError) {
                    Log.e(TAG, "onNoAdError: " + adError.toString());
                    adError.printStackTrace();
                    HashMap<String, Object> errorMSG = new HashMap<String, Object>();
                    errorMSG.put("code", adError.getCode());
                    errorMSG.put("desc", adError.getDesc());
                    errorMSG.put("platformCode", adError.getPlatformCode());
                    errorMSG.put("platformMSG", adError.getPlatformMSG());
                    WhalerGameHelper.adShowEnd("开屏", "小游戏启动页", "", "错误", errorMSG);
                    //失败、关闭时finish
                    finish();
                }

                @Override
                public void onAdShow(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onAdShow: " + atAdInfo.toString());
                    WhalerGameHelper.adShow("开屏", "小游戏启动页", "", null);
                }

                @Override
                public void onAdClick(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onAdClick: " + atAdInfo.toString());
                    WhalerGameHelper.adButtonClick("开屏", "小游戏启动页", "", null);
                }

                @Override
                public void onAdDismiss(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onAdDismiss: " + atAdInfo.toString());
                    WhalerGameHelper.adShowEnd("开屏", "小游戏启动页", "", "关闭", null);
                    finish();
                }

                @Override
                public void onAdTick(long l) {
                    //倒计时时间回调，用户可用于更新倒计时时间
                    Log.d(TAG, "onAdTick: " + l);

                }
            });
        } else {
            // The interstitial is requested with this activity as its host, and the timer finishes
            // the activity about five seconds later whether or not the ad appeared.
            InterstitialAd.showInterstitial(this, UUtils.getRealCfgVal(this,"TopOn_interstitial_id"));
            RunTimer();
        }

    }

    /**
     * TimerTask.run executes on the timer's background thread, so it only posts a message and
     * leaves the countdown and finish to the main-thread handler.
     */
    private void RunTimer() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //发送空消息
                Message m = new Message();
                m.what = COMPLETED;
                //发送消息
                handler.sendMessage(m);
            }
        }, 0, 1000);
    }

    private long exitTime = 0;
    @Override
    public void onBackPressed() {
        // Back is ignored unless it is pressed twice within 2000 ms. A press at 10000 ms records
        // the time; another at 11500 ms, 1500 ms later, finishes the activity, while one at 12500
        // ms only records the time again.
        if ((System.currentTimeMillis() - exitTime) > 2000){
            exitTime = System.currentTimeMillis();
        } else {
            finish();  //结束当前的Activity
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This runs on every path that ends the activity: the timer, ad dismissal, ad error and a
        // double back press.
        DataStatistics.onPushData(this, "游戏进程", "开屏广告关闭");
    }
}
