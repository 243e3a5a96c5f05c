/*
 * Keeps one process-wide store of game records, navigation entries and a push token, created
 * lazily by getInstance. Lookups by id search gameList first and fall back to the string maps in
 * navigateList only when no GameInfo matches. navigateList is filled lazily from the "datas" JSON
 * array that GameUtil supplies, and getRandomNavigateList samples from it. The setters keep the
 * lists they are given, so callers and this store share the same objects.
 */
package com.example.littleGame.model;

import com.alibaba.fastjson.JSON;
import com.example.littleGame.game.GameUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataManager {
    private static DataManager instance;
    private List<GameInfo> gameList = new ArrayList<>();
    private List<Map<String, String>> navigateList = new ArrayList<>();
    private String mPushToken = "";
    public static synchronized DataManager getInstance() {
        if (null == instance) {
            instance = new DataManager();
        }
        return instance;
    }
    public void setGameList(List<GameInfo> gameList) {
        this.gameList = gameList;
    }
    private void addGameInfo(GameInfo gameInfo) {
        this.gameList.add(gameInfo);
    }
    /**
     * Reads the map keys id, name, imgurl, downUrl and version, stamps GameUtil's app id on the
     * result and appends it to whatever list gameList currently holds.
     */
    public void addGameInfo(Map<String, String> map) {
        GameInfo gameInfo = new GameInfo(map.get("id"), map.get("name"), map.get("imgurl"), map.get("downUrl"), map.get("version"));
        gameInfo.setAId(GameUtil.getInstance().getAppId());
        addGameInfo(gameInfo);
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }

    public void savePushToken(String token) {
        mPushToken = token;
    }

    public String getPushToken() {
        return mPushToken;
    }

    /**
     * Returns the first GameInfo with an equal id, so later duplicates are never reached; null
     * when none matches.
     */
    public GameInfo getGameInfo(String id) {
        for (GameInfo gameInfo : gameList) {
            if (gameInfo.getId().equals(id)) {
                return gameInfo;
            }
        }
        return null;
    }

    /**
     * Like the two methods below, returns a field of the first navigation map whose "id" equals
     * id, or null.
     */
    public String getGameNameWithNavgate(String id) {
        for (Map<String, String> map : navigateList) {
            if (map.get("id").equals(id)) {
                return map.get("name");
            }
        }
        return null;
    }
    public String getGameDowlUrlWithNavgate(String id) {
        for (Map<String, String> map : navigateList) {
            if (map.get("id").equals(id)) {
                return map.get("downUrl");
            }
        }
        return null;
    }

    public String getGameVersionWithNavgate(String id) {
        for (Map<String, String> map : navigateList) {
            if (map.get("id").equals(id)) {
                return map.get("version");
            }
        }
        return null;
    }

    /**
     * Example: an id found only in navigateList gets its name from that map; an id in neither list
     * yields null.
     */
    public String getGameName(String id) {
        GameInfo info = getGameInfo(id);
        return null != info ? info.getName() : getGameNameWithNavgate(id);
    }

    public String getGameUrl(String id) {
        GameInfo info = getGameInfo(id);
        return null != info ? info.getDownUrl() : getGameDowlUrlWithNavgate(id);
    }

    public String getVersion(String id) {
        GameInfo info = getGameInfo(id);
        return null != info ? info.getVersion() : getGameVersionWithNavgate(id);
    }

    public void setNavigateList(List<Map<String, String>> list) {
        navigateList = list;
    }
    /**
     * Parses only while navigateList is empty, so an empty or failed result is retried on every
     * call. The field is replaced only after the whole array parses; any exception is swallowed
     * and the old list is returned.
     */
    public List<Map<String, String>> _getNavigateList() {
        if (navigateList.size() > 0)
            return navigateList;
        try {
            List<Map<String, String>> navalist = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(GameUtil.getInstance().getNavigateList());
            JSONArray datas = jsonObject.getJSONArray("datas");
            for (int i = 0; i < datas.length(); i++) {
                Map<String, String> nav = (Map) JSON.parse(datas.get(i).toString());
                navalist.add(nav);
            }
            navigateList = navalist;
        } catch (Exception e){
        }
        return navigateList;
    }
    /**
     * Picks amount distinct entries without replacement. With fewer than amount
     * entries, returns the whole list itself in stored order. An amount of 0 or less gives an
     * empty list.
     */
    public List<Map<String, String>> getRandomNavigateList(int amount) {
        // Called only to fill navigateList; the field is read directly below.
        _getNavigateList();
        if (navigateList.size() < amount)
            return navigateList;
        // A copy, so removing picks never shrinks the shared navigateList.
        List<Map<String, String>> navalist = new ArrayList<>(navigateList.size());
        for (Map<String, String> nav : navigateList) {
            navalist.add(nav);
        }
        List<Map<String, String>> restList = new ArrayList<>();
        while (restList.size() < amount) {
            // Index in [0, size); removing the pick stops it being drawn twice. Example: 5 entries
            // and amount 3 draw from 5, then 4, then 3 remaining.
            int random = (int) Math.floor(Math.random()*navalist.size());
            Map<String, String> item =navalist.remove(random);
            restList.add(item);
        }
        return restList;
    }
}
