/* Stand-in for the Umeng one-click login SDK's UMVerifyHelper: the token request answers failure
 * (on the main thread), as the service is not available here. */
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.umverify.listener.UMTokenResultListener;

/**
 * getLoginToken always posts onTokenFailed to the main thread instead of requesting a token as
 * Umeng's SDK does; getVerifyId gives null and the other calls only log or do nothing.
 */
public class UMVerifyHelper {
    private static final String TAG = "UMVerifyHelper";

    private final UMTokenResultListener listener;

    private UMVerifyHelper(UMTokenResultListener listener) {
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String info) {
        Log.d(TAG, "setAuthSDKInfo");
    }

    public void checkEnvAvailable(int type) {
        Log.d(TAG, "checkEnvAvailable: " + type);
    }

    public void setLoggerEnable(boolean enable) {
        Log.d(TAG, "setLoggerEnable: " + enable);
    }

    public void getLoginToken(Context context, int timeout) {
        Log.d(TAG, "getLoginToken: timeout " + timeout);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenFailed("{\"code\":\"600002\",\"msg\":\"one-click login is not available here\"}");
            }
        });
    }

    public String getVerifyId(Context context) {
        return null;
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
