/*
 * Drives the game's Java side under Robolectric by starting AppActivity, or the splash built from
 * the intent it launches, then calling its ad, device-info, market and helper code. Replies meant
 * for the script are read back from log lines under the bridge tag. Each check therefore idles the
 * main looper first and compares the last script logged. Ad results arrive through callbacks
 * posted to the main looper, so assertions follow an idle or a Host.await. Static ad state such as
 * RewardVideoAd.mRewardVideoAd lives across tests, and one test clears it before use.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.calsanex.xcddsxt.R;
import com.example.littleGame.Host;
import com.example.littleGame.ads.AdsTest;
import com.example.littleGame.model.ResultCodes;
import com.example.littleGame.utils.GetDeviceId;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.utils.UUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;

/** The Cocos game's Java side from AppActivity; answers to the script are read from the engine's log. */
@RunWith(RobolectricTestRunner.class)
public class CocosSideTest {

    /**
     * Keeps only the message text of each entry logged under the tag, in logging order, so tests
     * can pick entries by index or compare a whole sequence.
     */
    private static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /** The last script the engine was given. */
    private static String script() {
        // Idling first runs every posted callback, so scripts sent from ad listeners are logged
        // before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = logs("Cocos2dxJavascriptJavaBridge");
        // Strips the bridge's "evalString: " prefix, so "evalString: _PF.notification_logo_over()"
        // becomes "_PF.notification_logo_over()"; with nothing logged the result is empty, and a
        // later startsWith check then fails instead of throwing.
        return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1).replace("evalString: ", "");
    }

    /** The JSON argument of the last script, which must call the given function. */
    private static JSONObject scriptArg(String function) throws Exception {
        String s = script();
        // The assertion message is the actual script, which shows what was called instead.
        assertTrue(s, s.startsWith(function + "("));
        // Takes the text between the parenthesis after the name and the last closing one; for
        // "_PF.f({"a":1});" with function "_PF.f" that is {"a":1}, and the trailing semicolon is
        // dropped.
        return new JSONObject(s.substring(function.length() + 1, s.lastIndexOf(')')));
    }

    private static AppActivity startApp() {
        // setup() runs the activity through create, start and resume to a visible state.
        AppActivity app = Robolectric.buildActivity(AppActivity.class).setup().get();
        // AppActivity starts the splash when it opens, so that intent is cleared; later
        // getNextStartedActivity calls then see only what the test's own call started.
        shadowOf(app).clearNextStartedActivities();
        return app;
    }

    private static SplashADActivity openSplash() {
        ActivityController<AppActivity> start = Robolectric.buildActivity(AppActivity.class).setup();
        // The splash is built from the exact intent AppActivity started, so anything that intent
        // carries reaches the splash as in a real launch.
        return Robolectric.buildActivity(SplashADActivity.class, shadowOf(start.get()).getNextStartedActivity()).setup().get();
    }

    private static ShadowVideoView video(SplashADActivity splash) {
        // The video sits as the first child of a container that is itself mFrameLayout's first
        // child; the casts throw if the splash lays out its views differently.
        return shadowOf((VideoView) ((ViewGroup) splash.mFrameLayout.getChildAt(0)).getChildAt(0));
    }

    /** The README's start command for the Cocos game: its launcher entry, as a launcher opens it. */
    @Test
    public void launcherEntryStartsSdkForwardsLifecycleAndOpensSplash() {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(main, 0);
        // The launcher query must list StartGameActivity first and AppActivity second; the same
        // MAIN/LAUNCHER intent is then aimed at the second entry and used to start it.
        assertEquals("com.example.littleGame.StartGameActivity", entries.get(0).activityInfo.name);
        assertEquals(AppActivity.class.getName(), entries.get(1).activityInfo.name);
        main.setComponent(new ComponentName(context, entries.get(1).activityInfo.name));
        ActivityController<AppActivity> start = Robolectric.buildActivity(AppActivity.class, main).setup();
        System.out.println("Cocos game started: " + start.get().getComponentName().getClassName());
        System.out.println("SDK class set up: TurboAgent " + logs("TurboAgent") + ", DataAnalysis " + logs("DataAnalysis"));
        // Pausing after setup adds onPagePause to the DataAnalysis log, after the onPageResume
        // that setup produced.
        start.pause();
        List<String> turbo = logs("TurboAgent");
        // The first TurboAgent entry must be the init call, ending with debug=true, and the second
        // must be onAppActive.
        assertTrue(turbo.get(0), turbo.get(0).startsWith("init: ") && turbo.get(0).endsWith("debug=true"));
        assertEquals("onAppActive", turbo.get(1));
        assertEquals("[init, onPageResume: AppActivity, onPagePause: AppActivity]", logs("DataAnalysis").toString());
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        System.out.println("Splash screen opened: " + next.getComponent().getClassName());
        assertEquals(SplashADActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void splashPlaysPortraitVideoThenShowsAdUntilCountdownEnds() throws Exception {
        SplashADActivity splash = openSplash();
        ShadowVideoView video = video(splash);
        assertEquals("android.resource://com.calsanex.xcddsxt/2131623938", video.getVideoURIString());
        assertEquals("splash_portrait", splash.getResources().getResourceEntryName(2131623938));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Calling the completion listener directly stands for the video ending; the splash then
        // replaces the video with a single native ad view.
        video.getOnCompletionListener().onCompletion(null);
        ATNativeAdView ad = (ATNativeAdView) splash.mFrameLayout.getChildAt(0);
        assertEquals(1, splash.mFrameLayout.getChildCount());
        assertEquals("Test ad", ((TextView) ad.findViewById(R.id.native_ad_title)).getText().toString());
        TextView skip = ad.findViewById(R.id.splash_ad_skip);
        // Waits until the skip label shows one digit before "|跳过", meaning the countdown has
        // begun; the splash must still be open then and must finish itself later, when the
        // countdown ends.
        Host.await(() -> skip.getText().toString().matches("\\d\\|跳过"));
        assertFalse(splash.isFinishing());
        Host.await(splash::isFinishing);

        SplashADActivity again = openSplash(); // the second splash in this process counts down from 4 too
        video(again).getOnCompletionListener().onCompletion(null);
        TextView againSkip = again.mFrameLayout.getChildAt(0).findViewById(R.id.splash_ad_skip);
        // Waits until the label leaves its first "跳过" text or the splash closes; the first
        // countdown value shown must then be "4|跳过".
        Host.await(() -> again.isFinishing() || !againSkip.getText().toString().equals("跳过"));
        assertEquals("4|跳过", againSkip.getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSplashPlaysItsVideoAndClosesAtOnceWhenNoAdLoaded() {
        openSplash(); // an earlier splash whose ad loaded
        Context context = RuntimeEnvironment.getApplication();
        // A build without a splash placement: the ad request fails.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString("TopOn_splashad_id", "");
        // The blanked id makes this splash's ad request fail before its video plays.
        SplashADActivity splash = openSplash();
        // Index 0 is checked, so the earlier splash, whose ad loaded, must have logged nothing
        // under this tag.
        assertTrue(logs("WhalerGameHelper").get(0).startsWith("adShowEnd: 原生 原生开屏  错误"));
        ShadowVideoView video = video(splash);
        // The "land" qualifier selects the landscape video, whose entry name the next line
        // confirms.
        assertEquals("android.resource://com.calsanex.xcddsxt/2131623937", video.getVideoURIString());
        assertEquals("splash_landscape", splash.getResources().getResourceEntryName(2131623937));
        video.getOnCompletionListener().onCompletion(null);
        // With no ad ready, the video's end closes the splash at once and leaves the frame empty.
        assertTrue(splash.isFinishing());
        assertEquals(0, splash.mFrameLayout.getChildCount());
    }

    @Test
    public void rewardVideoAnswersTheScriptAndInterstitialShows() {
        AppActivity app = startApp();
        String video = UUtils.getRealCfgVal(app, "TopOn_rewardvideo_id");
        // Clearing the static ad keeps this test from depending on an ad left by an earlier test.
        RewardVideoAd.mRewardVideoAd = null;
        RewardVideoAd.showVideoAd(app, video);
        assertEquals("_PF.android_video_result(" + ResultCodes.Success.getCode() + ");", script());
        // An empty placement id makes the load fail, which is answered with the Error code.
        RewardVideoAd.showVideoAd(app, "");
        assertEquals("_PF.android_video_result(" + ResultCodes.Error.getCode() + ");", script());
        RewardVideoAd.showVideoAd(app, video);
        RewardVideoAd.loadVideoAd(app, video); // a preload while the show waits for its ad
        assertEquals("_PF.android_video_result(" + ResultCodes.Success.getCode() + ");", script());
        RewardVideoAd.loadVideoAd(app, video); // the preload above left an ad ready: kept, not shown
        script();
        // The last loadVideoAd sent no script: only the three results above were logged.
        assertEquals(3, logs("Cocos2dxJavascriptJavaBridge").size());

        String interstitial = UUtils.getRealCfgVal(app, "TopOn_interstitial_id");
        InterstitialAd.loadInterstitial(app, interstitial);
        // Idling lets the posted load finish, so the placement has an ad ready before the second
        // load.
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd.loadInterstitial(app, interstitial); // an ad is ready: kept, not shown
        shadowOf(Looper.getMainLooper()).idle();
        // Neither load displayed anything: the activity's content view still has no children.
        assertEquals(0, ((ViewGroup) app.findViewById(android.R.id.content)).getChildCount());
        InterstitialAd.showInterstitial(app, interstitial);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the posted show runs, it adds exactly one view over the content.
        assertEquals(1, ((ViewGroup) app.findViewById(android.R.id.content)).getChildCount());
        // Showing the interstitial also logs an adShow entry through the game helper.
        assertTrue(logs("WhalerGameHelper").contains("adShow: 插屏   null"));
    }

    @Test
    @Config(shadows = AdsTest.ShadowVideoOnScreen.class, instrumentedPackages = "com.anythink.rewardvideo.api")
    public void rewardVideoClosedBeforeItsRewardAnswersTheScriptWithAnError() throws Exception {
        AppActivity app = startApp();
        RewardVideoAd.showVideoAd(app, UUtils.getRealCfgVal(app, "TopOn_rewardvideo_id"));
        // Idling lets the ad load and appear, so mRewardVideoAd holds the ad on screen.
        script(); // loaded, and on screen
        // The listener is read by reflection from the shown ad, and its close callback is invoked
        // with no reward callback first; the script must then get the Error code.
        Field listener = ATRewardVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((ATRewardVideoListener) listener.get(RewardVideoAd.mRewardVideoAd)).onRewardedVideoAdClosed(new ATAdInfo("v"));
        assertEquals("_PF.android_video_result(" + ResultCodes.Error.getCode() + ");", script());
    }

    @Test
    public void androidInfoDescribesTheDeviceAndChannelOneHidesOpenid() throws Exception {
        AppActivity app = startApp();
        // With argument 2, openid carries the device id, channel and app_id are fixed values, and
        // the remaining fields must match the helpers and Build values read directly.
        JSONObject info = new JSONObject(UUtils.get_android_info(app, 2));
        assertEquals(GetDeviceId.getDeviceId(app), info.getString("openid")); // the same id on every call
        assertEquals("official", info.getString("channel"));
        assertEquals("100000", info.getString("app_id"));
        assertEquals(UUtils.getMacAddress(), info.getString("mac"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), info.getString("sdkver"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osver"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.BRAND, info.getString("brand"));
        assertEquals(UUtils.getNetworkType(app), info.getString("net"));
        // With argument 1, openid is sent as an empty string.
        assertEquals("", new JSONObject(UUtils.get_android_info(app, 1)).getString("openid"));
    }

    @Test
    public void networkTypeFollowsTheConnection() {
        AppActivity app = startApp();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi connection maps to "WIFI", a mobile one with the LTE subtype to "4G", and no
        // active network to "NONE".
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", UUtils.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", UUtils.getNetworkType(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("NONE", UUtils.getNetworkType(app));
    }

    private static void install(AppActivity app, String packageName) {
        // Registers a bare package with application info and no activities, enough for lookups by
        // package name to find it.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void wechatCheckAndMarketReportToTheScript() throws Exception {
        AppActivity app = startApp();
        // With the messaging package absent, the check returns false and also answers the script
        // through _PF.android_pay_result with resultStatus "2000".
        assertFalse(UUtils.checkWechatIsInstall(app));
        assertEquals("2000", scriptArg("_PF.android_pay_result").getString("resultStatus"));

        ComponentName game = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // The target package has a launcher activity, so goToMarket opens that activity directly
        // and reports navigateType 2.
        UUtils.goToMarket(app, "com.example.other", "0", "x");
        assertEquals(game, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(2, scriptArg("_PF.navigateClick").getInt("navigateType"));

        install(app, "com.tencent.android.qqdownloader");
        UUtils.goToMarket(app, "com.example.missing", "1", "x");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.example.missing", store.getDataString());
        assertEquals(new ComponentName("com.tencent.android.qqdownloader", "com.tencent.pangu.link.LinkProxyActivity"),
                store.getComponent());
        assertEquals(1, scriptArg("_PF.navigateClick").getInt("navigateType"));
        UUtils.goToMarket(app, "com.example.missing", "2", "x"); // that store is not installed
        // With choice "2" the matching store is not installed, so the started intent has no
        // explicit component.
        assertNull(shadowOf(app).getNextStartedActivity().getComponent());

        install(app, "com.tencent.mm");
        assertTrue(UUtils.checkWechatIsInstall(app));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scriptHelpersDoWhatTheirNamesSay() throws Exception {
        AppActivity app = startApp();
        UUtils.notificationLoadScene(app);
        UUtils.sendHWPushToken("token-1");
        // The pushed token reaches the script under the key appId.
        assertEquals("token-1", scriptArg("_PF.android_save_hwpush_token").getString("appId"));
        UUtils.notificationLogoShowOver();
        assertEquals("_PF.notification_logo_over()", script());

        UUtils.setPtimatyClip(app, "copied");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copied", clip.getPrimaryClip().getItemAt(0).getText().toString());

        File shot = new File(app.getCacheDir(), "shot.png");
        // A 4×4 red PNG in the cache dir is the source image for saveAlbum.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A successful save returns 1, writes a copy into a directory named dearxy and broadcasts
        // a media scan for that copy; the copy's first pixel must decode as red.
        assertEquals(1, UUtils.saveAlbum(app, shot.getPath()));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File saved = new File(scan.getData().getPath());
        assertEquals("dearxy", saved.getParentFile().getName());
        try (FileInputStream in = new FileInputStream(saved)) {
            assertEquals(Color.RED, BitmapFactory.decodeStream(in).getPixel(0, 0));
        }
        // A path to a file that was never written gives 0.
        assertEquals(0, UUtils.saveAlbum(app, new File(app.getCacheDir(), "none.png").getPath()));
    }
}
