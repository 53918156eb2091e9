package com.drarebex.babygrow.dao;

import android.database.Cursor;

import com.drarebex.babygrow.dbconnect.DBHelper;
import com.drarebex.babygrow.dbconnect.Information;

public class DAOFactory {

	public static UserDAO getUserDAOInstance() {
		return new UserDAOImpl();
	}

	public static UserRecordDAO getUserRecordDAOInstance() {
		return new UserRecordDAOImpl();
	}

	public static NoteDAO getNoteDAOInstance() {
		return new NoteDAOImpl();
	}

	public static SortDAO getSortDAOInstance() {
		return new SortDAOImpl();
	}

	/**
	 * The last id given out in the table, read from its SQLITE_SEQUENCE row; 0 when it has none.
	 * Closes the DBHelper.
	 */
	static int insertId(DBHelper dbhlper, String table) {
		int id = 0;
		Cursor cur = dbhlper.rawQuery(Information.DB.INSERT_ID);
		while (cur.moveToNext()) {
			if (table.equalsIgnoreCase(cur.getString(cur.getColumnIndexOrThrow("name")))) {
				id = cur.getInt(cur.getColumnIndexOrThrow("seq"));
			}
		}
		cur.close();
		dbhlper.close();
		return id;
	}
}
