/*
 * Serves as a base Activity that carries the native side of the SDKInterface calls: push
 * registration at creation, banner ads through a message Handler, a share board, third-party and
 * one-click sign-in, Alipay and WeChat mini-program payment, and title-panel and button
 * animations. Results go back through dsbridge CompletionHandler objects as JSON strings, "0"/"1"
 * codes or booleans. Each handler is kept in a field (mShareHandler, mAuthHandler) or captured by
 * a listener. Each new share or auth call overwrites that field, so only the latest handler gets
 * the answer. initAd must run before getmHandler returns a Handler and before test() touches the
 * banner.
 */
package com.example.littleGame;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bytedance.applog.GameReportHelper;
import com.example.littleGame.ads.BannerAd;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.PayInfo;
import com.example.littleGame.service.MiFixPushRegister;
import com.example.littleGame.service.SDKInterface;
import com.example.littleGame.ui.OptionsDialog;
import com.example.littleGame.ui.ShowDialog;
import com.example.littleGame.utils.UUtils;
import com.heytap.msp.push.HeytapPushManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.umeng.socialize.utils.SocializeUtils;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.calsanex.txmeg.lib.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;

import wendu.dsbridge.CompletionHandler;

public class BaseActivity extends Activity implements SDKInterface {
    /**
     * Application context set in onCreate and used by logout, getThirdAuth and the auth toasts.
     */
    private Context mContext;

    private BannerAd bannerAd;

    private Animation animation;

    /**
     * Stays null until initAd runs; getmHandler hands it out so other code can post SHOW_BANNER
     * and DESTORY_BANNER messages.
     */
    private Handler mHandler = null;

    /**
     * Message codes for mHandler; a SHOW_BANNER message must carry a placementId string in its
     * data Bundle.
     */
    public static final int SHOW_BANNER = 291;
    public static final int DESTORY_BANNER = 292;
    /**
     * Time of the last back press that showed the exit toast.
     */
    private long exitTime = 0;

    /**
     * Progress dialog that authListener shows while a platform sign-in runs.
     */
    private ProgressDialog dialog;

    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        dialog = new ProgressDialog(this);

        mContext = this.getApplicationContext();

        // Registers the device with each vendor push channel; the OPPO key and secret are read
        // from app config through UUtils.getRealCfgVal.
        MiFixPushRegister.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        HuaWeiRegister.register(this);
        VivoRegister.register(this);
        OppoRegister.register(this, UUtils.getRealCfgVal(this, "PUSH_OPPO_KEY"),
                UUtils.getRealCfgVal(this, "PUSH_OPPO_SECRET"));

