/* Stand-in for the Umeng share SDK's ShareAction: no share board is shown; open() reports the board
 * dismissed (on the main thread), and share() only logs, reporting nothing. */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.PopupWindow;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.Arrays;

/**
 * Keeps only the chosen platform; media, callbacks and the click listener are dropped, so share()
 * reports no result and open() only fires the dismiss listener.
 */
public class ShareAction {
    private static final String TAG = "ShareAction";

    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        Log.d(TAG, "setDisplayList: " + Arrays.toString(platforms));
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        return this;
    }

    public void share() {
        Log.d(TAG, "share: " + platform);
    }

    public void open(ShareBoardConfig config) {
        Log.d(TAG, "open: share board not available here, dismissed");
        final PopupWindow.OnDismissListener listener = config == null ? null : config.getOnDismissListener();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onDismiss();
                }
            });
        }
    }

    public void close() {
    }
}
