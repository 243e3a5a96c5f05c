/*
 * Calls the page-facing bridge methods by name on the home screen's DWebView through Bridge.call
 * and Bridge.callAsync, then reads each answer's code and data or the last async callback. The
 * tests cover dispatch and refusal of unknown names, app info and versioned downloads, file
 * operations mapped onto per-game folders, their error values, and local storage kept per game and
 * user. openHome builds a fresh home screen from the launcher intent before each test, and the web
 * field must be taken again whenever the home activity is rebuilt.
 */
package com.example.littleGame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.example.littleGame.Bridge;
import com.example.littleGame.Host;
import com.example.littleGame.StartGameActivity;
import com.example.littleGame.game.GameUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wendu.dsbridge.DWebView;

/** The page's calls through the home screen's own DWebView, from the launcher start. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Kept so the storage test can destroy the home screen and open a new one.
     */
    private ActivityController<StartGameActivity> controller;
    private StartGameActivity home;
    private DWebView web;

    @Before
    public void openHome() {
        controller = openHomeScreen();
        home = controller.get();
        web = home.dwebView;
    }

    private static ActivityController<StartGameActivity> openHomeScreen() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(StartGameActivity.class, launcher).setup();
    }

    /**
     * Takes alternating keys and values; keys must be strings, and an odd count throws on the
     * missing last value.
     */
    private static JSONObject obj(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /**
     * The failure message carries the method and the full answer; opt gives null for a missing
     * data key but JSONObject.NULL for an explicit null.
     */
    private Object data(String method, JSONObject arg) throws Exception {
        JSONObject answer = Bridge.call(web, method, arg);
        assertEquals(method + " " + answer, 0, answer.getInt("code"));
        return answer.opt("data");
    }

    /** An async call; waits for the callback's final value (JSONObject.NULL for null). */
    private Object async(String method, Object arg) throws Exception {
        ((WebView) web.getView()).evaluateJavascript("", null); // forget the previous callback
        // Code 0 only confirms that the call was dispatched; the result comes later through the
        // callback.
        assertEquals(0, Bridge.callAsync(web, method, arg).getInt("code"));
        Host.await(() -> {
            JSONObject cb = Bridge.lastCallback(web);
            // Progress callbacks that are not yet complete are skipped, so only the final value is
            // returned.
            return cb != null && cb.getBoolean("complete");
        });
        return Bridge.lastCallback(web).get("data");
    }

    /**
     * Turns a path relative to the files folder into the absolute path that bridge methods answer
     * with.
     */
    private String real(String relative) {
        return home.getFilesDir().getPath() + "/" + relative;
    }

    @Test
    public void dispatchReachesJavaMethodsAndRefusesUnknownOnes() throws Exception {
        assertEquals("{\"code\":0,\"data\":\"hi［syn call］\"}", Bridge.call(web, "testSyn", "hi").toString());
        assertEquals("hi [ asyn call]", async("testAsyn", "hi"));
        assertEquals("testNoArgSyn called [ syn call]", Bridge.call(web, "testNoArgSyn", null).get("data"));
        assertEquals("testNoArgAsyn   called [ asyn call]", async("testNoArgAsyn", null));

        // callProgress counts down from 10 to 0 at one step per second of main-looper time, with
        // complete false on each step; after the step with 0 and one more second, a final callback
        // repeats 0 with complete true.
        assertEquals(0, Bridge.callAsync(web, "callProgress", null).getInt("code"));
        for (int left = 10; left >= 0; left--) {
            JSONObject cb = Bridge.lastCallback(web);
            assertEquals(left, cb.getInt("data"));
            assertFalse(cb.getBoolean("complete"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        JSONObject done = Bridge.lastCallback(web);
        assertEquals(0, done.getInt("data"));
        assertTrue(done.getBoolean("complete"));

        // The ls-prefixed getItem answers code 0 with null for a missing key, while the bare name
        // is refused with -1.
        JSONObject answer = Bridge.call(web, "ls.getItem", obj("key", "none"));
        assertEquals(0, answer.getInt("code"));
        assertTrue(answer.isNull("data"));
        assertEquals(-1, Bridge.call(web, "getItem", obj("key", "none")).getInt("code"));
        assertEquals(-1, Bridge.call(web, "noSuchMethod", null).getInt("code"));
        assertEquals(-1, Bridge.callAsync(web, "noSuchMethod", null).getInt("code"));
        // An unknown namespace is refused even though testSyn exists without it.
        assertEquals(-1, Bridge.call(web, "zz.testSyn", "hi").getInt("code"));
        assertEquals(-1, Bridge.call(web, "testNever", obj("msg", "x")).getInt("code"));
        // None of the refused calls finishes the activity.
        assertFalse(home.isFinishing());
    }

    @Test
    public void appInfoComesFromManifestAndVersionCodeReachesDownloads() throws Exception {
        JSONObject info = new JSONObject((String) data("getAppInfo", null));
        assertEquals("100000", info.getString("appId"));
        assertEquals("1.0.0", info.getString("appVersion"));
        assertFalse(info.getBoolean("isTest"));
        assertEquals("official", data("getCurPlatform", null));
        assertEquals("wx://user", data("getUserDataPath", null));

        // The version code set here is later sent as the query v=7 on downloads.
        data("updateAppVersionCode", obj("version_code", 7));
        final String[] query = new String[1];
        Host.bindDownloader();
        HttpServer server = Host.serve(Collections.<String, byte[]>emptyMap());
        // Records the query string of the download request so it can be checked after the server
        // stops.
        server.createContext("/cfg.json", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "{}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        try {
            String url = Host.url(server, "/cfg.json");
            // downloadFile answers the file name and saves under caches/100000, the app id that
            // getAppInfo reports.
            assertEquals("cfg.json", async("downloadFile", obj("url", url, "path", "wx://cache/cfg.json")));
        } finally {
            server.stop(0);
        }
        assertEquals("v=7", query[0]);
        assertTrue(new File(real("caches/100000/cfg.json")).isFile());

        data("finishActivity", null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void filesLandInTheCurrentGamesFolders() throws Exception {
        GameUtil.getInstance().setAppId("g3");
        assertEquals(true, data("makeDir", obj("path", "wx://user/saves")));
        assertTrue(new File(real("users/g3/saves")).isDirectory());
        assertEquals(true, data("writeFileSync", obj("path", "wx://user/saves/a.txt", "data", "A", "encoding", "utf-8")));
        assertEquals(true, data("writeFileSync", obj("path", "levels/c.json", "data", "C", "encoding", "utf-8")));
        assertEquals(true, async("writeFile", obj("path", "wx://cache/b.txt", "data", "B", "encoding", "utf-8")));
        assertEquals("B", FileInner.ReadFile(real("caches/g3/b.txt"), "utf-8"));
        assertEquals(true, data("exists", obj("name", "levels/c.json")));
        // a.txt lives in the user folder, so asking for it in the cache answers false.
        assertEquals(false, data("exists", obj("name", "wx://cache/a.txt")));
        assertEquals("A", data("readFileSync", obj("name", "wx://user/saves/a.txt")));
        assertEquals("C", async("readFile", obj("name", "levels/c.json", "encoding", "utf-8")));

        // saveFile and copyFile answer the absolute destination path.
        assertEquals(real("users/g3/b.txt"), async("saveFile", obj("srcPath", "wx://cache/b.txt", "destPath", "wx://user/b.txt")));
        assertEquals(real("caches/g3/c.json"), async("copyFile", obj("srcPath", "levels/c.json", "destPath", "wx://cache/c.json")));
        assertEquals("C", FileInner.ReadFile(real("caches/g3/c.json"), "utf-8"));
        assertEquals("C", FileInner.ReadFile(real("games/g3/levels/c.json"), "utf-8")); // copied, not moved
        assertEquals(real("caches/g3/x/y.png"), data("getRealPath", obj("path", "wx://cache/x/y.png")));
        assertEquals(real("games/g3/x.png"), data("getRealPath", obj("path", "x.png")));

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : new String[]{"test.html", "js/main.js"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
            }
        }
        try (FileOutputStream out = new FileOutputStream(real("caches/g3/pack.zip"))) {
            out.write(zip.toByteArray());
        }
        // unzip answers null on success, keeping the archive's folder structure under the
        // destination.
        assertEquals(JSONObject.NULL, async("unzip", obj("srcPath", "wx://cache/pack.zip", "destPath", "wx://user/pack")));
        assertEquals("js/main.js", FileInner.ReadFile(real("users/g3/pack/js/main.js"), "utf-8"));
        assertTrue(new File(real("users/g3/pack/test.html")).isFile());

        assertEquals(true, data("writeFileSync", obj("path", "wx://user/7", "data", "7", "encoding", "utf-8")));
        // A numeric file name is looked up in the user folder, where the file "7" was just
        // written; 8 was never written.
        assertEquals(true, data("fileExists", obj("fileName", 7)));
        assertEquals(false, data("fileExists", obj("fileName", 8)));
        // Deleting the directory removes it along with the files unzipped into it.
        assertEquals(true, async("deleteFile", obj("name", "wx://user/pack")));
        assertFalse(new File(real("users/g3/pack")).exists());
    }

    @Test
    public void fileErrorsAnswerTheirErrorValue() throws Exception {
        GameUtil.getInstance().setAppId("g3e");
        // A missing file makes the synchronous read answer code -1, while the async read answers
        // null.
        assertEquals(-1, Bridge.call(web, "readFileSync", obj("name", "wx://user/missing.txt")).getInt("code"));
        assertEquals(JSONObject.NULL, async("readFile", obj("name", "missing.txt", "encoding", "utf-8")));
        assertEquals(true, data("writeFileSync", obj("path", "wx://cache/bad.zip", "data", "not a zip", "encoding", "utf-8")));
        // A file that is not a zip makes unzip answer a non-empty error message instead of null.
        Object message = async("unzip", obj("srcPath", "wx://cache/bad.zip", "destPath", "wx://user/bad"));
        assertTrue(message instanceof String && !((String) message).isEmpty());
        // Deleting a file that does not exist answers false.
        assertEquals(false, async("deleteFile", obj("name", "wx://user/missing.txt")));
        assertFalse(home.isFinishing());
    }

    @Test
    public void localStorageKeepsItemsPerGameAndUser() throws Exception {
        GameUtil util = GameUtil.getInstance();
        util.setAppId("gameA");
        // Clearing first keeps items left from an earlier run out of the counts.
        data("ls.clear", null);
        data("ls.setItem", obj("key", "b", "value", "1"));
        data("ls.setItem", obj("key", "a", "value", "2"));
        data("ls.setItem", obj("key", "c", "value", "3"));
        // After a is removed, two items remain, and indexes 0 and 1 give b and c.
        data("ls.removeItem", obj("key", "a"));
        assertEquals(2, data("ls.length", null));
        assertEquals("b", data("ls.key", obj("index", 0)));
        assertEquals("c", data("ls.key", obj("index", 1)));
        assertEquals(JSONObject.NULL, data("ls.getItem", obj("key", "a")));

        util.setAppId("gameB");
        data("ls.clear", null);
        // gameB's storage is separate, so gameA's b is not visible.
        assertEquals(JSONObject.NULL, data("ls.getItem", obj("key", "b")));
        data("ls.setItem", obj("key", "b", "value", "B"));
        util.setAppId("gameA");
        util.setUserId("otherUser");
        // Changing the user hides gameA's items as well.
        assertEquals(JSONObject.NULL, data("ls.getItem", obj("key", "b")));

        // Items survive the home screen being destroyed and rebuilt.
        controller.pause().stop().destroy();
        controller = openHomeScreen();
        home = controller.get();
        web = home.dwebView;
        util.setAppId("gameA"); // the home screen resets game and user to its own
        // Back under the home screen's own user, gameA still holds "1" and gameB holds "B".
        assertEquals("1", data("ls.getItem", obj("key", "b")));
        util.setAppId("gameB");
        assertEquals("B", data("ls.getItem", obj("key", "b")));
        data("ls.clear", null);
        assertEquals(0, data("ls.length", null));
    }
}
