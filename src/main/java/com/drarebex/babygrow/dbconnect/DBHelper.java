/*
 * Wraps SQLiteDBHelper so that each write opens the writable database, runs one statement and
 * closes it again in finally. rawQuery leaves the database open because the returned cursor still
 * reads from it, so its callers must close the cursor and then call close.
 */
package com.drarebex.babygrow.dbconnect;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBHelper {
	private SQLiteDBHelper helper = null;
	public DBHelper(Context context) {
		helper = new SQLiteDBHelper(context);

	}

	/**
	 * 执行sql语句
	 */
	public void execSQL(String sql) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException e) {
			throw e;
		} finally {
			// Runs after success or failure, so the database is closed before an exception reaches
			// the caller.
			db.close();
		}
	}

	/**
	 * Insert函数说明：
	 * 
	 * @table：表名称
	 * @initialValues：参数
	 */
	public void insert(String table, ContentValues initialValues) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.insert(table, null, initialValues);
		} catch (SQLException e) {
			throw e;
		} finally {
			db.close();
		}

	}

	/**
	 * Update函数说明：
	 * 
	 * @table：表名称
	 * @initialValues：参数
	 */
	public void update(String table, ContentValues initialValues,
			String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.update(table, initialValues, whereClause, whereArgs);
		} catch (SQLException e) {
			throw e;
		} finally {
			db.close();
		}

	}

	/**
	 * Delete函数说明：
	 * 
	 * @table：表名称
	 * @whereClause：过滤条件
	 * @whereArgs：参数
	 */
	public void delete(String table, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.delete(table, whereClause, whereArgs);
		} catch (SQLException e) {
			throw e;
		} finally {
			db.close();
		}

	}

	/**
	 * 执行sql查询语句，返回游标
	 */
	public Cursor rawQuery(String sql) {
		try {
			// Not closed here; the caller owns both the cursor and the open database.
			SQLiteDatabase db = helper.getReadableDatabase();// 创建或打开数据库
			Cursor cur = db.rawQuery(sql, null);// 执行sql查询语句
			return cur;
		} catch (SQLException e) {
			throw e;
		}
	}

	/**
	 * 执行单个结果查询 int = float 用于count
	 */
	public float rawQuerySingle(String sql) {
		// Returns the first column of the first row, or -1 when there are no rows. The database is
		// closed afterwards either way, the cursor first.
		try (Cursor cur = rawQuery(sql)) {
			// moveToNext from before the first row lands on row 0, so only the first row's first
			// column is read.
			while (cur.moveToNext()) {
				return cur.getFloat(0);
			}
		} finally {
			close();
		}
		return -1;
	}

	/**
	 * 使用事务处理批量操作。
	 */
	public boolean execSQL( List<String> sql) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// All statements run in one transaction: any SQLException skips
			// setTransactionSuccessful, so endTransaction rolls every statement back and false is
			// returned.
			db.beginTransaction();
			for (String st : sql) {
				db.execSQL(st);
			}
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return false;
		} finally {
			db.endTransaction();
			db.close();
		}
		return true;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		helper.close();
	}

}
