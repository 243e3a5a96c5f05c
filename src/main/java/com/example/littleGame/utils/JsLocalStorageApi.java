/*
 * Bridges the page's localStorage calls to a LocalStorage store kept per game and per user. Each
 * call first gets its store through storage(), which reads the current app id and user id from the
 * GameUtil singleton. Changing those ids between calls therefore sends later calls to another
 * store. Arguments arrive as a JSON object, and the "key", "value" or "index" field is read from
 * it; a missing field makes getString or getInt throw JSONException.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.example.littleGame.game.GameUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's localStorage (namespace "ls"), kept per current game and user.
 */
public class JsLocalStorageApi {

    private Context mContext;

    public JsLocalStorageApi(Context context) {
        mContext = context;
    }

    private LocalStorageHelp storage() {
        GameUtil gameUtil = GameUtil.getInstance();
        return LocalStorageHelp.getInstance(mContext, gameUtil.getAppId(), gameUtil.getUserId());
    }

    @JavascriptInterface
    public void setItem(Object msg) throws JSONException {
        // The cast assumes the bridge passes a JSONObject; any other argument type throws
        // ClassCastException before storage is touched.
        JSONObject jsonObject = (JSONObject) msg;
        storage().setItem(jsonObject.getString("key"), jsonObject.getString("value"));
    }

    @JavascriptInterface
    public String getItem(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        return storage().getItem(jsonObject.getString("key"));
    }

    @JavascriptInterface
    public void removeItem(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        storage().removeItem(jsonObject.getString("key"));
    }

    @JavascriptInterface
    public void clear(Object msg) {
        storage().clear();
    }

    @JavascriptInterface
    public String key(Object msg) throws JSONException {
        JSONObject jsonObject = (JSONObject) msg;
        return storage().getKey(jsonObject.getInt("index"));
    }

    @JavascriptInterface
    public int length(Object msg) {
        return storage().getLength();
    }
}
