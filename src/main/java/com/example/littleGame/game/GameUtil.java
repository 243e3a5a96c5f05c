package com.example.littleGame.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.model.GameInfo;
import com.example.littleGame.ui.FamilyDialog;
import com.example.littleGame.ui.LoadingDialog;
import com.example.littleGame.utils.FileInner;
import com.calsanex.txmeg.lib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * The current game (app id, user id, context, web view), its folders under getFilesDir(), and the
 * settings kept in one SharedPreferences file.
 *
 * Folders: games/<appId> holds the installed game (entry test.html, game.json), caches/<appId> the
 * page's wx://cache, users/<appId> the page's wx://user.
 */
public class GameUtil {
    private static final String PREFS_NAME = "littleGame";
    private static final String KEY_VIP = "vip";
    private static final String KEY_EDUCATION_VIP = "education_vip";
    private static final String KEY_COLLECT = "collect_";          // + game id -> boolean
    private static final String KEY_VERSION = "version_";          // + game id -> String
    private static final String KEY_HISTORY = "game_history";      // JSON array of GameInfo
    private static final String KEY_NAVIGATE_LIST = "navigate_list"; // JSON array of navigate entries
    private static final String KEY_SHORTCUT_REQUEST = "shortcut_request";
    private static final String KEY_MI_AUTO_LOGIN = "mi_auto_login";

    private static GameUtil instance;

    private String appId = "";
    private String userId = "";
    private Context mContext;
    private DWebView mDWebView;
    private int appVersionCode = 0;

