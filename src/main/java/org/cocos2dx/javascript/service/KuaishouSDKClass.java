/*
 * Plugs an attribution SDK and a data-analysis library into the SDKClass lifecycle hooks. init
 * calls super.init first because initSdk reads getContext(). initSdk configures the SDK from the
 * SDKConfig constants, reports the app as active and initialises DataAnalysis. onResume and
 * onPause forward page events to DataAnalysis, and the other lifecycle hooks do nothing.
 */
package org.cocos2dx.javascript.service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.calsanex.ksmonitor.DataAnalysis;

public class KuaishouSDKClass extends SDKClass {

    private final String TAG = "UMSDKClass";

    @Override
    public void init(Context ctx) {
        super.init(ctx);
        initSdk();
    }

    private void initSdk() {
        Log.e("KS_LOG_1.0.6", "initSdk: ");
        // App id, name and channel come from SDKConfig, and debug output is switched on.
        TurboAgent.init(TurboConfig.TurboConfigBuilder.create(getContext()).setAppId(SDKConfig.KS_APP_ID).setAppName(SDKConfig.KS_APP_NAME).setAppChannel(SDKConfig.KS_APP_CHANNEL).setEnableDebug(true).build());
        TurboAgent.onAppActive();
        DataAnalysis.init(getContext());
    }


    /**
     * Runtime permissions only exist from API 23 (M) on, so older devices return at once; a grant
     * already held also returns early. Otherwise READ_PHONE_STATE is requested with request code
     * 100, which needs an Activity context.
     */
    private void requestPermission() {
        // 6.0 以下无需运行时申请权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ActivityCompat.requestPermissions((Activity) getContext(), new String[]{Manifest.permission.READ_PHONE_STATE}, 100);
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        // Only logs; this class keeps no reference to the surface view.
        Log.e(TAG, "setGLSurfaceView: ");
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onResume() {
        Log.e(TAG, "onResume: ");
        // Casts the context to Activity, so a non-Activity context throws ClassCastException here
        // and in onPause.
        DataAnalysis.onPageResume((Activity) getContext());
    }

    @Override
    public void onPause() {
        DataAnalysis.onPagePause((Activity) getContext());
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
