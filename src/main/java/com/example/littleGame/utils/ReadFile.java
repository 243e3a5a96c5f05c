package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.IOException;

import wendu.dsbridge.CompletionHandler;

/**
 * Reads (path) as UTF-8 text in the background. The handler gets the text, or null when the file
 * cannot be read.
 */
public class ReadFile extends AsyncTask<String, Void, String> {
    private final CompletionHandler<? super String> handler;

    public ReadFile(CompletionHandler<? super String> handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return FileInner.ReadFile(params[0], "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handler.complete(result);
    }
}
