/*
 * Process-wide application object. On start it publishes itself as a static singleton, installs
 * the crash handler, configures Universal Image Loader and Fresco, then decodes every smiley asset
 * into two bitmap maps (64px HD and 44px). The emotion getters fill their map once and afterwards
 * return the cached map.
 */
package com.dordenex.happy.laugh;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;

import com.dordenex.happy.laugh.db.SmileyMap;
import com.dordenex.ui.widget.ImageCache;
import com.dordenex.utils.CrashHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HappyApplication extends Application{

	private static HappyApplication mInstance = null;

	private ImageCache mImageCache;
	private Typeface typeface;
	private LinkedHashMap<String, Bitmap> emotionsPic = new LinkedHashMap<String, Bitmap>();
	private LinkedHashMap<String, Bitmap> emotionsHDPic = new LinkedHashMap<String, Bitmap>();
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because getEmotionsTask reaches the assets through getInstance, which
		// would be null before this line.
		mInstance = this;
		mImageCache = new ImageCache();
		CrashHandler crashHandler = CrashHandler.getInstance();  
		crashHandler.init(this);
		initImageLoader(this);
		Fresco.initialize(this);
		// HD maps load first at 64px, then the normal map at 44px; both run on the main thread
		// during startup.
		getEmotionsHDPics();
		getEmotionsPics(44);
		
	}
	
	public ImageCache getImageCache(){
		return mImageCache;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static HappyApplication getInstance() {
		return mInstance;
	}

	/**
	 * Lazily loads the font from assets on first call and reuses that Typeface afterwards.
	 */
	public Typeface getTypeface(){
		if(typeface == null){
			typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
		}
		return typeface;
	}

	/**
	 * Once the map is non-empty, later calls return it unchanged, so size only matters on the
	 * first fill; a call with 32 after startup still gets the 44px bitmaps.
	 */
	public synchronized LinkedHashMap<String, Bitmap> getEmotionsPics(int size) {
		if(emotionsPic != null && emotionsPic.size() > 0){
			return emotionsPic;
		}
		getEmotionsTask(size);
		return emotionsPic;
	}
	
	/**
	 * Synchronized with getEmotionsPics on this instance, so two fills never run at once.
	 */
	public synchronized LinkedHashMap<String, Bitmap> getEmotionsHDPics() {
		if(emotionsHDPic != null && emotionsHDPic.size() > 0){
			return emotionsHDPic;
		}
		getEmotionsTask(64);
		return emotionsHDPic;
	}

	// Sizes below 64 fill the normal emotion map, others the HD map
	private void getEmotionsTask(int size) {
    	
    	AssetManager am = HappyApplication.getInstance().getAssets();
    	InputStream is;
    	
    	// Keys are smiley codes and values are asset paths; keys are copied to a list first, so
    	// iteration follows the map's insertion order.
    	LinkedHashMap<String, String> smileyMap = SmileyMap.getInstance().get();
    	ArrayList<String> keys = new ArrayList<String>();
    	keys.addAll(smileyMap.keySet());
    	for(String key:keys){
    		String value = smileyMap.get(key);
    	
	    	try {
	    		is = am.open(value);
	    		Bitmap bitmap = BitmapFactory.decodeStream(is);
	    		is.close();
	    		// decodeStream returns null for data it cannot decode; such entries are skipped
	    		// silently.
	    		if (bitmap != null) {
					Bitmap b = Bitmap.createScaledBitmap(bitmap, size, size, true);
					// createScaledBitmap can return the source itself when it is already size by
					// size, so the original is recycled only when a new bitmap was made.
					if (bitmap != b) {
						bitmap.recycle();
						bitmap = b;
					}
					if(size < 64){
						 emotionsPic.put(key, bitmap);
					}else{
						emotionsHDPic.put(key, bitmap);
					}
	    		}

			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
	
	/**
	 * Compile-time switch; false here.
	 */
	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}
	
	public static void initImageLoader(Context context) {
        
        // Thread priority NORM_PRIORITY - 2 keeps decoding below UI work, LIFO loads the newest
        // requested images first, and disk cache files are named by MD5 of the URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

    }
}
