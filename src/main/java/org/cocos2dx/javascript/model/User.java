/*
 * Carries device and user details as plain string bean properties for JSON mapping. Nothing here
 * validates, trims or defaults a value, so an unset field stays null and is passed on as null.
 * Each field is reached only through its getter and setter, so a bean-based mapper takes its key
 * names from the accessor names.
 */
package org.cocos2dx.javascript.model;

/**
 * The device and user data get_android_info reports to the game script (fastjson bean).
 */
public class User {
    private String openid;
    private String channel;
    /**
     * The accessors keep the underscore, as getApp_id and setApp_id, so bean mapping gives the key
     * app_id rather than appId.
     */
    private String app_id;
    private String idfa;
    private String mac;
    private String sdkver;
    private String osver;
    private String model;
    private String brand;
    private String net;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public String getOsver() {
        return osver;
    }

    public void setOsver(String osver) {
        this.osver = osver;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
