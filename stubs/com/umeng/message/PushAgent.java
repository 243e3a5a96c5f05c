/* Stand-in for the Umeng push SDK's PushAgent: registration answers a new token on the main thread;
 * onAppStart is logged. */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushAgent {
    private static final String TAG = "PushAgent";
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void register(final IUmengRegisterCallback callback) {
        final String token = UUID.randomUUID().toString().replace("-", "");
        Log.d(TAG, "register: token " + token);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token);
            }
        });
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart");
    }
}