    public static synchronized GameUtil getInstance() {
        if (null == instance) {
            instance = new GameUtil();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void initGame(Context context) {
        setContext(context);
        createDirs("games", appId);
        createDirs("caches", appId);
        createDirs("users", appId);
    }

    public void setDWebView(DWebView dWebView) {
        mDWebView = dWebView;
    }

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- paths ----

    private String getRootPath() {
        return mContext.getFilesDir().getPath();
    }

    /**
     * wx://cache[/x] -> caches/<appId>[/x], wx://user[/x] -> users/<appId>[/x], any other path is
     * relative to games/<appId>/.
     */
    public String parseRealPath(String path) {
        String cache = "wx://cache";
        String user = "wx://user";
        if (path.startsWith(cache)) {
            return getRootPath() + "/caches/" + appId + path.substring(cache.length());
        }
        if (path.startsWith(user)) {
            return getRootPath() + "/users/" + appId + path.substring(user.length());
        }
        return getRootPath() + "/games/" + appId + "/" + path;
    }

    public String getRealFilePath(String name) {
        return getRootPath() + "/" + name;
    }

    public void createDirs(String dir, String id) {
        new File(getRootPath() + "/" + dir + "/" + id).mkdirs();
    }

    /**
     * Empties the cache folder of the current game.
     */
    public void clearDir() {
        String path = parseRealPath("wx://cache");
        FileInner.DeleteFile(path);
        FileInner.MakeDir(path);
    }

    public void clearGamePath(String id) {
        FileInner.DeleteFile(getRootPath() + "/games/" + id);
        getPrefs().edit().remove(KEY_VERSION + id).apply();
    }

    public String getGameEntryPath() {
        return getRootPath() + "/games/" + appId + "/test.html";
    }

    public String getIconPath() {
        return getRootPath() + "/icons/" + appId + ".png";
    }

    // ---- installed games ----

    public boolean isGameExist() {
        return FileInner.Exists(getGameEntryPath());
    }

    public String getGameVersion(String id) {
        return getPrefs().getString(KEY_VERSION + id, "");
    }

    public void setGameVersion(String id, String version) {
        getPrefs().edit().putString(KEY_VERSION + id, version).apply();
    }

    public String getGameName() {
        return DataManager.getInstance().getGameName(appId);
    }

    /**
     * The "deviceOrientation" of games/<appId>/game.json: landscape or (also when absent) portrait.
     */
    private int readScreenDir() {
        try {
            String text = FileInner.ReadFile(getRootPath() + "/games/" + appId + "/game.json", "utf-8");
            if ("landscape".equals(new JSONObject(text).optString("deviceOrientation"))) {
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * The current game's orientation. When the context is an Activity it also requests it there.
     */
    public int getScreenDir() {
        int orientation = readScreenDir();
        if (mContext instanceof Activity) {
            ((Activity) mContext).setRequestedOrientation(orientation);
        }
        return orientation;
    }

    /**
     * Starts the current game. A game that is not installed yet is first downloaded and unzipped
     * in the current activity's loading layer; LoadingDialog then calls runGame again.
     */
    public void runGame() {
        if (!isGameExist() && mContext instanceof Activity) {
            final Activity activity = (Activity) mContext;
            final View layer = activity.findViewById(R.id.loading_layer);
            if (layer != null) {
                final String id = appId;
                final String url = DataManager.getInstance().getGameUrl(id);
                final String path = parseRealPath("wx://cache");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layer.setVisibility(View.VISIBLE);
                        new LoadingDialog(activity, (ViewGroup) layer).load(url, path, id);
                    }
                });
                return;
            }
        }
        runGameTest();
    }

    /**
     * Starts the game screen for the current game without checking that it is installed.
     */
    public void runGameTest() {
        // Read without the side effect of getScreenDir, which would turn the calling screen.
        Class<?> screen = readScreenDir() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? MiniGameLandscape.class : MiniGamePortrait.class;
        Intent intent = new Intent(mContext, screen);
        intent.putExtra("gameid", appId);
        intent.putExtra("userid", userId);
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    /**
     * Shows the recommended games on the current activity: yes finishes it, no closes the dialog.
     */
    public void quitApp() {
        final Activity activity = (Activity) mContext;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FamilyDialog dialog = new FamilyDialog(activity);
                dialog.setYesOnClickListener(null, new FamilyDialog.onYesOnClickListener() {
                    @Override
                    public void onYesClick() {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
                dialog.setNoOnClickListener(null, new FamilyDialog.onNoClickListener() {
                    @Override
                    public void onNoClick() {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    // ---- flags ----

    public boolean getIsVip() {
        // The home screen asks before any context is set; no context reads as not VIP.
        return mContext != null && getPrefs().getBoolean(KEY_VIP, false);
    }

    public void setVip(boolean vip) {
        getPrefs().edit().putBoolean(KEY_VIP, vip).apply();
    }

    public boolean getIsEducationVip() {
        return mContext != null && getPrefs().getBoolean(KEY_EDUCATION_VIP, false);
    }

    public void setEducationVip(boolean vip) {
        getPrefs().edit().putBoolean(KEY_EDUCATION_VIP, vip).apply();
    }

    public boolean isGameCollect(String id) {
        return getPrefs().getBoolean(KEY_COLLECT + id, false);
    }

    /**
     * Toggles the collected state of the game and returns the new state.
     */
    public boolean CollectGameOrDisCollect(String id) {
        boolean collect = !isGameCollect(id);
        getPrefs().edit().putBoolean(KEY_COLLECT + id, collect).apply();
        return collect;
    }

    public void setrequstShortCutPermissionFlag(boolean flag) {
        getPrefs().edit().putBoolean(KEY_SHORTCUT_REQUEST, flag).apply();
    }

    public boolean isAutoCreateShortCut() {
        return getPrefs().getBoolean(KEY_SHORTCUT_REQUEST, false);
    }

    public void setMiAutoLoginEnble(boolean enable) {
        getPrefs().edit().putBoolean(KEY_MI_AUTO_LOGIN, enable).apply();
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(int code) {
        appVersionCode = code;
    }

    // ---- played history and navigate list ----

    private List<GameInfo> getGameHistory() {
        String text = getPrefs().getString(KEY_HISTORY, null);
        if (text == null) {
            return new ArrayList<>();
        }
        return JSON.parseArray(text, GameInfo.class);
    }

    /**
     * Records the game's GameInfo from DataManager in the played history, newest first.
     */
    public void setGameHistory(String id) {
        GameInfo info = DataManager.getInstance().getGameInfo(id);
        if (info == null) {
            return;
        }
        List<GameInfo> history = getGameHistory();
        for (int i = 0; i < history.size(); i++) {
            if (id.equals(history.get(i).getId())) {
                history.remove(i);
                break;
            }
        }
        history.add(0, info);
        getPrefs().edit().putString(KEY_HISTORY, JSON.toJSONString(history)).apply();
    }

    /**
     * Puts the played games that DataManager does not know yet into its game list, and has it read
     * the stored navigate list (a game opened from a desktop shortcut starts in a fresh process).
     */
    public void InitDefaultList() {
        DataManager dataManager = DataManager.getInstance();
        List<GameInfo> list = new ArrayList<>(dataManager.getGameList());
        boolean added = false;
        for (GameInfo info : getGameHistory()) {
            if (dataManager.getGameInfo(info.getId()) == null) {
                list.add(info);
                added = true;
            }
        }
        if (added) {
            dataManager.setGameList(list);
        }
        dataManager._getNavigateList();
    }

    /**
     * Stores the navigate list as the JSON array JsApi hands over.
     */
    public void setNavigateList(String json) {
        getPrefs().edit().putString(KEY_NAVIGATE_LIST, json).apply();
    }

    /**
     * The stored navigate list as {"datas":[...]}, or null when none is stored.
     */
    public String getNavigateList() {
        String list = getPrefs().getString(KEY_NAVIGATE_LIST, null);
        if (list == null) {
            return null;
        }
        return "{\"datas\":" + list + "}";
    }
}
