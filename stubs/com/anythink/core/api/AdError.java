/* Stand-in for the TopOn ad SDK's AdError: the failure the test ads report (an empty placement id). */
package com.anythink.core.api;

import android.util.Log;

public class AdError {
    private final String code;
    private final String desc;

    public AdError(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** No ad network is behind the test ads. */
    public String getPlatformCode() {
        return "";
    }

    public String getPlatformMSG() {
        return "";
    }

    /** Logs the error and returns it as text (callers both call it alone and concatenate it). */
    public String printStackTrace() {
        String info = toString();
        Log.e("AdError", info);
        return info;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + "}";
    }
}
