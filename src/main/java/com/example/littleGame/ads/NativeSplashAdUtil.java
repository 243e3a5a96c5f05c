/*
 * Loads one native ad for a splash screen and shows it over an activity's content. setContext must
 * be called before loadAd, which builds an ATNative for the configured placement and sets
 * loadComplate once the SDK reports a load. showAd checks that flag, overlays a full-screen
 * FrameLayout holding an ATNativeAdView, and renders the ad with NativeDemoRender. Closing the ad
 * removes the overlay and starts the next load, and so does a show that finds no ready ad. Load
 * failures, shows, clicks and closes are passed to WhalerGameHelper.
 */
package com.example.littleGame.ads;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.bytedance.applog.WhalerGameHelper;
import com.example.littleGame.utils.ReflectionCallUtil;
import com.example.littleGame.utils.UUtils;

import java.util.HashMap;
import java.util.Map;

public class NativeSplashAdUtil {
    /**
     * Lazy singleton; getInstance is synchronized, so concurrent first calls still build only one
     * instance.
     */
    private static NativeSplashAdUtil instance;
    /**
     * dip2px and loadAd both dereference this, so setContext must run before the first load.
     */
    private Context mContext;
    /**
     * Set by the load listener and cleared before each reload that showAd starts; showAd needs it
     * together with a non-null ad.
     */
    private Boolean loadComplate = false;
    private static String TAG = "AD-NativeSplashAdUtil";

    /**
     * Replaced on every loadAd, so showAd reads the newest request; showAd dereferences it, so
     * loadAd must run first.
     */
    protected ATNative atNative = null;

    public static synchronized NativeSplashAdUtil getInstance() {
        if (instance == null) {
            instance = new NativeSplashAdUtil();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void loadAd() {
        Log.e(TAG, "loadNativeAd: " + UUtils.getRealCfgVal(mContext, "TopOn_custom_id") );
        atNative = new ATNative(mContext, UUtils.getRealCfgVal(mContext, "TopOn_custom_id"), new ATNativeNetworkListener() {
            @Override
            public void onNativeAdLoaded() {
                Log.e(TAG, "onNativeAdLoaded: ");
                // Only the flag changes here; no view is built until showAd is called.
                loadComplate = true;
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                Log.e(TAG, "onNativeAdLoadFail: " + adError.toString());
                adError.printStackTrace();
                HashMap<String,Object> adInfo = new HashMap<String,Object>();
                adInfo.put("code",adError.getCode());
                adInfo.put("desc",adError.getDesc());
                adInfo.put("platformCode",adError.getPlatformCode());
                adInfo.put("platformMSG",adError.getPlatformMSG());
                WhalerGameHelper.adShowEnd("原生","原生开屏","","错误",adInfo);
            }
        });

        // The requested size leaves 10 dp on each side of the screen width and of 340 dp.
        int padding = dip2px(10);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Example: on a 1080 px wide screen at density 3, padding is 30, Width is 1080 - 60 =
        // 1020, and Height is 1020 - 60 = 960.
        int Width = dm.widthPixels - padding * 2;
        int Height = dip2px(340) - padding * 2;
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("key_width", Width);
        localExtras.put("key_height", Height);
        atNative.setLocalExtra(localExtras);
        atNative.makeAdRequest();
    }


    /**
     * Rounds to the nearest pixel.
     */
    public int dip2px(float dp) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds rather than truncates: 10 dp at density 2.75 is
        // 27.5 + 0.5 = 28 px, not 27.
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Plays the ad only if a NativeAd exists and the load listener has fired; otherwise it answers
     * callback.onAdError at once and requests a new ad. callback is used without a null check.
     */
    public void showAd(final Activity activity, final NativeCallback callback) {
        ReflectionCallUtil.call("com.calsanex.ksmonitor.DataAnalysis", "onWatchAppAd", null, null);
        final NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd != null && loadComplate) {
            ATNativeAdView mAtNativeAdView = new ATNativeAdView(activity);
            nativeAd.setNativeEventListener(new ATNativeEventListener() {
                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo atAdInfo) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + atAdInfo.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo atAdInfo) {
                    Log.i(TAG, "native ad onAdClicked:\n" + atAdInfo.toString());

                    WhalerGameHelper.adButtonClick("原生","原生开屏","",null);
                }

                @Override
                public void onAdVideoStart(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoStart");
                }

                @Override
                public void onAdVideoEnd(ATNativeAdView view) {
                    Log.i(TAG, "native ad onAdVideoEnd");
                }

                @Override
                public void onAdVideoProgress(ATNativeAdView view, int progress) {
                    Log.i(TAG, "native ad onAdVideoProgress:" + progress);
                }
            });

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The overlay fills android.R.id.content, so it covers the activity's views, and the
            // ad view sits centered inside it at its own size.
            final FrameLayout mFrameLayout = new FrameLayout(activity);
            mFrameLayout.setLayoutParams(layoutParams);
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(mFrameLayout);

            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            mFrameLayout.addView(mAtNativeAdView, layoutParams2);

            mAtNativeAdView.setVisibility(View.VISIBLE);
            // Teardown happens in this callback, in order: remove the overlay from content, report
            // the close, tell the caller, then clear the flag and request the next ad.
            NativeDemoRender myRender = new NativeDemoRender(activity, new NativeCallback() {
                @Override
                public void onAdClose() {
                    if (mFrameLayout != null) {
                        // The overlay is removed only while it is still attached to a parent.
                        ViewParent viewParent = mFrameLayout.getParent();
                        if (viewParent != null) {
                            ((FrameLayout)viewParent).removeView(mFrameLayout);
                        }
                    }

                    WhalerGameHelper.adShowEnd("原生","原生开屏","","关闭",null);
                    callback.onAdClose();
                    // The flag is cleared before loadAd so that showAd cannot reuse the ad just
                    // shown; it becomes true again only when the new load succeeds.
                    loadComplate = false;
                    loadAd();
                }

                @Override
                public void onAdError() {
                }
            });

            nativeAd.renderAdView(mAtNativeAdView, myRender);
            // prepare receives the list from getClickView, which the renderer fills while
            // rendering, so the render call has to come first.
            nativeAd.prepare(mAtNativeAdView, myRender.getClickView(), null);
            WhalerGameHelper.adShow("原生","原生开屏","", null);
        } else {
            // No ready ad: the caller gets onAdError, and a fresh request starts for the next
            // show.
            callback.onAdError();
            loadComplate = false;
            loadAd();
        }
    }
}
