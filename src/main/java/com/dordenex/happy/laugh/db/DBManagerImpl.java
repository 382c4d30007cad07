/*
 * Declares the storage operations that the table classes call. Each operation takes the object
 * from getConnection as its first argument, so callers fetch it and pass it through. The write
 * methods return a boolean, find returns a Cursor that the caller closes, and isTableExits lets
 * each table create itself on first use.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public interface DBManagerImpl {
	
	public Object getConnection();

	public boolean creatTable(Object connection, String sql, String tablename);

	public long replace(Object connection, String tablename, String nullColumnHack,
			ContentValues initialValues);
	
	public boolean save(Object connection, String tablename, ContentValues contentValue);
	
	public boolean saveAll(Object connection, String tablename, List<ContentValues> contentValue);
	
	public boolean update(Object connection, String tablename, ContentValues contentValue,
			String wherestr, String[] whereparams);
	
	public boolean delete(Object connection, String tablename, String wherestr, String[] whereparams);
	
	public Cursor find(Object connection, String sql, String[] whereparams);

	public boolean isTableExits(Object connection, String tableName);
}
