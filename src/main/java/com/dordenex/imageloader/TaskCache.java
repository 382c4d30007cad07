/*
 * Runs one download per url at a time and lets other callers share its result. The first caller
 * for a url puts a fresh lock object in RUNNING and downloads while holding that lock; later
 * callers find the same lock and wait on it. When the download ends, the owner records the result
 * in FINISHED, removes the url from RUNNING and notifies; the waiters then return the recorded
 * result. A call that comes after this finds no lock and downloads again.
 */
package com.dordenex.imageloader;

import com.dordenex.utils.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Picture downloads to disk, one per url: a second caller for the same url waits for the first
 * download to end instead of starting another.
 */
public class TaskCache {
    /**
     * Both maps are guarded by the TaskCache class monitor, which the static synchronized methods
     * also use.
     */
    private static final Map<String, Object> RUNNING = new HashMap<>();
    private static final Map<String, Boolean> FINISHED = new HashMap<>();

    public static synchronized boolean isThisUrlTaskFinished(String url) {
        // A url never downloaded gives null here, which reads as false.
        return Boolean.TRUE.equals(FINISHED.get(url));
    }

    private static synchronized boolean isRunning(String url, Object lock) {
        // Compares by identity, so a newer download of the same url under a different lock does
        // not count as this caller's.
        return RUNNING.get(url) == lock;
    }

    /**
     * Downloads url to savePath, or waits for the download already running for it. The listener
     * hears the progress when given. Returns whether the file is there.
     */
    public static boolean waitForPictureDownload(String url, DownloadListener listener, String savePath) {
        Object lock;
        boolean owner = false;
        // The lookup and the put happen under one class lock, so two callers for the same url
        // cannot both become the owner.
        synchronized (TaskCache.class) {
            lock = RUNNING.get(url);
            if (lock == null) {
                lock = new Object();
                RUNNING.put(url, lock);
                owner = true;
            }
        }
        // The owner holds this lock for the whole download, so a waiter arriving mid-download
        // blocks here until it ends. A waiter that gets in before the owner instead waits in the
        // loop below.
        synchronized (lock) {
            if (owner) {
                boolean success = download(url, listener, savePath);
                synchronized (TaskCache.class) {
                    // The result is recorded and the url removed together, under the class lock
                    // and before the waiters are woken, so any waiter that checks isRunning
                    // afterwards sees the download finished and reads its result.
                    FINISHED.put(url, success);
                    RUNNING.remove(url);
                }
                lock.notifyAll();
                return success;
            }
            while (isRunning(url, lock)) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // Restores the interrupt status and stops waiting. The return then reflects
                    // whatever FINISHED holds at that moment, which is false while the download is
                    // still running.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return isThisUrlTaskFinished(url);
    }

    private static boolean download(String url, DownloadListener listener, String savePath) {
        File file = new File(savePath);
        // Data is written to a .tmp file first and renamed at the end, so savePath only appears
        // once the whole body is written.
        File temp = new File(savePath + ".tmp");
        try {
            Response response = HttpUtils.client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A reply that is not successful returns false without touching the disk; the
                // outer finally still closes the response.
                if (!response.isSuccessful())
                    return false;
                if (listener != null)
                    listener.onDownloadBegin();
                file.getParentFile().mkdirs();
                long length = response.body().contentLength(), read = 0;
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        read += n;
                        // Progress is reported only when the length is known; for example, 4096
                        // bytes read of 16384 gives 25. The product is a long, so large files do
                        // not overflow before the division.
                        if (listener != null && length > 0)
                            listener.onProgress((int) (read * 100 / length));
                    }
                } finally {
                    out.close();
                }
                if (listener != null)
                    listener.onDownloadEnd();
                // The result is whether the rename worked; the listener has already heard
                // onDownloadEnd before this.
                return temp.renameTo(file);
            } finally {
                response.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the write loop, deletes the partial temp file.
            temp.delete();
            return false;
        }
    }
}
