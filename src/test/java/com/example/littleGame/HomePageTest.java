/*
 * Tests the home screen's chrome client: full-screen video and its three ways out, the page's file
 * chooser, and the jump to the mall when a screen opened for it first finishes loading. Every test
 * opens the screen through open, which keeps the controller so leave can pause, stop and destroy
 * it afterwards. The file chooser test puts a proxy from webViewProvider in place of the
 * platform's static WebView provider and puts the old one back in a finally block, so later tests
 * get the original provider.
 */
package com.example.littleGame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.calsanex.txmeg.lib.R;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Issue 10: the home page's chrome client: full-screen video, file chooser, the first-load jump to the mall. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    /**
     * Both flags together; masking with & FULL checks only these two and ignores any other window
     * flags.
     */
    private static final int FULL = WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open; leave uses it, so every test must call open.
     */
    private ActivityController<StartGameActivity> controller;

    @After
    public void leave() {
        controller.pause().stop().destroy();
    }

    @Test
    public void fullScreenVideoTakesTheScreenAndEveryWayOutRestoresIt() {
        StartGameActivity home = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        VideoEnabledWebChromeClient client = (VideoEnabledWebChromeClient) home.dwebView.getWebChromeClient();
        int[] hidden = {0};
        // Counts calls to the page's callback: each of the three exits calls it once, for a total
        // of 3.
        IX5WebChromeClient.CustomViewCallback callback = () -> hidden[0]++;
        // Each exit gets a fresh video view, and every one must leave the screen exactly as it was
        // before.
        for (String way : new String[] {"hide", "completion", "back"}) {
            FrameLayout video = new FrameLayout(home);
            VideoView player = new VideoView(home);
            video.addView(player);
            player.requestFocus();
            client.onShowCustomView(video, callback);
            ViewGroup videoLayout = home.findViewById(R.id.videoLayout);
            assertEquals(View.INVISIBLE, home.findViewById(R.id.nonVideoLayout).getVisibility());
            assertEquals(View.VISIBLE, videoLayout.getVisibility());
            assertEquals(video, videoLayout.getChildAt(0));
            // While the video shows, the window is full screen and kept on, and the screen turns
            // landscape.
            assertEquals(FULL, home.getWindow().getAttributes().flags & FULL);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());

            if (way.equals("hide")) {
                client.onHideCustomView();
            } else if (way.equals("completion")) {
                // Finishing playback goes through the completion listener the client set on the
                // player.
                shadowOf(player).getOnCompletionListener().onCompletion(null);
            } else {
                home.onBackPressed();
            }
            // The exit's name is the failure message, so a failing assertion says which exit
            // broke.
            assertEquals(way, View.VISIBLE, home.findViewById(R.id.nonVideoLayout).getVisibility());
            assertEquals(way, View.INVISIBLE, videoLayout.getVisibility());
            assertEquals(way, 0, videoLayout.getChildCount());
            assertEquals(way, 0, home.getWindow().getAttributes().flags & FULL);
            assertEquals(way, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());
        }
        assertEquals(3, hidden[0]);

        // With no video showing, another hide calls no callback and leaves the requested
        // orientation alone.
        home.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        client.onHideCustomView();
        assertEquals(3, hidden[0]);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, home.getRequestedOrientation());
    }

    @Test
    public void fileChooserHandsThePickedFileCancelOrSupersededPickToThePage() throws Exception {
        StartGameActivity home = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        // The original provider is saved before it is replaced, so it can be restored whatever
        // happens.
        Object systemWebView = ReflectionHelpers.getStaticField(factory, "sProviderInstance");
        ReflectionHelpers.setStaticField(factory, "sProviderInstance", webViewProvider());
        try {
            pickCancelAndSupersede(home);
        } finally {
            ReflectionHelpers.setStaticField(factory, "sProviderInstance", systemWebView);
        }
    }

    private void pickCancelAndSupersede(StartGameActivity home) {
        List<Uri[]> first = new ArrayList<>();
        List<Uri[]> second = new ArrayList<>();
        List<Uri[]> third = new ArrayList<>();
        Uri picked = Uri.parse("content://media/external/images/media/7");

        ShadowActivity.IntentForResult chooser = choose(home, first);
        // The home screen starts the chooser with request code 100.
        assertEquals(100, chooser.requestCode);
        // RESULT_OK with a data Uri reaches the page once, as a one-element array.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, first.size());
        assertArrayEquals(new Uri[] {picked}, first.get(0));

        chooser = choose(home, second);
        // A cancel reaches the page once, as null.
        shadowOf(home).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, second.size());
        assertNull(second.get(0));

        // A new chooser while one is pending answers the old callback with null; the third
        // callback stays empty because no result is ever delivered.
        choose(home, first);
        choose(home, third);
        assertEquals(2, first.size());
        assertNull(first.get(1));
        assertTrue(third.isEmpty());
    }

    @Test
    public void firstFullProgressOnAHomeOpenedForTheMallCallsGoToShopOnce() {
        // The type extra "formall" marks a home screen opened for the mall.
        StartGameActivity home = open(new Intent(app, StartGameActivity.class)
                .putExtra("type", "formall").putExtra("screenOrientation", "portrait"));
        WebChromeClient chrome = Bridge.shadow(home.dwebView).getWebChromeClient();
        WebView view = (WebView) home.dwebView.getView();
        // Partial progress evaluates no goToShop script.
        chrome.onProgressChanged(view, 60);
        assertFalse(String.valueOf(Bridge.lastScript(home.dwebView)).contains("goToShop"));
        chrome.onProgressChanged(view, 100);
        assertTrue(Bridge.lastScript(home.dwebView).contains("\"handler\":\"goToShop\""));

        // A marker script, so a second goToShop evaluation would show up as the last script.
        view.evaluateJavascript("marker", null);
        // Another full progress evaluates nothing new, so the jump happens only once.
        chrome.onProgressChanged(view, 100);
        assertEquals("marker", Bridge.lastScript(home.dwebView));
    }

    @Test
    public void fullProgressOnAHomeOpenedFromTheLauncherGoesNowhere() {
        StartGameActivity home = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Opened from the launcher, without the type extra, so full progress evaluates no goToShop
        // script.
        Bridge.shadow(home.dwebView).getWebChromeClient().onProgressChanged((WebView) home.dwebView.getView(), 100);
        assertFalse(String.valueOf(Bridge.lastScript(home.dwebView)).contains("goToShop"));
    }

    private StartGameActivity open(Intent intent) {
        controller = Robolectric.buildActivity(StartGameActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The host's part: Robolectric has no system WebView provider, so the platform's
     * FileChooserParams.parseResult (the X5 SDK's fallback) cannot read a picker's result. This one
     * answers as documented: the picked Uri for RESULT_OK, null otherwise.
     */
    private static Object webViewProvider() throws Exception {
        Class<?> statics = Class.forName("android.webkit.WebViewFactoryProvider$Statics");
        // parseFileChooserResult with RESULT_OK and a non-null intent answers {intent.getData()};
        // RESULT_CANCELED, a null intent or any other method answers null.
        Object parser = Proxy.newProxyInstance(statics.getClassLoader(), new Class<?>[] {statics},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult")
                        && (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[] {((Intent) args[1]).getData()} : null);
        Class<?> provider = Class.forName("android.webkit.WebViewFactoryProvider");
        // The provider proxy hands out the parser only for getStatics and answers null to
        // everything else.
        return Proxy.newProxyInstance(provider.getClassLoader(), new Class<?>[] {provider},
                (proxy, method, args) -> method.getName().equals("getStatics") ? parser : null);
    }

    /** The page's file input, as the WebView reports it; returns the chooser the home screen started. */
    private static ShadowActivity.IntentForResult choose(StartGameActivity home, List<Uri[]> answers) {
        // Each delivery is appended, so the list's size counts deliveries and a null entry marks a
        // cancelled or superseded pick.
        ValueCallback<Uri[]> callback = answers::add;
        Bridge.shadow(home.dwebView).getWebChromeClient().onShowFileChooser((WebView) home.dwebView.getView(),
                callback, new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] {"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                });
        return shadowOf(home).getNextStartedActivityForResult();
    }
}
