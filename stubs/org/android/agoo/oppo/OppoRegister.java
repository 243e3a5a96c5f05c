/* Stand-in for the agoo OPPO push channel: logs the registration. */
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
        Log.d("OppoRegister", "register: " + appKey);
    }
}
