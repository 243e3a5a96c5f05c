package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * Moves (src, dst) in the background, creating dst's folder. The handler gets the new path, or
 * null when the move failed.
 */
public class RenameFile extends AsyncTask<String, Void, String> {
    private final CompletionHandler<? super String> handler;

    public RenameFile(CompletionHandler<? super String> handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        File src = new File(params[0]);
        File dst = new File(params[1]);
        File parent = dst.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return src.renameTo(dst) ? dst.getPath() : null;
    }

    @Override
    protected void onPostExecute(String result) {
        handler.complete(result);
    }
}
