/*
 * Loads remote images into views by three routes: plain ImageViews use an in-memory bitmap cache
 * backed by a background task that reads a file downloaded through TaskCache; StatusImageView
 * avatars and post images set a drawee hierarchy and URI; other images and file downloads go
 * through Glide. A lazily created singleton also builds a shared OkHttp client whose network
 * interceptor wraps every response body in ProgressResponseBody, and displaySingleImage registers
 * that client with Glide so download progress reaches the caller's callback. Most methods first
 * check that the activity is not finishing and, from API 17 on, not destroyed.
 */
package com.dordenex.imageloader;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.dordenex.happy.laugh.BasicActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.happy.laugh.ui.fragment.BasicFragment;
import com.dordenex.ui.widget.StatusImageView;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.HttpUtils;
import com.dordenex.utils.MyAsyncTask;
import com.dordenex.utils.SharedPreferencesUtil;
import com.dordenex.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ImageDownloader {

    /**
     * Created once under lock in getInstance.
     */
    private static ImageDownloader instance;
    private static final Object lock = new Object();

    /**
     * Main-looper handler, fixed at construction.
     */
    private Handler handler;

    /**
     * Monitor paired with pauseDownloadWork; volatile lets readers see the flag without holding
     * the lock.
     */
    static final Object pauseDownloadWorkLock = new Object();
    static volatile boolean pauseDownloadWork = false;

    /**
     * Monitor paired with pauseReadWork, used the same way as the download pair.
     */
    static final Object pauseReadWorkLock = new Object();
    static volatile boolean pauseReadWork = false;

    /**
     * Resolved once, when the class loads, from a theme attribute, so AppContext must already hold
     * a context by then.
     */
    private static final Drawable mAvatarDrawable = Utils.getDrawableByAttr(AppContext.getContext(),
            R.attr.item_avatar);

    /**
     * Null until the first getInstance call; after that it carries the progress interceptor.
     */
    public static OkHttpClient client;
    private static OkHttpClient.Builder builder = HttpUtils.client.newBuilder();

    private ImageDownloader(Handler handler) {
        this.handler = handler;
    }

    /**
     * Under lock, the first call creates the instance, adds the interceptor to the builder and
     * builds the client, so the interceptor is added exactly once.
     */
    public static ImageDownloader getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new ImageDownloader(new Handler(Looper.getMainLooper()));
                builder.addNetworkInterceptor(createInterceptor(new DispatchingProgressListener()));
                client = builder.build();
            }
        }
        return instance;
    }

    /**
     * Setting false calls notifyAll, which wakes every thread blocked in wait on
     * pauseDownloadWorkLock; setting true wakes no one.
     */
    public void setPauseDownloadWork(boolean paused) {
        synchronized (pauseDownloadWorkLock) {
            pauseDownloadWork = paused;
            if (!pauseDownloadWork) {
                pauseDownloadWorkLock.notifyAll();
            }
        }
    }

    /**
     * Same pause-and-wake protocol as setPauseDownloadWork, applied to the read flag and its lock.
     */
    public void setPauseReadWork(boolean paused) {
        synchronized (pauseReadWorkLock) {
            pauseReadWork = paused;
            if (!pauseReadWork) {
                pauseReadWorkLock.notifyAll();
            }
        }
    }

    /**
     * Empty or null url returns null without touching the cache; otherwise the url is the cache
     * key.
     */
    protected Bitmap getBitmapFromMemCache(String url) {
        return TextUtils.isEmpty(url) ? null : (Bitmap) AppContext.getInstance()
                .getBitmapCache().get(url);
    }

    /**
     * A cache hit sets the drawable at once; a miss decodes on the thread pool and sets it in
     * onPostExecute. An empty url does nothing, leaving the view's current image.
     */
    public void display(final ImageView view, final String url) {
        if (!TextUtils.isEmpty(url)) {
            Bitmap bitmap = getBitmapFromMemCache(url);
            if (bitmap != null) {
                view.setImageDrawable(new BitmapDrawable(AppContext
                        .getContext().getResources(), bitmap));
            } else {
                new MyAsyncTask<Void, Bitmap, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... arg0) {
                        String path = Utils.getFilePathFromUrl(url);
                        // Reuses the local file only if it is readable and TaskCache reports this
                        // url's task finished; otherwise this background thread blocks until the
                        // download completes.
                        if (!(Utils.isThisBitmapCanRead(path) && TaskCache
                                .isThisUrlTaskFinished(url))) {
                            boolean success = TaskCache.waitForPictureDownload(url, null,
                                    Utils.generateDownloadFileName(url));
                            if (success) {
                                // Recomputed after a successful download because the earlier path
                                // may not have pointed to a usable file.
                                path = Utils.getFilePathFromUrl(url);

                            }
                        }
                        // An empty path gives a null bitmap, which onPostExecute ignores.
                        Bitmap bitmap = null;
                        if (!TextUtils.isEmpty(path))
                            bitmap = Utils.getBitmapFromPath(path);
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // The cache is filled here on the main thread, so only successful decodes
                        // are stored, keyed by url.
                        if (result != null) {
                            AppContext.getInstance().getBitmapCache()
                                    .put(url, result);
                            view.setImageDrawable(new BitmapDrawable(
                                    AppContext.getContext().getResources(),
                                    result));
                        }
                    }

                }.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    /**
     * Shows the url as a circular avatar with ic_avatar as placeholder; size is not read.
     */
    public void displayUserAvatar(BasicActivity activity, String url, StatusImageView view, int size) {
        // isDestroyed exists only from API 17, so older devices check isFinishing alone.
        if (!activity.isFinishing() &&
                (android.os.Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            // The circle flag governs the shape, so the corner radius does not change the result.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(10.0f);
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.ic_avatar);
            hierarchy.setRoundingParams(roundingParams);
            view.setImageURI(Uri.parse(url));
        }
    }

    /**
     * Fragment variant: skips loading once the fragment is detached; otherwise it behaves the same
     * as the activity version.
     */
    public void displayUserAvatar(BasicFragment fragment, String url, StatusImageView view, int size) {
        if (!fragment.isDetached()) {
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(10.0f);
            roundingParams.setRoundAsCircle(true);
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            hierarchy.setPlaceholderImage(R.drawable.ic_avatar);
            hierarchy.setRoundingParams(roundingParams);
            view.setImageURI(Uri.parse(url));
        }
    }

    @SuppressLint("NewApi")
    public void displayWeiboImage(BasicActivity activity, String url, StatusImageView view) {
        if (!activity.isFinishing() &&
                (android.os.Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            // Placeholder colour resource picked from preferences: theme type 1 with icon type 0
            // gives half_transparent_dark, theme type 1 with any other icon type gives
            // little_transparent, and night mode overrides both with background_dark.
            int color = R.color.background_light;
            SharedPreferencesUtil mPref = SharedPreferencesUtil.newInstance(activity);
            if (mPref.getThemeTypePreference() == 1) {
                if (mPref.getThemeIconTypePreferance() == 0) {
                    color = R.color.half_transparent_dark;
                } else {
                    color = R.color.little_transparent;
                }
            }
            if (mPref.getNightMode()) {
                color = R.color.background_dark;
            }
            GenericDraweeHierarchy hierarchy = view.getHierarchy();
            // Post images get a 5-pixel corner radius rather than a circle.
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(5.0f);
            hierarchy.setRoundingParams(roundingParams);
            hierarchy.setPlaceholderImage(color);
            view.setImageURI(Uri.parse(url));
        }
    }

    @SuppressLint("NewApi")
    public void displayImage(BasicActivity activity, String url, StatusImageView view, int width,
                             int height, int placeHolder) {
        if(!activity.isFinishing()) {
            // From API 17 the request is bound to the activity so Glide follows its lifecycle;
            // older devices use the application context, skipped if it is null.
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                if (!activity.isDestroyed()) {
                    Glide.with(activity).load(url).crossFade().override(width, height).centerCrop()
                            .placeholder(placeHolder).into(view);
                }
            } else {
                if (AppContext.getContext() != null) {
                    Glide.with(AppContext.getContext()).load(url).crossFade()
                            .override(width, height).centerCrop().placeholder(placeHolder).into(view);
                }
            }
        }

    }

    /**
     * Downloads the url to a file through Glide and forwards start, progress, finish and the
     * resulting file to callBack.
     */
    public void displaySingleImage(final BasicActivity activity, final String url,
                                   final ImageDownloadCallBack callBack) {
        if (!activity.isFinishing()) {
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                if (!activity.isDestroyed()) {
                    Glide glide = Glide.get(activity);
                    // Routing GlideUrl loads through the shared client puts them through the
                    // progress interceptor; client is set only by getInstance, which must have run
                    // first.
                    glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
                    Glide.with(activity)
                            .load(url)
                            .downloadOnly(new GlideImageDownloadTarget(url) {
                                @Override
                                public void onResourceReady(File resource, GlideAnimation<? super File>
                                        glideAnimation) {
                                    callBack.showImage(resource);
                                }

                                @Override
                                public void onDownloadBegin() {
                                    callBack.onStart();
                                }

                                @Override
                                public void onDownloadEnd() {
                                    callBack.onFinish();
                                }

                                @Override
                                public void onProgress(int progress) {
                                    callBack.onProgress(progress);
                                }
                            });
                }
            } else {
                if (AppContext.getContext() != null) {
                    Glide glide = Glide.get(AppContext.getContext());
                    // Builds a client from the shared builder, which holds the interceptor once
                    // getInstance has run.
                    glide.register(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
                    Glide.with(AppContext.getContext())
                            .load(url)
                            .downloadOnly(new GlideImageDownloadTarget(url) {
                                @Override
                                public void onResourceReady(File resource, GlideAnimation<? super File>
                                        glideAnimation) {
                                    callBack.showImage(resource);
                                }

                                @Override
                                public void onDownloadBegin() {
                                    callBack.onStart();
                                }

                                @Override
                                public void onDownloadEnd() {
                                    callBack.onFinish();
                                }

                                @Override
                                public void onProgress(int progress) {
                                    callBack.onProgress(progress);
                                }
                            });
                }
            }
        }
    }

    /**
     * Network interceptor: lets the request proceed, then swaps the response body for a wrapper
     * that reports bytes read to listener.
     */
    private static Interceptor createInterceptor(final ProgressListener listener) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Request request = chain.request();
                Response originalResponse = chain.proceed(request);
                // Passing the full request URL string lets progress be told apart per URL.
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(request.url().toString(), originalResponse.body(), listener))
                        .build();
            }
        };
    }

    /**
     * Receives downloadImage's outcome: finish gets the downloaded file, error signals a load
     * failure or a null file.
     */
    public interface ImageDownloadCallback {
        void finish(File imageFile);
        void error();
    }

    /**
     * Downloads the url to a file through Glide; each outcome goes to callback only if callback is
     * non-null.
     */
    public void downloadImage(BasicActivity activity, final String url,
                              final ImageDownloadCallback callback) {
        if (!activity.isFinishing() &&
                (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed())) {
            if (android.os.Build.VERSION.SDK_INT >= 17) {
                if (!activity.isDestroyed()) {
                    Glide.with(activity).load(url).downloadOnly(new SimpleTarget<File>() {
                        @Override
                        public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                            // A null resource is reported as error rather than passed to finish.
                            if(callback != null) {
                                if(resource != null) {
                                    callback.finish(resource);
                                } else {
                                    callback.error();
                                }
                            }

                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            if(callback != null) {
                                callback.error();
                            }
                        }
                    });
                }
            } else {
                if (AppContext.getContext() != null) {
                    Glide.with(AppContext.getContext()).load(url)
                            .downloadOnly(new SimpleTarget<File>() {
                                @Override
                                public void onResourceReady(File resource,
                                                            GlideAnimation<? super File> glideAnimation) {
                                    if(callback != null) {
                                        if(resource != null) {
                                            callback.finish(resource);
                                        } else {
                                            callback.error();
                                        }
                                    }

                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    if(callback != null) {
                                        callback.error();
                                    }
                                }
                            });
                }
            }
        }
    }
}
