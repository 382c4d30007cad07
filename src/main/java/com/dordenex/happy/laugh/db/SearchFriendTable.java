/*
 * Stores search-result UserEntity objects in SQLite as serialized BLOBs tagged with the current
 * account's uid. The constructor creates the table if needed. saveAll appends a batch, get reads
 * it back for that uid, and clearTable removes only that uid's rows.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordenex.happy.laugh.db.entity.UserEntity;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StreamByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果用户数据库表操作
 * 
 */
public class SearchFriendTable {

	public String TABLE_NAME = "searchfriend_tb";
	public static final String _id = "_id";
	public static final String CONTENT = "content";
	public static final String uid = "uid";

	private DBManagerImpl db = null;

	public SearchFriendTable(Context mContext) {
		if (null == db) {
			db = DBManager.get(mContext);
		}
		if (!db.isTableExits(db.getConnection(), TABLE_NAME)) {
			createTable();
		}
	}

	public void createTable() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sb.append(TABLE_NAME);
		sb.append("(");
		sb.append(_id + " integer primary key autoincrement, ");
		sb.append(uid + " varchar,");
		sb.append(CONTENT + " BLOB");
		sb.append(")");

		db.creatTable(db.getConnection(), sb.toString(), TABLE_NAME);
	}

	/**
	 * Appends without any duplicate check, so saving the same results twice stores them twice; a
	 * null list throws inside the try and nothing is saved.
	 */
	public void saveAll(List<UserEntity> list) {
		try {
			List<ContentValues> cvlist = new ArrayList<ContentValues>();
			for (UserEntity t : list) {
				ContentValues cv = new ContentValues();
				cv.put(SearchFriendTable.uid, AppContext.getInstance().getUid());
				cv.put(CONTENT, StreamByteUtil.ObjectToByte(t));
				cvlist.add(cv);
			}
			db.saveAll(db.getConnection(), TABLE_NAME, cvlist);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public List<UserEntity> get() {
		List<UserEntity> statusList = new ArrayList<UserEntity>();
		final StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(TABLE_NAME);
		// No order by clause, so rows come back in whatever order SQLite returns them.
		sb.append(" where ").append(SearchFriendTable.uid).append("=?");

		Cursor cursor = null;
		try {
			cursor = db.find(
					db.getConnection(), 
					sb.toString(), 
					new String[] { AppContext.getInstance().getUid() });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					UserEntity status = (UserEntity) StreamByteUtil
							.ByteToObject(cursor.getBlob(cursor
									.getColumnIndex(CONTENT)));
					// A null result from ByteToObject is added as is, and unlike AtUserTable2
					// there is no size cap.
					statusList.add(status);
				}
			}
		} catch (Exception err) {
			err.printStackTrace();
		} finally {
			// Closing in finally releases the cursor even when reading or deserializing throws.
			if (cursor != null) {
				cursor.close();
			}
		}

		return statusList;
	}

	public void clearTable() {
		// Scoped to the current uid, so other accounts' saved results stay.
		db.delete(db.getConnection(), TABLE_NAME, SearchFriendTable.uid + "=?",
				new String[] { AppContext.getInstance().getUid() });
	}
}
