/*
 * Keeps a per-account list of AtUserEntity objects in SQLite, each serialized to a BLOB beside the
 * current account's uid. The constructor creates the table when it is missing. save deduplicates
 * by loading get() and comparing uids, and get returns the current account's rows newest first.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordenex.happy.laugh.db.entity.AtUserEntity;
import com.dordenex.utils.AppContext;
import com.dordenex.utils.StreamByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近 @ 的用户数据库表操作
 * 
 */
public class AtUserTable2 {

	public String TABLE_NAME = "atuser2_tb";
	public static final String _id = "_id";
	public static final String CONTENT = "content";
	public static final String uid = "uid";

	private DBManagerImpl db = null;

	public AtUserTable2(Context mContext) {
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
	 * Compares only against what get returns, so only the newest 21 entries are checked and an
	 * older user can be saved again.
	 */
	public boolean isUserExits(AtUserEntity status) {
		List<AtUserEntity> allUsers = get();
		if (allUsers != null && !allUsers.isEmpty()) {
			for (AtUserEntity user : allUsers) {
				if (user.getUid().equals(status.getUid())) {
					return true;
				}
			}
		}
		return false;
	}

	public void save(AtUserEntity user) {
		if (!isUserExits(user)) {
			ContentValues cv = new ContentValues();
			cv.put(CONTENT, StreamByteUtil.ObjectToByte(user));
			// The uid column stores the logged-in account from AppContext, not the saved user's
			// uid, which lives only inside the blob.
			cv.put(AtUserTable2.uid, AppContext.getInstance().getUid());
			db.save(db.getConnection(), TABLE_NAME, cv);
		}
	}

	public List<AtUserEntity> get() {
		List<AtUserEntity> statusList = new ArrayList<AtUserEntity>();
		final StringBuilder sb = new StringBuilder();
		sb.append("select * from ");
		sb.append(TABLE_NAME);
		sb.append(" where ").append(AtUserTable2.uid).append(" = ? ");
		sb.append(" order by ");
		sb.append(_id);
		sb.append(" desc");

		Cursor cursor = db.find(db.getConnection(), sb.toString(),
				new String[] { AppContext.getInstance().getUid() });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				AtUserEntity atUser = (AtUserEntity) StreamByteUtil
						.ByteToObject(cursor.getBlob(cursor
								.getColumnIndex(CONTENT)));
				// The check runs before adding, so sizes 0 through 20 still accept one more: at
				// most 21 users are returned, though every row is still read.
				if (statusList.size() <= 20 && atUser != null) {
					statusList.add(atUser);
				}
			}
		}
		cursor.close();
		return statusList;
	}

	public void clearTable() {
		// A null selection deletes rows of every account, not just the current uid's.
		db.delete(db.getConnection(), TABLE_NAME, null, null);
	}
}
