package com.example.littleGame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.example.littleGame.MiniGameLandscape;
import com.example.littleGame.MiniGamePortrait;
import com.example.littleGame.game.GameUtil;

import java.io.File;

/**
 * The platform's helpers. getRealCfgVal, getMetaValue and log come from the Cocos side's UUtils.
 */
public class UUtils extends org.cocos2dx.javascript.utils.UUtils {

    /**
     * BaseActivity creates the shortcut when the settings page returns with this request code.
     */
    public static final int REQUEST_SHORTCUT_PERMISSION = 21284;

    public static boolean checkWechatIsInstall(Context context) {
        return isInstallApp(context, "com.tencent.mm");
    }

    /**
     * Opens the system settings page of this app.
     */
    public static void OpenPermissionPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_SHORTCUT_PERMISSION);
    }

    /**
     * Pins a desktop shortcut for the current game. It opens the game screen with the game and
     * user ids. Needs API 26; older systems get nothing.
     */
    public static void CreateShortCut(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported()) {
            return;
        }
        GameUtil gameUtil = GameUtil.getInstance();
        String gameId = gameUtil.getAppId();
        String name = gameUtil.getGameName();
        if (TextUtils.isEmpty(name)) {
            name = gameId;
        }

        Class<?> screen = gameUtil.getScreenDir() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                ? MiniGameLandscape.class : MiniGamePortrait.class;
        Intent intent = new Intent(activity, screen);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("gameid", gameId);
        intent.putExtra("userid", gameUtil.getUserId());

        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(activity, gameId)
                .setShortLabel(name)
                .setIntent(intent);
        String iconPath = gameUtil.getIconPath();
        if (iconPath != null && new File(iconPath).exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(iconPath);
            if (bitmap != null) {
                builder.setIcon(Icon.createWithBitmap(bitmap));
            }
        }
        shortcutManager.requestPinShortcut(builder.build(), null);
    }

    /**
     * Whether a pinned shortcut with this short label exists. Always false before API 26.
     */
    public static boolean hasShortcut(Context context, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        if (shortcutManager == null) {
            return false;
        }
        for (ShortcutInfo info : shortcutManager.getPinnedShortcuts()) {
            CharSequence label = info.getShortLabel();
            if (label != null && TextUtils.equals(name, label.toString())) {
                return true;
            }
        }
        return false;
    }
}
