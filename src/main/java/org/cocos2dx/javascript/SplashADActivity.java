/*
 * Shows a bundled splash video while a native ad loads in the background, then shows the ad once
 * the video ends. onCreate sets a full-screen frame as the content view, starts the ad request,
 * then starts the video. The load callback and the video's completion listener share only the
 * static isLoadComplete flag. On completion the video container is removed; if the flag is set,
 * the ad is rendered centred in the same frame, otherwise the activity finishes. Ad load failures,
 * displays and clicks are reported to an analytics helper.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.ATNativeEventListener;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;
import com.bytedance.applog.WhalerGameHelper;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.utils.UUtils;

public class SplashADActivity extends Activity {

    private static final String TAG = "SplashADActivity";

    private static boolean isLoginComplete = true;
    /**
     * Set back to false by each new ad request, set by the load callback and read only when the
     * video ends. It is static, so all instances of this activity share it.
     */
    protected static boolean isLoadComplete = false;

    /**
     * Root content view for both phases: the video container is added first and removed on
     * completion, before any ad view is added.
     */
    protected FrameLayout mFrameLayout = null;
    /**
     * Created by loadNativeAd in onCreate and read by showNativeAd from the completion listener,
     * so it is set before playback can end.
     */
    protected ATNative atNative = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both dimensions MATCH_PARENT so the frame fills the window and can centre the ad later.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(layoutParams);
        setContentView(mFrameLayout);
        // The request starts before playback and loadNativeAd resets isLoadComplete, so the
        // completion check only sees the result of this activity's request.
        loadNativeAd();
        initVideo();
    }

    private void initVideo() {
        Uri uri;
        LinearLayout.LayoutParams videoViewLayoutParams;
        LinearLayout.LayoutParams linearLayoutParams;
        // Landscape uses a separate raw video sized to fill the height; portrait fills the width
        // instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            uri = Uri.parse("android.resource://" + getPackageName() + "/2131623937");
            videoViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            uri = Uri.parse("android.resource://" + getPackageName() + "/2131623938");
            videoViewLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // The VideoView is wrapped in its own container so the completion listener can hide and
        // detach the whole video block in one step.
        final LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(videoViewLayoutParams);
        mFrameLayout.addView(linearLayout);
        final VideoView videoView = new VideoView(this);
        videoView.setLayoutParams(linearLayoutParams);
        linearLayout.addView(videoView);
        videoView.setVideoURI(uri);
        // The completion listener makes the only decision in this activity: a loaded ad is shown,
        // anything else closes the splash screen.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                linearLayout.setVisibility(View.INVISIBLE);
                // The container is removed so the ad view added next is the only content left in
                // the frame.
                mFrameLayout.removeView(linearLayout);
                Log.e(TAG, "onCompletion: ");
                if (isLoadComplete) {
                    showNativeAd();
                } else {
                    finish();
                }
            }
        });
        videoView.start();
    }

    private void loadNativeAd() {
        Log.e(TAG, "loadNativeAd: ");
        isLoadComplete = false;
        // The placement id comes from the manifest meta-data through getMetaValue. The listener
        // only records success or reports failure; neither callback shows anything.
        atNative = new ATNative(this, UUtils.getMetaValue(this, "TopOn_splashad_id"),
                new ATNativeNetworkListener() {
                    @Override
                    public void onNativeAdLoaded() {
                        Log.e(TAG, "onNativeAdLoaded: ");
                        // Only raises the flag; the ad is displayed later, when the video
                        // completes.
                        isLoadComplete = true;
                    }

                    @Override
                    public void onNativeAdLoadFail(AdError adError) {
                        // The flag stays false, so the activity finishes when the video ends. The
                        // four error fields are sent to the analytics helper as a map.
                        Log.e(TAG, "onNativeAdLoadFail: " + adError.printStackTrace());
                        HashMap<String, Object> sendData = new HashMap<>();
                        sendData.put("code", adError.getCode());
                        sendData.put("desc", adError.getDesc());
                        sendData.put("platformCode", adError.getPlatformCode());
                        sendData.put("platformMSG", adError.getPlatformMSG());
                        WhalerGameHelper.adShowEnd("原生", "原生开屏", "", "错误", sendData);
                    }
                });

        // Size hint for the ad: full screen width by 340dp, each less 10dp padding on both sides.
        int padding = dip2px(10);
        // Example at 1080 px wide and density 3: padding is 30 px, key_width is 1080 - 60 = 1020,
        // height is dip2px(340) = 1020 and key_height is 960.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = dip2px(340);
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width - padding * 2);
        localExtra.put("key_height", height - padding * 2);
        atNative.setLocalExtra(localExtra);
        atNative.makeAdRequest();
    }

    private void showNativeAd() {

        // If no ad is cached, nothing is added and the activity stays on the empty frame.
        NativeAd nativeAd = atNative.getNativeAd();
        if (nativeAd != null) {
            ATNativeAdView atNativeAdView = new ATNativeAdView(this);
            // The listener is attached before rendering so that impression and click events from
            // this view are caught; only clicks are reported to analytics.
            nativeAd.setNativeEventListener(new ATNativeEventListener() {

                @Override
                public void onAdImpressed(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdImpressed:\n" + entity.toString());
                }

                @Override
                public void onAdClicked(ATNativeAdView view, ATAdInfo entity) {
                    Log.i(TAG, "native ad onAdClicked:\n" + entity.toString());
                    WhalerGameHelper.adButtonClick("原生", "原生开屏", "", null);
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
            // WRAP_CONTENT with centre gravity lets the ad keep its rendered size in the middle of
            // the frame.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mFrameLayout.addView(atNativeAdView, layoutParams);
            atNativeAdView.setVisibility(View.VISIBLE);

            NativeDemoRender demoRender = new NativeDemoRender(this);
            // The same renderer fills the view, and its click view is passed to prepare; the
            // display is reported only after both calls.
            nativeAd.renderAdView(atNativeAdView, demoRender);
            nativeAd.prepare(atNativeAdView, demoRender.getClickView(), null);
            WhalerGameHelper.adShow("原生", "原生开屏", "", null);
        }
    }

    /**
     * Rounds to the nearest pixel.
     */
    public int dip2px(float dpValue) {
        // Scales by screen density and adds 0.5 before truncating. Example: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
