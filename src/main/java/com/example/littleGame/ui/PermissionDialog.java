/*
 * A modal yes/no dialog whose message and button labels are gathered by setters before it is shown
 * and applied when the dialog is first created. onCreate sets the layout, then initView copies
 * each non-null string over the layout's default text and routes each button to its listener.
 * Neither button closes the dialog by itself, so each listener must call dismiss.
 */
package com.example.littleGame.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calsanex.txmeg.lib.R;

/**
 * A centred dialog with a message and yes and no buttons, used to ask for the shortcut permission.
 * Touches outside the dialog do not close it.
 */
public class PermissionDialog extends Dialog {

    private String messageStr;
    private String yesStr;
    private String noStr;
    private onYesOnClickListener yesOnClickListener;
    private onNoClickListener noOnClickListener;

    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_dialog_permission);
        setCanceledOnTouchOutside(false);
        // initView has to run after setContentView, because findViewById finds these views only
        // once the layout is set.
        initView();
        getWindow().setGravity(Gravity.CENTER);
    }

    private void initView() {
        TextView message = this.findViewById(R.id.message);
        TextView yes = this.findViewById(R.id.yes);
        TextView no = this.findViewById(R.id.no);
        // The message and labels are copied once, on first creation, so setting them later leaves
        // the shown text unchanged; the listeners, by contrast, are looked up at each click.
        if (messageStr != null) {
            message.setText(messageStr);
        }
        if (yesStr != null) {
            yes.setText(yesStr);
        }
        if (noStr != null) {
            no.setText(noStr);
        }
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing.
                if (yesOnClickListener != null) {
                    yesOnClickListener.onYesClick();
                }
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

    /**
     * Set before show: a null label keeps the layout's label.
     */
    public void setYesOnClickListener(String str, onYesOnClickListener onYesOnClickListener) {
        if (str != null) {
            yesStr = str;
        }
        this.yesOnClickListener = onYesOnClickListener;
    }

    public void setNoOnClickListener(String str, onNoClickListener onNoClickListener) {
        if (str != null) {
            noStr = str;
        }
        this.noOnClickListener = onNoClickListener;
    }

    /**
     * A null message keeps the layout's text.
     */
    public void setMessage(String message) {
        this.messageStr = message;
    }

    public interface onYesOnClickListener {
        void onYesClick();
    }

    public interface onNoClickListener {
        void onNoClick();
    }
}
