/* Stand-in for the TopOn ad SDK's ATAdInfo: names the placement of the blank test ad. */
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;

    public ATAdInfo(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public String toString() {
        return "ATAdInfo{placementId=" + placementId + ", test ad}";
    }
}
