/* Stand-in for the Heytap (OPPO) push SDK's HeytapPushManager: logs the permission request. */
package com.heytap.msp.push;

import android.util.Log;

public class HeytapPushManager {

    public static void requestNotificationPermission() {
        Log.d("HeytapPushManager", "requestNotificationPermission");
    }
}
