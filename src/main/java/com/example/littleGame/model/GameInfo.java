/*
 * Holds one game's id, name, image URL, download URL, version and aId as plain strings, with
 * nothing computed or checked, so any field may be null.
 */
package com.example.littleGame.model;

/**
 * One game of the game list. fastjson builds it through the no-argument constructor and the
 * setters, and stores it through the getters.
 */
public class GameInfo {
    private String id;
    private String name;
    private String imgurl;
    private String downUrl;
    private String version;
    private String aId;

    public GameInfo() {
    }

    /**
     * Sets every field except aId, which stays null; TestCommon calls it with the id as the name
     * and empty strings for the rest.
     */
    public GameInfo(String id, String name, String imgurl, String downUrl, String version) {
        this.id = id;
        this.name = name;
        this.imgurl = imgurl;
        this.downUrl = downUrl;
        this.version = version;
    }

    /**
     * Renaming a getter or setter changes the JSON key that fastjson reads or writes, so game
     * histories already stored would lose that field.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAId() {
        return aId;
    }

    public void setAId(String aId) {
        this.aId = aId;
    }
}
