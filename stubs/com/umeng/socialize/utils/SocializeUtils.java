/* Stand-in for the Umeng share SDK's SocializeUtils: shows or closes a dialog unless its activity is
 * finishing. */
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;

public class SocializeUtils {

    public static void safeShowDialog(Dialog dialog) {
        if (dialog != null && !isFinishing(dialog) && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog != null && !isFinishing(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private static boolean isFinishing(Dialog dialog) {
        Activity activity = dialog.getOwnerActivity();
        return activity != null && activity.isFinishing();
    }
}
