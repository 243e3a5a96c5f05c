package com.example.littleGame.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * A confirm dialog: the message with 确定 and 取消 buttons, which call positive and negative.
 * JsApi calls it from the JavaScript bridge thread, so the dialog is shown on the main thread.
 */
public class ShowDialog {

    public void show(final Context context, final String msg, final OnBottomClickListener listener) {
        Runnable showIt = new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage(msg)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.positive();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.negative();
                            }
                        })
                        .show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showIt.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showIt);
        }
    }

    public interface OnBottomClickListener {
        void positive();

        void negative();
    }
}
