/*
 * Runs one mini game in landscape inside a DWebView and keeps the shared GameUtil singleton
 * pointed at it. onCreate copies the game and user ids from the launch extras into GameUtil (when
 * both are present) and registers the JavaScript bridges. It then loads the game page at once for
 * VIP users, or only after a native splash ad closes or fails. Lifecycle callbacks pass pause,
 * resume and destroy to the web view and push DataStatistics events. openCommonMall parks the game
 * id in static fields before bringing StartGameActivity forward, and the next onResume restores it
 * once.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.ads.NativeCallback;
import com.example.littleGame.ads.NativeSplashAdUtil;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.ui.PermissionDialog;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.example.littleGame.utils.UUtils;
import com.tendcloud.tenddata.TCAgent;
import com.calsanex.txmeg.lib.R;

import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class MiniGameLandscape extends BaseActivity {
    private DWebView dwebView;
    /**
     * Reset by sendTDData(1) when the page load is requested, and read by sendTDData(2) in
     * onDestroy to measure play time.
     */
    private long startTime = 0;

    /**
     * Static, so every instance of this class shares it: openCommonMall sets it, and the next
     * onResume of any instance clears it and restores gameid.
     */
    private static boolean isJumpToMall = false;
    /**
     * Game id saved by openCommonMall for onResume; the local variables named gameid in onCreate
     * and initTitleLayer shadow this field.
     */
    private static String gameid = "";
    private static String gameName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Provisional value: initWebView calls sendTDData(1), which overwrites startTime, so with
        // a splash ad the measured play time starts only after the ad closes or fails.
        startTime = System.currentTimeMillis();
        initAd();
        DataStatistics.onPushData(this, "游戏进程", "启动");
        Log.e("TEST_LIU", "onCreate: =========>  MiniGameLandscape");

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String gameid = (String) bundle.get("gameid");
            String userid = (String) bundle.get("userid");
            // GameUtil is updated only when both ids are present; otherwise it keeps the game and
            // user it already held.
            if (gameid != null && userid != null) {
                GameUtil.getInstance().setUserId(userid);
                GameUtil.getInstance().setAppId(gameid);
                GameUtil.getInstance().setContext(this);
                GameUtil.getInstance().InitDefaultList();
            }
        }


        GameUtil.getInstance().getScreenDir();
        setContentView(R.layout.activity_test2);
        dwebView = findViewById(R.id.webview);
        // Page script and bridge objects are open to a debugger in debuggable builds only.
        dwebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Bridge objects are registered before any page is loaded, so the game script can reach
        // them from its first run; JsApi goes in with no namespace, the others under "ls" and
        // "ad".
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this , getmHandler()), "ad");
        // Other code reaches the web view through GameUtil; onRestart sets it again because
        // MiniGamePortrait also stores its own view there.
        GameUtil.getInstance().setDWebView(dwebView);
        initUI();
        gameName = GameUtil.getInstance().getGameName();


        // Non-VIP users see the splash ad first; both of its callbacks run the same two steps as
        // the VIP branch, so the game loads whether the ad closes normally or fails.
        if (!GameUtil.getInstance().getIsVip()) {
            DataStatistics.onPushData(this, "游戏进程", "开屏展示广告");

            NativeSplashAdUtil.getInstance().showAd(this, new NativeCallback() {
                @Override
                public void onAdClose() {
                    initWebView();
                    initTitleLayer();
                    DataStatistics.onPushData(MiniGameLandscape.this, "游戏进程", "开屏广告关闭");
                }

                @Override
                public void onAdError() {
                    initWebView();
                    initTitleLayer();
                    DataStatistics.onPushData(MiniGameLandscape.this, "游戏进程", "开屏广告关闭");
                }
            });
        } else {
            initWebView();
            initTitleLayer();
        }
    }

    public void initWebView() {
        // Posted with runOnUiThread so loadUrl runs on the UI thread whichever thread the ad
        // callback uses; if this is already the UI thread, the runnable runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String gameEntryPath = GameUtil.getInstance().getGameEntryPath();
                dwebView.loadUrl("file://" + gameEntryPath);
                sendTDData(1);
            }
        });
    }
    //重写onReset
    @Override
    protected void OnReset() {
        super.OnReset();
        Log.e("TEST_LIU", "OnReset: =========>    MiniGameLandscape");
        dwebView.reload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("TEST_LIU", "onRestart: =========>    MiniGameLandscape");
        // Back in front, this screen's game is the current game again.
        GameUtil.getInstance().setAppId(getIntent().getStringExtra("gameid"));
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().setDWebView(dwebView);
        //创建快捷方式在该时机调用
        if (GameUtil.getInstance().isAutoCreateShortCut()) {
            try {
                GameUtil.getInstance().setrequstShortCutPermissionFlag(false);
                UUtils.CreateShortCut(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataStatistics.onPushData(this, "游戏进程", "退出");

        Log.e("TEST_LIU", "onDestroy: =========>    MiniGameLandscape");
        // The close event is sent before the web view is destroyed; play time is measured from the
        // startTime reset in initWebView.
        sendTDData(2);
        dwebView.destroy();
    }

    public void testJump() {
        openCommonMall();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.e("TEST_LIU", "onNewIntent: MiniGameLandscape");
        super.onNewIntent(intent);
    }


    /**
     * Saves the current app id in the static gameid so onResume can put it back into GameUtil when
     * this screen returns.
     */
    @Override
    public void openCommonMall() {
        super.openCommonMall();
        isJumpToMall = true;
        gameid = GameUtil.getInstance().getAppId();

        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "landscape");
        // REORDER_TO_FRONT brings an existing StartGameActivity in the task to the front instead
        // of stacking a new one; the extras carry type "formall" and the landscape orientation.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("TEST_LIU", "onStop: MiniGameLandscape");

        DataStatistics.onPushData(this, "游戏进程", "进入后台");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU", "onPause: MiniGameLandscape" + getLocalClassName());

        dwebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("TEST_LIU", "onResume: MiniGameLandscape");
        DataStatistics.onPushData(this, "游戏进程", "进入前台");
        // One-shot: the flag is cleared so later resumes skip this, the saved game id goes back
        // into GameUtil and user landscape orientation is requested again.
        if (isJumpToMall) {
            isJumpToMall = !isJumpToMall;
            GameUtil.getInstance().setAppId(gameid);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }

        dwebView.onResume();
    }

    /**
     * Tag 1 records the open and resets startTime; any other tag records play time as a bucket
     * key. Example: closing 250000 ms after the open gives sec 250, which fails the 100 test and
     * passes 300, so the key is 游戏时长300; 1500 s matches no branch and keeps the 1000 default.
     */
    private void sendTDData(int tag) {
        Map map  = new HashMap();
        String des = "";
        long sumTime = System.currentTimeMillis();
        int timeRange = 1000;
        if (tag == 1) {
            startTime = sumTime;
            des = "游戏打开";
            map.put("游戏打开", gameName);
        } else {
            int totalTime = ((int)sumTime - (int)startTime);
            int sec = totalTime / 1000; // 游戏时长
            int tag1 = 100;
            int tag2 = 300;
            int tag3 = 500;
            int tag4 = 800;
            int tag5 = 1000;
            // Seconds round up to 100/300/500/800/1000. Anything over 1000 s keeps the default 1000.
            if (sec <= tag1) {
                timeRange = tag1;
            } else if (sec <= tag2) {
                timeRange = tag2;
            } else if (sec <= tag3) {
                timeRange = tag3;
            } else if (sec <= tag4) {
                timeRange = tag4;
            } else if (sec <= tag5) {
                timeRange = tag5;
            }
            map.put("游戏时长" + timeRange, gameName);

        }

        TCAgent.onEvent(this, "log.1.1.7", des, map);
    }

    /**
     * Shows the collect prompt unless the game is both collected and already has a shortcut, then
     * wires its buttons, loads the game icon, plays scale_in and schedules the automatic close.
     */
    @Override
    public void initTitleLayer() {
        final String gameid = GameUtil.getInstance().getAppId();
        final String gameName = GameUtil.getInstance().getGameName();
        final RelativeLayout collect_layer = this.findViewById(R.id.collect_layer);
        ImageView closeBtn = this.findViewById(R.id.collect_close);
        final ImageView collectIcon = this.findViewById(R.id.collect_icon);
        ImageView collectBtn = this.findViewById(R.id.collect_add);
        if (collect_layer == null) return;
        if (GameUtil.getInstance().isGameCollect(gameid) && UUtils.hasShortcut(this, gameName)) {
            collect_layer.setVisibility(View.GONE);
            return ;
        }
        // Closing only swaps in the scale_out animation on collectRelativeLayout; collect_layer's
        // visibility is not changed here.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation scale = AnimationUtils.loadAnimation(MiniGameLandscape.this, R.anim.scale_out);
                findViewById(R.id.collectRelativeLayout).clearAnimation();
                findViewById(R.id.collectRelativeLayout).setAnimation(scale);
            }
        });

        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The permission hint is shown only when no shortcut exists, and the collect
                    // call runs only for a game not yet collected; an exception in either step
                    // skips hiding the layer.
                    if (!UUtils.hasShortcut(MiniGameLandscape.this, gameName)) {
                        permissionTipsDialog();
                    }
                    if (!GameUtil.getInstance().isGameCollect(gameid)) {
                        GameUtil.getInstance().CollectGameOrDisCollect(gameid);
                    }
                    collect_layer.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        this.setClickAction(closeBtn);
        this.setClickAction(collectBtn);

        String id =  GameUtil.getInstance().getAppId();
        GameInfo info = DataManager.getInstance().getGameInfo(id);
        // Icons are cached per game id under the app's files directory; a missing file is
        // downloaded first, and a null download result leaves the icon unset.
        String path = this.getFilesDir().getPath() + "/icons/" + id + ".png";
        if (!FileInner.Exists(path)) {
            Downloader.addLoadTask(path, info.getImgurl(), new CompletionHandler<String>() {
                @Override
                public void complete(String retValue) {
                    if (retValue != null) {
                        setIcon(collectIcon, path);
                    }
                }

                @Override
                public void complete() {

                }

                @Override
                public void setProgressData(String value) {

                }
            }, false);
        }
        else {
            setIcon(collectIcon, path);
        }
        this.findViewById(R.id.collectRelativeLayout).setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
        this.delayedCloseTitleLayer();
    }

    /**
     * Confirm sets the shortcut-permission request flag, which onRestart clears again before its
     * shortcut attempt, and opens the permission page; cancel only dismisses.
     */
    private void permissionTipsDialog() {
        final PermissionDialog dialog = new PermissionDialog(this);
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                GameUtil.getInstance().setrequstShortCutPermissionFlag(true);
                UUtils.OpenPermissionPage(MiniGameLandscape.this);
            }
        });
        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener() {
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
