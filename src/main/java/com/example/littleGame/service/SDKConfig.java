/*
 * Gathers the app version, the share, vendor push, analytics and login keys and a test-payment
 * switch as compile-time constants.
 */
package com.example.littleGame.service;

public class SDKConfig {
    public static final String APP_VERSION = "1.0.0";

    /**
     * Each service gets a pair of constants: an app id with its matching secret or key.
     */
    public static final String SHARE_APPID_WECHAT = "YOUR_WECHAT_APP_ID";
    public static final String SHARE_APPSECRET_WECHAT = "YOUR_WECHAT_APP_SECRET";

    public static final String SHARE_APPID_QQ = "YOUR_QQ_APP_ID";
    public static final String SHARE_APPKEY_QQ = "YOUR_QQ_APP_KEY";

    public static final String SHARE_APPID_WEIBO = "YOUR_WEIBO_APP_ID";
    public static final String SHARE_APPSECRET_WEIBO = "YOUR_WEIBO_APP_SECRET";

    public static final String PUSH_XIAOMI_ID = "YOUR_XIAOMI_PUSH_ID";
    public static final String PUSH_XIAOMI_KEY = "YOUR_XIAOMI_PUSH_KEY";

    public static final String PUSH_OPPO_KEY = "YOUR_OPPO_PUSH_KEY";
    public static final String PUSH_OPPO_SECRET = "YOUR_OPPO_PUSH_SECRET";

    /**
     * As a static final primitive this value is inlined into the classes that read it, so a change
     * takes effect only once they are recompiled.
     */
    public static final boolean IS_TEST_PAY = false;
    public static final String LOGSDK_APPID = "%s";

    public static final String UM_KEY = "YOUR_UMENG_KEY";
    public static final String UM_SECRET = "YOUR_UMENG_SECRET";
    public static final String LOGIN_KEY = "YOUR_LOGIN_KEY";
    public static final String LOGIN_KEY_TEST = "YOUR_LOGIN_KEY_TEST";
}
