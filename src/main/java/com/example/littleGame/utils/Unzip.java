package com.example.littleGame.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import wendu.dsbridge.CompletionHandler;

/**
 * Unzips (src, dst) in the background. The handler gets null on success, or the error message.
 */
public class Unzip extends AsyncTask<String, Void, String> {
    private final CompletionHandler<? super String> handler;

    public Unzip(CompletionHandler<? super String> handler) {
        this.handler = handler;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            unzip(params[0], params[1]);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            // Null means success, so a failure always carries some text.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
    }

    /**
     * Unpacks the zip file src into the folder dst; a file that is not a zip throws.
     */
    public static void unzip(String src, String dst) throws IOException {
        ZipFile zip = new ZipFile(src);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dst, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        handler.complete(result);
    }
}
