/*
 * Holds the details of a navigate click for JSON mapping: the target app id, a path within it,
 * extra data as a raw string and a numeric type. fastjson reads and writes them only through the
 * getters and setters.
 */
package org.cocos2dx.javascript.model;

/**
 * What a navigate click reports to the game script (fastjson bean).
 */
public class NavigateData {
    /**
     * Each field starts as null, or 0 for navigateType, until its setter is called.
     */
    private String appId;
    private String path;
    private String extraData;
    private int navigateType;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public int getNavigateType() {
        return navigateType;
    }

    public void setNavigateType(int navigateType) {
        this.navigateType = navigateType;
    }
}
