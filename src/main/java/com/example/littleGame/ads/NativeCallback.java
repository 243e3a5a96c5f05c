/*
 * Callbacks a native ad renderer uses to report its ad closed or failed.
 */
package com.example.littleGame.ads;

public interface NativeCallback {
    /**
     * 广告关闭
     */
    public void onAdClose();

    /**
     * 广告展示失败
     */
    public void onAdError();
}
