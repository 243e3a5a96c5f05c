/*
 * Shows an options menu dialog over a BaseActivity, which serves as the context and as the
 * share-board host. The dialog has four random navigation entries that launch games, plus
 * add-to-desktop, share, collect and restart buttons. Collect and restart go through an
 * onOpListener; its initial collect icon is read once in initView, so setOpListener must be called
 * before the dialog is first shown. Add-to-desktop checks for an existing shortcut through UUtils,
 * shows a PermissionDialog when none is found, and marks the game as collected. onCreate also
 * requests the shortcut-install permission if it is not granted, and the static helpers query the
 * launcher's favorites provider for a shortcut by title.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.example.littleGame.BaseActivity;
import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.Item;
import com.example.littleGame.utils.UUtils;
import com.calsanex.txmeg.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OptionsDialog extends Dialog {
    /**
     * Passed to requestPermissions; the result is delivered to the activity's
     * onRequestPermissionsResult, not to this dialog.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;
    private static final String TAG = "OptionsDialog";
    private onOpListener mOp;
    private BaseActivity mContext;
    /**
     * Holds the permissions found not granted by checkAndRequestPermissions; it is a field, so
     * entries from earlier runs stay in it.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    public OptionsDialog(@NonNull BaseActivity context) {
        super(context, R.style.CustomDialog);
        mContext = context;
    }

    public void setOpListener(onOpListener listener) {
        mOp = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.opration_dialog);
        setCanceledOnTouchOutside(false);
        initView();
        checkAndRequestPermissions();
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initView() {

        List<Map<String, String>> mNList = DataManager.getInstance().getRandomNavigateList(4);
        LinearLayout mNContainer = findViewById(R.id.oplinearLayour);
        LinearLayout mItemContainer = this.findViewById(R.id.item_container);
        ViewGroup.LayoutParams mNLayoutParams = mNContainer.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams = mItemContainer.getLayoutParams();
        DisplayMetrics mMetric = getMetrics();
        // Landscape uses heightPixels as the width, so on a 2400x1080 display both containers are
        // 1080 px wide. The item strip is 80 dp tall in either orientation.
        if(mContext.getResources().getConfiguration().orientation==  Configuration.ORIENTATION_PORTRAIT) {
            // The navigation area is 180 dp tall with items and 100 dp when the list is empty.
            int mHeight = 180;
            if(mNList.size() == 0){
                mHeight = 100;
            }
            mNLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mNLayoutParams.height = dip2px(mContext, mHeight);

            mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = dip2px(mContext, 80);
            mNContainer.setLayoutParams(mNLayoutParams);
            mItemContainer.setLayoutParams(mLayoutParams);
        }else {
            int mHeight = 180;
            if(mNList.size() == 0){
                mHeight = 100;
            }
            mNLayoutParams.width = mMetric.heightPixels;
            mNLayoutParams.height = dip2px(mContext, mHeight);
            mNContainer.setLayoutParams(mNLayoutParams);

            mLayoutParams.width = mMetric.heightPixels;
            mLayoutParams.height = dip2px(mContext, 80);
            mItemContainer.setLayoutParams(mLayoutParams);
        }
        for (final Map<String, String> m : mNList) {
            Item mItem = new Item(mContext);
            mItem.setNavigateData(m);
            // Launches the chosen entry in the same order as the family dialog: record info, set
            // id, add to history, run, and then close.
            mItem.setOnClickListener(e -> {
                String _id = m.get("id");
                DataManager.getInstance().addGameInfo(m);
                GameUtil.getInstance().setAppId(_id);
                GameUtil.getInstance().setGameHistory(_id);
                GameUtil.getInstance().runGame();
                close();
            });
            mItemContainer.addView(mItem, new LinearLayout.LayoutParams(mLayoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }

        // A tap on option_layer dismisses the dialog, even though setCanceledOnTouchOutside(false)
        // stops touches outside the window from doing so.
        findViewById(R.id.option_layer).setOnClickListener(e -> {
            dismiss();
        });
        ImageView btn_add_desktop = findViewById(R.id.btn_add_desktop);
        ImageView btn_share = findViewById(R.id.btn_share);
        ImageView btn_collect = findViewById(R.id.btn_add_collect);
        // With no listener set at this point, the icon keeps whatever the layout gives it.
        if (mOp != null) {
            btn_collect.setImageResource(mOp.getCollect() ? R.drawable.collected : R.drawable.collect);
        }
        ImageView btn_restart = findViewById(R.id.btn_restart);
        btn_add_desktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shortcut check uses the game's name. A missing shortcut sets the request
                // flag and opens the permission tips dialog. The game is then collected only if it
                // is not collected yet, so this button never removes a collection. Any exception
                // is printed, and dismiss still runs.
                try {
                    boolean hasShortcut = UUtils.hasShortcut(mContext, GameUtil.getInstance().getGameName());
                    if (!hasShortcut) {
                        GameUtil.getInstance().setrequstShortCutPermissionFlag(true);
                        permissionTipsDialog();
                    }

                    String appId = GameUtil.getInstance().getAppId();
                    if (!GameUtil.getInstance().isGameCollect(appId)) {
                        GameUtil.getInstance().CollectGameOrDisCollect(appId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        btn_collect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOp != null) {
                    // setCollect's return value is taken as the new state and picks the collected
                    // or uncollected icon.
                    boolean b = mOp.setCollect();
                    btn_collect.setImageResource(b ? R.drawable.collected : R.drawable.collect);
                }
            }
        });
        btn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, the restart tap neither restarts nor dismisses.
                if (mOp != null) {
                    mOp.onRestart();
                    dismiss();
                }
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TEST_SHARE", " share onClick: ");
                // The dialog is dismissed before the share board opens, and all four share
                // arguments are null.
                dismiss();
                mContext.openShareBoard(null, null, null, null);
            }
        });
        setClickAction(btn_add_desktop);
        setClickAction(btn_collect);
        setClickAction(btn_restart);
    }

    /**
     * Shared by every button that setClickAction wires, and reloaded on each press and release.
     */
    private Animation animation;
    private void setClickAction(View v){
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);

                    v.startAnimation(animation);
                }
                if(event.getAction() == MotionEvent.ACTION_UP){
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                // Returning false lets the click listeners run after the scale animation starts.
                return false;
            }
        });
    }

    /**
     * Only the launcher's shortcut-install permission is checked, and a request is made only when
     * at least one permission is missing.
     */
    private void checkAndRequestPermissions() {
        List<String> reqPerms = new ArrayList<>();
        reqPerms.add("com.android.launcher.permission.INSTALL_SHORTCUT");
        for (String p : reqPerms) {
            int granted = ActivityCompat.checkSelfPermission(mContext, p);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(p);
            }
        }

        if (mNeedRequestPMSList.size() > 0) {
            Log.e(TAG, "checkAndRequestPermissions: 1111111111111111111");
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions(mContext, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }

    // 判断桌面上是否已存在该标题的快捷方式
    public static boolean isShortCutExist(Context context, String title) {
        // Returns false for a null context or an empty title. Otherwise it queries the favorites
        // provider for rows whose title equals the trimmed title, and any row found counts as an
        // existing shortcut. A query exception is logged and gives false.
        boolean isInstallShortcut = false;
        if (null == context || TextUtils.isEmpty(title)) {
            return false;
        }

        String auth = getAuthority();
        ContentResolver cr = context.getContentResolver();
        if (!TextUtils.isEmpty(auth)) {
            try {
                final Uri CONTENT_URI = Uri.parse(auth);
                final String[] CONTENT_PROJECTION = new String[]{
                        "title", "iconResource"
                };
                Cursor c = cr.query(CONTENT_URI, CONTENT_PROJECTION, "title=?", new String[]{
                        title.trim()
                }, null);
                if (c != null && c.getCount() > 0) {
                    isInstallShortcut = true;
                }
                // The cursor is closed here, so it is not closed when an exception is thrown after
                // the query.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "isShortCutExist:" + e.getMessage());
            }
        }
        return isInstallShortcut;
    }

    /**
     * Picks the launcher provider by SDK level: below 8 the original launcher, 8 through 19
     * launcher2, and above 19 launcher3. For example, SDK 19 gives launcher2 and SDK 21 gives
     * launcher3, each followed by the favorites path.
     */
    public static String getAuthority() {
        String auth = "content://";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            auth += "com.android.launcher.settings";
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            auth += "com.android.launcher2.settings";
        } else {
            auth += "com.android.launcher3.settings";
        }
        auth += "/favorites?notify=true";
        return auth;
    }

    /**
     * Confirm closes the tips dialog and opens the system permission page through UUtils; cancel
     * only closes it.
     */
    private void permissionTipsDialog() {
        PermissionDialog dialog = new PermissionDialog(mContext);
        dialog.setMessage( "我们尝试为您创建快捷方式，如果未能成功请为我们打开“创建快捷方式权限”！");
        dialog.setYesOnClickListener("确定", new PermissionDialog.onYesOnClickListener() {
            @Override
            public void onYesClick() {
                dialog.dismiss();
                UUtils.OpenPermissionPage(mContext);
            }
        });

        dialog.setNoOnClickListener("取消", new PermissionDialog.onNoClickListener(){
            @Override
            public void onNoClick() {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void close() {
        dismiss();
    }

    /**
     * setCollect returns the state that decides the icon after a toggle, getCollect gives the
     * state shown when the dialog is built, and onRestart runs before the dialog dismisses.
     */
    public interface onOpListener {
        public boolean setCollect();

        public void onRestart();

        public boolean getCollect();
    }
}
