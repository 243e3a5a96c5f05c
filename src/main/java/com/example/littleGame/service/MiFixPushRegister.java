/*
 * Hands the given app id and key straight to the Xiaomi push registrar, adding no checks or state.
 */
package com.example.littleGame.service;

import android.content.Context;

import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Registers the Xiaomi push channel.
 */
public class MiFixPushRegister {

    public static void register(Context context, String appId, String appKey) {
        MiPushRegistar.register(context, appId, appKey);
    }
}
