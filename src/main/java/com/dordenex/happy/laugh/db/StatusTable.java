/*
 * Caches status entities as Gson JSON in a SQLite table, one row per entity, tagged with the
 * logged-in uid from AppContext and the entity id. The constructor gets the database manager and
 * creates the table if it is missing, so any method can be called right after construction.
 * saveAll writes the rows, get and getWeibo read the current uid's rows back and parse the content
 * column, update rewrites content by weiboid, and clearTable deletes the current uid's rows.
 * updateWeibo pushes one edited entity into this table, FavoriteTable and MentionsTable.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.dordenex.happy.laugh.db.entity.StatusEntity;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class StatusTable {

    public String TABLE_NAME = "status_tb";
    private DBManagerImpl db = null;

    public StatusTable(Context context) {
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
        // Only uid and weiboid are queryable columns; the whole entity lives as JSON in content.
        createTableSql.append("_id integer primary key autoincrement, uid varchar,");
        createTableSql.append("weiboid varchar,");
        createTableSql.append("content varchar");
        createTableSql.append(")");
        db.creatTable(db.getConnection(), createTableSql.toString(), TABLE_NAME);
    }

    /**
     * A null list is ignored, while an empty list still reaches db.saveAll with no values. Nothing
     * is deleted here first, so callers wanting a fresh list call clearTable before saving.
     */
    public void saveAll(List<StatusEntity> weiboList) {
        if (weiboList != null) {
            List<ContentValues> valuesList = new ArrayList<ContentValues>();
            Gson gson = new Gson();
            for (StatusEntity entity : weiboList) {
                ContentValues values = new ContentValues();
                // The uid is read at save time, so rows saved under one user are not returned by
                // get() for another.
                values.put("uid", AppContext.getInstance().getUid());
                values.put("weiboid", entity.getId());
                String content = gson.toJson(entity, StatusEntity.class);
                values.put("content", content);
                valuesList.add(values);
            }
            db.saveAll(db.getConnection(), TABLE_NAME, valuesList);
        }
    }


    /**
     * Returns an empty list, never null, when the cursor is null or holds no rows; with no ORDER
     * BY the row order is not fixed by the query.
     */
    public List<StatusEntity> get() {
        List<StatusEntity> list = new ArrayList<StatusEntity>();
        Gson gson = new Gson();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(TABLE_NAME);
        sql.append(" where uid=?");
        Cursor cursor = db.find(db.getConnection(), sql.toString(),
                new String[]{AppContext.getInstance().getUid()});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                StatusEntity entity = gson.fromJson(content, StatusEntity.class);
                list.add(entity);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * Matches on weiboid alone, so rows with that id are rewritten for every uid; only the content
     * column changes.
     */
    public void update(StatusEntity entity) {
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        String content = gson.toJson(entity, StatusEntity.class);
        values.put("content", content);
        db.update(db.getConnection(), TABLE_NAME, values, "weiboid = ? ", new String[]{entity.getId()});
    }


    public void clearTable() {
        db.delete(db.getConnection(), TABLE_NAME, "uid=?",
                new String[]{AppContext.getInstance().getUid()});
    }

    //--------------更新所有微薄信息，包括正在显示、我的收藏、@我的信息 ---------------------
    public static void updateWeibo(Context ctx, StatusEntity weibo) {
        // Each constructor checks for, and may create, its own table before the update runs.
        StatusTable ms = new StatusTable(ctx);
        ms.update(weibo);
        FavoriteTable fs = new FavoriteTable(ctx);
        fs.update(weibo);
        MentionsTable mis = new MentionsTable(ctx);
        mis.update(weibo);
    }

    /**
     * Returns the first row whose content is non-blank and parses to a non-null entity, closing
     * the cursor before that early return; returns null when no row qualifies.
     */
    public StatusEntity getWeibo(String weiboId) {
        Gson gson = new Gson();
        StringBuilder sql = new StringBuilder();
        sql.append("select * from ").append(TABLE_NAME);
        sql.append(" where uid=? and weiboid = ? ");
        Cursor cursor = db.find(db.getConnection(), sql.toString(),
                new String[]{AppContext.getInstance().getUid(), weiboId});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                if (StringUtil.isNotBlank(content)) {
                    StatusEntity entity = gson.fromJson(content, StatusEntity.class);
                    if (entity != null) {
                        cursor.close();
                        return entity;
                    }
                }
            }
            cursor.close();
        }
        return null;
    }

}
