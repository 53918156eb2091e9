/*
 * Creates and migrates the SQLite file named in Information: onCreate builds all four tables plus
 * the unique user and date index on a fresh install, and onUpgrade adds the columns introduced
 * since older versions.
 */
package com.drarebex.babygrow.dbconnect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper {
	private static final String DBNAME = Information.DB.DATABASE_NAME;
	private static final int VERSION = Information.DB.DATABASE_VERSION;

	public SQLiteDBHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	// 数据库第一次创建时建表
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL(Information.DB.TABLES.User_Info.SQL.CREATE);
		db.execSQL(Information.DB.TABLES.Sort.SQL.CREATE);
		db.execSQL(Information.DB.TABLES.Note.SQL.CREATE);
		db.execSQL(Information.DB.TABLES.UserRecord.SQL.CREATE);
		// Created after the table it indexes.
		db.execSQL(Information.DB.TABLES.UserRecord.SQL.CREATE_Unique);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Steps are cumulative: a version 2 database runs both blocks, a version 3 database only
		// the second.
		if (oldVersion <3) {
			db.execSQL("ALTER TABLE user_info ADD COLUMN unittype int");	
		}
		if (oldVersion <4) {
			db.execSQL("ALTER TABLE UserRecord ADD COLUMN ozweight numeric(10,2)");	
			db.execSQL("ALTER TABLE UserRecord ADD COLUMN lbozlbweight numeric(10,2)");	
			db.execSQL("ALTER TABLE UserRecord ADD COLUMN lbozozweight numeric(10,2)");	
		}
	}
}
