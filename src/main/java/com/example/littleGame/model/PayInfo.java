package com.example.littleGame.model;

/**
 * An order from the page. type "1" is Alipay, anything else a WeChat mini program payment.
 * fastjson builds it through the no-argument constructor and the setters.
 */
public class PayInfo {
    private String type;
    private String order_info;
    private String appId;
    private String userName;

    public PayInfo() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_info() {
        return order_info;
    }

    public void setOrder_info(String order_info) {
        this.order_info = order_info;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
