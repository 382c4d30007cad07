package com.dordenex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dordenex.happy.laugh.db.SmileyMap;
import com.dordenex.weibo.utils.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class AppContext {
	private static AppContext instance = new AppContext();
	public static boolean LOADHOME = false;
	public static boolean LOADCOMMENT = false;
	public static boolean LOADFAVORITE = false;
	public static boolean LOADMENTION_COMMENT = false;

	private WeakReference<Context> context;

	private Oauth2AccessToken accessToken;
	private String userName;
	private String uid;
	private boolean isUnexpectedlyQuit;
	private int screenHeight;
	private int screenWidth;
	private boolean wifiEnabled;
	public static boolean isHalloween;
	public static int orientation;
	private LruCache<String, Bitmap> appBitmapCache = null;
	private static Handler mHandler;
	public static LinkedHashMap<String, Bitmap> emotionsPic = new LinkedHashMap<String, Bitmap>();;

	public static AppContext getInstance() {
		if (instance == null)
			instance = new AppContext();
		return instance;
	}

	public static Context getContext() {
		return getInstance().context == null ? null : getInstance().context
				.get();
	}

	public static void setContext(Context context) {
		getInstance().context = null;
		getInstance().context = new WeakReference<Context>(context);
	}

	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir != null ? sdDir.toString() + "/smooth" : "";
	}

	public static String getSD() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return sdDir != null ? sdDir.toString() : "";
	}

	/**
	 * 
	 * 获取当前用户微博未读评论数
	 */

	public int getCommentCount(Context context) {
		return SharedPreferencesUtil.getSharedPreferences(context).getInt(
				"cmt", 0);
	}

	public void setWifiEnabled(boolean wifiEnabled) {
		this.wifiEnabled = wifiEnabled;
	}

	public void setCommentCount(Context context, int commentCount) {
		SharedPreferencesUtil.getSharedPreferences(context).edit()
				.putInt("cmt", commentCount).commit();
	}

	public int getMenttionCmtCount(Context context) {
		return SharedPreferencesUtil.getSharedPreferences(context).getInt(
				"mention_cmt", 0);
	}

	public void setMenttionCmtCount(Context context, int menttionCmtCount) {
		SharedPreferencesUtil.getSharedPreferences(context).edit()
				.putInt("mention_cmt", menttionCmtCount).commit();
	}

	public int getMentionCount(Context context) {
		return SharedPreferencesUtil.getSharedPreferences(context).getInt(
				"mention_status", 0);
	}

	public void setMentionCount(Context context, int mentionCount) {
		SharedPreferencesUtil.getSharedPreferences(context).edit()
				.putInt("mention_status", mentionCount).commit();
	}

	public int getFollowerCount(Context context) {
		return SharedPreferencesUtil.getSharedPreferences(context).getInt(
				"follower", 0);
	}

	public void setFollowerCount(Context context, int followerCount) {
		SharedPreferencesUtil.getSharedPreferences(context).edit()
				.putInt("follower", followerCount).commit();
	}

	public int getStatusCount(Context context) {
		return SharedPreferencesUtil.getSharedPreferences(context).getInt(
				"status", 0);
	}

	public void setStatusCount(Context context, int statusCount) {
		SharedPreferencesUtil.getSharedPreferences(context).edit()
				.putInt("status", statusCount).commit();
	}

	public int getDmCount(Context context) {
		return SharedPreferencesUtil.getSharedPreferences(context).getInt("dm",
				0);
	}

	public void setDmCount(Context context, int dmCount) {
		SharedPreferencesUtil.getSharedPreferences(context).edit()
				.putInt("dm", dmCount).commit();
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public static void clearUnreadCount(Activity mainActivity, int id) {
		try {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("access_token", AccessTokenKeeper.readAccessToken(
					mainActivity).getToken());
			// map the unread id to the remind type; anything else clears statuses
			switch (id) {
			case 1048849:
				paramsMap.put("type", "mention_cmt");
				break;
			case 1048850:
				paramsMap.put("type", "cmt");
				break;
			case 1048851:
				paramsMap.put("type", "mention_status");
				break;
			case 1048852:
				paramsMap.put("type", "follower");
				break;
			case 1048854:
				paramsMap.put("type", "dm");
				break;
			default:
				paramsMap.put("type", "status");
				break;
			}

			HttpUtils.doPost("https://rm.api.weibo.com/2/remind/set_count.json",
					paramsMap, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void clearNotication(Context context, int noticeId) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(noticeId);
	}

	public Oauth2AccessToken getAccessToken() {

		return accessToken;
	}

	public void setAccessToken(Oauth2AccessToken accessToken) {

		this.accessToken = accessToken;
	}

	public String getUid() {
		if (StringUtil.isBlank(uid)) {
			Context context = getContext();
			if (context == null)
				context = AsyncTaskUtil.getInstance()
						.getUnreadService();
			uid = AccessTokenKeeper.getCurrentUid(context);
		}
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public boolean isUnexpectedlyQuit() {
		return isUnexpectedlyQuit;
	}

	public void setUnexpectedlyQuit(boolean isUnexpectedlyQuit) {
		this.isUnexpectedlyQuit = isUnexpectedlyQuit;
	}

	public int getScreenHeight() {

		return screenHeight;
	}

	public int getScreenWidth() {

		return screenWidth;
	}

	public void setScreenHeight(int screenHeight) {

		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {

		this.screenWidth = screenWidth;
	}

	public static synchronized LinkedHashMap<String, Bitmap> getEmotionsPics(
			int size) {
		if (AppContext.emotionsPic != null && AppContext.emotionsPic.size() > 0) {
			return AppContext.emotionsPic;
		} else {
			getEmotionsTask(size, AppContext.emotionsPic);
			return AppContext.emotionsPic;
		}
	}

	public static void getEmotionsTask(int size,
			LinkedHashMap<String, Bitmap> linkedHashMap) {
		if (AppContext.getContext() != null) {
			AssetManager assetManager = AppContext.getContext().getAssets();
			LinkedHashMap<String, String> emotions = SmileyMap.getInstance()
					.get();
			ArrayList<String> index = new ArrayList<String>();
			index.addAll(emotions.keySet());
			for (String str : index) {
				String name = emotions.get(str);
				try {
					InputStream inputStream = assetManager.open(name);
					Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
					if (bitmap != null) {
						Bitmap newBitMap = Bitmap.createScaledBitmap(bitmap,
								size, size, true);
						if (bitmap != newBitMap) {
							bitmap.recycle();
							bitmap = newBitMap;
						}
						linkedHashMap.put(str, bitmap);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void buildCache() {
		ActivityManager activityManager = (ActivityManager) AppContext
				.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		final int memClass = activityManager.getMemoryClass();

		// a fifth of the app memory class, but at least 8 MB
		final int cacheSize = Math.max(8 * 1024 * 1024, 1024 * 1024 * memClass / 5);
		appBitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public synchronized LruCache<String, Bitmap> getBitmapCache() {
		if (appBitmapCache == null) {
			buildCache();
		}
		return appBitmapCache;
	}

	public static Handler getHandler() {
		if (mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
		return mHandler;
	}
}
