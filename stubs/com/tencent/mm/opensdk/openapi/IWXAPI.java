/* Stand-in for the WeChat open SDK's IWXAPI: sends a request to WeChat. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public interface IWXAPI {
    boolean sendReq(WXLaunchMiniProgram.Req req);
}
