package com.dordenex.imageloader;

/**
 * Callback interface for reporting progress of a request.
 */
public interface ProgressListener {
    /**
     * Carries the request URL, so one listener can serve several downloads.
     */
    void update(String url, long bytesRead, long contentLength, boolean done);
}
