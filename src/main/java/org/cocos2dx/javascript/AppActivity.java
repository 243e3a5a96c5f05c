/*
 * Runs the Cocos game screen and passes each lifecycle callback on to one SDKClass object.
 * onCreate builds that object after the Cocos setup in super.onCreate, hands this activity to
 * init, and then starts the splash screen on top. Every other override calls the superclass first
 * and the SDK object second. The one exception is onBackPressed, where the SDK object acts before
 * the default back handling can finish the activity.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.cocos2dx.javascript.service.KuaishouSDKClass;
import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The Cocos game's start screen. It sets up the SDK class, opens the splash screen and forwards its
 * lifecycle calls to the SDK class.
 */
public class AppActivity extends Cocos2dxActivity {
    private SDKClass sdkClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sdkClass is assigned only here, so every later hook depends on onCreate having run
        // first, which is the order Android gives these callbacks.
        sdkClass = new KuaishouSDKClass();
        sdkClass.init(this);
        // The splash screen starts each time this activity is created, including when the system
        // recreates it.
        startActivity(new Intent(this, SplashADActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkClass.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdkClass.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs in the reverse order of creation: the Cocos side is torn down before the
        // SDK object.
        sdkClass.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdkClass.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdkClass.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdkClass.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkClass.onStop();
    }

    @Override
    public void onBackPressed() {
        sdkClass.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdkClass.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        sdkClass.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        sdkClass.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sdkClass.onStart();
    }
}
