/*
 * Renders a native ad into a splash activity's layout and closes that activity after a short
 * countdown. createView inflates the layout once and detaches it from any old parent so it can be
 * handed out again. renderAdView fills the texts, ad-choice logo and media area from the
 * CustomNativeAd, records which views take clicks, and starts the countdown. The Timer ticks on a
 * background thread and posts to the handler, which decrements closeTime, updates the skip label
 * and calls over(). Native-express ads take a shorter path that fills only the media area.
 */
package org.cocos2dx.javascript;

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
import com.calsanex.xcddsxt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 模板渲染的开屏广告 - 渲染Render
 */
public class NativeDemoRender implements ATNativeAdRenderer<CustomNativeAd> {

    /**
     * Each instance has its own activity, countdown and skip label, so each splash closes after its
     * own countdown. closeTime is set back to 5 whenever a countdown starts.
     */
    private Activity mContext;
    /**
     * Only one countdown per instance runs: RunTimer cancels the previous Timer before scheduling
     * a new one, and the handler cancels it after finishing the activity.
     */
    private Timer timer;
    /**
     * Each timer tick counts down and shows the count; the tick that drops it below 0 finishes
     * the activity.
     */
    private int closeTime =5;
    /**
     * Message code that the timer posts and the handler checks, so any other message sent to the
     * handler is ignored.
     */
    private static final int  COMPLETED = 0x1234;
    private TextView splashSkip;
    View mDevelopView;
    int mNetworkType;
    /**
     * Views returned by getClickView; the list is cleared at the start of each render and filled
     * only on the non-express path.
     */
    List<View> mClickView = new ArrayList<View>();
    private final static String TAG = "SplashADActivity";

