/* Stand-in for the WeChat open SDK's WXAPIFactory: its IWXAPI logs each request and answers false
 * (WeChat is not reachable here). */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(WXLaunchMiniProgram.Req req) {
                Log.d("WXAPIFactory", "sendReq: appId=" + appId + " userName=" + req.userName + " path=" + req.path);
                return false;
            }
        };
    }
}
