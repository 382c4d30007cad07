/*
 * Stores drafts as Gson JSON rows in draft_tb under the current AppContext uid. save always
 * inserts, so drafts accumulate. get deserializes each row and copies the row's _id into the
 * entity. delete uses that id together with the uid, so an entity must come from get before it can
 * be deleted.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.DraftEntity;
import com.dordenex.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class DraftTable {

    public String TABLE_NAME = "draft_tb";

    private DBManagerImpl db = null;
	
    public DraftTable(Context context) {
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
     * 保存草稿箱
     *
     * @param entity
     */
    public void save(DraftEntity entity) {
        // There is no existence check, so saving the same draft twice creates two rows with
        // different _id values.
        ContentValues value = new ContentValues();
        value.put("uid", AppContext.getInstance().getUid());
        Gson gson = new Gson();
        String content = gson.toJson(entity, DraftEntity.class);
        value.put("content", content);
        db.save(db.getConnection(), TABLE_NAME, value);
    }
    

    /**
     * 读取草稿箱内容
     * @return
     */
    public List<DraftEntity> get() {

        Gson gson = new Gson();
        List<DraftEntity> statusList = new ArrayList<DraftEntity>();

        // Any exception during the query or parsing is printed, and the method returns whatever it
        // collected before the failure, possibly an empty list.
        try {
            Cursor cursor = db.find(db.getConnection(), "select * from "
                        + TABLE_NAME + " where uid=?",
                        new String[] { AppContext.getInstance().getUid() });
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    DraftEntity entity = gson.fromJson(content, DraftEntity.class);
                    // Rows whose content parses to null are skipped.
                    if (null != entity) {
                        // The id comes from the autoincrement _id column, not from the JSON. That
                        // id is the key delete matches on.
                        entity.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        statusList.add(entity);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusList;
    }

    /**
     * 删除草稿
     * @param entity 需要删除的草稿
     */
    public void delete(DraftEntity entity){
        // Matching on both _id and the current uid means a draft belonging to another account is
        // never removed, even if the ids coincide.
        db.delete(db.getConnection(), TABLE_NAME, "_id = ? and uid = ? ", new String[]{String.valueOf(entity.getId()), AppContext.getInstance().getUid()});
    }
}
