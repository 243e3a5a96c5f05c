/*
 * Shows one banner ad inside the activity's bannerLayout container and removes it again.
 * showBanner creates a full-size FrameLayout inside that container the first time, and, only when
 * no banner view exists, creates one, attaches the listener, pins it bottom-center at 50 dp high
 * and starts loading it. The listener reports shows, clicks, closes and errors to the analytics
 * helper. On failure, close or a failed auto-refresh it calls clearBannerAd, which drops the
 * banner view so the next showBanner builds and loads a fresh one. destroy also removes the
 * wrapper layout, so the call after that rebuilds it too.
 */
package com.example.littleGame.ads;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerListener;
import com.anythink.banner.api.ATBannerView;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.bytedance.applog.WhalerGameHelper;
import com.example.littleGame.utils.ReflectionCallUtil;
import com.calsanex.txmeg.lib.R;

import java.util.HashMap;

public class BannerAd {
    final private String TAG = "AD-BANNER";
    private ATBannerView mBannerView;
    private FrameLayout frameLayout;
    private int s_loaded;
    public BannerAd() {
        s_loaded = -1;
    }
    public void showBanner(final Activity activity, String s_placementID) {
        // The wrapper is kept across banners and rebuilt only after destroy has set it to null.
        // The activity's layout must contain bannerLayout, because container is used without a
        // null check.
        if (frameLayout == null)
        {
            FrameLayout container = activity.findViewById(R.id.bannerLayout);
            frameLayout = new FrameLayout(activity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params);
            container.addView(frameLayout);
        }
        // While a banner view exists, further calls return without doing anything, so repeated
        // showBanner calls never stack banners or restart a load.
        if (mBannerView == null) {
            mBannerView = new ATBannerView(activity);
            mBannerView.setBannerAdListener(new ATBannerListener() {
                @Override
                public void onBannerLoaded() {
                    Log.d(TAG, "onBannerLoaded:");
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    Log.e(TAG, "onBannerFailed: " + adError.toString());
                    adError.printStackTrace();
                    // Removing the failed view means the next showBanner creates and loads a new
                    // banner instead of returning early.
                    clearBannerAd();
                    HashMap<String, Object> errorMSG = new HashMap<String, Object>();
                    errorMSG.put("code", adError.getCode());
                    errorMSG.put("desc", adError.getDesc());
                    errorMSG.put("platformCode", adError.getPlatformCode());
                    errorMSG.put("platformMSG", adError.getPlatformMSG());
                    WhalerGameHelper.adShowEnd("banner", "", "", "错误", errorMSG);
                }

                @Override
                public void onBannerClicked(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onBannerClicked: " + atAdInfo.toString());
                    WhalerGameHelper.adButtonClick("banner", "", "", null);
                }

                @Override
                public void onBannerShow(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onBannerShow: " + atAdInfo.toString());
                    WhalerGameHelper.adShow("banner", "", "", null);
                    ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onWatchAppAd", null ,null);
                }

                @Override
                public void onBannerClose(ATAdInfo atAdInfo) {
                    clearBannerAd();
                    Log.d(TAG, "onBannerClose: ");
                    WhalerGameHelper.adShowEnd("banner", "", "", "关闭", null);
                }

                @Override
                public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                    Log.d(TAG, "onBannerAutoRefreshed: " + atAdInfo.toString());
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    clearBannerAd();
                    Log.e(TAG, "onBannerAutoRefreshFail: " + adError.toString());
                    adError.printStackTrace();
                }
            });
            // The banner height is fixed at 50 dp.
            int dp = 50;
            frameLayout.addView(mBannerView, FrameLayout.LayoutParams.WRAP_CONTENT, dip2px(dp, activity));

            // addView created FrameLayout params for the banner, so the cast holds and only the
            // gravity needs changing before the params are set back.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBannerView.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mBannerView.setLayoutParams(layoutParams);

            mBannerView.setUnitId(s_placementID);
            mBannerView.loadAd();
        }
    }
    /**
     * For example, 50 dp on a screen with density 2.75 gives 137.5 + 0.5 = 138.0, which the cast
     * turns into 138 px.
     */
    public int dip2px(float dpValue, Activity activity) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }
    private void clearBannerAd() {
        // Both checks make this do nothing before the first showBanner or after an earlier clear.
        // frameLayout itself stays attached.
        if (mBannerView != null && frameLayout != null) {
            frameLayout.removeView(mBannerView);
            mBannerView = null;
        }
    }

    //destroyBanner to hide
    public void destroyBanner(Activity activity) {
        clearBannerAd();
    }

    /**
     * Unlike destroyBanner, this also detaches the wrapper from bannerLayout, so the activity must
     * still hold that container.
     */
    public void destroy(Activity activity) {
        this.clearBannerAd();
        if (frameLayout != null) {
            FrameLayout container = activity.findViewById(R.id.bannerLayout);
            container.removeView(frameLayout); //移除frameLayout
            frameLayout = null;
        }
    }
}