        // A failed notification permission request is only logged, so creation still completes.
        try {
            HeytapPushManager.requestNotificationPermission();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PUSH", "requestNotificationPermission: error ");
        }
    }

    public void initAd() {
        bannerAd = new BannerAd();
        // Built without a Looper argument, so it binds to the calling thread's Looper; call initAd
        // on the main thread so banner calls run there.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_BANNER:
                        bannerAd.showBanner(BaseActivity.this, msg.getData().getString("placementId"));
                        break;
                    case DESTORY_BANNER:
                        bannerAd.destroyBanner(BaseActivity.this);
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share SDK resources tied to this Activity.
        UMShareAPI.get(BaseActivity.this).release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes an open share board when the configuration changes, such as on rotation.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share SDK first so its sign-in and share callbacks fire, then
        // this class checks its own request codes.
        UMShareAPI.get(BaseActivity.this).onActivityResult(requestCode, resultCode, data);

        // The shortcut permission page's result creates the shortcut, and failures are only
        // logged. 20481 rebuilds the title layer.
        if (requestCode == UUtils.REQUEST_SHORTCUT_PERMISSION) {
            try {
                UUtils.CreateShortCut(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 20481) {
            initTitleLayer();
        }
    }

    /**
     * 延迟10秒关闭游戏信息面板
     **/
    public void delayedCloseTitleLayer() {
        // Handler on the calling thread's Looper; after 10000 ms it hands closeTitleLayer to the
        // UI thread.
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeTitleLayer();
                    }
                });
            }
        }, 10000);
    }

    /**
     * Empty hook for subclasses; onActivityResult calls it for request code 20481.
     */
    public void initTitleLayer() {
    }

    /**
     * 关闭游戏信息面板
     */
    public void closeTitleLayer() {
        // Precondition: the layout holds collectRelativeLayout. A panel that is not visible is
        // left as is.
        final View view = BaseActivity.this.findViewById(R.id.collectRelativeLayout);
        if (view.getVisibility() == View.VISIBLE) {
            Animation closeAnimation = AnimationUtils.loadAnimation(BaseActivity.this, R.anim.scale_out);
            closeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only when scale_out ends, so the animation plays on a
                    // visible view.
                    view.setVisibility(View.INVISIBLE);
                }
            });
            // Cancels any animation still running on the panel before the close one starts.
            view.clearAnimation();
            view.startAnimation(closeAnimation);
        }
    }

    public void setIcon(final ImageView collectIcon, final String path) {
        try {
            // The file is opened on the calling thread; a missing file throws here, is printed,
            // and the icon stays unchanged. Decoding and closing happen later on the UI thread.
            final InputStream stream = new FileInputStream(path);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // decodeStream returns null for a file that is not an image, and the view then
                    // shows no image yet is still made visible.
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    collectIcon.setImageBitmap(bitmap);
                    collectIcon.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setClickAction(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Touch down plays scale_down and touch up plays scale_up as press feedback.
                    animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_down);
                    view.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.scale_up);
                    view.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // fires.
                return false;
            }
        });
    }

    /**
     * Board built once on the first openShareBoard call and reused; onConfigurationChanged closes
     * it.
     */
    private ShareAction mShareAction;
    private UMShareListener mShareListener;
    /**
     * Content read by the board's click callback when a platform is picked; every openShareBoard
     * call overwrites it.
     */
    private String mShareTitle, mShareDesc, mShareUrl;
    /**
     * Set on a pick so the dismiss listener does not send a second, false result.
     */
    private boolean mSharePicked;

    /**
     * Opens the share board; the handler gets true or false when the chosen platform's share ends,
     * or false when the board is dismissed with no pick.
     */
    public void openShareBoard(final String title, String desc, final String url, CompletionHandler<Boolean> handler) {
        String[] titles = new String[]{"向你推荐兔小萌儿歌", "向你倾情推荐兔小萌儿歌"};
        String[] descs = new String[]{"独创互动启蒙教育，陪伴宝宝快乐成长", "4亿家长的哄娃神器，你的好友都在玩！"};
        // opt is 0 or 1 and picks a matching title and description pair.
        int opt = (int) (Math.random() * 2);
        // Title and description fall back separately, both using the same opt, so two nulls give a
        // matching pair.
        mShareTitle = title == null ? titles[opt] : title;
        mShareDesc = desc == null ? descs[opt] : desc;
        // mShareUrl is only the thumbnail image source; the shared link is built from the package
        // name in the click callback.
        mShareUrl = (url == null) ? GameUtil.getInstance().getIconPath() : url;

        mShareHandler = handler;
        mSharePicked = false;

        // The listener and the board are built only on the first call. Later calls reuse them and
        // replace the completion handler and the content that the board's callback shares.
        if (mShareListener == null && mShareAction == null) {
            mShareListener = new CustomShareListener(this);

            mShareAction = new ShareAction(this)
                    .setDisplayList(
                            SHARE_MEDIA.WEIXIN,
                            SHARE_MEDIA.WEIXIN_CIRCLE,
                            SHARE_MEDIA.QQ
                    ).setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    mSharePicked = true; // the board closes, and the share listener answers
                    String packageName = BaseActivity.this.getPackageName();
                    //构建一个带包名的href
                    String href = "http://share.example/?package=" + packageName;
                    UMWeb web = new UMWeb(href);
                    web.setTitle(mShareTitle);
                    web.setDescription(mShareDesc);
                    web.setThumb(new UMImage(BaseActivity.this, mShareUrl));
                    // A fresh ShareAction per pick sends the web card to the chosen platform, and
                    // mShareListener reports the outcome.
                    new ShareAction(BaseActivity.this).withMedia(web)
                            .setPlatform(share_media)
                            .setCallback(mShareListener)
                            .share();
                }
            });
        }

        // A new config and dismiss listener are made on every open, while the board itself is
        // reused.
        ShareBoardConfig config = new ShareBoardConfig();
        // Dismissing the board without picking a platform reports false through the share
        // handler. After a pick, the share listener reports the chosen platform's result.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!mSharePicked) {
                    sendShareResult(false);
                }
            }
        });
        mShareAction.open(config);
    }

    /**
     * Latest share handler; sendShareResult completes it, and each openShareBoard call replaces
     * it.
     */
    private CompletionHandler<Boolean> mShareHandler;

    /**
     * 使用SHARE_MEDIA.WEIXIN_FAVORITE作为的友盟微信收藏平台判断标识
     */
    private static class CustomShareListener implements UMShareListener {
        /**
         * Holds the Activity weakly, so the listener cached in mShareListener does not by itself
         * keep the Activity reachable.
         */
        private WeakReference<BaseActivity> mActivity;

        private CustomShareListener(BaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // A WeChat favorite only shows a toast and sends no result. Of the other platforms,
            // those in the list below get no toast and no result, and the rest toast and report
            // true.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST

                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                    mActivity.get().sendShareResult(true);
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same platform filter as onResult: listed platforms report nothing, the others toast
            // and report false.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST

                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                mActivity.get().sendShareResult(false);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancel reports false for every platform, with no filter.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
            mActivity.get().sendShareResult(false);
        }
    }

    public void sendShareResult(boolean isSuccess) {
        // Does nothing when no share handler is set.
        if (mShareHandler != null) {
            mShareHandler.complete(isSuccess);
        }
    }

    @Override
    public void oneClickLogin(CompletionHandler<String> handler) {
        // Each call makes a new listener and stores the helper in umVerifyHelper, which the token
        // callbacks read back.
        umVerifyHelper = UMVerifyHelper.getInstance(this, new UMTokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {

                Log.e("LIU_TEST", "onTokenSuccess");
                Map<String, Object> ret = new HashMap<>();
                umVerifyHelper.hideLoginLoading();
                Map<String, Object> map = JSONObject.parseObject(s);
                // Only code 600000 counts as success; any other code reaching onTokenSuccess hides
                // the loading view and completes no handler. Success sends JSON with status
                // success, the token and the verifyId, then closes the login page.
                if (map.get("code").toString().equals("600000")) {
                    ret.put("status", "success");
                    ret.put("token", map.get("token").toString());
                    ret.put("verifyId", umVerifyHelper.getVerifyId(BaseActivity.this));
                    handler.complete(JSON.toJSONString(ret));
                    umVerifyHelper.quitLoginPage();
                    // Registration events carry a phone label: true after a token here, false in
                    // onTokenFailed.
                    GameReportHelper.onEventRegister("手机", true);
                }

            }

            @Override
            public void onTokenFailed(String s) {
                Log.e("LIU_TEST", "onTokenFailed: " + s);
                Map<String, Object> ret = new HashMap<>();
                // Failure always sends JSON holding only status fail.
                ret.put("status", "fail");
                handler.complete(JSON.toJSONString(ret));
                GameReportHelper.onEventRegister("手机", false);
            }
        });
        // The auth key comes from app config; the token request is made with a 5000 timeout.
        umVerifyHelper.setAuthSDKInfo(UUtils.getRealCfgVal(this, "LOGIN_KEY"));
        umVerifyHelper.checkEnvAvailable(2);
        umVerifyHelper.setLoggerEnable(true);
        //获取token
        umVerifyHelper.getLoginToken(this, 5000);
    }

    private UMVerifyHelper umVerifyHelper;

    @Override
    public void huaweiLogin(CompletionHandler<String> handler) {
    }

    @Override
    public void huaweiLogout(CompletionHandler<String> handler) {
    }

    @Override
    public void huaweiAutoLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void miLogin(CompletionHandler<String> handler) {

    }

    @Override
    public void miAutoLogin(CompletionHandler<String> handler) {

    }

    @CallSuper
    protected void OnReset() {
    }

    @Override
    public void logout() {
        // Removes the stored authorization for each of the three platforms, then turns off the mi
        // auto-login flag; deleteAuthListener ignores every outcome.
        UMShareAPI.get(mContext).deleteOauth(this, SHARE_MEDIA.SINA, deleteAuthListener);
        UMShareAPI.get(mContext).deleteOauth(this, SHARE_MEDIA.QQ, deleteAuthListener);
        UMShareAPI.get(mContext).deleteOauth(this, SHARE_MEDIA.WEIXIN, deleteAuthListener);
        GameUtil.getInstance().setMiAutoLoginEnble(false);
    }

    @Override
    public void huaweiPay(String productId, String productName, CompletionHandler<String> handler) {

    }

    @Override
    public void xiaomiPay(String s, CompletionHandler<String> handler) {

    }

    @Override
    public void notifyOrderOver(String orderId, CompletionHandler<String> handler) {

    }

    @Override
    public void checkMissOrders(CompletionHandler<String> handler) {

    }

    /**
     * Handler for the latest getThirdAuth call; sendAuthData completes it.
     */
    private CompletionHandler<String> mAuthHandler;

    public void getThirdAuth(int which, CompletionHandler<String> handler) {
        try {
            // which picks the platform: 1 WeChat, 2 QQ, 3 Sina, 0 null. A value outside 0..3
            // throws here, before mAuthHandler is replaced, so the catch sends fail to the
            // previous call's handler if one is set.
            SHARE_MEDIA platform = new SHARE_MEDIA[]{null, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.SINA}[which];
            mAuthHandler = handler;
            UMShareAPI.get(mContext).getPlatformInfo(this, platform, authListener);
        } catch (Exception e) {
            sendAuthData(null);
        }
    }

    public void testThirdAuth() {
        // Requests QQ info with a null handler, so sendAuthData only logs the status.
        getThirdAuth(2, null);
    }

    /**
     * Each end state closes the progress dialog, answers through sendAuthData and reports a
     * registration event labeled by platform, with other for any platform outside the three.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            SocializeUtils.safeCloseDialog(dialog);
            // The platform's user-info map goes to the handler with status success added to it.
            sendAuthData(map);
            String type = "other";
            if (share_media == SHARE_MEDIA.WEIXIN) type = "微信";
            else if (share_media == SHARE_MEDIA.QQ) type = "QQ";
            else if (share_media == SHARE_MEDIA.SINA) type = "微博";
            GameReportHelper.onEventRegister(type, true);
            }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(mContext, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            sendAuthData(null);
            String type = "other";
            if (share_media == SHARE_MEDIA.WEIXIN) type = "微信";
            else if (share_media == SHARE_MEDIA.QQ) type = "QQ";
            else if (share_media == SHARE_MEDIA.SINA) type = "微博";
            GameReportHelper.onEventRegister(type, false);
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            SocializeUtils.safeCloseDialog(dialog);
            Toast.makeText(mContext, "取消了", Toast.LENGTH_LONG).show();
            sendAuthData(null);
            String type = "other";
            if (share_media == SHARE_MEDIA.WEIXIN) type = "微信";
            else if (share_media == SHARE_MEDIA.QQ) type = "QQ";
            else if (share_media == SHARE_MEDIA.SINA) type = "微博";
            GameReportHelper.onEventRegister(type, false);
        }

    };

    /**
     * Removing a stored authorization is no sign-in: it answers no auth handler and reports no
     * registration.
     */
    private UMAuthListener deleteAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };

    /**
     * A null map becomes one holding only status fail; otherwise status success is put into the
     * given map itself before serializing. Example: a map with uid=1 goes out as a JSON object
     * with uid 1 and status success.
     */
    private void sendAuthData(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
            map.put("status", "fail");
        }else
            map.put("status", "success");
        Log.e("LIU_TEST", "sendAuthData: " + map.get("status"));
        if (mAuthHandler != null)
            mAuthHandler.complete(JSON.toJSONString(map));
    }

    @Override
    public void alipay(final String order_info, final CompletionHandler<String> handler) {
        // payV2 waits for the payment outcome, so it runs on a new thread, and the handler gets
        // the result map as JSON on that thread rather than the UI thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BaseActivity.this);
                Map<String, String> result = alipay.payV2(order_info, true);
                UUtils.log("msp", result.toString());
                String sResult = JSON.toJSONString(result);
                handler.complete(sResult);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void wechatPay(PayInfo payinfo, CompletionHandler<String> handler) {
        // Answers "0" when WeChat is not installed. Otherwise it opens the release mini program
        // named by payinfo's user name, with the order info as its path, and answers "1" once the
        // request is sent, before any payment result exists.
        if (!UUtils.checkWechatIsInstall(this)) {
            handler.complete("0");
        } else {
            final String appId = payinfo.getAppId();
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, appId);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = payinfo.getUserName();
            req.path = payinfo.getOrder_info();
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_RELEASE; //拉起小程序的类型
            iwxapi.sendReq(req);
            handler.complete("1");
        }
    }

    private void quit() {
    }

    @Override
    public void backToGameActivity() {
    }

    @Override
    public void openCommonMall() {

    }

    public void initUI() {
        // Precondition: the layout has both panel buttons. Quit asks for confirmation before
        // finish; more opens the options dialog.
        ImageView quitbutton = findViewById(R.id.btn_game_panel_quit);
        ImageView morebutton = findViewById(R.id.btn_game_panel_more);
        quitbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createDialog("退出按钮点击", new ShowDialog.OnBottomClickListener() {

                    @Override
                    public void positive() {
                        finish();
                    }

                    @Override
                    public void negative() {

                    }
                });
            }
        });
        morebutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OptionsDialog optionDialog = new OptionsDialog(BaseActivity.this);
                optionDialog.setOpListener(new OptionsDialog.onOpListener() {
                    @Override
                    public void onRestart() {
                        // Restart from the options dialog goes through test, which destroys the
                        // banner and calls OnReset.
                        test();
                    }

                    @Override
                    public boolean getCollect() {
                        // Collect state is read and toggled for the current game's app id.
                        return GameUtil.getInstance().isGameCollect(GameUtil.getInstance().getAppId());
                    }

                    @Override
                    public boolean setCollect() {
                        return GameUtil.getInstance().CollectGameOrDisCollect(GameUtil.getInstance().getAppId());
                    }
                });
                optionDialog.show();
            }
        });
        this.setClickAction(quitbutton);
        this.setClickAction(morebutton);
    }

    private void createDialog(String msg, ShowDialog.OnBottomClickListener listener) {
        new ShowDialog().show(this, msg, listener);
    }

    /**
     * Needs initAd to have run so bannerAd is set; both steps run on the UI thread, banner first.
     */
    public void test() {
        runOnUiThread(() -> {
            this.bannerAd.destroy(this);
            this.OnReset();
        });
    }

    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press only shows the toast. A second press within
        // 2000 ms exits.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            quit();
        }
    }
}
