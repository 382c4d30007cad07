package com.dordenex.imageloader;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards response-body read progress to the DownloadListener registered for the same URL. All
 * state is static, so every instance shares it.
 */
public class DispatchingProgressListener implements ProgressListener {

    static void clear(String url) {
        LISTENERS.remove(url);
        PROGRESSES.remove(url);
    }

    /**
     * Entries are keyed by URL. They live from add() until clear(), which removes both maps
     * together.
     */
    private static final Map<String, DownloadListener> LISTENERS = new HashMap<>();
    private static final Map<String, Integer> PROGRESSES = new HashMap<>();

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

        // Any length not above bytesRead counts as finished, and the done flag is ignored.
        // Clearing here makes a later load of the URL begin again.
        if (contentLength <= bytesRead) {
            listener.onDownloadEnd();
            clear(url);
            return;
        }

        // Truncates, e.g. 512 of 2048 bytes gives 25.
        int progress = (int) ((float) bytesRead / contentLength * 100);
        // Reports only when the whole percentage changes, so there are at most about a hundred
        // calls.
        if (lastProgress == null || progress != lastProgress) {
            PROGRESSES.put(url, progress);
            listener.onProgress(progress);
        }
    }
}
