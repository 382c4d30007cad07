/*
 * Stores one OAuth token record per uid in accesstoken_tb, using the DBManagerImpl that
 * DBManager.get returns. The constructor creates the table on first use, so the other methods can
 * assume it exists. save calls get(uid) to choose between an insert and the private update, and
 * both write the same six token columns. cookies and user_agent are written only by updateCookies.
 * get rebuilds an Oauth2AccessToken from a stored row, including those two columns.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenTable {

    /**
     * Static, so every instance shares this name and other code can read it without an instance.
     */
    public static String TABLE_NAME = "accesstoken_tb";

    private DBManagerImpl db = null;
	
    public AccessTokenTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        // The table is created only when isTableExits reports it missing. The SQL also says IF NOT
        // EXISTS, so running it again leaves an existing table alone.
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }

    }

    public void createTable() {
        // Every column is varchar, so expires_time is stored as text and get reads it back with
        // getLong.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,access_token varchar,expires_time varchar, refresh_token varchar,phone_num varchar, cookies varchar, user_agent varchar, user_name varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 存改Oauth2AccessToken实体用
     *
     * @param token
     */
    public void save(Oauth2AccessToken token, String uid) {

        // get returns null when no row has this uid, which selects the insert branch. Otherwise
        // the existing row is overwritten, so this method keeps a single row per uid.
        if(get(uid) != null){
            update(token, uid);
        }else{
            ContentValues value = new ContentValues();
            value.put("uid", uid);
            value.put("access_token", token.getToken());
            value.put("expires_time", token.getExpiresTime());
            value.put("refresh_token", token.getRefreshToken());
            value.put("phone_num", token.getPhoneNum());
            value.put("user_name", token.getUserName());
            db.save(db.getConnection(), TABLE_NAME, value);
        }
    }

    private void update(Oauth2AccessToken token, String uid){
        ContentValues value = new ContentValues();
        value.put("uid", uid);
        value.put("access_token", token.getToken());
        value.put("expires_time", token.getExpiresTime());
        value.put("refresh_token", token.getRefreshToken());
        value.put("phone_num", token.getPhoneNum());
        value.put("user_name", token.getUserName());
        db.update(db.getConnection(), TABLE_NAME, value, "uid = ? ", new String[]{uid});
    }
    
	/**
	 * Only rows whose uid matches are changed. If save has not yet run for this uid, no row exists
	 * and nothing is stored.
	 */
	public void updateCookies(String uid, String cookies, String user_agent) {

		ContentValues value = new ContentValues();
		value.put("cookies", cookies);
		value.put("user_agent", user_agent);
		db.update(db.getConnection(), TABLE_NAME, value, "uid = ? ", new String[]{uid});
	}
    

    public Oauth2AccessToken get(String userid) {

        Oauth2AccessToken token = null;
		Cursor cursor = db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid = ?",
                    new String[] { userid });

        if (cursor != null) {
			// Each pass builds a fresh token, so if several rows share the uid, the last row read
			// is returned. With no matching row, the result stays null.
			while (cursor.moveToNext()) {
                token = new Oauth2AccessToken();
                token.setUid(userid);
                token.setToken(cursor.getString(cursor.getColumnIndex("access_token")));
                token.setExpiresTime(cursor.getLong(cursor.getColumnIndex("expires_time")));
                token.setRefreshToken(cursor.getString(cursor.getColumnIndex("refresh_token")));
				token.setCookies(cursor.getString(cursor
						.getColumnIndex("cookies")));
				token.setUserAgent(cursor.getString(cursor
						.getColumnIndex("user_agent")));
                token.setUserName(cursor.getString(cursor.getColumnIndex("user_name")));
            }
			cursor.close();
        }
        return token;
    }
}
