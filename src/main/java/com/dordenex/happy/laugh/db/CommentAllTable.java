/*
 * Caches a list of comments in a local SQLite table, one row per comment, each stored as a
 * serialized blob in the content column. The constructor gets the database manager and creates the
 * table when it is missing. save and saveAll first empty the table, so it only holds the latest
 * write. get deserializes every row back into a list.
 */
package com.dordenex.happy.laugh.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dordenex.happy.laugh.db.entity.CommentEntity;
import com.dordenex.utils.StreamByteUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAllTable
{
	public static final String _id = "_id";
	public static final String CONTENT = "content";
	public String TABLE_NAME = "commentsall_tb";

	private DBManagerImpl db = null;

	public CommentAllTable(Context context)
	{
		if (this.db == null)
		{
			this.db = DBManager.get(context);
		}

		// Creation runs only when isTableExits reports the table absent, and the CREATE statement
		// also carries IF NOT EXISTS, so calling createTable again leaves an existing table as it
		// is.
		if (!this.db.isTableExits(this.db.getConnection(), this.TABLE_NAME))
		{
			createTable();
		}
	}

	public void createTable()
	{
		StringBuffer CREATE_TABLE = new StringBuffer();
		CREATE_TABLE.append("CREATE TABLE ");
		CREATE_TABLE.append("IF NOT EXISTS ");
		CREATE_TABLE.append(this.TABLE_NAME);
		CREATE_TABLE.append("(");

		CREATE_TABLE.append("_id");
		CREATE_TABLE.append(" integer primary key autoincrement");
		CREATE_TABLE.append(", ");

		CREATE_TABLE.append("content");
		CREATE_TABLE.append(" BLOB");
		CREATE_TABLE.append(")");
		this.db.creatTable(this.db.getConnection(), CREATE_TABLE.toString(), this.TABLE_NAME);
	}

	public void save(CommentEntity record)
	{
		try
		{
			// Clearing first makes this a replace: afterwards the table holds just this one
			// record.
			clearTable();
			ContentValues values = new ContentValues();
			values.put("content", StreamByteUtil.ObjectToByte(record));
			this.db.save(this.db.getConnection(), this.TABLE_NAME, values);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void saveAll(List<CommentEntity> list)
	{
		try
		{
			// Same replace behaviour: passing three entities leaves exactly three rows, whatever
			// was stored before.
			clearTable();
			List<ContentValues> values = new ArrayList<ContentValues>();

			for (CommentEntity entity : list)
			{
				ContentValues content = new ContentValues();
				//提取byte数组形式
				content.put("content", StreamByteUtil.ObjectToByte(entity));
				values.add(content);
			}
			this.db.saveAll(this.db.getConnection(), this.TABLE_NAME, values);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns rows in cursor order. On an empty table, a null cursor or an exception it returns
	 * whatever entries were read so far, never null, and the finally block closes any cursor that
	 * was opened.
	 */
	public List<CommentEntity> get()
	{
		CommentEntity entity = null;
		List<CommentEntity> statusList = new ArrayList<CommentEntity>();

		Cursor cursor = null;
		try
		{
			StringBuffer SQL = new StringBuffer();
			SQL.append("select * from ").append(this.TABLE_NAME);
			cursor = this.db.find(this.db.getConnection(), SQL.toString(), null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					//字节转换成对象
					entity = (CommentEntity)StreamByteUtil.ByteToObject(cursor.getBlob(cursor.getColumnIndex("content")));
					statusList.add(entity);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}

		return statusList;
	}

	public void clearTable()
	{
		this.db.delete(this.db.getConnection(), this.TABLE_NAME, null, null);
	}
}
