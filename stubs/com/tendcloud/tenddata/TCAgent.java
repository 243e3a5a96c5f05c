/* Stand-in for the TalkingData analytics SDK's TCAgent: logs what it receives. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Only logs its calls; LOG_ON is never read here.
 */
public class TCAgent {
    private static final String TAG = "TCAgent";

    public static boolean LOG_ON = false;

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void setReportUncaughtExceptions(boolean report) {
        Log.d(TAG, "setReportUncaughtExceptions: " + report);
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> data) {
        Log.d(TAG, "onEvent: " + eventId + " " + label + " " + data);
    }
}
