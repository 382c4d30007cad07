package com.dordenex.utils;

import android.content.Context;

import com.dordenex.imageloader.ImageDownloader;

/**
 * Pauses the image downloads while a list scrolls: lock() holds them, unlock() lets them go on.
 */
public class ImageLoader {

	private static final ImageLoader instance = new ImageLoader();

	public static ImageLoader getInstance(Context context) {
		return instance;
	}

	public void lock() {
		ImageDownloader.getInstance().setPauseDownloadWork(true);
		ImageDownloader.getInstance().setPauseReadWork(true);
	}

	public void unlock() {
		ImageDownloader.getInstance().setPauseDownloadWork(false);
		ImageDownloader.getInstance().setPauseReadWork(false);
	}
}
