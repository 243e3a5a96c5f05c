/*
 * Tests the home page's file and game downloads against a local HTTP server that serves in-memory
 * packages in delayed 16 KB chunks. Each test puts bodies into files, calls the page's bridge
 * methods through Bridge, then uses stepUntil to run the main looper and move the shadow clock
 * until a callback, a started screen or a toast appears. The /slow/ handler records each request's
 * query, so tests can check what the downloader added to a URL. start runs before every test: it
 * binds the downloader, sets the free space, starts the server, configures GameUtil and opens the
 * home screen; stop shuts the server down.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsanex.txmeg.lib.R;
import com.example.littleGame.game.GameUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import wendu.dsbridge.DWebView;

/** A page downloads files and installs mini games from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class GameInstallTest {
    /**
     * Bodies keyed by request path without the /slow prefix, e.g. "/g/land.zip"; tests fill it
     * before making the call that fetches them.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    /**
     * Appended by the server's handler thread and read by the test thread; a request with no query
     * is recorded as the string "null".
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();
    /**
     * Root that the downloads are checked under: caches/100000, users/100000 and games/<id>.
     */
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();
    private HttpServer server;
    /**
     * The launcher-opened home screen whose dwebView plays the page; one test replaces it with a
     * fresh screen.
     */
    private StartGameActivity home;

    /** A mini game package: test.html and, for an orientation, game.json. */
    public static byte[] zip(String orientation) throws Exception {
        // Entries are written in order: test.html, then game.json only when orientation is
        // non-null, then res/a.bin.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("test.html"));
            zip.write("<title>game</title>".getBytes("UTF-8"));
            if (orientation != null) {
                zip.putNextEntry(new ZipEntry("game.json"));
                zip.write(("{\"deviceOrientation\":\"" + orientation + "\"}").getBytes("UTF-8"));
            }
            // 1 << 20 is 1,048,576 bytes; the fixed seed 1 makes every call produce the same
            // package.
            byte[] asset = new byte[1 << 20]; // random, so the package stays big enough to report progress
            new Random(1).nextBytes(asset);
            zip.putNextEntry(new ZipEntry("res/a.bin"));
            zip.write(asset);
        }
        return bytes.toByteArray();
    }

    @Before
    public void start() throws Exception {
        Host.bindDownloader();
        // The device's free space, which the downloader checks once it knows a file's size.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1 << 20, 1 << 20, 1 << 20);
        server = Host.serve(files);
        // Like a file server: answers Range requests (so the downloader knows the size) and sends
        // /slow/<path> in 16 KB steps (so it reports progress); records each query.
        server.createContext("/slow/", ex -> {
            queries.add(String.valueOf(ex.getRequestURI().getQuery()));
            // substring(5) drops "/slow", so "/slow/g/land.zip" looks up "/g/land.zip".
            byte[] body = files.get(ex.getRequestURI().getPath().substring(5));
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            // to is the inclusive last byte; -1 for a missing body keeps the write loop below from
            // running.
            int to = body == null ? -1 : body.length - 1;
            if (body != null && range != null) {
                // Limit -1 keeps the trailing empty part, so "bytes=0-" splits to ["0", ""] and an
                // open end means the end of the body; for a 1,048,576-byte body that gives from 0,
                // to 1,048,575 and "bytes 0-1048575/1048576".
                String[] r = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(r[0]);
                to = r[1].isEmpty() ? to : Math.min(to, Integer.parseInt(r[1]));
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            // 404 with length -1 means no body; otherwise the exact length to - from + 1, with 206
            // for a ranged request and 200 for a plain one.
            ex.sendResponseHeaders(body == null ? 404 : range == null ? 200 : 206, body == null ? -1 : to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // A 1 MB body goes out in 64 chunks: 63 after 20 ms each, and the last (i =
                // 1,032,192, where i + 16,384 > 1,048,575) after 300 ms.
                for (int i = from; i <= to; i += 1 << 14) {
                    Thread.sleep(i + (1 << 14) > to ? 300 : 20);
                    // Math.min trims the final chunk when the length is not a multiple of 16 KB.
                    out.write(body, i, Math.min(1 << 14, to + 1 - i));
                    out.flush();
                }
            } catch (InterruptedException e) {
                // HttpHandler.handle may only throw IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
        });
        GameUtil.getInstance().setContext(RuntimeEnvironment.getApplication());
        GameUtil.getInstance().setVip(true); // no splash ads on these screens (GameScreenTest has them)
        // The launcher's intent carries no extras such as type, so this home screen does not jump
        // to the mall on load.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        home = Robolectric.buildActivity(StartGameActivity.class, launcher).setup().get();
    }

    @After
    public void stop() {
        // Zero delay closes the port at once.
        server.stop(0);
    }

    /**
     * Runs the main looper a task at a time until the condition holds (the loading overlay's endless
     * effect animation keeps it from ever going idle while the overlay is up).
     */
    static void stepUntil(Callable<Boolean> condition) throws Exception {
        // Shared with GameScreenTest, whose splash countdowns also need the looper run and the
        // clock moved.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30000;
        long last = System.nanoTime();
        while (!condition.call()) {
            // Gives up after 30 real seconds instead of hanging.
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            // When nothing is queued, a 1 ms sleep lets the server and downloader threads post
            // their work.
            if (looper.isIdle()) {
                Thread.sleep(1);
            } else {
                looper.runOneTask();
            }
            // The clock follows real time, as on a device: the downloader times its progress on it.
            long now = System.nanoTime();
            // The extra millisecond moves the clock forward on every pass, even one that took
            // under a millisecond of real time.
            ShadowSystemClock.advanceBy(Duration.ofNanos(now - last).plusMillis(1));
            last = now;
        }
    }

    /** Waits for the page's callback to complete; the number of progress messages it got before. */
    private int progressUntilComplete(DWebView page) throws Exception {
        // Progress messages carry "complete":false URL-encoded inside the evaluated script, so the
        // encoded form is what gets searched for.
        String progress = URLEncoder.encode("\"complete\":false", "UTF-8");
        // One-element arrays let the lambda update them; seeding with the current script keeps a
        // script from before the call from being counted.
        String[] last = {Bridge.shadow(page).getLastEvaluatedJavascript()};
        int[] count = {0};
        stepUntil(() -> {
            String js = Bridge.shadow(page).getLastEvaluatedJavascript();
            // The same script seen again is not counted twice.
            if (js == null || js.equals(last[0])) {
                return false;
            }
            last[0] = js;
            count[0] += js.contains(progress) ? 1 : 0;
            // The first new script without the progress marker is taken as the final message and
            // ends the wait.
            return !js.contains(progress);
        });
        return count[0];
    }

    /** The page hands over its game list as navigateTo does; the user declines the jump. */
    private void pageList(String id, String version) throws Exception {
        // The icon comes from the plain server, and the package URL goes through /slow/ so the
        // download reports progress.
        JSONObject game = new JSONObject().put("id", id).put("name", id).put("version", version)
                .put("imgurl", Host.url(server, "/icon.png")).put("downUrl", Host.url(server, "/slow/g/" + id + ".zip"));
        Bridge.callAsync(home.dwebView, "navigateTo", new JSONObject().put("gameid", id).put("url", "")
                .put("extraData", "").put("list", new JSONArray().put(game)));
        // navigateTo answers with a dialog; the negative button is the user declining, so the list
        // stays registered and nothing opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private Intent awaitStartedScreen() throws Exception {
        // peek leaves the intent queued, so the get that follows returns this screen and consumes
        // it.
        stepUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void downloadFileSavesInCacheOrAtPath() throws Exception {
        files.put("/pkg/a.bin", new byte[1 << 20]);
        DWebView page = home.dwebView;
        // An empty path saves into caches/100000 under the URL's file name, and the callback's
        // data is that name.
        Bridge.callAsync(page, "downloadFile", new JSONObject().put("url", Host.url(server, "/slow/pkg/a.bin")).put("path", ""));
        assertTrue(progressUntilComplete(page) > 0);
        assertEquals("a.bin", Bridge.lastCallback(page).getString("data"));
        assertTrue(new File(dir, "caches/100000/a.bin").isFile());

        // After version code 7 is set, the next download's request carries the query v=7, as
        // checked below.
        Bridge.call(page, "updateAppVersionCode", new JSONObject().put("version_code", 7));
        Bridge.callAsync(page, "downloadFile", new JSONObject().put("url", Host.url(server, "/slow/pkg/a.bin")).put("path", "wx://user/save/b.txt"));
        progressUntilComplete(page);
        assertEquals("b.txt", Bridge.lastCallback(page).getString("data"));
        assertEquals(1 << 20, new File(dir, "users/100000/save/b.txt").length());
        assertEquals("v=7", queries.get(queries.size() - 1));

        // The server answers 404, so the callback's data is null and no file is left in the cache.
        Bridge.callAsync(page, "downloadFile", new JSONObject().put("url", Host.url(server, "/slow/none.bin")).put("path", "wx://cache"));
        progressUntilComplete(page);
        assertTrue(Bridge.lastCallback(page).isNull("data"));
        assertFalse(new File(dir, "caches/100000/none.bin").exists());
    }

    @Test
    public void downloadGameFileInstallsAndOpensGameScreenByOrientation() throws Exception {
        files.put("/g/land.zip", zip("landscape"));
        // With no game.json this package should open the portrait screen.
        files.put("/g/port.zip", zip(null));
        // Registers version 1.2 for land, which the install later stores.
        pageList("land", "1.2");
        Bridge.call(home.dwebView, "downloadGameFile", new JSONObject().put("url", Host.url(server, "/slow/g/land.zip")).put("path", "").put("gameid", "land"));
        View layer = home.findViewById(R.id.loading_layer);
        ProgressBar bar = home.findViewById(R.id.pb_main_download);
        TextView label = home.findViewById(R.id.loading_label);
        // The overlay is shown as soon as downloadGameFile returns, before any bytes arrive.
        assertEquals(View.VISIBLE, layer.getVisibility());
        Intent game = awaitStartedScreen();
        // When the game screen starts, the bar is at least 90 and the label reads
        // loadingbar_jieya; the overlay is hidden with its children removed and the caches
        // directory is gone.
        assertTrue(bar.getProgress() >= 90);
        assertEquals(home.getString(R.string.loadingbar_jieya), label.getText().toString());
        assertEquals(View.INVISIBLE, layer.getVisibility());
        assertEquals(0, ((ViewGroup) layer).getChildCount());
        assertFalse(new File(dir, "caches").exists());
        assertTrue(new File(dir, "games/land/res/a.bin").isFile());
        assertEquals("1.2", GameUtil.getInstance().getGameVersion("land"));
        assertEquals(MiniGameLandscape.class.getName(), game.getComponent().getClassName());
        assertEquals("land", game.getStringExtra("gameid"));
        MiniGameLandscape landscape = Robolectric.buildActivity(MiniGameLandscape.class, game).setup().get();
        DWebView view = landscape.findViewById(R.id.webview);
        assertEquals("file://" + dir + "/games/land/test.html", Bridge.shadow(view).getLastLoadedUrl());
        // The game screen's own bridge answers ls.length with code 0.
        assertEquals(0, Bridge.call(view, "ls.length", null).getInt("code"));

        // A fresh home screen, since the first one has already started the landscape screen.
        home = Robolectric.buildActivity(StartGameActivity.class).setup().get();
        Bridge.call(home.dwebView, "downloadGameFile", new JSONObject().put("url", Host.url(server, "/slow/g/port.zip")).put("path", "").put("gameid", "port"));
        game = awaitStartedScreen();
        assertEquals(MiniGamePortrait.class.getName(), game.getComponent().getClassName());
        view = Robolectric.buildActivity(MiniGamePortrait.class, game).setup().get().findViewById(R.id.webview);
        assertEquals("file://" + dir + "/games/port/test.html", Bridge.shadow(view).getLastLoadedUrl());
        assertEquals(0, Bridge.call(view, "ad.hideBanner", null).getInt("code"));
    }

    @Test
    public void failedGameDownloadShowsToastAndOpensNothing() throws Exception {
        // No body is registered for this path, so the download fails.
        Bridge.call(home.dwebView, "downloadGameFile", new JSONObject().put("url", Host.url(server, "/none.zip")).put("path", "").put("gameid", "none"));
        stepUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("广告加载失败", ShadowToast.getTextOfLatestToast());
        // The overlay stays up after the failure until the quit button is pressed.
        home.findViewById(R.id.btn_game_panel_quit).performClick(); // the user closes the overlay
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loading_layer).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void isGameExistChecksStoredVersionAndRunMiniGameDownloadsFirst() throws Exception {
        files.put("/g/p.zip", zip(null));
        DWebView page = home.dwebView;
        JSONObject p = new JSONObject().put("gameid", "p");
        pageList("p", "2");
        // Nothing is installed yet, so runMiniGame below has to download before opening.
        assertFalse(Bridge.call(page, "isGameExist", p).getBoolean("data"));
        Bridge.call(page, "runMiniGame", p);
        assertEquals(View.VISIBLE, home.findViewById(R.id.loading_layer).getVisibility());
        assertEquals(MiniGamePortrait.class.getName(), awaitStartedScreen().getComponent().getClassName());
        // Once the screen has started, the installed game matches the listed version 2.
        assertTrue(Bridge.call(page, "isGameExist", p).getBoolean("data"));

        // Already installed, so the screen opens at once without the overlay; awaitStartedScreen
        // consumed the first intent, so this one is the second.
        Bridge.call(page, "runMiniGame", p);
        assertEquals(View.INVISIBLE, home.findViewById(R.id.loading_layer).getVisibility());
        assertEquals(MiniGamePortrait.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A list naming version 3 no longer matches the stored 2: isGameExist answers false and
        // the installed directory is deleted.
        pageList("p", "3");
        assertFalse(Bridge.call(page, "isGameExist", p).getBoolean("data"));
        assertFalse(new File(dir, "games/p").exists());
    }
}
