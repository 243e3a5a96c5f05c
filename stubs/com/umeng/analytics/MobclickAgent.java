/* Stand-in for the Umeng analytics SDK's MobclickAgent: logs the page mode and hands a deep link
 * (its text and query parameters) straight to the listener. */
package com.umeng.analytics;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        Log.d(TAG, "setPageCollectionMode: " + mode);
    }

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null) {
            return;
        }
        Log.d(TAG, "handleUMLinkURI: " + uri);
        HashMap<String, String> params = new HashMap<>();
        if (uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        listener.onLink(uri.toString(), params);
    }
}
