/*
 * Caches the current account's favorite statuses in favorite_tb. Each row keeps the status id in
 * weiboid and the full StatusEntity as Gson JSON, under the AppContext uid. saveAll replaces the
 * account's rows by clearing them and then batch-inserting. get returns the rows for the current
 * uid. update rewrites the JSON of the rows matched by weiboid.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏数据表
 *
 */
public class FavoriteTable {

    public String TABLE_NAME = "favorite_tb";

    private DBManagerImpl db = null;
	
    public FavoriteTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }
    }

    /**
     * 创建表
     */
    public void createTable() {
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,weiboid varchar,content varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 保存收藏的微博列表
     *
     * @param list
     */
    public void saveAll(List<StatusEntity> list) {
        // The old rows are deleted before the list is touched, and the loop dereferences list, so
        // callers must pass a non-null list.
        clearTable();
        List<ContentValues> insertValue = new ArrayList<ContentValues>();
        ContentValues value = null;
        Gson gson = new Gson();
        for (StatusEntity entity : list){
            value = new ContentValues();
            value.put("uid", AppContext.getInstance().getUid());
            // The status id is copied out of the JSON so that update can find rows without parsing
            // content.
            value.put("weiboid", entity.getId());
            String content = gson.toJson(entity, StatusEntity.class);
            value.put("content", content);
            insertValue.add(value);
        }
        db.saveAll(db.getConnection(), TABLE_NAME, insertValue);
    }

    public List<StatusEntity> get() {

        Gson gson = new Gson();
        List<StatusEntity> statusList = new ArrayList<StatusEntity>();
        Cursor cursor = db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid=?",
                    new String[] { AppContext.getInstance().getUid() });

        if (cursor != null) {
			while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Parsed entities are added without a null check.
                StatusEntity entity = gson.fromJson(content, StatusEntity.class);
                statusList.add(entity);
            }
			cursor.close();
        }
        return statusList;
    }


    public void update(StatusEntity entity){
        ContentValues value = new ContentValues();
        Gson gson = new Gson();
        String content = gson.toJson(entity, StatusEntity.class);
        value.put("content", content);
        // Matches on weiboid alone, so every row with that id is rewritten whatever its uid. Only
        // content changes; uid and weiboid stay as they were.
        db.update(db.getConnection(), TABLE_NAME, value, "weiboid = ? ", new String[]{entity.getId()});
    }

    public void clearTable(){
        // Deletes only the rows of the account currently set in AppContext.
        db.delete(db.getConnection(), TABLE_NAME, "uid=?", new String[]{AppContext.getInstance().getUid()});
    }
}
