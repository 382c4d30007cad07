/*
 * Displays one image from a URL in full-screen viewer pages. It inflates a layout that holds a GIF
 * view, a subsampling large-image view, a zoomable PhotoView and progress indicators, then
 * downloads the file through ImageDownloader. URLs ending in .gif go to the GIF view. Other files
 * are decoded to a bitmap and go to PhotoView. They go to the subsampling view by path instead
 * when decoding runs out of memory, or when the bitmap is too big or too elongated. The
 * GifDrawable and bitmap held in fields are recycled when the view leaves the window.
 */
package com.dordenex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.dordenex.happy.laugh.PhotosViewPagerActivity;
import com.dordenex.happy.laugh.R;
import com.dordenex.imageloader.ImageDownloadCallBack;
import com.dordenex.imageloader.ImageDownloader;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 点击查看图片的大图显示View
 * 
 */
public class CustomPhotoView extends LinearLayout {
	
    /**
     * This is the only constructor, and it builds the child views at once.
     */
    public CustomPhotoView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Highest progress percentage seen so far. onProgress ignores values that are not above it, so
     * the label never moves backward. Nothing resets it.
     */
    private int mTempProgress;
	private TextView mProgressTextView;
	private ProgressBarCircularIndeterminate mProgressbar;
	private GifDrawable mGifDrawable;
	/**
	 * The bitmap is held weakly, so this field alone does not keep it alive. Every use checks
	 * get() for null first.
	 */
	private WeakReference<Bitmap> mBitmapWrf;
	private GifImageView mGifView;
	private SubsamplingScaleImageView mLargeView;
	private PhotoView mPhotoView;
	
