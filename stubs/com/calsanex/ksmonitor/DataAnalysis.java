/* Stand-in for the maker's ksmonitor DataAnalysis: logs what it receives. The callers also reach it
 * by reflection (ReflectionCallUtil), which builds it with the public no-argument constructor. */
package com.calsanex.ksmonitor;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class DataAnalysis {
    private static final String TAG = "DataAnalysis";

    public DataAnalysis() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void onPageResume(Activity activity) {
        Log.d(TAG, "onPageResume: " + activity.getClass().getSimpleName());
    }

    public static void onPagePause(Activity activity) {
        Log.d(TAG, "onPagePause: " + activity.getClass().getSimpleName());
    }

    public static void onWatchAppAd() {
        Log.d(TAG, "onWatchAppAd");
    }

    public static void onGameWatchRewardVideo() {
        Log.d(TAG, "onGameWatchRewardVideo");
    }

    public static void onOrderSubmit(double amount) {
        Log.d(TAG, "onOrderSubmit: " + amount);
    }

    public static void onPay(double amount) {
        Log.d(TAG, "onPay: " + amount);
    }
}
