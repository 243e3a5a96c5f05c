/* Stand-in for the agoo Huawei push channel: logs the registration. */
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Context context) {
        Log.d("HuaWeiRegister", "register");
    }
}