    public NativeDemoRender(Activity mContext){
        this.mContext = mContext;
    }
    /**
     * The no-argument Handler uses the Looper of the thread that constructs the renderer; the
     * Timer thread only posts messages, and the label updates run on that Looper's thread. Trace
     * from closeTime 5: ticks at 0, 1, 2, 3 and 4 seconds show 4, 3, 2, 1 and 0; the tick at 5
     * seconds makes it -1, finishes the activity and stops the timer.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == COMPLETED) {
                closeTime--;

                if (closeTime<0){
                    over();
                    timer.cancel();
                    return;
                }
                splashSkip.setText(closeTime+"|跳过");

            }
        }
    };

    @Override
    public View createView(Context context, int networkType) {
        if (mDevelopView == null) {
            mDevelopView = LayoutInflater.from(context).inflate(R.layout.native_ad_item , null);
        }
        mNetworkType = networkType;

        // A View may have only one parent, so the reused layout is removed from its previous
        // container before it is returned for a new one.
        if (mDevelopView.getParent() != null) {
            ((ViewGroup)mDevelopView.getParent()).removeView(mDevelopView);
        }

        return mDevelopView;
    }

    @Override
    public void renderAdView(View view, CustomNativeAd customNativeAd) {
        Log.e(TAG, "renderAdView: 1111"  );
        mClickView.clear();
        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView descView = view.findViewById(R.id.native_ad_desc);
        TextView callToAction = view.findViewById(R.id.native_ad_install_btn);
        TextView adFrom = view.findViewById(R.id.native_ad_from);
        FrameLayout mediaView = view.findViewById(R.id.native_ad_content_image_area);
        FrameLayout adIconView = view.findViewById(R.id.native_ad_image);
        splashSkip = view.findViewById(R.id.splash_ad_skip);
        ImageView appLogo2 = view.findViewById(R.id.app_logo2);
        // (int)(Math.random()*100) ranges from 0 to 99, so the values 51 to 99, 49 of the 100,
        // make the skip label close the activity when tapped; otherwise a tap does nothing here
        // and the splash waits for the countdown.
        if ((int) (Math.random() * 100)>50){
            splashSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.finish();
                }
            });
        }

        ATNativeImageView adLogoView = view.findViewById(R.id.native_ad_logo);

        titleView.setText(customNativeAd.getTitle());
        descView.setText(customNativeAd.getDescriptionText());
        callToAction.setText(customNativeAd.getCallToActionText());
        adFrom.setText(customNativeAd.getAdFrom());

        titleView.setText(customNativeAd.getTitle());

        mediaView.removeAllViews();
        adIconView.removeAllViews();
        adLogoView.setImageDrawable(null);

        View mainImageView = customNativeAd.getAdMediaView(mediaView, mediaView.getWidth());
        // Express ads supply their own rendered view, so the text, logo and icon areas are hidden
        // and only the media view is added. A local tip image may show, and the method returns
        // with no click views recorded.
        if (customNativeAd.isNativeExpress()){
            Log.e(TAG, "特殊广告"  );
            titleView.setVisibility(View.GONE);
            descView.setVisibility(View.GONE);
            callToAction.setVisibility(View.GONE);
            adLogoView.setVisibility(View.GONE);
            adIconView.setVisibility(View.GONE);
            if(mainImageView.getParent() != null) {
                ((ViewGroup) mainImageView.getParent()).removeView(mainImageView);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mediaView.addView(mainImageView, layoutParams);
            showSelfImage(appLogo2);
            RunTimer();
            return;
        }else {
            // The non-express path makes these views visible again, since an earlier express
            // render of the reused layout may have hidden them.
            titleView.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            callToAction.setVisibility(View.VISIBLE);
            adLogoView.setVisibility(View.VISIBLE);
            adIconView.setVisibility(View.VISIBLE);
        }
        ATNativeImageView atNativeImageView = new ATNativeImageView(mContext);
        Log.e(TAG, "renderAdView: adiconView not null"  );
        adIconView.addView(atNativeImageView);
        Log.e(TAG, "renderAdView: "  +customNativeAd.getAdChoiceIconUrl());
        // Uses the ad's choice icon URL when it has one, otherwise the bundled ad_logo drawable.
        if (!TextUtils.isEmpty(customNativeAd.getAdChoiceIconUrl())) {
            Log.e(TAG, "renderAdView: adiconView  getAdChoiceIconUrl" +customNativeAd.getAdChoiceIconUrl() );
            adLogoView.setImage(customNativeAd.getAdChoiceIconUrl());
        } else {
            Log.e(TAG, "renderAdView: adiconView  setImageResource"  );
            adLogoView.setImageResource(R.drawable.ad_logo);
        }
        // A media view from the ad is centred at full width and wrapped height; without one, the
        // main image URL loads into an ATNativeImageView that fills the area and also takes
        // clicks.
        if(mainImageView != null) {
            if(mainImageView.getParent() != null) {
                ((ViewGroup) mainImageView.getParent()).removeView(mainImageView);
            }

            Log.e(TAG, "renderAdView: mediaView "   );
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mediaView.addView(mainImageView, layoutParams);
        } else {
            ATNativeImageView bigImageView = new ATNativeImageView(mContext);
            bigImageView.setImage(customNativeAd.getMainImageUrl());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            bigImageView.setLayoutParams(layoutParams);
            mediaView.addView(bigImageView, layoutParams);
            mClickView.add(bigImageView);
            Log.e(TAG, "renderAdView: mediaView 2222222"  );
        }

        titleView.setText(customNativeAd.getTitle());

        descView.setText(customNativeAd.getDescriptionText());

        callToAction.setText(customNativeAd.getCallToActionText());

        // The source label is hidden when the ad has no source text, so an empty label takes no
        // layout space.
        if (TextUtils.isEmpty(customNativeAd.getAdFrom())) {
            adFrom.setVisibility(View.GONE);
        } else {
            adFrom.setText(customNativeAd.getAdFrom() != null ? customNativeAd.getAdFrom() : "");
            adFrom.setVisibility(View.VISIBLE);
        }

        // bind view
        Log.e(TAG, "renderAdView: over"  );
        mClickView.add(titleView);
        mClickView.add(descView);
        mClickView.add(callToAction);
        // Starting the countdown at the end means every render, express or not, closes the
        // activity about five seconds later unless the skip label does so first.
        RunTimer();
    }

    public List<View> getClickView() {
        return mClickView;
    }


    /**
     * Ticks once immediately, then every 1000 ms, posting to the handler. Each call creates a new
     * Timer and stops the one an earlier render of this instance left running.
     */
    private  void RunTimer(){
        if (timer != null) {
            timer.cancel();
        }
        closeTime = 5;
        timer = new Timer();
        //匿名内部类
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = COMPLETED;
                handler.sendMessage(message);
            }
        },0,1000);//0 表示不延迟，即立即执行，1000表示每隔1s执行一次
    }
    /**
     * 我们自己想跳转页面可以调用
     */
    public void over() {
        mContext.finish();
    }

    /**
     * 加载本地的图片
     * @param imageView
     */
    public void showSelfImage(ImageView imageView){
        double random = Math.random();
        Log.e(TAG, "showSelfImage: " +random    );
        // About half of the calls show one of the four images, picked at random.
        if ((int) (random * 100)>50){
            // Math.floor(Math.random() * 4) gives 0 to 3, a valid index into the four drawables.
            int r = (int) Math.floor(Math.random() * 4);


            int[] splashImageList ={
                    R.drawable.tips1,
                    R.drawable.tips2,
                    R.drawable.tips3,
                    R.drawable.tips4,
            };

            imageView.setImageResource(splashImageList[r]);
            imageView.setVisibility(View.VISIBLE);
        }



    }

}
