/*
 * Fills one reusable inflated layout from a CustomNativeAd and starts a countdown that ends the ad
 * through the callback. The SDK obtains the view from createView and hands it to renderAdView,
 * which chooses between two layouts: an express template shown as-is, or self-drawn title, text,
 * icon and media. renderAdView rebuilds mClickView for the caller to pass to prepare, then calls
 * RunTimer. RunTimer's Timer posts one message per second to handler, which updates the skip label
 * and finally calls over; a skip click, when enabled, reaches over directly.
 */
package com.example.littleGame.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.api.ATNativeImageView;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.calsanex.txmeg.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Renders one native ad into the reused native_ad_item layout and closes it after a countdown. The
 * activity is static, shared by every instance; each instance has its own skip view, timer and
 * countdown, so each ad on screen closes after its own five seconds.
 */
public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {
    private static final String TAG = "SplashADActivity";
    /**
     * The single layout this renderer hands out, inflated lazily on the first createView and
     * reused after that.
     */
    View mDevelopView;
    /**
     * Static, and written by every constructor, so each instance creates its ATNativeImageViews
     * with the activity of the most recently built renderer.
     */
    private static Activity mContext;
    /**
     * Receives onAdClose from over(), which calls it without a null check, so a non-null callback
     * is required.
     */
    private NativeCallback mCallback = null;

    public NativeDemoRender(Activity context,  NativeCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    int mNetworkType;

    /**
     * The null check keeps inflation to once per renderer, so every call returns the same view
     * object.
     */
    public View createView(Context context, int networkType) {
        if (mDevelopView == null) {
            mDevelopView = LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
        }

        mNetworkType = networkType;

        // A View can have only one parent, and addView throws IllegalStateException for a child
        // that already has one, so a view still attached from an earlier ad is detached first.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup) mDevelopView.getParent()).removeView(mDevelopView);
        }

        return mDevelopView;
    }

    /**
     * The views the caller registers as clickable through getClickView; rebuilt on each render,
     * and left empty by the express branch.
     */
    List<View> mClickView = new ArrayList<>();

    @Override
    public void renderAdView(View view, CustomNativeAd nativeAd) {
        Log.e(TAG, "renderAdView: 1111" );
        // Cleared first so that views from an earlier render of the reused layout do not stay
        // registered.
        mClickView.clear();
        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView ctaView = view.findViewById(R.id.native_ad_install_btn);
        TextView contentView = view.findViewById(R.id.native_ad_desc);
        TextView adFrom = view.findViewById(R.id.native_ad_from);
        FrameLayout contentImagelayout = view.findViewById(R.id.native_ad_content_image_area);
        FrameLayout img_area = view.findViewById(R.id.native_ad_image);
        splashSkip =  view.findViewById(R.id.splash_ad_skip);

        // (int)(Math.random() * 100) is 0..99, so the skip view gets a click listener only for
        // 51..99, about 49% of renders. Otherwise only the countdown ends the ad, and a listener
        // that an earlier render set on the reused view is removed.
        double random = Math.random() * 100;
        if ((int)random > 50) {
            splashSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the countdown, which would otherwise close the ad (and load the game)
                    // a second time.
                    timer.cancel();
                    // Pending ticks are removed by their message code; closeTime is not reset
                    // here, because the next RunTimer does that.
                    handler.removeMessages(COMPLETED);
                    over();
                }
            });
        } else {
            splashSkip.setOnClickListener(null);
        }
        ATNativeImageView adiconView = view.findViewById(R.id.native_ad_logo);

        titleView.setText(nativeAd.getTitle());
        contentView.setText(nativeAd.getDescriptionText());
        ctaView.setText(nativeAd.getCallToActionText());
        adFrom.setText(nativeAd.getAdFrom());

        titleView.setText(nativeAd.getTitle());

        // The reused layout may still hold the media, image or icon of an earlier ad, so these are
        // cleared before the new ones are added.
        contentImagelayout.removeAllViews();
        img_area.removeAllViews();
        adiconView.setImageDrawable(null);
        // The width passed is the container's current width, which View.getWidth reports as 0
        // until layout has run; the self-drawn branch below also handles a null media view.
        View mediaView = nativeAd.getAdMediaView(contentImagelayout, contentImagelayout.getWidth());

        // Express ads draw their own template, so every self-drawn field is hidden and only the
        // media view is shown, centered at its own size.
        if (nativeAd.isNativeExpress()) {
            Log.e(TAG, "特殊广告");
            titleView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            ctaView.setVisibility(View.GONE);
            adiconView.setVisibility(View.GONE);
            img_area.setVisibility(View.GONE);
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }

            // 模板广告直接添加到容器内
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            contentImagelayout.addView(mediaView, layoutParams);
            // The countdown runs for express ads too; the return skips all self-drawn setup and
            // leaves mClickView empty.
            RunTimer();
            return;
        }

        // Visibility is restored because an earlier express render on this same layout may have
        // hidden these views.
        titleView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
        ctaView.setVisibility(View.VISIBLE);
        adiconView.setVisibility(View.VISIBLE);
        img_area.setVisibility(View.VISIBLE);

        ATNativeImageView isSelfView = new ATNativeImageView(mContext);
        img_area.addView(isSelfView);
        Log.e(TAG, "renderAdView: " + nativeAd.getAdChoiceIconUrl() );
        // Uses the ad's AdChoice icon when it has a URL, and falls back to the bundled ad_logo
        // drawable otherwise.
        if (!TextUtils.isEmpty(nativeAd.getAdChoiceIconUrl())) {
            Log.e(TAG, "renderAdView: adiconView  getAdChoiceIconUrl" + nativeAd.getAdChoiceIconUrl());
            adiconView.setImage(nativeAd.getAdChoiceIconUrl());
        } else {
            Log.e(TAG, "renderAdView: adiconView  setImageResource" );
            adiconView.setImageResource(R.drawable.ad_logo);
        }

        // A media view fills the width at its own height; without one, the main image URL is
        // loaded into a new image view that fills the area and is also made clickable.
        if (mediaView != null) {

            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }


            Log.e(TAG, "renderAdView: mediaView " );
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

            contentImagelayout.addView(mediaView, layoutParams);
        } else {
            ATNativeImageView mImageView = new ATNativeImageView(mContext);

            mImageView.setImage(nativeAd.getMainImageUrl());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(layoutParams);
            contentImagelayout.addView(mImageView, layoutParams);
            mClickView.add(mImageView);
            Log.e(TAG, "renderAdView: mediaView 2222222" );
        }

        titleView.setText(nativeAd.getTitle());
        contentView.setText(nativeAd.getDescriptionText());
        ctaView.setText(nativeAd.getCallToActionText());

        // TextUtils.isEmpty treats null as empty, so a missing source hides the row rather than
        // leaving a blank line.
        if (!TextUtils.isEmpty(nativeAd.getAdFrom())) {
            adFrom.setText(nativeAd.getAdFrom() == null ? "" : nativeAd.getAdFrom());
            adFrom.setVisibility(View.VISIBLE);
        } else {
            adFrom.setVisibility(View.GONE);
        }
        Log.e(TAG, "renderAdView: over" );
        // Title, description and call-to-action are clickable on every self-drawn render; the main
        // image is added only when there is no media view.
        mClickView.add(titleView);
        mClickView.add(contentView);
        mClickView.add(ctaView);
        RunTimer();
    }

    /**
     * Returns the live list, not a copy, so the next render clears what the caller holds.
     */
    public List<View> getClickView() {
        return mClickView;
    }

    public void showSelfImage(ImageView view) {

    }

    private TextView splashSkip;
    /**
     * Message code for one countdown tick, shared by the Timer task, handler and the skip
     * listener.
     */
    private final static int COMPLETED = 0x1234;
    /**
     * Seconds still shown on the skip label; RunTimer and the final tick both reset it to 5.
     */
    private int closeTime = 5;
    private Timer timer ;

    /**
     * The first tick fires immediately (delay 0) and then every 1000 ms on the Timer's own thread;
     * each tick only posts a message, so views are touched on handler's thread.
     */
    private void RunTimer() {
        // A new render owns the countdown: one an earlier render of this instance left running is
        // stopped.
        if (timer != null) {
            timer.cancel();
        }
        closeTime = 5;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = COMPLETED;
                handler.sendMessage(message);
            }
        }, 0, 1000);
    }

    /**
     * Bound to the looper of the thread that built this renderer. Counts closeTime down from 5;
     * the tick that drops it below 0, about 5 s after render, closes the ad, stops the timer and
     * resets closeTime to 5 for the next ad.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                closeTime--;
                if (closeTime < 0) {
                    over();
                    timer.cancel();
                    timer = null;
                    closeTime = 5;
                    return;
                }
                // Because the first tick has already counted down from 5, the label reads "4|跳过"
                // right after render, then 3, 2, 1 and 0 at four seconds.
                splashSkip.setText(closeTime + "|跳过");
            }
        }
    };


    /**
     * The only path to the callback: both the skip click and the final tick arrive here, and each
     * of them stops the timer first.
     */
    public void over() {
        mCallback.onAdClose();
    }
}
