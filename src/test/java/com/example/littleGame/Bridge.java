package com.example.littleGame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.net.URLDecoder;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

/** Plays the page's side of the JS bridge: calls _dsbridge.call as a page would and reads the answers. */
public final class Bridge {
    private Bridge() {
    }

    public static ShadowWebView shadow(DWebView webView) {
        return shadowOf((WebView) webView.getView());
    }

    /** A synchronous call: the bridge's JSON answer. */
    public static JSONObject call(DWebView webView, String method, Object data) throws Exception {
        return new JSONObject(invoke(webView, method, data, null));
    }

    /** An asynchronous call with a callback stub: the bridge's immediate answer. */
    public static JSONObject callAsync(DWebView webView, String method, Object data) throws Exception {
        return new JSONObject(invoke(webView, method, data, "cb"));
    }

    private static String invoke(DWebView webView, String method, Object data, String stub) throws Exception {
        Object bridge = shadow(webView).getJavascriptInterface("_dsbridge");
        Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        JSONObject arg = new JSONObject();
        arg.put("data", data == null ? JSONObject.NULL : data);
        if (stub != null) {
            arg.put("_dscbstub", stub);
        }
        return (String) call.invoke(bridge, method, arg.toString());
    }

    /** The last message the bridge delivered to a page callback ({"code","data","complete"}), or null. */
    public static JSONObject lastCallback(DWebView webView) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadow(webView).getLastEvaluatedJavascript();
        if (js == null || !js.contains("decodeURIComponent(\"")) {
            return null;
        }
        int start = js.indexOf("decodeURIComponent(\"") + "decodeURIComponent(\"".length();
        return new JSONObject(URLDecoder.decode(js.substring(start, js.indexOf("\")", start)), "UTF-8"));
    }

    /** The last script evaluated in the page. */
    public static String lastScript(DWebView webView) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadow(webView).getLastEvaluatedJavascript();
    }
}
