/*
 * Launches StartGameActivity from the package's own launch intent, checks that the web view loaded
 * the bundled index.html, then calls one method in each of four bridge namespaces through
 * Bridge.call and expects code 0 from every one. The loaded URL and each answer are also printed,
 * so a run shows what the home screen handed to its page.
 */
package com.example.littleGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does and prints what its home screen holds. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensHomePageWithItsBridgeObjects() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the whole start sequence through resume and visible, so the page has been
        // loaded and its bridge objects exist before they are read below.
        StartGameActivity home = Robolectric.buildActivity(StartGameActivity.class, launcher).setup().get();

        String url = Bridge.shadow(home.dwebView).getLastLoadedUrl();
        System.out.println("Home screen URL: " + url);
        assertEquals("file:///android_asset/index.html", url);
        String[][] probes = {{"", "getUserDataPath"}, {"ls", "length"}, {"ad", "loadVideoAd"}, {"se", "EndService"}};
        for (String[] probe : probes) {
            // An empty namespace means the default one, reached by the bare method name; e.g.
            // {"ls", "length"} becomes "ls.length" while {"", "getUserDataPath"} stays
            // "getUserDataPath".
            String method = probe[0].isEmpty() ? probe[1] : probe[0] + "." + probe[1];
            JSONObject answer = Bridge.call(home.dwebView, method, new JSONObject());
            System.out.println("Namespace '" + probe[0] + "' handed to the page: " + method + " -> " + answer);
            assertEquals(0, answer.getInt("code"));
        }
    }
}
