package com.example.littleGame.utils;

import android.os.AsyncTask;

import com.example.littleGame.game.GameUtil;

import wendu.dsbridge.CompletionHandler;

/**
 * Deletes the page's (wx:// or game-relative) path in the background. The handler gets whether
 * it worked.
 */
public class DeleteFile extends AsyncTask<String, Void, Boolean> {
    private final CompletionHandler<? super Boolean> handler;

    public DeleteFile(CompletionHandler<? super Boolean> handler) {
        this.handler = handler;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return FileInner.DeleteFile(GameUtil.getInstance().parseRealPath(params[0]));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handler.complete(result);
    }
}
