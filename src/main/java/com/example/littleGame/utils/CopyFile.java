package com.example.littleGame.utils;

import wendu.dsbridge.CompletionHandler;

/**
 * Copies (src, dst) in the background, creating dst's folder; src stays. The handler gets the new
 * path, or null when the copy failed.
 */
public class CopyFile extends RenameFile {

    public CopyFile(CompletionHandler<? super String> handler) {
        super(handler);
    }

    @Override
    protected String doInBackground(String... params) {
        return FileInner.CopyFile(params[0], params[1]) ? params[1] : null;
    }
}
