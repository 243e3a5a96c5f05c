/* Stand-in for the Umeng share SDK's WXCallbackActivity: the screen WeChat answers to (a plain
 * Activity here). */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
