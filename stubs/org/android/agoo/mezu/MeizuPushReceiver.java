/* Stand-in for the agoo Meizu push channel's receiver: logs what it receives. */
package org.android.agoo.mezu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MeizuPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MeizuPushReceiver", "onReceive: " + intent);
    }
}
