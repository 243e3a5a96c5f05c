package com.example.littleGame.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Plain file operations on real paths (callers resolve wx:// paths first).
 */
public class FileInner {

    public static boolean Exists(String path) {
        return new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean DeleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (!file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates the folder and its parents; true when the folder exists afterwards.
     */
    public static boolean MakeDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.isDirectory();
    }

    public static String ReadFile(String path, String encoding) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return new String(out.toByteArray(), charset(encoding));
        } finally {
            in.close();
        }
    }

    /**
     * Copies the file's bytes, replacing dst and creating its parent folders. False on any failure.
     */
    public static boolean CopyFile(String src, String dst) {
        try {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = create(dst);
                try {
                    copy(in, out);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Writes the text, replacing the file and creating its parent folders. False on any failure.
     */
    public static Boolean WriteFile(String path, String data, String encoding) {
        try {
            OutputStream out = create(path);
            try {
                out.write(data.getBytes(charset(encoding)));
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens the file for writing, replacing it and creating its parent folders.
     */
    private static OutputStream create(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static Charset charset(String encoding) {
        return TextUtils.isEmpty(encoding) ? Charset.forName("UTF-8") : Charset.forName(encoding);
    }
}