	private void init(Context context){
		// The layout is inflated with a null parent and then added with MATCH_PARENT params, so
		// these params replace whatever the layout root declared.
		View mContentView =  LayoutInflater.from(context).inflate(R.layout.activity_photo_viewpager, null);
		setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mContentView,lp);
        // These lookups work only after addView above, because findViewById searches this view's
        // own subtree.
        mGifView = (GifImageView) findViewById(R.id.gifView);
        mLargeView = (SubsamplingScaleImageView) findViewById(R.id.large_imageview);
        mPhotoView = (PhotoView) findViewById(R.id.normal_imageview);
        mProgressbar = (ProgressBarCircularIndeterminate) findViewById(R.id.download_cirular);
        mProgressTextView = (TextView) findViewById(R.id.download_progress);
	}
	
	/**
	 * 从窗口移除时回收图片资源
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Recycling before calling super frees the GIF and bitmap memory as soon as the page is
		// detached from its window.
		recycle();
		super.onDetachedFromWindow();
	}
	
	/**
	 * 设置图片url
	 * @param url
	 */
	public void setImageUrl(final PhotosViewPagerActivity activity, final String url){
		final String downloadUrl = url;
		SharedPreferencesUtil prefutil = SharedPreferencesUtil.newInstance(activity);
		// When this preference is set, tapping the normal view or the large view closes the
		// activity. The GIF view gets no tap handler.
		if(prefutil.getImageClickFinish()){//点击关闭页面
			mPhotoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				
				@Override
				public void onPhotoTap(View view, float x, float y) {
					activity.close();
				}
			});
			mLargeView.setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					activity.close();
				}
			});
		}
		// Long-click handling for both static views is delegated to the activity, keyed by the
		// same URL.
		activity.setViewLongClickListener(mPhotoView, url);
		activity.setViewLongClickListener(mLargeView, url);
		ImageDownloader imageDownloader = ImageDownloader.getInstance();
		
		imageDownloader.displaySingleImage(activity, url, new ImageDownloadCallBack() {
			
			@Override
			public void showImage(File image) {
				// For a null file nothing is shown, and hiding the progress views is left to
				// onFinish.
				if(image!=null){
					// The route is chosen from the URL suffix alone, not from the file contents,
					// and the match is case-sensitive.
					if(downloadUrl.endsWith(".gif")){
						try {
							mGifDrawable = new GifDrawable(image.getPath());
							mGifView.setImageDrawable(mGifDrawable);
							mGifView.setVisibility(View.VISIBLE);
						} catch (IOException e) {
							// If the GIF fails to load, the GIF view stays hidden, but the
							// progress views below are still hidden.
							e.printStackTrace();
						}
						mProgressTextView.setVisibility(View.INVISIBLE);
						mProgressbar.setVisibility(View.GONE);
					}else{
						try{
							// An OutOfMemoryError here means the image is too large to decode
							// whole, so it is handed to the subsampling view by file path.
							mBitmapWrf = new WeakReference<Bitmap>(BitmapFactory.decodeFile(image.getPath()));
						}catch(OutOfMemoryError e){
							mBitmapWrf = null;
							setLargeImage(image.getPath());
							mLargeView.setVisibility(View.VISIBLE);
						}
						// The reference is null after an OutOfMemoryError, and get() is null when
						// decodeFile returned nothing. In both cases this block shows nothing
						// more.
						if(mBitmapWrf!=null && mBitmapWrf.get()!=null){
							if(isThisBitmapTooLargeToRead(mBitmapWrf.get())){
								setLargeImage(image.getPath());
								mLargeView.setVisibility(View.VISIBLE);
							}else{
								mPhotoView.setImageBitmap(mBitmapWrf.get());
								mPhotoView.setVisibility(View.VISIBLE);
							}
						}
						mProgressTextView.setVisibility(View.INVISIBLE);
						mProgressbar.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onStart() {
				// Makes the spinner and the percentage text visible when the download begins.
				AppContext.getHandler().post(new Runnable() {
					public void run() {
						mProgressTextView.setVisibility(View.VISIBLE);
						mProgressbar.setVisibility(View.VISIBLE);
					}
				});
			}
			
			@Override
			public void onFinish() {
				AppContext.getHandler().post(new Runnable() {
					public void run() {
						mProgressTextView.setVisibility(View.INVISIBLE);
						mProgressbar.setVisibility(View.GONE);
					}
				});
			}
			
			@Override
			public void onProgress(final int progress) {
				// Example: progress calls of 10, 10 and 25 post only two label updates, "10%" and
				// "25%".
				if(mTempProgress<progress){
					mTempProgress = progress;
					AppContext.getHandler().post(new Runnable() {
						public void run() {
							mProgressTextView.setText(progress+"%");
						}
					});
				}
			}
		});
	}
	
	/**
	 * 判断一个bitmap是否太大（若太大，需要在大图模式显示，
	 * 否则会OOM）（宽或高超过3072像素，或长边超过短边的3倍时
	 * 也应当在大图模式显示）
	 * @param bitmap
	 * @return
	 */
	private boolean isThisBitmapTooLargeToRead(Bitmap bitmap) {
		// Example: 4000x100 is over 3072 and returns true. 1000x3500 gives 2500 > 2000 and returns
		// true. 1000x2900 gives 1900, which is not over 2000, and returns false.
		int bmpWidth = bitmap.getWidth();
		int bmpHeight = bitmap.getHeight();
		
		if (bmpWidth == -1 || bmpHeight == -1) {
			return false;
		}
		if (bmpWidth > 3072 || bmpHeight > 3072) {
			return true;
		}
		// (w - h) > 2h is the same as w > 3h, so either side longer than three times the other
		// counts as too large.
		if ((bmpWidth > bmpHeight && (bmpWidth - bmpHeight) > 2 * bmpHeight) || 
			(bmpHeight - bmpWidth) > 0 && (bmpHeight - bmpWidth) > 2 * bmpWidth) {
			return true;
		}
		return false;
	}
	
	/**
	 * 设置大图资源
	 * 
	 * @param imagePath
	 */
	public void setLargeImage(String imagePath) {

		// The image is loaded from the file path and can zoom to at most 3x.
		mLargeView.setImage(ImageSource.uri(imagePath));
		mLargeView.setMaxScale(3.0f);

		// 截取顶部显示 延迟200毫秒，否则取到的高宽有问题
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// A view that has not been laid out yet reports 0, so its size falls back to the
				// screen size.
				int imageWidth = mLargeView.getWidth();
				int imageHeight = mLargeView.getHeight();
				if (imageWidth == 0 || imageHeight == 0) {
					imageWidth = AppContext.getInstance().getScreenWidth();
					imageHeight = AppContext.getInstance()
									.getScreenHeight();
				}
				// This only applies to images at least as tall as the view and taller for their
				// width than the view is. They are scaled to fill and pinned to the top center.
				// Example: a 1080x1920 view and a 1000x6000 image give 6 > 1.78, so scale =
				// max(1.08, 0.32) = 1.08, centered at (540, 0).
				if (mLargeView.getSHeight() >= imageHeight
						&& (float) mLargeView.getSHeight() / mLargeView.getSWidth() > (float) imageHeight
								/ imageWidth) {
					PointF center = new PointF(imageWidth / 2, 0);
					float targetScale = Math.max(imageWidth / (float) mLargeView.getSWidth(),
							imageHeight / (float) mLargeView.getSHeight());
					mLargeView.setScaleAndCenter(targetScale, center);
				}
			}
		}, 200);
	}

	/**
	 * 回收GifDrawable和bitmap占用的内存
	 */
	private void recycle() {
		// The GifDrawable field stays set after recycling, and the isRecycled check keeps a second
		// call harmless. The bitmap reference is cleared.
		try{
			if (mGifDrawable != null && !mGifDrawable.isRecycled()) {
				mGifDrawable.recycle();
			}
			if (mBitmapWrf != null && mBitmapWrf.get() != null && !mBitmapWrf.get().isRecycled()) {
				mBitmapWrf.get().recycle();
				mBitmapWrf = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
