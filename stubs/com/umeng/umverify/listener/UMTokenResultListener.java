/* Stand-in for the Umeng one-click login SDK's UMTokenResultListener: the token result as JSON text. */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
