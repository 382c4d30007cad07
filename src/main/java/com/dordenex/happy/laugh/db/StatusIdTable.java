/*
 * Stores one max_id value per uid in statusid_tb. save calls get to decide between updating the
 * existing row and inserting a new one. get returns 0 when nothing is stored for the uid.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * 保存每个用户的最新微博ID(max_id)
 *
 */
public class StatusIdTable {

    public static String TABLE_NAME = "statusid_tb";

    private DBManagerImpl db = null;
	
    public StatusIdTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }

    }

    public void createTable() {
        // max_id is a varchar column, so the long is stored as text and read back with getLong.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,max_id varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 保存或更新用户的max_id
     *
     * @param max_id 最新微博
     */
    public void save(String uid, long max_id) {

        // A return of 0 from get is taken as "no row yet" and leads to an insert. Any non-zero
        // value leads to an update of the uid's rows.
        if(get(uid) != 0){
            update(uid, max_id);
        }else{
            ContentValues value = new ContentValues();
            value.put("uid", uid);
            value.put("max_id", max_id);
            db.save(db.getConnection(), TABLE_NAME, value);
        }
    }

    private void update(String uid, long max_id){
        ContentValues value = new ContentValues();
        value.put("uid", uid);
        value.put("max_id", max_id);
        db.update(db.getConnection(), TABLE_NAME, value, "uid = ? ", new String[]{uid});
    }
    

    public long get(String userid) {

        long maxid = 0;
		Cursor cursor = db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid = ?",
                    new String[] { userid });

        if (cursor != null) {
			while (cursor.moveToNext()) {
                // If more than one row matches, the value from the last row read is returned.
                maxid = cursor.getLong(cursor.getColumnIndex("max_id"));
            }
			cursor.close();
        }
        return maxid;
    }
}
