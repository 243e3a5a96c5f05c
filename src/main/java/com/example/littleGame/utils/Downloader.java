/*
 * Adapts FileDownloader to one CompletionHandler through createListener, which maps progress,
 * completion and error onto setProgressData and complete. addLoadTask and load differ only in how
 * the task runs: the first enqueues it as a queue task and starts that queue, while the second
 * starts the single task directly.
 */
package com.example.littleGame.utils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;

import wendu.dsbridge.CompletionHandler;

/**
 * Downloads through FileDownloader (set up in MyApplication). With isCache true, path is a folder
 * and the file keeps the URL's name; otherwise path is the file itself. The handler gets the
 * percentage as text while loading, then the file name, or null on failure.
 */
public class Downloader {

    /**
     * Queues the download.
     */
    public static void addLoadTask(String path, String url, CompletionHandler<? super String> handler, boolean isCache) {
        // One listener object both binds the task and starts the queue, because FileDownloader
        // starts the queued tasks that share a listener.
        FileDownloadListener listener = createListener(handler);
        FileDownloader.getImpl().create(url)
                .setPath(path, isCache)
                .setListener(listener)
                .asInQueueTask()
                .enqueue();
        // false runs the queue in parallel, and since every call makes a new listener, that queue
        // holds only this task.
        FileDownloader.getImpl().start(listener, false);
    }

    /**
     * Starts the download at once.
     */
    public static void load(String path, String url, CompletionHandler<? super String> handler, boolean isCache) {
        FileDownloader.getImpl().create(url)
                .setPath(path, isCache)
                .setListener(createListener(handler))
                .start();
    }

    private static FileDownloadListener createListener(final CompletionHandler<? super String> handler) {
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Skips updates while the total is unknown or zero, which also avoids dividing by
                // zero; 512 of 2048 bytes sends "25.0".
                if (totalBytes > 0) {
                    handler.setProgressData(String.valueOf(soFarBytes * 100f / totalBytes));
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                String name = task.getFilename();
                // When the task reports no file name, this falls back to the last segment of its
                // target path.
                if (name == null && task.getTargetFilePath() != null) {
                    name = new File(task.getTargetFilePath()).getName();
                }
                handler.complete(name);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                e.printStackTrace();
                String target = task.getTargetFilePath();
                if (target != null) {
                    // Removes both the target and FileDownloader's temporary file, so a later
                    // attempt starts fresh and an existence check finds nothing.
                    new File(target).delete();
                    new File(FileDownloadUtils.getTempPath(target)).delete();
                }
                handler.complete(null);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        };
    }
}
