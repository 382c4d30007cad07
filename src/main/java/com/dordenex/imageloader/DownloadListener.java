/*
 * Callbacks for the start of a download, its integer percent progress and its end.
 */
package com.dordenex.imageloader;

public interface DownloadListener {
    void onDownloadBegin();

    void onDownloadEnd();

    void onProgress(int progress);
}
