/*
 * Holds the app id, name and channel strings read by KuaishouSDKClass.initSdk.
 */
package org.cocos2dx.javascript.service;

public class SDKConfig {
    // 快手SDK
    public static final String KS_APP_ID = "%s";
    public static final String KS_APP_NAME = "%s";
    public static final String KS_APP_CHANNEL = "%s"; // 渠道名字
}
