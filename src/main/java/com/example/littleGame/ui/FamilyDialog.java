/*
 * Shows a centered dialog that asks DataManager for five random navigation entries and turns each
 * one into an Item that launches its game through GameUtil and then dismisses the dialog. It also
 * has a yes image and a no image that scale on touch and forward clicks to listeners the caller
 * supplies. onCreate sets a fixed order: inflate the layout, find and fill the views, attach
 * handlers, then center the window. The click handlers read the listener fields when a click
 * happens, so the listeners can be set before or after show().
 */
package com.example.littleGame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.littleGame.game.GameUtil;
import com.example.littleGame.model.DataManager;
import com.example.littleGame.ui.view.Item;
import com.calsanex.txmeg.lib.R;

import java.util.List;
import java.util.Map;

public class FamilyDialog extends Dialog {

    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;
    /**
     * Either listener may stay null; the click handlers check for null, so a click with no
     * listener does nothing.
     */
    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;
    private ImageView yes;
    private ImageView no;
    /**
     * Both buttons' touch handlers share this one field and reload it on every press and release,
     * so it only ever holds the most recently started scale animation.
     */
    private Animation animation;
    private TextView message;
    /**
     * Held as an Activity because getMetrics needs its WindowManager; it is also the context for
     * every Item.
     */
    private Activity mContext;
    private Window window = null;

    public FamilyDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
        // A context that is not an Activity fails here with a ClassCastException, before the
        // dialog is ever shown.
        mContext = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_dialog_family);
        // Touches outside the window do not close the dialog; within this class, only an item
        // click calls dismiss.
        setCanceledOnTouchOutside(false);
        // initView must run before initEvent, because initEvent attaches handlers to the yes and
        // no fields that initView assigns; swapping them would throw a NullPointerException.
        initView();
        initData();
        initEvent();
        windowDeploy();
    }

    /**
     * Reads the default display's current metrics, so width and height follow the rotation: on a
     * 2400x1080 screen held in landscape, heightPixels is 1080.
     */
    private DisplayMetrics getMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = mContext.getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics;
    }

    /**
     * Rounds dp to the nearest whole pixel for positive values.
     */
    public static int dip2px(Context context, float dpValue) {
        // Example: 80 dp at density 2.75 gives 220.0, plus 0.5 is 220.5, and the cast truncates
        // this to 220 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 初始化界面控件的显示数据
     */
    private void initView() {

        yes = this.findViewById(R.id.yes);
        no = this.findViewById(R.id.no);
        message = this.findViewById(R.id.message);
        LinearLayout mItemContainer = this.findViewById(R.id.item_container);
        // Each returned map must carry an "id" key, which the item's click handler reads.
        List<Map<String, String>> mNList = DataManager.getInstance().getRandomNavigateList(5);

        ViewGroup.LayoutParams mLayoutParams = mItemContainer.getLayoutParams();
        DisplayMetrics mMetric = getMetrics();
        // In portrait the strip fills the width; in landscape its width is set to heightPixels,
        // the shorter side, so it keeps its portrait width. The height is 80 dp in both cases.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mLayoutParams.height = FamilyDialog.dip2px(mContext, 80);
            mItemContainer.setLayoutParams(mLayoutParams);
        } else {
            mLayoutParams.width = mMetric.heightPixels;
            mLayoutParams.height = FamilyDialog.dip2px(mContext, 80);
            mItemContainer.setLayoutParams(mLayoutParams);
        }
        for (final Map<String, String> m : mNList) {
            Item mItem = new Item(mContext);
            mItem.setNavigateData(m);
            // m is captured per loop pass, so each item launches its own entry: it records the
            // game info, sets the app id, adds it to history, runs the game, and only then
            // dismisses.
            mItem.setOnClickListener(e -> {
                String _id = m.get("id");
                DataManager.getInstance().addGameInfo(m);
                GameUtil.getInstance().setAppId(_id);
                GameUtil.getInstance().setGameHistory(_id);
                GameUtil.getInstance().runGame();
                this.dismiss();
            });
            // Each item gets weight 1.0 and is given the container's own width value, which is
            // MATCH_PARENT in portrait and a pixel count in landscape.
            mItemContainer.addView(mItem, new LinearLayout.LayoutParams(mLayoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
    }

    private void initEvent() {
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnClickListener != null) {
                    yesOnClickListener.onYesClick();
                }
            }
        });

        // Returning false leaves the touch unconsumed, so the click listener above still fires
        // after the press and release scaling.
        yes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);

                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });

        no.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_down);
                    v.startAnimation(animation);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.scale_up);
                    v.startAnimation(animation);
                }
                return false;
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnClickListener != null) {
                    noOnClickListener.onNoClick();
                }
            }
        });
    }

    private void windowDeploy() {
        window = getWindow(); //得到对话框
        window.setGravity(Gravity.CENTER);//设置窗口弹出位置
    }

    /**
     * A null label keeps the previous yesStr, but the listener is always replaced, so passing null
     * as the listener turns the yes click into a no-op.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        if(str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    /**
     * Same rule as the yes setter: a null label is ignored, and the listener is always
     * overwritten.
     */
    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener){
        if(str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }

    public void setTitle(String title) {
        this.titleStr = title;
    }

    public void setMessage(String message) {
        this.messageStr = message;
    }

    public interface onYesOnClickListener {
        void onYesClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }

    private void initData() {
    }
}
