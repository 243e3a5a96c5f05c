/* Stand-in for the agoo vivo push channel: logs the registration. */
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    public static void register(Context context) {
        Log.d("VivoRegister", "register");
    }
}
