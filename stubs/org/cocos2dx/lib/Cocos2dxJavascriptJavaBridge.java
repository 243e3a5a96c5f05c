/* Stand-in for the Cocos engine's Cocos2dxJavascriptJavaBridge: there is no script engine here, so
 * evalString logs the script it was given. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static void evalString(String script) {
        Log.d("Cocos2dxJavascriptJavaBridge", "evalString: " + script);
    }
}
