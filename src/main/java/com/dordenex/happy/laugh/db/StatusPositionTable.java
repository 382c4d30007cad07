/*
 * Remembers an integer position per uid in statusposition_tb. save deletes that uid's rows and
 * then inserts one, so each uid has a single row after a save. get returns the stored value, or 0
 * when no row exists or the read fails.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class StatusPositionTable {

    public String TABLE_NAME = "statusposition_tb";

    private DBManagerImpl db = null;
	
    public StatusPositionTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }
    }

    public void createTable() {
        // Here content is an integer column holding the position, not JSON.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,content integer)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 保存
     *
     * @param position
     */
    public void save(int position, String uid) {
        // Deleting first replaces any earlier position for this uid instead of adding a second
        // row.
        clearTable(uid);
        ContentValues value = new ContentValues();
        value.put("uid", uid);
        value.put("content", position);
        db.save(db.getConnection(), TABLE_NAME, value);
    }

    public int get(String userid) {

        int position = 0;
        Cursor cursor = null;
        // Exceptions are printed and swallowed, so position keeps 0 or the last value read.
        // finally closes the cursor on both paths.
        try {
            cursor= db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid = ?",
                new String[] { userid });

            if (cursor != null){
                while (cursor.moveToNext()){
                    position = cursor.getInt(cursor.getColumnIndex("content"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return position;
    }

    public void clearTable(String uid){
        db.delete(db.getConnection(), TABLE_NAME, "uid =?", new String[]{uid});
    }
}
