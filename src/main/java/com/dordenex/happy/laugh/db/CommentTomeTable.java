/*
 * Caches the current account's comments in commenttome_tb, storing each CommentEntity as Gson JSON
 * under the AppContext uid. saveAll replaces the cache for that uid in two steps: clearTable
 * removes the old rows, then db.saveAll inserts the new ones in one batch. get deserializes the
 * rows back into a list.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class CommentTomeTable {

    public String TABLE_NAME = "commenttome_tb";

    private DBManagerImpl db = null;
	
    public CommentTomeTable(Context context) {
        if(db == null){
            db = DBManager.get(context);
        }
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)){
            createTable();
        }
    }

    public void createTable() {
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,content varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 保存评论列表
     *
     * @param list
     */
    public void saveAll(List<CommentEntity> list) {
        // When list is null, nothing is cleared or written. An empty list clears the stored rows.
        if(null != list) {
            // Deleting before inserting keeps only the latest list for this account.
            clearTable();
            Gson gson = new Gson();
            List<ContentValues> insertValue = new ArrayList<ContentValues>();
            ContentValues value = null;
            for (CommentEntity comment : list) {
                value = new ContentValues();
                // All rows in the batch carry the uid that is current at call time.
                value.put("uid", AppContext.getInstance().getUid());
                String content = gson.toJson(comment, CommentEntity.class);
                value.put("content", content);
                insertValue.add(value);
            }
            db.saveAll(db.getConnection(), TABLE_NAME, insertValue);
        }
    }

    public List<CommentEntity> get() {

        Gson gson = new Gson();
        List<CommentEntity> statusList = new ArrayList<CommentEntity>();
        Cursor cursor = db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid = ?",
                new String[]{AppContext.getInstance().getUid()});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Each parsed entity is added unchecked, so content that parses to null becomes a
                // null element.
                CommentEntity entity = gson.fromJson(content, CommentEntity.class);
                statusList.add(entity);
            }
            cursor.close();
        }
        return statusList;
    }

    public void clearTable(){
        // Removes every cached comment for the active uid only.
        db.delete(db.getConnection(), TABLE_NAME, "uid=?", new String[]{AppContext.getInstance().getUid()});
    }
}
