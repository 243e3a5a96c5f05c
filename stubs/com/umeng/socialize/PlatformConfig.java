/* Stand-in for the Umeng share SDK's PlatformConfig: logs the platform keys it is given. */
package com.umeng.socialize;

import android.util.Log;

/**
 * Only logs what it is given, except the secrets and QQ key.
 */
public class PlatformConfig {
    private static final String TAG = "PlatformConfig";

    public static void setWeixin(String appId, String appSecret) {
        Log.d(TAG, "setWeixin: " + appId);
    }

    public static void setQQZone(String appId, String appKey) {
        Log.d(TAG, "setQQZone: " + appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        Log.d(TAG, "setSinaWeibo: " + appKey + " " + redirectUrl);
    }

    public static void setWXFileProvider(String authority) {
        Log.d(TAG, "setWXFileProvider: " + authority);
    }

    public static void setQQFileProvider(String authority) {
        Log.d(TAG, "setQQFileProvider: " + authority);
    }
}
