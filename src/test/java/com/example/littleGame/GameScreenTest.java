/*
 * Tests the game screens opened from the tester screen: the splash ad before a game, play-time
 * analytics, the WebView debugging setting and the two-press back rule. Each test builds a screen
 * from an intent that TesterScreenTest.tap returns, after copyPackages has put the packages in
 * place. loaded reads the URL the screen's WebView last loaded, and entry gives the expected one.
 * The landscape test drives the splash countdowns with GameInstallTest.stepUntil.
 * ShadowDebuggedWebView is in effect only for the test that names it in @Config.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calsanex.txmeg.lib.R;
import com.example.littleGame.ads.MiniGameSplashAdActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

/** Game screens opened from the tester screen: splash ads, analytics and back. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    private QuickStartGameActivity tester;

    @Before
    public void openTester() throws Exception {
        Host.bindDownloader(); // the landscape screen fetches the game's icon
        TesterScreenTest.copyPackages();
        // Every test opens its game screens with intents from this screen, and some tick its vip
        // checkbox first.
        tester = Robolectric.buildActivity(QuickStartGameActivity.class).setup().get();
    }

    private static String loaded(Activity screen) {
        // Null until the screen has loaded its game page, which the splash tests rely on.
        return Bridge.shadow((DWebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static String entry(String id) {
        // The unpacked game's test.html under games/<id> in the files directory.
        return "file://" + RuntimeEnvironment.getApplication().getFilesDir() + "/games/" + id + "/test.html";
    }

    private static String analytics() {
        // Joins every TCAgent log message with newlines, so a test can search them all with
        // contains.
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TCAgent")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    @Test
    public void portraitOpensSplashScreenLoadsAtOnceAndLogsOpenAndPlayTime() throws Exception {
        // The portrait screen starts the splash screen for a result and loads its game page at
        // once, without waiting for the ad.
        ActivityController<MiniGamePortrait> run = Robolectric.buildActivity(MiniGamePortrait.class, TesterScreenTest.tap(tester, "port.zip")).setup();
        ShadowActivity.IntentForResult splash = shadowOf(run.get()).getNextStartedActivityForResult();
        assertEquals(MiniGameSplashAdActivity.class.getName(), splash.intent.getComponent().getClassName());
        // The splash screen is told the game's orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.intent.getIntExtra("orientation", -1));
        assertEquals(entry("port"), loaded(run.get()));
        assertTrue(analytics().contains("log.1.1.7 游戏打开 {游戏打开=port}"));

        // Destroying the screen logs the play time.
        run.pause().stop().destroy(); // play time is wall-clock time: a short game is in the first bucket
        assertTrue(analytics().contains("{游戏时长100=port}"));
    }

    @Test
    public void landscapeLoadsWhenSplashOverlayClosesOrFails() throws Exception {
        Intent game = TesterScreenTest.tap(tester, "land.zip");
        MiniGameLandscape first = Robolectric.buildActivity(MiniGameLandscape.class, game).setup().get();
        ViewGroup content = first.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount()); // the game's layout and the splash overlay
        assertNull(loaded(first));
        // The one loaded ad is on show, so a second screen's splash fails and it loads at once.
        MiniGameLandscape second = Robolectric.buildActivity(MiniGameLandscape.class, game).setup().get();
        assertEquals(entry("land"), loaded(second));
        // The failure loaded a fresh ad: a third screen shows it while the first still counts down.
        ViewGroup third = Robolectric.buildActivity(MiniGameLandscape.class, game).setup().get().findViewById(android.R.id.content);
        // When the third screen's countdown starts, measured so the wait below can be checked
        // against five seconds.
        long shown = System.currentTimeMillis();
        assertEquals(2, third.getChildCount());

        // Each overlay removes itself when its countdown ends, leaving only the game's layout.
        GameInstallTest.stepUntil(() -> content.getChildCount() == 1 && third.getChildCount() == 1);
        assertTrue(System.currentTimeMillis() - shown > 4500); // each splash counts its own five seconds
        assertEquals(entry("land"), loaded(first));
        assertTrue(analytics().contains("{游戏打开=land}"));
    }

    @Test
    public void vipUserGetsNoSplash() throws Exception {
        // With vip ticked the screens skip the splash: the landscape content holds only the game's
        // layout, and the portrait screen starts nothing.
        tester.findViewById(R.id.checkbox_vip).performClick();
        MiniGameLandscape landscape = Robolectric.buildActivity(MiniGameLandscape.class, TesterScreenTest.tap(tester, "land.zip")).setup().get();
        assertEquals(1, ((ViewGroup) landscape.findViewById(android.R.id.content)).getChildCount());
        assertEquals(entry("land"), loaded(landscape));
        MiniGamePortrait portrait = Robolectric.buildActivity(MiniGamePortrait.class, TesterScreenTest.tap(tester, "port.zip")).setup().get();
        assertNull(shadowOf(portrait).getNextStartedActivity());
        assertEquals(entry("port"), loaded(portrait));
    }

    /** Records what the screens ask of WebView debugging. */
    @Implements(WebView.class)
    public static class ShadowDebuggedWebView extends ShadowWebView {
        /**
         * Static, because the shadowed method is static; it lives across tests, so the test clears
         * it first.
         */
        static final List<Boolean> asked = new ArrayList<>();

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            asked.add(enabled);
        }
    }

    @Test
    @Config(shadows = ShadowDebuggedWebView.class)
    public void aReleaseBuildKeepsTheScreensPagesClosedToADebugger() throws Exception {
        ShadowDebuggedWebView.asked.clear();
        tester.findViewById(R.id.checkbox_vip).performClick();
        Robolectric.buildActivity(MiniGameLandscape.class, TesterScreenTest.tap(tester, "land.zip")).setup();
        Robolectric.buildActivity(MiniGamePortrait.class, TesterScreenTest.tap(tester, "port.zip")).setup();
        Robolectric.buildActivity(StartGameActivity.class).setup();
        // Each of the three screens turns debugging off once.
        assertEquals("[false, false, false]", ShadowDebuggedWebView.asked.toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesAndHomeBackGoesBackInPage() throws Exception {
        tester.findViewById(R.id.checkbox_vip).performClick();
        MiniGamePortrait game = Robolectric.buildActivity(MiniGamePortrait.class, TesterScreenTest.tap(tester, "port.zip")).setup().get();
        // The first press only shows the toast.
        game.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the screens time presses by the wall clock
        // More than two seconds after the last press, this press starts over and shows the toast
        // again.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        // Within two seconds of the last press, the screen finishes.
        game.onBackPressed();
        assertTrue(game.isFinishing());

        StartGameActivity home = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        Bridge.shadow(home.dwebView).pushEntryToHistory("file:///android_asset/index.html"); // the page's history
        Bridge.shadow(home.dwebView).pushEntryToHistory("file:///android_asset/index.html#/songs");
        // While the page has history, back goes back in the page and does not count toward
        // leaving.
        home.onBackPressed();
        assertEquals(1, Bridge.shadow(home.dwebView).getGoBackInvocations());
        assertEquals("file:///android_asset/index.html", home.dwebView.getUrl());
        // With the history used up, the same two-press rule applies.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
