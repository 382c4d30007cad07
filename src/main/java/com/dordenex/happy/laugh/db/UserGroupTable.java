/*
 * Stores the logged-in user's group list as Gson JSON rows keyed by the uid from AppContext. The
 * constructor ensures the table exists. saveAll replaces the whole list by clearing that uid's
 * rows before inserting, get parses every row for the uid back into a Vector, and clearTable
 * removes them.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.UserGroupEntity;
import com.dordenex.utils.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class UserGroupTable {

    public String TABLE_NAME = "usergroup_tb";
    private DBManagerImpl db = null;

    public UserGroupTable(Context context) {
        if (db == null) {
            db = DBManager.get(context);
        }
        if (!db.isTableExits(db.getConnection(), TABLE_NAME)) {
            createTable();
        }
    }

    public void createTable() {
        StringBuilder createTableSql = new StringBuilder();
        createTableSql.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        createTableSql.append("_id integer primary key autoincrement, uid varchar,");
        createTableSql.append("content varchar");
        createTableSql.append(")");
        db.creatTable(db.getConnection(), createTableSql.toString(), TABLE_NAME);
    }

    /**
     * Clearing first means the table holds only the latest list for this uid. A null list throws
     * NullPointerException at the loop, but only after the old rows have already been deleted.
     */
    public void saveAll(List<UserGroupEntity> list) {
        clearTable();
        List<ContentValues> valuesList = new ArrayList<ContentValues>();
        Gson gson = new Gson();
        for (UserGroupEntity entity : list) {
            ContentValues values = new ContentValues();
            values.put("uid", AppContext.getInstance().getUid());
            String content = gson.toJson(entity, UserGroupEntity.class);
            values.put("content", content);
            valuesList.add(values);
        }
        db.saveAll(db.getConnection(), TABLE_NAME, valuesList);
    }

    /**
     * Returns an empty Vector when the cursor is null or no rows match the current uid.
     */
    public Vector<UserGroupEntity> get() {
        Gson gson = new Gson();
        Vector<UserGroupEntity> list = new Vector<UserGroupEntity>();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(TABLE_NAME);
        sql.append(" where uid=?");
        Cursor cursor = db.find(db.getConnection(), sql.toString(),
                new String[]{AppContext.getInstance().getUid()});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                UserGroupEntity entity = gson.fromJson(content, UserGroupEntity.class);
                list.add(entity);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes only the current uid's rows; other users' groups stay.
     */
    public void clearTable() {
        db.delete(db.getConnection(), TABLE_NAME, "uid=?",
                new String[]{AppContext.getInstance().getUid()});
    }

}
