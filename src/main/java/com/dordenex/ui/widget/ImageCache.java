package com.dordenex.ui.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, keyed by url, holding up to an eighth of the heap.
 */
public class ImageCache extends LruCache<String, Bitmap> {

	public ImageCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
