/* Stand-in for the Kuaishou monitor SDK's TurboAgent: logs what it receives. */
package com.kwai.monitor.log;

import android.util.Log;

public class TurboAgent {
    private static final String TAG = "TurboAgent";

    public static void init(TurboConfig config) {
        Log.d(TAG, "init: appId=" + config.appId + " appName=" + config.appName
                + " channel=" + config.appChannel + " debug=" + config.enableDebug);
    }

    public static void onAppActive() {
        Log.d(TAG, "onAppActive");
    }
}
