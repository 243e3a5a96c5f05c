/*
 * A vertical tile with a 50 dp square icon above a single-line name. setNavigateData takes the
 * name from the map's "name" and the icon from a file named after the map's "id". When that file
 * is missing, it queues a download from "imgurl" and shows the icon only once the download reports
 * success.
 */
package com.example.littleGame.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.littleGame.utils.Downloader;
import com.example.littleGame.utils.FileInner;

import java.util.Map;

import wendu.dsbridge.CompletionHandler;

/**
 * One navigate entry: its icon above its name. The icon is cached as files/icons/<id>.png and is
 * downloaded only when missing.
 */
public class Item extends LinearLayout {
    private ImageView icon;
    private TextView name;

    public Item(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Converts 50 dp to pixels and rounds to the nearest whole pixel: at density 2.0, 50 * 2.0
        // + 0.5 = 100.5, which the cast makes 100.
        int size = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(size, size));
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setNavigateData(Map<String, String> data) {
        name.setText(data.get("name"));
        final String path = getContext().getFilesDir().getPath() + "/icons/" + data.get("id") + ".png";
        if (FileInner.Exists(path)) {
            setIcon(path);
            return;
        }
        // isCache false makes the path the target file itself, so the download lands exactly where
        // the existence check looks the next time.
        Downloader.addLoadTask(path, data.get("imgurl"), new CompletionHandler<String>() {
            @Override
            public void complete(String retValue) {
                // Null means the download failed, and the icon is then left empty.
                if (retValue != null) {
                    setIcon(path);
                }
            }

            @Override
            public void complete() {

            }

            @Override
            public void setProgressData(String value) {

            }
        }, false);
    }

    private void setIcon(String path) {
        icon.setImageBitmap(BitmapFactory.decodeFile(path));
    }
}
