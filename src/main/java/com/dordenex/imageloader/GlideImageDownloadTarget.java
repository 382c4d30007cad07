/*
 * Glide target for a file download that registers itself for progress under its URL when the load
 * starts. It removes that registration when the load is cleared or fails, so the static maps keep
 * no entry for it afterwards.
 */
package com.dordenex.imageloader;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public abstract class GlideImageDownloadTarget extends SimpleTarget<File> implements
        DownloadListener {

    private final String mUrl;

    protected GlideImageDownloadTarget(String url) {
        mUrl = url;
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
        // Drops this URL's listener and stored percent so that no later update reaches a cleared
        // target.
        DispatchingProgressListener.clear(mUrl);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        DispatchingProgressListener.clear(mUrl);
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        super.onLoadStarted(placeholder);
        // Registering here, before any bytes arrive, lets update find this listener.
        DispatchingProgressListener.add(mUrl, this);
    }
}
