/*
 * Opens one shared SQLite helper and implements DBManagerImpl by casting the connection object
 * back to SQLiteDatabase. Table classes get the helper with get, check for their table and create
 * it, then call save, update, delete or find with the connection.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's one SQLite database. Each table class creates its own table on first use, so onCreate
 * has nothing to do.
 */
public final class DBManager extends SQLiteOpenHelper implements DBManagerImpl {

	private static final String DB_NAME = "happy_laugh.db";
	private static final int DB_VERSION = 1;

	/**
	 * The process-wide helper, created on the first call to get.
	 */
	private static DBManager instance;

	private DBManager(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized, so two threads calling at once cannot create two helpers.
	 */
	public static synchronized DBManagerImpl get(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding on to the activity that
			// first asked.
			instance = new DBManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public Object getConnection() {
		// Opens, or creates, the database file on the first call, and later calls return the open
		// database.
		return getWritableDatabase();
	}

	@Override
	public boolean creatTable(Object connection, String sql, String tablename) {
		try {
			((SQLiteDatabase) connection).execSQL(sql);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public long replace(Object connection, String tablename, String nullColumnHack, ContentValues initialValues) {
		// Returns the row id, or -1 on failure.
		return ((SQLiteDatabase) connection).replace(tablename, nullColumnHack, initialValues);
	}

	@Override
	public boolean save(Object connection, String tablename, ContentValues contentValue) {
		// insert returns -1 on failure, which becomes false.
		return ((SQLiteDatabase) connection).insert(tablename, null, contentValue) != -1;
	}

	@Override
	public boolean saveAll(Object connection, String tablename, List<ContentValues> contentValue) {
		SQLiteDatabase db = (SQLiteDatabase) connection;
		// One transaction for the whole list: if any insert returns -1, the early return skips
		// setTransactionSuccessful, so endTransaction rolls back every row inserted before it. An
		// empty list commits nothing and returns true.
		db.beginTransaction();
		try {
			for (ContentValues value : contentValue) {
				if (db.insert(tablename, null, value) == -1) {
					return false;
				}
			}
			db.setTransactionSuccessful();
			return true;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean update(Object connection, String tablename, ContentValues contentValue, String wherestr, String[] whereparams) {
		// True only when at least one row changed, so a where clause that matches nothing gives
		// false.
		return ((SQLiteDatabase) connection).update(tablename, contentValue, wherestr, whereparams) > 0;
	}

	@Override
	public boolean delete(Object connection, String tablename, String wherestr, String[] whereparams) {
		// A null where clause deletes every row, and the result is false when no row was removed.
		return ((SQLiteDatabase) connection).delete(tablename, wherestr, whereparams) > 0;
	}

	@Override
	public Cursor find(Object connection, String sql, String[] whereparams) {
		// The caller owns the returned cursor and must close it.
		return ((SQLiteDatabase) connection).rawQuery(sql, whereparams);
	}

	@Override
	public boolean isTableExits(Object connection, String tableName) {
		Cursor cursor = ((SQLiteDatabase) connection).rawQuery(
				"SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[] { tableName });
		try {
			// Counts the tables in sqlite_master with this name, so the result is true only when
			// the count is above 0.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

}
