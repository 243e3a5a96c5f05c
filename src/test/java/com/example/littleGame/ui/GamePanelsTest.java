/*
 * Drives the portrait and landscape game screens under Robolectric through the collect prompt, the
 * shortcut tip, the options sheet, the quit confirmation and the family dialog, checking view
 * visibility, collection state, pinned shortcuts and started intents. Before each test, seven
 * portrait games g1..g7 are written into the app's games folder, and a local HTTP server is given
 * icons for g1..g9 and packages for g8 and g9, with every lookup counted. Each test reaches a game
 * screen the way the home screen does: startGame builds the home activity, binds the downloader,
 * sends navigateTo and confirms the alert, and openGameScreen builds the screen from the started
 * intent and closes its splash ad. The screen field always holds the most recently built portrait
 * controller, so helpers and lifecycle calls act on that one.
 */
package com.example.littleGame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanex.txmeg.lib.R;
import com.example.littleGame.Bridge;
import com.example.littleGame.GameInstallTest;
import com.example.littleGame.Host;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.utils.FileInner;
import com.example.littleGame.utils.UUtils;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import wendu.dsbridge.DWebView;

/** The game screen's panels, on installed portrait games g1..g7 whose icons are served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class GamePanelsTest {
    /**
     * Icon bytes served for every game's .png path, so all nine games share one image.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
    /**
     * Incremented on each get of the icon map, which lets a test snapshot the count and later
     * prove that a second screen reused the cached icon instead of fetching it again.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /**
     * Reassigned by every openGameScreen call, so after a second screen is opened it drives the
     * newer one; playRecommendedGameAndComeBack relies on this to pause and destroy the
     * recommended game's screen.
     */
    private ActivityController<MiniGamePortrait> screen;

    @Before
    public void setUp() throws Exception {
        // Only get is overridden, so the put calls below are not counted.
        HashMap<String, byte[]> icons = new HashMap<String, byte[]>() {
            @Override
            public byte[] get(Object path) {
                requests.incrementAndGet();
                return super.get(path);
            }
        };
        String games = RuntimeEnvironment.getApplication().getFilesDir() + "/games/";
        // Games 1 to 7 are installed with a page and a portrait game.json, while 8 and 9 only
        // exist on the server and must be downloaded when chosen.
        for (int i = 1; i <= 9; i++) {
            icons.put("/g" + i + ".png", PNG);
            if (i > 7) { // recommended games g8 and g9 are not installed yet
                // The package for an uninstalled game is served next to its icon as /gN.zip,
                // matching the downUrl that games builds.
                icons.put("/g" + i + ".zip", GameInstallTest.zip(null));
                continue;
            }
            FileInner.WriteFile(games + "g" + i + "/test.html", "<html></html>", "utf-8");
            FileInner.WriteFile(games + "g" + i + "/game.json", "{\"deviceOrientation\":\"portrait\"}", "utf-8");
        }
        // Returns a running server, which tearDown stops so the next test can start its own.
        server = Host.serve(icons);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void collectPromptShowsIconAddsAndClosesAfterTenSeconds() throws Exception {
        MiniGamePortrait game = openGame();
        View prompt = game.findViewById(R.id.collect_layer);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.collect_icon).getVisibility());
        // Showing the prompt also stores g1's icon under files/icons.
        assertTrue(FileInner.Exists(game.getFilesDir() + "/icons/g1.png"));
        // Taken after the first screen has fetched its icon; any later fetch would raise it.
        int served = requests.get();
        // Advancing the main looper eleven seconds runs the prompt's ten-second timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.INVISIBLE, game.findViewById(R.id.collectRelativeLayout).getVisibility());

        // Adding marks g1 collected, hides the whole prompt and opens the permission dialog.
        game.findViewById(R.id.collect_add).performClick();
        assertTrue(GameUtil.getInstance().isGameCollect("g1"));
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);

        // Collected but not on the desktop: the next screen still prompts, with the cached icon.
        MiniGamePortrait again = openGameScreen(game.getIntent());
        assertEquals(View.VISIBLE, again.findViewById(R.id.collect_layer).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.collect_icon).getVisibility());
        // An unchanged count shows the second screen drew the icon from files/icons rather than
        // the server.
        assertEquals(served, requests.get());
    }

    @Test
    public void landscapeGameShowsThePromptOnceItsSplashAdCloses() throws Exception {
        // Rewriting g1's orientation makes the home screen's navigateTo start MiniGameLandscape
        // instead of the portrait screen.
        FileInner.WriteFile(RuntimeEnvironment.getApplication().getFilesDir() + "/games/g1/game.json",
                "{\"deviceOrientation\":\"landscape\"}", "utf-8");
        Intent intent = startGame();
        assertEquals(MiniGameLandscape.class.getName(), intent.getComponent().getClassName());
        MiniGameLandscape game = Robolectric.buildActivity(MiniGameLandscape.class, intent).setup().get();
        // Right after setup the page has not been loaded; the await waits for the first load, by
        // which time the prompt is already visible.
        assertNull(Bridge.shadow(webView(game)).getLastLoadedUrl());
        Host.await(() -> Bridge.shadow(webView(game)).getLastLoadedUrl() != null);
        assertEquals(View.VISIBLE, game.findViewById(R.id.collect_layer).getVisibility());
        Host.await(() -> game.findViewById(R.id.collect_icon).getVisibility() == View.VISIBLE);
        game.findViewById(R.id.collect_add).performClick();
        assertTrue(GameUtil.getInstance().isGameCollect("g1"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
    }

    @Test
    public void shortcutTipOpensSettingsAndComingBackPinsTheShortcut() throws Exception {
        MiniGamePortrait game = openGame();
        game.findViewById(R.id.collect_add).performClick();
        Dialog tip = ShadowDialog.getLatestDialog();
        // Accepting the tip closes it, sets the auto-create flag and starts the app's details
        // settings for a result with request code 21284.
        tip.findViewById(R.id.yes).performClick();
        assertFalse(tip.isShowing());
        assertTrue(GameUtil.getInstance().isAutoCreateShortCut());
        ShadowActivity.IntentForResult settings = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(21284, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // Coming back from settings pins the shortcut even when the result is RESULT_CANCELED; its
        // label is the game name and its intent carries gameid g1.
        shadowOf(game).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShortcutInfo shortcut = pinned().get(0);
        assertEquals("Game g1", shortcut.getShortLabel().toString());
        assertEquals("g1", shortcut.getIntent().getStringExtra("gameid"));
        assertTrue(UUtils.hasShortcut(game, "Game g1"));
        // A screen opened from the pinned shortcut finds the shortcut already on the desktop, so
        // it hides the prompt.
        MiniGamePortrait fromDesktop = openGameScreen(shortcut.getIntent());
        assertEquals(View.GONE, fromDesktop.findViewById(R.id.collect_layer).getVisibility());
    }

    @Test
    public void restartPinsTheShortcutOnlyWhenRequested() throws Exception {
        MiniGamePortrait game = openGame();
        // Without the tip having been accepted, a restart pins nothing.
        screen.pause().stop().restart().resume();
        assertTrue(pinned().isEmpty());

        game.findViewById(R.id.collect_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        // After acceptance, the restart pins the shortcut and clears the flag, so the next restart
        // will not pin again.
        screen.pause().stop().restart().resume();
        assertEquals("Game g1", pinned().get(0).getShortLabel().toString());
        assertFalse(GameUtil.getInstance().isAutoCreateShortCut());
    }

    @Test
    public void optionsSheetRecommendsCollectsRestartsAndShares() throws Exception {
        MiniGamePortrait game = openGame();
        // With an empty navigate list, the sheet has no items and its list area is 100 dp high.
        Bridge.call(webView(game), "setNavigateList", navigateList());
        Dialog sheet = openOptions(game);
        assertEquals(0, items(sheet).getChildCount());
        assertEquals(OptionsDialog.dip2px(game, 100), sheet.findViewById(R.id.oplinearLayour).getLayoutParams().height);
        sheet.dismiss();

        // Five listed games yield four items and a 180 dp list area.
        Bridge.call(webView(game), "setNavigateList", navigateList("g2", "g3", "g4", "g5", "g6"));
        Bridge.call(webView(game), "ad.showBanner", new JSONObject());
        // The banner is added through the main looper, so it is idled before the child count is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup banner = game.findViewById(R.id.bannerLayout);
        assertEquals(1, banner.getChildCount());
        sheet = openOptions(game);
        assertEquals(4, items(sheet).getChildCount());
        assertEquals(OptionsDialog.dip2px(game, 180), sheet.findViewById(R.id.oplinearLayour).getLayoutParams().height);
        ImageView collect = sheet.findViewById(R.id.btn_add_collect);
        // The collect icon toggles between the collect and collected drawables along with the
        // collection state on each click.
        assertEquals(R.drawable.collect, shadowOf(collect.getDrawable()).getCreatedFromResId());
        collect.performClick();
        assertEquals(R.drawable.collected, shadowOf(collect.getDrawable()).getCreatedFromResId());
        assertTrue(GameUtil.getInstance().isGameCollect("g1"));
        collect.performClick();
        assertFalse(GameUtil.getInstance().isGameCollect("g1"));

        // Restarting closes the sheet, removes the banner and reloads the web view exactly once.
        sheet.findViewById(R.id.btn_restart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals(0, banner.getChildCount());
        assertEquals(1, Bridge.shadow(webView(game)).getReloadInvocations());

        // Sharing is checked only through its log line under the ShareAction tag.
        openOptions(game).findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowLog.getLogsForTag("ShareAction").stream().anyMatch(l -> l.msg.startsWith("open")));

        // Add-to-desktop also collects the game and sets the auto-create flag before its tip
        // starts settings with the same request code.
        openOptions(game).findViewById(R.id.btn_add_desktop).performClick();
        assertTrue(GameUtil.getInstance().isGameCollect("g1"));
        assertTrue(GameUtil.getInstance().isAutoCreateShortCut());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(21284, shadowOf(game).getNextStartedActivityForResult().requestCode);

        sheet = openOptions(game);
        // The first recommended item; clicking it closes the sheet, and the started intent's
        // gameid matches the id shown on the item, which DataManager also knows.
        View item = items(sheet).getChildAt(0);
        item.performClick();
        assertFalse(sheet.isShowing());
        assertNotNull(DataManager.getInstance().getGameInfo(idOf(item)));
        assertEquals(idOf(item), started(game).getStringExtra("gameid"));
    }

    @Test
    public void quitButtonConfirmsBeforeFinishing() throws Exception {
        MiniGamePortrait game = openGame();
        // Cancelling the confirmation leaves the screen running; confirming finishes it.
        game.findViewById(R.id.btn_game_panel_quit).performClick();
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        game.findViewById(R.id.btn_game_panel_quit).performClick();
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void navigateToReplacesTheGameListAndAsks() throws Exception {
        MiniGamePortrait game = openGame();
        // navigateTo with the list g2,g3 replaces the game list at once, before the alert is
        // answered, so g1 is dropped even if the user cancels.
        Bridge.callAsync(webView(game), "navigateTo", navigateArg("g2", "g2", "g3"));
        assertEquals(2, DataManager.getInstance().getGameList().size());
        assertNull(DataManager.getInstance().getGameInfo("g1"));
        clickAlert(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling answers the page's callback with data false and keeps g1 as the current app
        // id.
        assertFalse(Bridge.lastCallback(webView(game)).getBoolean("data"));
        assertEquals("g1", GameUtil.getInstance().getAppId());

        Bridge.callAsync(webView(game), "navigateTo", navigateArg("g2", "g2", "g3"));
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // Confirming answers true and starts g2's screen.
        assertTrue(Bridge.lastCallback(webView(game)).getBoolean("data"));
        assertEquals("g2", started(game).getStringExtra("gameid"));
    }

    @Test
    public void navigateListStillShowsAfterAFreshProcess() throws Exception {
        MiniGamePortrait game = openGame();
        Bridge.call(webView(game), "setNavigateList", navigateList("g2", "g3"));
        // The shortcut is pinned while the navigate list holds g2 and g3.
        UUtils.CreateShortCut(game);

        // A new process starts with empty in-memory lists and no current game.
        DataManager.getInstance().setNavigateList(new ArrayList<>());
        DataManager.getInstance().setGameList(new ArrayList<>());
        GameUtil.getInstance().setAppId("");
        GameUtil.getInstance().setContext(null);

        // Opening from the shortcut restores the game name and the two recommended items even
        // though the in-memory lists and the current game were cleared.
        MiniGamePortrait fromDesktop = openGameScreen(pinned().get(0).getIntent());
        assertEquals("Game g1", GameUtil.getInstance().getGameName());
        assertEquals(2, items(openOptions(fromDesktop)).getChildCount());
    }

    @Test
    public void quitAppShowsFamilyDialogWithUpToFiveGames() throws Exception {
        MiniGamePortrait game = openGame();
        // Six games are listed but the family dialog shows five.
        Bridge.call(webView(game), "setNavigateList", navigateList("g2", "g3", "g4", "g5", "g6", "g7"));
        Bridge.call(webView(game), "quitApp", new JSONObject());
        Dialog family = ShadowDialog.getLatestDialog();
        assertTrue(family instanceof FamilyDialog);
        assertEquals(5, items(family).getChildCount());
        // The no button closes the dialog without finishing the screen, a game item starts that
        // game, and the yes button finishes the screen.
        family.findViewById(R.id.no).performClick();
        assertFalse(family.isShowing());
        assertFalse(game.isFinishing());

        Bridge.call(webView(game), "quitApp", new JSONObject());
        family = ShadowDialog.getLatestDialog();
        View item = items(family).getChildAt(0);
        item.performClick();
        assertFalse(family.isShowing());
        assertEquals(idOf(item), started(game).getStringExtra("gameid"));

        Bridge.call(webView(game), "quitApp", new JSONObject());
        family = ShadowDialog.getLatestDialog();
        // Called only for its wait, so icon downloads finish before the test ends.
        items(family);
        family.findViewById(R.id.yes).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void backFromARecommendedGameTheScreensOwnGameIsCurrentAgain() throws Exception {
        // Registers 1<<20 (1,048,576) total, free and available blocks for the files folder in the
        // shadowed storage stats before g8 and g9 are downloaded.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        MiniGamePortrait portrait = openGame();
        playRecommendedGameAndComeBack(portrait, screen, "g1", "g8");

        FileInner.WriteFile(RuntimeEnvironment.getApplication().getFilesDir() + "/games/g2/game.json",
                "{\"deviceOrientation\":\"landscape\"}", "utf-8");
        // g2 becomes landscape and its screen is built directly from the home screen's intent;
        // unlike openGameScreen, no splash result is sent, so the test waits for the page load.
        ActivityController<MiniGameLandscape> landscape = Robolectric.buildActivity(MiniGameLandscape.class, startGame("g2")).setup();
        Host.await(() -> Bridge.shadow(webView(landscape.get())).getLastLoadedUrl() != null);
        playRecommendedGameAndComeBack(landscape.get(), landscape, "g2", "g9");
    }

    /** On game screen a, opens recommended game b from the options sheet (downloaded first), quits b, then adds a to the desktop. */
    private void playRecommendedGameAndComeBack(Activity a, ActivityController<?> aScreen, String aId, String b) throws Exception {
        // b is the only recommended game, so the sheet's first item is b.
        Bridge.call(webView(a), "setNavigateList", navigateList(b));
        Dialog sheet = openOptions(a);
        shadowOf(a).clearNextStartedActivities(); // the sheet's shortcut permission request
        // Choosing b downloads its package first, hence the wait until an activity has been
        // started.
        items(sheet).getChildAt(0).performClick();
        Host.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Pausing a before building b's screen and stopping it afterwards follows the order
        // Android uses when one activity covers another.
        aScreen.pause();
        // openGameScreen rebinds screen to b's controller, which the lines below pause, stop and
        // destroy.
        MiniGamePortrait other = openGameScreen(started(a));
        aScreen.stop();
        other.findViewById(R.id.btn_game_panel_quit).performClick();
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        screen.pause();
        // a resumes before b is destroyed, again in Android's switching order.
        aScreen.restart().resume();
        screen.stop().destroy();

        openOptions(a).findViewById(R.id.btn_add_collect).performClick();
        // The collect button acts on a, not on b, showing that a's game is current again after b
        // was quit.
        assertTrue(GameUtil.getInstance().isGameCollect(aId));
        assertFalse(GameUtil.getInstance().isGameCollect(b));
        openOptions(a).findViewById(R.id.btn_add_desktop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        aScreen.pause().stop().restart().resume(); // back from the settings screen
        List<ShortcutInfo> shortcuts = pinned();
        // The landscape run pins after the portrait run, so the last pinned shortcut belongs to a.
        ShortcutInfo shortcut = shortcuts.get(shortcuts.size() - 1);
        assertEquals("Game " + aId, shortcut.getShortLabel().toString());
        assertEquals(aId, shortcut.getIntent().getStringExtra("gameid"));
    }

    /**
     * Each entry's name is "Game " plus the id, the form that idOf strips and that shortcut labels
     * are checked against; icon and package URLs point at the local server.
     */
    private JSONArray games(String... ids) throws Exception {
        JSONArray games = new JSONArray();
        for (String id : ids) {
            games.put(new JSONObject().put("id", id).put("name", "Game " + id)
                    .put("imgurl", Host.url(server, "/" + id + ".png")).put("downUrl", Host.url(server, "/" + id + ".zip"))
                    .put("version", "1"));
        }
        return games;
    }

    /**
     * The game list is passed as the JSON array's string form, not as a nested array.
     */
    private JSONObject navigateArg(String id, String... list) throws Exception {
        return new JSONObject().put("gameid", id).put("url", "").put("path", "").put("extraData", "{}")
                .put("list", games(list).toString());
    }

    /**
     * setNavigateList expects the games under the datas key.
     */
    private JSONObject navigateList(String... ids) throws Exception {
        return new JSONObject().put("datas", games(ids));
    }

    /**
     * Opens g1 as the home page does (navigateTo, confirmed). Binding the downloader after the home
     * screen is built leaves the preloaded splash ad unarrived there, so no ad countdown outlives the test.
     */
    private MiniGamePortrait openGame() throws Exception {
        return openGameScreen(startGame());
    }

    private Intent startGame() throws Exception {
        // g1 is the game the prompt and shortcut assertions refer to.
        return startGame("g1");
    }

    private Intent startGame(String id) throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The home screen is built from the launcher intent, as at app start.
        StartGameActivity home = Robolectric.buildActivity(StartGameActivity.class, launcher).setup().get();
        Host.bindDownloader();
        Bridge.callAsync(home.dwebView, "navigateTo", navigateArg(id, id));
        // navigateTo asks for confirmation before starting the game.
        clickAlert(DialogInterface.BUTTON_POSITIVE);
        // The next started intent, which the caller turns into a game screen.
        return started(home);
    }

    /** Builds a game screen; a new user's splash ad (request 20481) closes; waits for the prompt's icon. */
    private MiniGamePortrait openGameScreen(Intent intent) throws Exception {
        // Every screen built here must be portrait; landscape screens are built directly in their
        // tests.
        assertEquals(MiniGamePortrait.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(MiniGamePortrait.class, intent).setup();
        MiniGamePortrait game = screen.get();
        ShadowActivity.IntentForResult splash = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(20481, splash.requestCode);
        shadowOf(game).receiveResult(splash.intent, Activity.RESULT_OK, null);
        // Screens where the prompt is hidden, such as those opened from a shortcut, return without
        // waiting for an icon.
        if (game.findViewById(R.id.collect_layer).getVisibility() == View.VISIBLE) {
            Host.await(() -> game.findViewById(R.id.collect_icon).getVisibility() == View.VISIBLE);
        }
        return game;
    }

    /** A dialog's recommended games, once their icons are in (so no download outlives the test). */
    private static ViewGroup items(Dialog dialog) throws Exception {
        ViewGroup items = dialog.findViewById(R.id.item_container);
        Host.await(() -> {
            for (int i = 0; i < items.getChildCount(); i++) {
                // Each item's first child is its icon; a null drawable means the icon has not
                // arrived yet.
                if (((ImageView) ((ViewGroup) items.getChildAt(i)).getChildAt(0)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return items;
    }

    private static Dialog openOptions(Activity game) throws Exception {
        game.findViewById(R.id.btn_game_panel_more).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof OptionsDialog);
        items(sheet);
        return sheet;
    }

    private static String idOf(View item) {
        // The item's second child shows "Game <id>", so removing the five-character prefix gives
        // the id, e.g. "Game g4" gives "g4".
        return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString().substring("Game ".length());
    }

    private static Intent started(Activity from) {
        // Each call removes the intent it returns from the shadow's queue, so successive calls
        // return successive starts.
        return shadowOf(from).getNextStartedActivity();
    }

    private static List<ShortcutInfo> pinned() {
        // Reads pinned shortcuts from the application's ShortcutManager, so shortcuts pinned by
        // any screen in the test are included.
        return RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    /** AlertDialog delivers a button's click through the main looper. */
    private static void clickAlert(int which) {
        // Acts on the most recently shown AlertDialog only.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DWebView webView(Activity game) {
        return (DWebView) game.findViewById(R.id.webview);
    }
}
