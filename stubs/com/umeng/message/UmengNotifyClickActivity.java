/* Stand-in for the Umeng push SDK's UmengNotifyClickActivity: the screen a tapped push opens; it
 * hands the intent it was started with (the push body is its "body" extra) to onMessage. */
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class UmengNotifyClickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onMessage(getIntent());
    }

    public void onMessage(Intent intent) {
        Log.d("UmengNotifyClickActivity", "onMessage: " + intent);
    }
}
