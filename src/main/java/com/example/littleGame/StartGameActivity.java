/*
 * Hosts the app's HTML front end in a DWebView loaded from the bundled index.html and connects it
 * to native code. Bridge objects let page script call JsApi, local storage, ad and music-service
 * methods. Native code calls page handlers such as navigateToPage, goToShop and the services*
 * controls. A music service is started and bound when the page asks for it, and a broadcast
 * receiver relays the service's controls back to the page. Launch and new intents can open a page
 * or the shop, and leaving the shop returns to a landscape or portrait game activity chosen from a
 * stored orientation; a one-second timer hides the log view after startup.
 */
package com.example.littleGame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.mobad.feeds.BaiduNativeManager;
import com.example.littleGame.ads.NativeCallback;
import com.example.littleGame.ads.NativeSplashAdUtil;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.service.DataStatistics;
import com.example.littleGame.service.MusicService;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.AdApi;
import com.example.littleGame.utils.JsApi;
import com.example.littleGame.utils.JsLocalStorageApi;
import com.example.littleGame.utils.ServiceApi;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.UMLinkListener;
import com.umeng.umverify.UMVerifyHelper;
import com.calsanex.txmeg.lib.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class StartGameActivity extends BaseActivity {

    /**
     * SERVICE_TYPE_LOGIN is the fallback value MusicReceiver reads when a broadcast carries no
     * update action.
     */
    private final static int SERVICE_TYPE_LOGIN1 = 1;
    private final static int SERVICE_TYPE_LOGIN = 2;
    final String appId = "100000";
    final String userId = "100000";
    public DWebView dwebView;
    private long exitTime = 0;
    private MusicConnection conn;
    MusicReceiver mReceiver;
    /**
     * Message code that the timer task posts to handler once per second.
     */
    private static final int COMPLETED = 0x1234;
    /**
     * These fields are static, so their values outlive an instance; onDestroy resets only
     * firstJumpToMall.
     */
    private static Timer timer = null;
    private static int time = 0;
    private static String backViewOrientation = "";
    /**
     * Set by checkJumpHtmlPage when the shop is opened from an intent; onBackPressed and
     * backToGameActivity clear it when returning to the game.
     */
    private static boolean isShowPayModel = false;
    private static boolean firstJumpToMall = false;
    private UMVerifyHelper umVerifyHelper;
    private BaiduNativeManager mBaiduNativeManager;
    private VideoEnabledWebChromeClient webChromeClient;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        Log.e("TEST_LIU", "onCreate: StartGameActivity");
        DataStatistics.onPushData(this, "儿歌主进程", "启动");
        // The splash ad is shown only when GameUtil reports no VIP status; closing it and an ad
        // error both log the same event.
        if (!GameUtil.getInstance().getIsVip()) {
            NativeSplashAdUtil.getInstance().showAd(this, new NativeCallback() {
                @Override
                public void onAdClose() {
                    DataStatistics.onPushData(StartGameActivity.this, "游戏进程", "开屏广告关闭");

                }

                @Override
                public void onAdError() {
                    DataStatistics.onPushData(StartGameActivity.this, "游戏进程", "开屏广告关闭");

                }
            });
        }

        // Puts the fixed ids back on the shared GameUtil; onRestart repeats this because game
        // launches elsewhere replace the app id.
        GameUtil.getInstance().setAppId(appId);
        GameUtil.getInstance().setUserId(userId);
        dwebView = findViewById(R.id.webview);
        // Page script and bridge objects are open to a debugger in debuggable builds only.
        DWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        dwebView.SetBackGroundPlay(true);
        // JsApi is registered without a namespace, so its methods are the page's defaults; the
        // other objects live under "ls", "ad" and "se".
        dwebView.addJavascriptObject(new JsApi(StartGameActivity.this), null);
        dwebView.addJavascriptObject(new JsLocalStorageApi(StartGameActivity.this), "ls");
        dwebView.addJavascriptObject(new AdApi(StartGameActivity.this, mBaiduNativeManager), "ad");
        // Each callback turns a call from page script into either starting the music service or a
        // broadcast to it.
        ServiceApi serviceApi = new ServiceApi(StartGameActivity.this, new ServiceApi.ServiceListener() {
            @Override
            public void createService() {
                // Starts and binds MusicService, then registers the receiver that relays the
                // service's controls back to the page.
                CreateService();
                ReceiverService();
            }

            @Override
            public void sendSongName(String songName, String coverUrl) {
                // The song name and cover URL go to MusicService as extras of an ACTION2
                // broadcast; sendSongState sends the play state the same way with ACTION3.
                Intent intent = new Intent(MusicService.ACTION2);
                Bundle bundle = new Bundle();
                bundle.putString(MusicService.KEY_SONG_NAME, songName);
                bundle.putString(MusicService.KEY_COVER_URL, coverUrl);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }

            @Override
            public void sendSongState(Boolean playState) {
                Intent intent = new Intent(MusicService.ACTION3);
                Bundle bundle = new Bundle();
                bundle.putBoolean(MusicService.KEY_PLAY_STATE, playState);
                intent.putExtras(bundle);
                sendBroadcast(intent);
            }

            @Override
            public void endService() {
                // ACTION4 carries no extras; onDestroy sends the same broadcast.
                Intent intent = new Intent(MusicService.ACTION4);
                sendBroadcast(intent);
            }
        });
        dwebView.addJavascriptObject(serviceApi, "se");
        final View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        final ViewGroup videoLayout = findViewById(R.id.videoLayout);

        webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, null, dwebView)
        {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Acts only on the first full load, because firstJumpToMall is static and only
                // onDestroy clears it; at that point the page can answer the goToShop call that a
                // launch intent may ask for.
                if (progress != 100 || firstJumpToMall) {
                    return;
                }
                firstJumpToMall = true;
                checkJumpHtmlPage(getIntent());
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                // Entering fullscreen video sets the fullscreen and keep-screen-on flags, dims the
                // system bars and forces landscape; leaving clears both flags, restores the bars
                // and forces portrait.
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        //noinspection all
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });
        Log.e("TEST_LIU", "onCreate: StartGameActivity 1111111111111");
        // The chrome client gets this activity as its context before it is attached;
        // onActivityResult later forwards every result to it.
        webChromeClient.setContext(StartGameActivity.this);
        dwebView.setWebChromeClient(webChromeClient);

        DisplayMetrics mDisplayMetrics = getResources().getDisplayMetrics();
        int densityDpi = mDisplayMetrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Picks a default zoom from screen density: medium density gives MEDIUM, low density gives
        // CLOSE, and anything else, for example a 480 dpi screen, gives FAR.
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            default:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        dwebView.getSettings().setDefaultZoom(zoomDensity);

        // 在加载网页前可以设置一下  不需要自适应
        dwebView.getSettings().setTextZoom(100);
        // The bundled page loads only after every bridge object and setting is in place; the view
        // is then registered with GameUtil.
        dwebView.loadUrl("file:///android_asset/index.html");
        GameUtil.getInstance().setDWebView(dwebView);
        // Starts the one-second timer that hides the log view.
        RunTimer();
        Log.e("TEST_LIU", "onCreate: StartGameActivity 2222222222222222222");

        // The launch intent's data goes to the link listener, and its extras may name a page to
        // open.
        initDeeplink();
        navigateToHtmlPage();
    }

    private void navigateToHtmlPage() {
        try {
            // body is null when the intent has no extras; a body that isn't JSON with an
            // extra.page string throws JSONException, which is caught here and only logged.
            String body = getExtraBody();
            if (body != null) {
                Log.e("TEST_LIU", "onCreate: StartGameActivity 33333333333333333");
                dwebView.callHandler("navigateToPage", new Object[]{body}, null);
            }
        } catch (Exception exception) {
            Log.e("TEST_LIU", "navigateToHtmlPage: ");
        }
    }

    /**
     * Reads the "body" extra as JSON and returns its extra.page value, so {"extra":{"page":"p"}}
     * gives "p".
     */
    private String getExtraBody() throws JSONException {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String path = null;
        if (bundle != null) {
            String body = (String) bundle.get("body");
            JSONObject object = new JSONObject(body);
            JSONObject extra = object.getJSONObject("extra");
            path = extra.getString("page");
        }
        return path;
    }


    private UMLinkListener umlinkAdapter = new UMLinkListener() {
        @Override
        public void onLink(String deepLink, HashMap<String, String> params) {
            if (!deepLink.isEmpty()) {
            } else {
            }
            if (!params.isEmpty()) {
            } else {
            }
        }

        @Override
        public void onInstall(HashMap<String, String> params, Uri uri) {
            // When the install callback carries neither parameters nor a URI, a dialog reports
            // that nothing matched; otherwise a non-empty URI is passed back through
            // handleUMLinkURI with this same listener.
            if (params.isEmpty() && uri.toString().isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(StartGameActivity.this);
                builder.setMessage("没有匹配到新装参数");
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            } else {
                if(!params.isEmpty()) {
                }
                if(!uri.toString().isEmpty()) {
                    MobclickAgent.handleUMLinkURI(StartGameActivity.this, uri, umlinkAdapter);
                }
            }
        }

        @Override
        public void onError(String error) {
            // Any link error is shown in a dialog whose single OK button only dismisses it.
            AlertDialog.Builder builder = new AlertDialog.Builder(StartGameActivity.this);
            builder.setMessage(error);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    };

    private void initDeeplink() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // The launch intent's data URI is passed as it is, with umlinkAdapter as the listener for
        // the result.
        MobclickAgent.handleUMLinkURI(StartGameActivity.this, uri, umlinkAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.e("TEST_LIU", "onCreate: onActivityResult   sss");
        super.onActivityResult(requestCode, resultCode, intent);
        webChromeClient.onResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onRestart() {
        Log.e("TEST_LIU", "onCreate: onRestart   sss");
        super.onRestart();
        // Re-points the shared GameUtil at this activity's fixed ids and context, since screens
        // that launch games change them.
        GameUtil.getInstance().setUserId(userId);
        GameUtil.getInstance().setAppId(appId);
        GameUtil.getInstance().setContext(StartGameActivity.this);
    }


    public void showLoadingView(Object msg) throws JSONException {
        JSONObject object = (JSONObject) msg;
        final String url = object.getString("url");
        String path = object.getString("path");
        final String gameid = object.getString("gameid");
        if (path.equals("")) {
            path = "wx://cache";
        }
        final String _path = GameUtil.getInstance().parseRealPath(path);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loading layer is made visible before the dialog takes it over and starts
                // loading.
                findViewById(R.id.loading_layer).setVisibility(View.VISIBLE);
                LoadingDialog dialog = new LoadingDialog(StartGameActivity.this, findViewById(R.id.loading_layer));
                dialog.load(url, _path, gameid);
            }
        });


    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the first chance at a back press; if it consumes it, nothing else
        // happens.
        if (webChromeClient.onBackPressed()) {
            return;
        }
        String webUrl = dwebView.getUrl();
        // Web history is used only when there is some and the current URL doesn't contain
        // "index/index"; going back after the shop was opened from an intent also returns to the
        // game activity.
        if (dwebView.canGoBack() && webUrl.indexOf("index/index") == -1) {
            dwebView.goBack(); // goBack()表示返回WebView的上一页面
            if (isShowPayModel) {
                isShowPayModel = false;
                backToGameActivity();
            }
        } else { //否则退出程序 
            // Otherwise, exiting takes two presses within 2000 ms: a press at t shows the toast
            // and records t, a second press at t+1500 finishes, but one at t+2500 shows the toast
            // again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                finish();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // time counts ticks: the ticks at 0 s and 1 s raise it to 1 and 2, and the tick at
            // about 2 s hides the log view and cancels the timer.
            if (msg.what == COMPLETED) {             //经过两秒隐藏log
                if (time >= 2) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.log).setVisibility(View.INVISIBLE);
                        }
                    });
                    timer.cancel();
                }
                time = time + 1;
            }
        }
    };

    private void RunTimer() {    //Timer 一秒刷新一次
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = COMPLETED;
                handler.sendMessage(message);
            }
        };
        // Runs first at once and then every 1000 ms; the TimerTask runs on the timer's own thread,
        // so it hands each tick to handler instead of touching views.
        timer.schedule(task, 0, 1 * 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dwebView.destroy();
        // Reset so that the next instance's first full page load checks its launch intent again.
        firstJumpToMall = false;
        Log.e("TEST_LIU", "onDestroy: StartGameActivity");
        DataStatistics.onPushData(this, "儿歌主进程", "退出应用");
        // Stops music playback, then drops the binding and the receiver if they were created; the
        // receiver is unregistered from the application context it was registered on.
        sendBroadcast(new Intent(MusicService.ACTION4));
        if (conn != null) {
            unbindService(conn);
        }
        if (mReceiver != null) {
            getApplicationContext().unregisterReceiver(mReceiver);
        }
    }


    @Override
    public void onNewIntent(Intent intent) {
        Log.e("TEST_LIU", "onNewIntent: StartGameActivity");
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        MobclickAgent.handleUMLinkURI(this, uri, umlinkAdapter);
        // Unlike the launch intent, a new intent is checked at once instead of after a page load
        // finishes.
        checkJumpHtmlPage(intent);
    }

    public void checkJumpHtmlPage(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        // Only type "formall" opens the shop; the orientation extra is stored for
        // backToGameActivity, and isShowPayModel marks that a back press should return to the
        // game.
        String type = (String) bundle.get("type");
        if (type == null || !type.equals("formall")) {
            return;
        }
        isShowPayModel = true;
        backViewOrientation = (String) bundle.get("screenOrientation");
        dwebView.callHandler("goToShop", null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataStatistics.onPushData(this, "儿歌主进程", "进入后台");
        Log.e("TEST_LIU", "onStop: StartGameActivity");

    }

    @Override
    public void backToGameActivity() {
        isShowPayModel = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent;
                // "landscape" selects MiniGameLandscape, and any other value, including null,
                // selects MiniGamePortrait.
                if ("landscape".equals(backViewOrientation)) {
                    intent = new Intent(StartGameActivity.this, MiniGameLandscape.class);
                } else {
                    intent = new Intent(StartGameActivity.this, MiniGamePortrait.class);

                }
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);//关键的一句，将新的activity置于栈顶
                startActivity(intent);
            }
        });
    }


    public void CreateService() {
        Intent intent = new Intent(this, MusicService.class);
        // The launch extras are forwarded to the service intent; startService keeps the service
        // running beyond the binding that bindService creates.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (conn != null) { // a repeated request replaces the earlier binding
            unbindService(conn);
        }
        conn = new MusicConnection();
        startService(intent);
        System.out.print("进入播放页 CreateService");
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    public void ReceiverService() {
        if (mReceiver != null) { // a repeated request replaces the earlier receiver
            getApplicationContext().unregisterReceiver(mReceiver);
        }
        mReceiver = new MusicReceiver(new Handler());
        // Listens for the three actions built from MAIN_UPDATE_UI with suffixes 1 to 3; it is
        // registered on the application context, so onDestroy unregisters it there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MusicService.MAIN_UPDATE_UI + "1");
        intentFilter.addAction(MusicService.MAIN_UPDATE_UI + "2");
        intentFilter.addAction(MusicService.MAIN_UPDATE_UI + "3");  //注册本地更新UI广播
        getApplicationContext().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("TEST_LIU", "onPause: MiniGameLandscape" + this.getLocalClassName());
        dwebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DataStatistics.onPushData(this, "儿歌主进程", "前台");
        Log.e("TEST_LIU", "onResume: MiniGameLandscape" + this.getLocalClassName());
        dwebView.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /**在某些特殊情况下，在设置了横竖屏切换时不销毁，也不重新创建，只调用其生命周期的一些方法并且调用该方法 */
        super.onConfigurationChanged(newConfig);
    }

    public class MusicReceiver extends BroadcastReceiver {
        private final Handler handler; // Handler used to execute code on the UI thread
        public MusicReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A missing UPDATE_ACTION extra reads as SERVICE_TYPE_LOGIN. Previous and next
                    // forward the user action to MusicService under ACTION and then tell the page,
                    // play/pause only tells the page, and other codes are ignored.
                    switch (intent.getIntExtra(MusicService.UPDATE_ACTION, SERVICE_TYPE_LOGIN)) {

                        case MusicService.ACTION_PRE: {
                            Intent intentPlay = new Intent(MusicService.ACTION);
                            intentPlay.putExtra(MusicService.KEY_USR_ACTION, MusicService.ACTION_PRE);
                            sendBroadcast(intentPlay);
                            System.out.println(0);
                            dwebView.callHandler("servicesPre", new Object[]{});
                            break;
                        }
                        case MusicService.ACTION_PLAY_PAUSE: {
                            System.out.println(1);
                            dwebView.callHandler("servicesPlayOrPause", new Object[]{});
                            break;
                        }
                        case MusicService.ACTION_NEXT: {
                            Intent intentPlay = new Intent(MusicService.ACTION);
                            intentPlay.putExtra(MusicService.KEY_USR_ACTION, MusicService.ACTION_NEXT);
                            sendBroadcast(intentPlay);
                            System.out.println(2);

                            dwebView.callHandler("servicesNext", new Object[]{});
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    private class MusicConnection implements ServiceConnection {

        /**
         * Connection events are only printed; no binder is kept.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {      //当成功连接服务实例时，回调该方法，一般由前台UI组件在回调后进行初始化
            System.out.print("onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {  //当无法连接服务或者服务被终止，销毁服务实例时，回调该方法

            System.out.print("onServiceDisconnected");
        }
    }

}
