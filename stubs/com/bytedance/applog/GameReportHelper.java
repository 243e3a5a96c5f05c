/* Stand-in for the bytedance applog SDK's GameReportHelper: logs the register and purchase events. */
package com.bytedance.applog;

import android.util.Log;

/**
 * Writes each register or purchase event to the Android log and sends nothing.
 */
public class GameReportHelper {
    private static final String TAG = "GameReportHelper";

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.d(TAG, "onEventRegister: " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.d(TAG, "onEventPurchase: " + contentType + " " + contentName + " " + contentId + " " + contentNumber
                + " " + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
