/*
 * Routes byte-count updates for a download to the DownloadListener registered under its URL and
 * turns them into begin, integer-percent and end callbacks. Two static maps keyed by URL hold the
 * listeners and the last reported percent, so add must run before updates arrive, and clear drops
 * both entries.
 */
package com.dordenex.imageloader;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DispatchingProgressListener implements ProgressListener {

    static void clear(String url) {
        LISTENERS.remove(url);
        PROGRESSES.remove(url);
    }

    /**
     * Synchronized because registration and progress updates may come from different threads.
     */
    private static final Map<String, DownloadListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<String, DownloadListener>());
    private static final Map<String, Integer> PROGRESSES =
            Collections.synchronizedMap(new HashMap<String, Integer>());

    static void add(String url, DownloadListener listener) {
        LISTENERS.put(url, listener);
    }

    @Override
    public void update(String url, long bytesRead, long contentLength, boolean done) {
        DownloadListener listener = LISTENERS.get(url);
        if (listener == null) {
            return;
        }

        Integer lastProgress = PROGRESSES.get(url);
        //noinspection ConstantConditions
        if (lastProgress == null) {
            listener.onDownloadBegin();
        }

        // The done flag, or a known length not above bytesRead, counts as finished.
        // Clearing here makes a later load of the URL begin again.
        if (done || (contentLength > 0 && contentLength <= bytesRead)) {
            listener.onDownloadEnd();
            clear(url);
            return;
        }
        // With an unknown length, storing 0 stops onDownloadBegin from repeating, and no percent
        // is reported.
        if (contentLength <= 0) {
            PROGRESSES.put(url, 0);
            return;
        }

        // For example, 512 of 2048 bytes gives 0.25 * 100 = 25.
        int progress = (int) ((float) bytesRead / contentLength * 100);
        // Reports only when the whole percent changes, so several reads within one percent send a
        // single callback.
        if (lastProgress == null || progress != lastProgress) {
            PROGRESSES.put(url, progress);
            listener.onProgress(progress);
        }
    }
}
