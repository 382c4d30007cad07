/*
 * Configures Glide's disk cache to live in image_cache under the app's external cache directory,
 * limited to 200 MB. If that directory is unavailable, no disk cache is set here and Glide keeps
 * its default.
 */
package com.dordenex.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;

import java.io.File;

/**
 * Glide Configure
 *
 * cache : /Android/data/包名/cache/image_cache
 */

public class MyGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 自定义磁盘缓存路径为应用的扩展缓存空间
        if (context.getExternalCacheDir() != null) {
            String diskCachePath = context.getExternalCacheDir().getAbsolutePath() + "/image_cache";
            // 200 mb
            int diskCacheSize = 1024 * 1024 * 200;
            DiskCacheFactory diskCacheFactory = new DiskCacheFactory(diskCachePath, diskCacheSize);
            builder.setDiskCache(diskCacheFactory);
        }
    }

    /**
     * No extra components are registered here.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

    /**
     * Disk LRU cache whose directory is resolved only when Glide asks for it.
     */
    public static final class DiskCacheFactory extends DiskLruCacheFactory {

        public DiskCacheFactory(final String diskCachePath, int diskCacheSize) {
            super(new CacheDirectoryGetter() {
                @Override
                public File getCacheDirectory() {
                    File cacheDirectory = new File(diskCachePath);
                    // Creates the directory, including missing parents, on first use, since the
                    // external cache path may not yet contain image_cache.
                    if (!cacheDirectory.exists()) {
                        cacheDirectory.mkdirs();
                    }
                    return cacheDirectory;
                }
            }, diskCacheSize);
        }
    }
}
