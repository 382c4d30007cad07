/*
 * Callbacks for showing a downloaded image file and for reporting its progress.
 */
package com.dordenex.imageloader;

import java.io.File;

public interface ImageDownloadCallBack {
    void showImage(File imagePath);
    void onStart();
    void onProgress(int progress);
    void onFinish();
}
