/*
 * Keeps a history of users as Gson JSON rows in atuser_tb, filed under the current account's uid
 * from AppContext. save skips an entity whose uid already appears in the list returned by get, so
 * duplicates are checked only against that capped, newest-first list. get reads rows in descending
 * _id order and deserializes each one.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.AtUserEntity;
import com.dordenex.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class AtUserTable {

    public String TABLE_NAME = "atuser_tb";

    private DBManagerImpl db = null;
	
    public AtUserTable(Context context) {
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
        String createTableSql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id integer primary key autoincrement, uid varchar,content varchar)";
        db.creatTable(db.getConnection(), createTableSql, TABLE_NAME);
    }

    /**
     * 判断用户是否存在
     * @param user
     * @return
     */
    public boolean isUserExits(AtUserEntity user){
        // Compares uids with equals across the entities returned by get, which holds at most 21
        // entries.
        List<AtUserEntity> users = get();
        if (users != null && !users.isEmpty()){
            for (AtUserEntity entity : users){
                if(entity.getUid().equals(user.getUid())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存用户
     * @param entity
     */
    public void save(AtUserEntity entity) {
        if(!isUserExits(entity)){
            Gson gson = new Gson();
            String content = gson.toJson(entity, AtUserEntity.class);
            ContentValues value = new ContentValues();
            value.put("content", content);
            // The uid column holds the logged-in account, not the saved user's uid. The saved
            // user's own uid lives only inside the JSON content.
            value.put("uid", AppContext.getInstance().getUid());
            db.save(db.getConnection(), TABLE_NAME, value);
        }
    }  
    

    public List<AtUserEntity> get() {

        Gson gson = new Gson();
        List<AtUserEntity> statusList = new ArrayList<AtUserEntity>();
        Cursor cursor = db.find(db.getConnection(), "select * from "
                    + TABLE_NAME + " where uid = ?  order by _id desc",
                    new String[] { AppContext.getInstance().getUid() });

        if (cursor != null) {
			while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                AtUserEntity entity = gson.fromJson(content, AtUserEntity.class);
                // The check runs before each add, so sizes 0 through 20 each allow one more entry.
                // At most 21 of the newest rows are returned, and the remaining rows are read but
                // skipped.
                if (statusList.size() > 20)
					continue;
                
                // Rows whose content Gson parses to null are dropped and do not count toward the
                // cap.
                if (null != entity) {
                    statusList.add(entity);
                }
            }
			cursor.close();
        }
        return statusList;
    }
}
