/*
 * Each instance creates the download pictures table if it is missing, and clearAll empties it.
 */
package com.dordenex.happy.laugh.db;

import android.content.Context;

/**
 * The pictures saved from statuses; clearing the image cache empties it.
 */
public class DownloadPicturesTable {

    public static String TABLE_NAME = "downloadpictures_tb";

    private DBManagerImpl db = null;

    public DownloadPicturesTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        // The existence check runs on every construction, so any caller can use the table right
        // after new.
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }
    }

    public void createTable() {
        // IF NOT EXISTS makes a second creation harmless.
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar, url varchar, path varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    public void clearAll() {
        // A null where clause removes every row.
        db.delete(db.getConnection(), TABLE_NAME, null, null);
    }
}
