/* Stand-in for the bytedance applog SDK's AppLog: logs page pause and resume. */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final String TAG = "AppLog";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume: " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause: " + context.getClass().getSimpleName());
    }
}
