/* Stand-in for the bytedance applog SDK's WhalerGameHelper: logs the ad events. */
package com.bytedance.applog;

import android.util.Log;

import java.util.Map;

/**
 * Writes each ad show, click or show-end event to the Android log; nothing is sent.
 */
public class WhalerGameHelper {
    private static final String TAG = "WhalerGameHelper";

    public static void adShow(String adType, String adPosition, String adPositionType, Map<String, Object> params) {
        Log.d(TAG, "adShow: " + adType + " " + adPosition + " " + adPositionType + " " + params);
    }

    public static void adButtonClick(String adType, String adPosition, String adPositionType, Map<String, Object> params) {
        Log.d(TAG, "adButtonClick: " + adType + " " + adPosition + " " + adPositionType + " " + params);
    }

    public static void adShowEnd(String adType, String adPosition, String adPositionType, String result,
                                 Map<String, Object> params) {
        Log.d(TAG, "adShowEnd: " + adType + " " + adPosition + " " + adPositionType + " " + result + " " + params);
    }
}
