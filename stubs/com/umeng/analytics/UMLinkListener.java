/* Stand-in for the Umeng analytics SDK's UMLinkListener: the deep-link callbacks. */
package com.umeng.analytics;

import android.net.Uri;

import java.util.HashMap;

public interface UMLinkListener {
    void onLink(String deepLink, HashMap<String, String> params);

    void onInstall(HashMap<String, String> params, Uri uri);

    void onError(String error);
}
