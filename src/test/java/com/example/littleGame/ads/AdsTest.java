/*
 * Exercises the page's `ad` bridge on game screens and the splash ads shown around games, starting
 * from the app's launch. A game is installed by writing test.html, game.json and a cached icon
 * under the files directory, then opened with the home page's runMiniGame, and the intent that
 * call starts is built into MiniGamePortrait, MiniGameLandscape or MiniGameSplashAdActivity.
 * Placement ids are read from the manifest meta-data, so blank() empties one to make its ad
 * requests fail, and restoreIds() puts back every blanked value after each test. Outcomes are read
 * from the view tree, from ShadowLog lines by tag and from the page's last bridge callback.
 */
package com.example.littleGame.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.calsanex.txmeg.lib.R;
import com.example.littleGame.Bridge;
import com.example.littleGame.Host;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.model.ResultCodes;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import wendu.dsbridge.DWebView;

/** The page's `ad` bridge and the splash ads, from the app's start; placement ids come from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps each blanked meta-data key to the value it held before blank() emptied it.
     */
    private final Map<String, String> blanked = new HashMap<>();
    /**
     * Created on the first runMiniGame call and reused for every later game in the same test.
     */
    private StartGameActivity home;

    /** The manifest's meta-data as UUtils.getMetaValue reads it through the PackageManager. */
    private Bundle meta() {
        // This bundle is the package info Robolectric serves, so edits made to it are seen by
        // later meta-data reads.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private void blank(String key) {
        blanked.put(key, meta().getString(key));
        meta().putString(key, "");
    }

    @After
    public void restoreIds() {
        // Also called in the middle of a test; the map is not cleared, so calling it again just
        // rewrites the same values.
        blanked.forEach((key, value) -> meta().putString(key, value));
    }

    /** Installs a game and starts it with the home page's runMiniGame: the game screen's intent. */
    private Intent runMiniGame(String id, String orientation) throws Exception {
        if (home == null) {
            Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            home = Robolectric.buildActivity(StartGameActivity.class, launcher).setup().get();
        }
        File dir = new File(app.getFilesDir(), "games/" + id);
        dir.mkdirs();
        Files.write(new File(dir, "test.html").toPath(), "<html></html>".getBytes());
        // The orientation picks the game screen that runMiniGame starts, e.g. "landscape" gives
        // MiniGameLandscape.
        Files.write(new File(dir, "game.json").toPath(), ("{\"deviceOrientation\":\"" + orientation + "\"}").getBytes());
        new File(app.getFilesDir(), "icons").mkdirs(); // the title layer's icon is cached: no download
        Files.write(new File(app.getFilesDir(), "icons/" + id + ".png").toPath(), new byte[0]);
        Bridge.call(home.dwebView, "runMiniGame", new JSONObject().put("gameid", id));
        // runMiniGame only records the start; the caller builds the returned intent into an
        // activity.
        return shadowOf(home).getNextStartedActivity();
    }

    private MiniGamePortrait portraitGame() throws Exception {
        return Robolectric.buildActivity(MiniGamePortrait.class, runMiniGame("p1", "portrait")).setup().get();
    }

    private static void call(Activity game, String method) throws Exception {
        Bridge.call(page(game), method, new JSONObject());
        // 100 ms of looper time lets the ad callbacks that the call posted run before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static DWebView page(Activity a) {
        return a.findViewById(R.id.webview);
    }

    private String gameUrl(String id) {
        // The URL a game screen loads for a game installed by runMiniGame.
        return "file://" + app.getFilesDir().getPath() + "/games/" + id + "/test.html";
    }

    private static ViewGroup content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** The banners inside bannerLayout's holder. */
    private static int banners(Activity game) {
        ViewGroup layout = game.findViewById(R.id.bannerLayout);
        // Only the layout's first child is read, as the holder; an empty layout counts as no
        // banners.
        return layout.getChildCount() == 0 ? 0 : ((ViewGroup) layout.getChildAt(0)).getChildCount();
    }

    private static int logged(String tag, String text) {
        // Counts log lines of a tag that contain the text, over the whole test so far; counts only
        // grow, so tests compare them against earlier values.
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    private static int bottom(View v) {
        int[] xy = new int[2];
        v.getLocationOnScreen(xy);
        // The screen y coordinate of the view's bottom edge, used to compare where two views end.
        return xy[1] + v.getHeight();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void point1_showBannerPutsOne50dpBannerAtTheBottomAndHideBannerRemovesIt() throws Exception {
        MiniGamePortrait game = portraitGame();
        call(game, "ad.showBanner");
        // Showing a second time must still leave exactly one banner.
        call(game, "ad.showBanner");
        assertEquals(1, banners(game));
        View banner = ((ViewGroup) ((ViewGroup) game.findViewById(R.id.bannerLayout)).getChildAt(0)).getChildAt(0);
        assertEquals(100, banner.getHeight()); // 50 dp at density 2
        // The banner's bottom lines up with the bottom of the content view.
        assertEquals(bottom(content(game)), bottom(banner));
        call(game, "ad.hideBanner");
        assertEquals(0, banners(game));
    }

    @Test
    public void bannerWithAnEmptyIdLogsTheFailureAndTheNextShowTriesAgain() throws Exception {
        MiniGamePortrait game = portraitGame();
        // Emptying the banner id makes the next load fail, which is logged as onBannerFailed.
        blank("TopOn_banner_id");
        call(game, "ad.showBanner");
        assertEquals(1, logged("AD-BANNER", "onBannerFailed"));
        assertEquals(0, banners(game));
        // Restoring the id mid-test shows that one failure does not stop later shows from loading.
        restoreIds();
        call(game, "ad.showBanner");
        assertEquals(1, banners(game));
    }

    @Test
    public void point2_interstitialLoadsOnLoadShowsOnShowAndLoadsTheNextAfterClose() throws Exception {
        MiniGamePortrait game = portraitGame();
        String loaded = "onInterstitialAdLoaded";
        call(game, "ad.loadInterstitial");
        call(game, "ad.loadInterstitial"); // the placement's ad is ready already: kept, not shown
        assertEquals(2, logged("AD-InterstitialAd", loaded));
        assertEquals(1, content(game).getChildCount()); // nothing shown
        // Showing the ad that has been ready since the loads adds it as a second child of the
        // content view, without a new load.
        call(game, "ad.showInterstitial");
        assertEquals(2, content(game).getChildCount());
        content(game).getChildAt(1).performClick(); // closes it
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content(game).getChildCount());
        assertEquals(3, logged("AD-InterstitialAd", loaded)); // the next one, kept for later
        call(game, "ad.showInterstitial");
        assertEquals(2, content(game).getChildCount());
        // The kept ad is shown with no further load.
        assertEquals(3, logged("AD-InterstitialAd", loaded));
        call(game, "ad.showInterstitial"); // none ready while one is on screen: loads one, then shows it
        assertEquals(4, logged("AD-InterstitialAd", loaded));
        // The second interstitial stacks over the first one, giving three children.
        assertEquals(3, content(game).getChildCount());
    }

    @Test
    public void point3_showVideoAdAnswersSuccessAfterTheRewardAndErrorWithAnEmptyId() throws Exception {
        MiniGamePortrait game = portraitGame();
        call(game, "ad.loadVideoAd");
        call(game, "ad.loadVideoAd"); // the placement's ad is ready already: kept, not played
        assertEquals(2, logged("AD-RewardVideoAd", "onRewardedVideoAdLoaded"));
        assertEquals(0, logged("AD-RewardVideoAd", "onRewardedVideoAdPlayStart"));
        // No callback is answered before showVideoAd is called.
        assertNull(Bridge.lastCallback(page(game)));
        Bridge.callAsync(page(game), "ad.showVideoAd", new JSONObject());
        // The answer comes through the async callback, whose data carries the Success code as
        // text.
        assertEquals(ResultCodes.Success.getCode().toString(), Bridge.lastCallback(page(game)).getString("data"));
        // With the video id emptied the show cannot load its ad, so it answers Error instead.
        blank("TopOn_rewardvideo_id");
        Bridge.callAsync(page(game), "ad.showVideoAd", new JSONObject());
        assertEquals(ResultCodes.Error.getCode().toString(), Bridge.lastCallback(page(game)).getString("data"));
    }

    /** The video stays on screen until the test closes it. */
    @Implements(ATRewardVideoAd.class)
    public static class ShadowVideoOnScreen {
        /**
         * Replaces ATRewardVideoAd.show with a no-op, so no play or reward callback follows a
         * show.
         */
        @Implementation
        protected void show() {
        }
    }

    /**
     * The shadow only takes effect if ATRewardVideoAd's package is instrumented, which this Config
     * also asks for.
     */
    @Test
    @Config(shadows = ShadowVideoOnScreen.class, instrumentedPackages = "com.anythink.rewardvideo.api")
    public void showVideoAdClosedBeforeTheRewardAnswersErrorAndAPreloadKeepsAWaitingShow() throws Exception {
        MiniGamePortrait game = portraitGame();
        Bridge.callAsync(page(game), "ad.showVideoAd", new JSONObject());
        call(game, "ad.loadVideoAd"); // while the show waits for its ad
        // This log line records that the newly loaded ad was shown for the waiting request.
        assertEquals(1, logged("AD-RewardVideoAd", "s_needShow, RewardVideoAd Ready show"));
        // The ad's private listener is fetched by reflection so its close callback can be fired by
        // hand, since no reward ever comes.
        Field listener = ATRewardVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((ATRewardVideoListener) listener.get(RewardVideoAd.mRewardVideoAd)).onRewardedVideoAdClosed(new ATAdInfo("v"));
        // Closing the video before any reward answers the waiting show with Error.
        assertEquals(ResultCodes.Error.getCode().toString(), Bridge.lastCallback(page(game)).getString("data"));
    }

    @Test
    public void point4_landscapeGameShowsTheSplashWithItsCountdownThenLoadsTheGame() throws Exception {
        assertEquals(1, logged("AD-NativeSplashAdUtil", "loadNativeAd")); // MyApplication's preload
        Intent intent = runMiniGame("l1", "landscape");
        // Taken just before the game screen is built, to measure how long the splash stays.
        long shown = System.currentTimeMillis();
        // create() runs no queued message, so no countdown tick has run yet
        ActivityController<MiniGameLandscape> controller = Robolectric.buildActivity(MiniGameLandscape.class, intent).create();
        MiniGameLandscape game = controller.get();
        assertNull(Bridge.shadow(page(game)).getLastLoadedUrl()); // the game waits for the ad
        View splash = content(game).getChildAt(1); // over the whole screen
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, splash.getLayoutParams().height);
        TextView skip = splash.findViewById(R.id.splash_ad_skip);
        List<String> labels = new ArrayList<>();
        labels.add(skip.getText().toString());
        // Records each label written while the splash is still attached; changes made after its
        // removal are ignored.
        skip.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}

            public void onTextChanged(CharSequence s, int a, int b, int c) {}

            public void afterTextChanged(Editable s) {
                if (splash.getParent() != null) { // while on screen
                    labels.add(s.toString());
                }
            }
        });
        // The rest of the start sequence lets the countdown's queued messages run.
        controller.start().postCreate(null).resume().visible();
        Host.await(() -> splash.getParent() == null);
        // The splash stays for more than 4.5 s of wall-clock time from creation.
        assertTrue(System.currentTimeMillis() - shown > 4500);
        // The plain skip label, if it was written while the splash was up, is dropped so that only
        // the countdown labels remain.
        labels.remove("跳过");
        // Each tick shows the seconds left ahead of the skip text, counting down from 4 to 0.
        assertEquals("[4|跳过, 3|跳过, 2|跳过, 1|跳过, 0|跳过]", labels.toString());
        // The game page loads only once the splash is gone.
        assertEquals(gameUrl("l1"), Bridge.shadow(page(game)).getLastLoadedUrl());
    }

    @Test
    public void liveSkipLabelClosesTheSplashAtOnceAndTheGameLoadsOnlyOnce() throws Exception {
        for (int tries = 0; tries < 20; tries++) { // the label is live in about half the renders
            // Only created, so the splash is still up when the label is clicked.
            MiniGameLandscape game = Robolectric.buildActivity(MiniGameLandscape.class, runMiniGame("l1", "landscape")).create().get();
            View splash = content(game).getChildAt(1);
            TextView skip = splash.findViewById(R.id.splash_ad_skip);
            skip.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (!skip.hasOnClickListeners()) { // a dead label: only the countdown closes the ad
                assertNotNull(splash.getParent());
                Host.await(() -> splash.getParent() == null);
                continue;
            }
            // A live label removes the splash at once, and the game loads without waiting for the
            // countdown.
            assertNull(splash.getParent());
            assertEquals(gameUrl("l1"), Bridge.shadow(page(game)).getLastLoadedUrl());
            // The open events logged after the skip; waiting past the countdown must add none,
            // which would mean the game loaded a second time.
            int opened = logged("TCAgent", "游戏打开");
            long end = System.currentTimeMillis() + 6000; // past the countdown
            Host.await(() -> System.currentTimeMillis() > end);
            assertEquals(opened, logged("TCAgent", "游戏打开"));
            return;
        }
        fail("no render had a live skip label");
    }

    @Test
    public void withNoSplashAdLoadedTheGameLoadsAtOnceAndAFreshAdIsRequested() throws Exception {
        blank("TopOn_custom_id"); // the ad requests fail
        Intent intent = runMiniGame("l2", "landscape");
        // Requests logged so far; the screen must add exactly one more when it finds no ad ready.
        int requests = logged("AD-NativeSplashAdUtil", "loadNativeAd");
        MiniGameLandscape game = Robolectric.buildActivity(MiniGameLandscape.class, intent).setup().get();
        // Only the game's own content is there, with no splash over it.
        assertEquals(1, content(game).getChildCount());
        assertEquals(gameUrl("l2"), Bridge.shadow(page(game)).getLastLoadedUrl());
        assertEquals(requests + 1, logged("AD-NativeSplashAdUtil", "loadNativeAd"));
    }

    /** The splash-ad screen's intent from a portrait game screen, with the given orientation. */
    private Intent splashIntent(int orientation) throws Exception {
        // A portrait game screen starts the splash-ad screen for a result; its portrait
        // orientation extra is replaced below by the one under test.
        Intent intent = shadowOf(portraitGame()).getNextStartedActivityForResult().intent;
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, intent.getIntExtra("orientation", -1));
        return intent.putExtra("orientation", orientation);
    }

    private static MiniGameSplashAdActivity open(Intent intent) {
        // setup() runs the full start sequence, so the splash is requested as the screen opens.
        return Robolectric.buildActivity(MiniGameSplashAdActivity.class, intent).setup().get();
    }

    @Test
    public void point5_splashScreenInPortraitShowsTheSplashInItsContainerAndFinishesOnDismiss() throws Exception {
        MiniGameSplashAdActivity screen = open(splashIntent(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        ViewGroup container = screen.findViewById(R.id.splash_ad_container);
        DisplayMetrics dm = screen.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, container.getWidth());
        // The container spans the full width and 85% of the height, truncated to an int; e.g. a
        // 1000 px tall display gives 850 px.
        assertEquals((int) (0.85 * dm.heightPixels), container.getHeight());
        assertEquals(1, container.getChildCount());
        assertFalse(screen.isFinishing());
        // Five seconds of looper time dismisses the splash, and that finishes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void point5_splashScreenInLandscapeShowsTheInterstitialAndFinishesAfterItsCountdown() throws Exception {
        Intent intent = splashIntent(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        long start = System.currentTimeMillis();
        MiniGameSplashAdActivity screen = open(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, content(screen).getChildCount());
        // Host.await advances the looper until the screen finishes, which must take more than 4.5
        // s from the start.
        Host.await(screen::isFinishing);
        assertTrue(System.currentTimeMillis() - start > 4500);
    }

    @Test
    public void splashScreenBackNeedsTwoPressesAndAFailedSplashFinishesIt() throws Exception {
        MiniGameSplashAdActivity screen = open(splashIntent(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        // The first back press is swallowed; only the second one finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // With the splash id emptied the load fails, and the screen finishes during setup.
        blank("TopOn_splashad_id");
        assertTrue(open(splashIntent(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)).isFinishing());
    }
}
