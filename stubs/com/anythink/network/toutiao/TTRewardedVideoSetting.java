/* Stand-in for the TopOn ad SDK's Toutiao rewarded-video setting: holds the flag it is given. */
package com.anythink.network.toutiao;

public class TTRewardedVideoSetting {
    private boolean requirePermission;

    public void setRequirePermission(boolean requirePermission) {
        this.requirePermission = requirePermission;
    }
}
