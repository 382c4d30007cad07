/*
 * Stores user profiles as Gson JSON, one row per user. Here the uid column holds the saved
 * entity's own id, not the logged-in uid. save replaces that user's row, get reads the logged-in
 * user's row via AppContext, and getFirst and getALL read rows for every user. The read methods
 * print exceptions instead of throwing them.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.utils.AppContext;

import java.util.Vector;

public class UserTable {

    public String TABLE_NAME = "user_tb";
    private DBManagerImpl db = null;

    public UserTable(Context context) {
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
     * Deletes the rows for this id before inserting, which keeps one row per user id; a null
     * entity throws at getId before anything is deleted.
     */
    public void save(UserEntity entity) {
        clearTable(entity.getId());
        ContentValues values = new ContentValues();
        values.put("uid", entity.getId());
        Gson gson = new Gson();
        values.put("content", gson.toJson(entity, UserEntity.class));
        db.save(db.getConnection(), TABLE_NAME, values);
    }

    /**
     * The loop overwrites user on each row, so the last matching row wins; returns null when
     * nothing matches or an exception is caught.
     */
    public UserEntity get() {
        UserEntity user = null;
        Gson gson = new Gson();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(TABLE_NAME);
            sql.append(" where uid=?");
            Cursor cursor = db.find(db.getConnection(), sql.toString(),
                    new String[]{AppContext.getInstance().getUid()});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    user = gson.fromJson(content, UserEntity.class);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * In spite of its name, this returns the entity from the last row the cursor visits, because
     * each pass overwrites user. It returns null for an empty table or on a caught exception.
     */
    public UserEntity getFirst() {
        UserEntity user = null;
        Cursor cursor = null;
        Gson gson = new Gson();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(TABLE_NAME);
            // The query has no placeholders, so the selection arguments are null.
            cursor = db.find(db.getConnection(), sql.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    user = gson.fromJson(content, UserEntity.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;
    }

    /**
     * Returns every stored user regardless of who is logged in. If an exception occurs partway
     * through, the rows parsed so far are still returned.
     */
    public Vector<UserEntity> getALL() {
        Vector<UserEntity> list = new Vector<UserEntity>();
        Cursor cursor = null;
        Gson gson = new Gson();
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("select * from ").append(TABLE_NAME);
            cursor = db.find(db.getConnection(), sql.toString(), null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    UserEntity user = gson.fromJson(content, UserEntity.class);
                    list.add(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Deletes by the id given, not by the logged-in uid.
     */
    public void clearTable(String userid) {
        db.delete(db.getConnection(), TABLE_NAME, "uid=?", new String[]{userid});
    }
}
