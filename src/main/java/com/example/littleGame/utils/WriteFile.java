package com.example.littleGame.utils;

import android.os.AsyncTask;

import wendu.dsbridge.CompletionHandler;

/**
 * Writes (path, data, encoding) in the background. The handler gets whether it worked.
 */
public class WriteFile extends AsyncTask<String, Void, Boolean> {
    private final CompletionHandler<? super Boolean> handler;

    public WriteFile(CompletionHandler<? super Boolean> handler) {
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.WriteFile(params[0], params[1], params[2]);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handler.complete(result);
    }
}
