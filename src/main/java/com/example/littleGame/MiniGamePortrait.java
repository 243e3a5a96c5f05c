/*
 * Runs one mini game in portrait inside a DWebView, repeating the landscape screen's bridge,
 * statistics and collect-prompt logic around the shared GameUtil singleton. For non-VIP users,
 * onCreate starts MiniGameSplashAdActivity for a result with the orientation from getScreenDir,
 * and still loads the game page right away underneath it. The TCAgent open event and startTime are
 * set at the end of onCreate, so play time here includes the ad. openCommonMall and onResume hand
 * the game id across the mall visit through static fields, without touching orientation.
 */
package com.example.littleGame;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.littleGame.ads.MiniGameSplashAdActivity;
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

/**
 * 竖屏游戏
 */
public class MiniGamePortrait extends BaseActivity {
    private DWebView dwebView;
    private long startTime = 0;

    /**
     * Static and shared by every instance of this class: openCommonMall sets it, and the next
     * onResume clears it and restores gameid.
     */
    private static boolean isJumpToMall = false;
    /**
     * Game id parked by openCommonMall; the local gameid in onCreate and initTitleLayer shadows
     * it.
     */
    private static String gameid = "";
    private static String gameName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
        DataStatistics.onPushData(this, "游戏进程", "启动");
        Log.e("TEST_LIU", "onCreate: 1111111111111111111");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            // Local variable shadowing the static gameid; GameUtil is updated only when both ids
            // are present.
            String gameid = (String) bundle.get("gameid");
            String userid = (String) bundle.get("userid");
            Log.e("TEST_LIU", "onCreate: 2222222222222222");
            if (gameid != null && userid != null) {
                GameUtil.getInstance().setUserId(userid);
                GameUtil.getInstance().setAppId(gameid);
                GameUtil.getInstance().setContext(this);
                GameUtil.getInstance().InitDefaultList();

            }
        }
        // Read before the ad starts so MiniGameSplashAdActivity receives the same orientation
        // value.
        int orient = GameUtil.getInstance().getScreenDir();

        setContentView(R.layout.activity_test2);
        if (!GameUtil.getInstance().getIsVip()) {
            DataStatistics.onPushData(this, "游戏进程", "开屏展示广告");
            Intent intent = new Intent(this, MiniGameSplashAdActivity.class);
            intent.putExtra("orientation", orient);
            // startActivityForResult returns at once, so onCreate goes on to set up and load the
            // game while the ad activity covers it.
            startActivityForResult(intent, 20481);
        }
        dwebView = findViewById(R.id.webview);
        // Page script and bridge objects are open to a debugger in debuggable builds only.
        dwebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // All bridge objects are attached before loadUrl, so the game script can call them as soon
        // as it runs.
        dwebView.addJavascriptObject(new JsApi(this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(this), "ls");
        dwebView.addJavascriptObject(new AdApi(this, getmHandler()), "ad");

        dwebView.loadUrl("file://" + GameUtil.getInstance().getGameEntryPath());
        GameUtil.getInstance().setDWebView(dwebView);
        this.initUI();
        gameName = GameUtil.getInstance().getGameName();
        // Sets startTime now, after the ad activity was launched, so the reported play time covers
        // the ad as well.
        sendTDData(1);
    }

    //重写onReset
    @Override
    protected void OnReset() {
        super.OnReset();
        // Reloading restarts the game page in place without re-creating the activity.
        dwebView.reload();
    }


    @Override
    protected void onDestroy() {
        // Both reports go out before super.onDestroy, and the web view is destroyed only after
        // them.
        sendTDData(2);
        DataStatistics.onPushData(this, "游戏进程", "退出");
        super.onDestroy();
        dwebView.destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("TEST_LIU", "onNewIntent: MiniGameLandscape");
    }

    /**
     * Unlike the landscape version, this starts the activity directly on the calling thread and
     * asks for portrait; REORDER_TO_FRONT brings an existing StartGameActivity forward rather than
     * creating another.
     */
    @Override
    public void openCommonMall() {
        super.openCommonMall();
        isJumpToMall = true;
        gameid = GameUtil.getInstance().getAppId();
        Intent intent = new Intent(this, StartGameActivity.class);
        intent.putExtra("type", "formall");
        intent.putExtra("screenOrientation", "portrait");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Tag 1 marks the open and resets startTime. Any other tag reports play time rounded up to
     * 100/300/500/800/1000 s; anything over 1000 s stays at 1000.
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
            // Example: 450000 ms after the open gives sec 450, past 100 and 300 but within 500, so
            // the key is 游戏时长500.
            int totalTime = ((int)sumTime - (int)startTime);
            int sec = totalTime / 1000; // 游戏时长
            int tag1 = 100;
            int tag2 = 300;
            int tag3 = 500;
            int tag4 = 800;
            int tag5 = 1000;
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

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU", "onPause: MiniGameLandscape" + getLocalClassName());
        dwebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("TEST_LIU", "onResume: MiniGamePortrait");
        DataStatistics.onPushData(this, "游戏进程", "进入前台");
        // Runs once per mall visit: it clears the flag and puts the saved game id back into
        // GameUtil, leaving orientation as it is.
        if (isJumpToMall) {
            isJumpToMall = !isJumpToMall;
            GameUtil.getInstance().setAppId(gameid);
        }
        dwebView.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back in front, this screen's game is the current game again.
        GameUtil.getInstance().setAppId(getIntent().getStringExtra("gameid"));
        GameUtil.getInstance().setContext(this);
        GameUtil.getInstance().setDWebView(dwebView);
        // While isAutoCreateShortCut is true, each restart clears the request flag set by
        // permissionTipsDialog and tries to create the shortcut; exceptions are only printed.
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
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this, "游戏进程", "进入后台");
    }

    /**
     * Shows the collect prompt only if the game is not both collected and given a shortcut; close
     * hands off to closeTitleLayer, and the icon comes from the per-game cache file or is
     * downloaded there first.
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
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MiniGamePortrait.this.closeTitleLayer();
            }
        });

        collectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With no shortcut the permission hint is shown; the collect call runs only
                    // for an uncollected game, and the layer is hidden unless either step throws.
                    if (!UUtils.hasShortcut(MiniGamePortrait.this, gameName)) {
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
        String path = this.getFilesDir().getPath() + "/icons/" + id + ".png";
        if (!FileInner.Exists(path)) {
            Downloader.addLoadTask(path, info.getImgurl(), new CompletionHandler<String>() {
                @Override
                public void complete(String retValue) {
                    // A null download result leaves the icon unset.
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
        // The prompt scales in, and delayedCloseTitleLayer schedules its automatic close.
        this.findViewById(R.id.collectRelativeLayout).setAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_in));
        this.delayedCloseTitleLayer();
    }

    /**
     * Confirm sets the request flag that onRestart later clears and opens the permission page;
     * cancel only dismisses.
     */
    private void permissionTipsDialog() {
        final PermissionDialog dialog = new PermissionDialog(this);
        dialog.setMessage("我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                GameUtil.getInstance().setrequstShortCutPermissionFlag(true);
                UUtils.OpenPermissionPage(MiniGamePortrait.this);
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
