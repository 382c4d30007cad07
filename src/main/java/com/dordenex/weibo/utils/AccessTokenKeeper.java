/*
 * Keeps the Weibo OAuth token and current user id, with AppContext as an in-memory cache shared by
 * the static methods. A token is looked up in the database by the cached uid, falling back to the
 * "happy_laugh_sina_accesstoken" preferences; getCurrentUid must set that uid first or the
 * database lookup is skipped.
 */
package com.dordenex.weibo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordenex.happy.laugh.db.AccessTokenTable;
import com.dordenex.happy.laugh.db.UserTable;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 该类负责保存和读取微博授权 Token。
 */
public class AccessTokenKeeper{
	private static AccessTokenKeeper instance = new AccessTokenKeeper();

	/**
	 * 保存 Token 对象到数据库。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @param token
	 *            Token 对象
	 */
	public static void keepAccessToken(Context context, Oauth2AccessToken token, String userid) {
		AccessTokenTable att = new AccessTokenTable(context);
		att.save(token, userid);
	}

	/**
	 * 读取 Token 信息，依次从缓存、数据库和 SharedPreferences 中获取。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {

		// The lookup runs only while the cache is empty; later changes in storage are seen only
		// after refreshAccessToken.
		if (AppContext.getInstance().getAccessToken() == null) {
			AccessTokenTable att = new AccessTokenTable(context);

			Oauth2AccessToken token = null;
			if (StringUtil.isNotBlank(AppContext.getInstance().getUid())) {
				token = att.get(AppContext.getInstance().getUid());
			}
			if(token == null){
				// With no uid or no row, missing keys give an empty token and expiry 0, so the
				// result is never null.
				token = new Oauth2AccessToken();
				SharedPreferences pref = context.getSharedPreferences("happy_laugh_sina_accesstoken", Context.MODE_APPEND);
				token.setToken(pref.getString("token", ""));
				token.setExpiresTime(pref.getLong("expiresTime", 0L));
			}
			AppContext.getInstance().setAccessToken(token);
		}

		return AppContext.getInstance().getAccessToken();
	}

	public static void refreshAccessToken(Context context){
		AccessTokenTable att = new AccessTokenTable(context);

		Oauth2AccessToken token = null;
		if (StringUtil.isNotBlank(AppContext.getInstance().getUid())) {
			token = att.get(AppContext.getInstance().getUid());
		}
		if(token == null){
			token = new Oauth2AccessToken();
			SharedPreferences pref = context.getSharedPreferences("happy_laugh_sina_accesstoken", Context.MODE_APPEND);
			token.setToken(pref.getString("token", ""));
			token.setExpiresTime(pref.getLong("expiresTime", 0L));
		}
		// Overwrites any cached token, unlike readAccessToken.
		AppContext.getInstance().setAccessToken(token);
	}

	/**
	 * 获取当前授权的用户ID
	 * @param context
	 * @return
	 */
	public static String getCurrentUid(Context context){
		String uid = null;
		if(context != null){
			uid = context.getSharedPreferences("uid_pref", Context.MODE_APPEND).getString("uid", null);

			// A blank uid falls back to the first user row; with no row, null is still cached in
			// AppContext.
			if(StringUtil.isBlank(uid)){
				UserTable ut = new UserTable(context);
				if(ut.getFirst() != null){
					uid = ut.getFirst().getId();
				}
			}

			AppContext.getInstance().setUid(uid);
		}
		return uid;
	}

	public static void saveCurrentUid(Context context,String uid){
		SharedPreferences sp = context.getSharedPreferences("uid_pref", Context.MODE_APPEND);
		// apply() writes in the background and leaves AppContext's uid unchanged until
		// getCurrentUid runs.
		sp.edit().putString("uid", uid).apply();
	}

}
