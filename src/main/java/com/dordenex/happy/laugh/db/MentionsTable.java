/*
 * Caches the current account's mention statuses in mentions_tb. Each row holds the status id in
 * weiboid and the StatusEntity as Gson JSON, under the AppContext uid. saveAll replaces the
 * account's rows: it clears them, then inserts the list in one batch. update rewrites a single
 * status's JSON by weiboid. get returns the stored list for the current uid.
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

public class MentionsTable {

    public String TABLE_NAME = "mentions_tb";

    private DBManagerImpl db = null;
	
    public MentionsTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }
    }

    public void createTable() {
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,weiboid varchar,content varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 保存提到我的微博列表
     *
     * @param list
     */
    public void saveAll(List<StatusEntity> list) {
        // A null list leaves the cache unchanged. An empty list clears it and inserts nothing.
        if (null != list){
            // Clearing first means the table holds exactly the latest list for this uid.
            clearTable();

            List<ContentValues> insertValue = new ArrayList<ContentValues>();
            ContentValues value = null;
            Gson gson = new Gson();
            for (StatusEntity entity : list){
                value = new ContentValues();
                value.put("uid", AppContext.getInstance().getUid());
                // weiboid is stored beside the JSON so update can match a status by id.
                value.put("weiboid", entity.getId());
                String content = gson.toJson(entity, StatusEntity.class);
                value.put("content", content);
                insertValue.add(value);
            }
            db.saveAll(db.getConnection(), TABLE_NAME, insertValue);
        }
    }
    

    public void update(StatusEntity entity){
        ContentValues value = new ContentValues();
        Gson gson = new Gson();
        String content = gson.toJson(entity, StatusEntity.class);
        value.put("content", content);
        // Rows are matched by weiboid only, so every cached copy of that status is rewritten
        // whatever its uid.
        db.update(db.getConnection(), TABLE_NAME, value, "weiboid = ? ", new String[]{entity.getId()});

    }

    public List<StatusEntity> get() {

        List<StatusEntity> statusList = new ArrayList<StatusEntity>();
        Gson gson = new Gson();
        Cursor cursor = db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid=?",
                    new String[] { AppContext.getInstance().getUid() });

        if (cursor != null) {
			while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Each entity is added as parsed; content that parses to null yields a null
                // element.
                StatusEntity entity = gson.fromJson(content, StatusEntity.class);
                statusList.add(entity);
            }
			cursor.close();
        }

        return statusList;
    }
    
    public void clearTable(){
        // The delete is scoped to the current uid from AppContext.
        db.delete(db.getConnection(), TABLE_NAME, "uid=?", new String[]{AppContext.getInstance().getUid()});
    }
}
