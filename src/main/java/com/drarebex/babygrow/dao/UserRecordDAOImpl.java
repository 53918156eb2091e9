/*
 * Reads and writes UserRecord rows: each public method opens its own DBHelper, fills a template
 * from Information with MessageFormat, runs it and closes the helper. Reads walk the cursor and
 * pass each row to SetInfo to build a UserRecord. Dates go in and out as text through df, so the
 * date lookup, the unique index on user and date, and the sort order all rest on that pattern.
 */
package com.drarebex.babygrow.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import com.drarebex.babygrow.dbconnect.DBHelper;
import com.drarebex.babygrow.dbconnect.Information;
import com.drarebex.babygrow.entity.UserRecord;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserRecordDAOImpl implements UserRecordDAO {
	
	/**
	 * Year-month-day with no time part, so any two Date values on the same calendar day give the
	 * same stored text and the same key.
	 */
	DateFormat df =  new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	public List<UserRecord> queryByUserId(Context context,int userId) {
		List<UserRecord> list = new ArrayList<UserRecord>();
		DBHelper dbhlper=new DBHelper(context);
		// The id is made a String first because MessageFormat would print an Integer with locale
		// grouping, e.g. 12345 as 12,345, which would not match the column.
		Cursor cur= dbhlper.rawQuery(MessageFormat.format(
				Information.DB.TABLES.UserRecord.SQL.SELECT_ByUserId, String.valueOf(userId)));
        // On an empty result moveToFirst leaves the cursor past the end, so the loop is skipped
        // and the list is empty.
        cur.moveToFirst();
		while (!cur.isAfterLast()) {			
			UserRecord entity = new UserRecord();
			SetInfo(entity, cur,context);
			list.add(entity);
			cur.moveToNext();
		}
		cur.close();
		dbhlper.close();
        return list;
	}
	
	@Override
	public List<UserRecord> queryCurveByUserId(Context context,int userId) {
		List<UserRecord> list = new ArrayList<UserRecord>();
		DBHelper dbhlper=new DBHelper(context);
		// Same rows as queryByUserId, but the template sorts by date ascending.
		Cursor cur= dbhlper.rawQuery(MessageFormat.format(
				Information.DB.TABLES.UserRecord.SQL.SELECTCurve_ByUserId, String.valueOf(userId)));
        cur.moveToFirst();
		while (!cur.isAfterLast()) {			
			UserRecord entity = new UserRecord();
			SetInfo(entity, cur,context);
			list.add(entity);
			cur.moveToNext();
		}
		cur.close();
		dbhlper.close();
        return list;
	}

	@Override
	public UserRecord queryByDate(Context context,Date dateTime,int userid) {
		try {
			DBHelper dbhlper=new DBHelper(context);
			Cursor cur= dbhlper.rawQuery(MessageFormat.format(
					Information.DB.TABLES.UserRecord.SQL.SELECT_ByDate, String.valueOf(userid),df.format(dateTime)));
	        cur.moveToFirst();
	        // Stays null when no row matches. The unique index allows one match, and if more came
	        // back the last would win. Any exception also yields null.
	        UserRecord entity=null;
			while (!cur.isAfterLast()) {			
				entity = new UserRecord();
				SetInfo(entity, cur,context);
				cur.moveToNext();
			}
			cur.close();
			dbhlper.close();        
	        return entity;
		} catch (Exception e) {
			return null;
		}
		
	}

	@Override
	public boolean update(Context context,UserRecord entity) {
		try {
			DBHelper dbhlper=new DBHelper(context);
			// Argument 0 is the record id, used only in the WHERE clause; arguments 1 to 9 fill
			// the columns in the order the template lists them.
			dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.UserRecord.SQL.update,
					String.valueOf(entity.getId()),String.valueOf(entity.getUserId()),df.format(entity.getDate()),
					String.valueOf(entity.getCmHeight()),String.valueOf(entity.getKgWeight()),
					String.valueOf(entity.getLbWeight()),String.valueOf(entity.getOzweight()),
					String.valueOf(entity.getLbozlbweight()),String.valueOf(entity.getLbozozweight()), 
					String.valueOf(entity.getHeadWid())));
			dbhlper.close();
			return true;			
		} catch (SQLiteConstraintException e) {
			return false;
		}
	}
	
	@Override
	public boolean insert(Context context, UserRecord entity) {
		try {
			DBHelper dbhlper=new DBHelper(context);			
			// No id is passed, since AUTOINCREMENT assigns it; the nine values map to {0} through
			// {8}.
			dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.UserRecord.SQL.INSERT,
					String.valueOf(entity.getUserId()),df.format(entity.getDate()),
					String.valueOf(entity.getCmHeight()),String.valueOf(entity.getKgWeight()),
					String.valueOf(entity.getLbWeight()),String.valueOf(entity.getOzweight()),
					String.valueOf(entity.getLbozlbweight()),String.valueOf(entity.getLbozozweight()), 
					String.valueOf(entity.getHeadWid())));
			dbhlper.close();
			return true;				
		} catch (SQLiteConstraintException e) {
			return false;
		}

	}
	
	@Override
	public  boolean replace(Context context, UserRecord entity) {
			DBHelper dbhlper=new DBHelper(context);			
			// REPLACE deletes any row with the same user and date and inserts this one, so the
			// record gets a new record_id; errors propagate, otherwise true is returned.
			dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.UserRecord.SQL.REPLACE,
					String.valueOf(entity.getUserId()), df.format(entity.getDate()),
					String.valueOf(entity.getCmHeight()),String.valueOf(entity.getKgWeight()),
					String.valueOf(entity.getLbWeight()),String.valueOf(entity.getOzweight()),
					String.valueOf(entity.getLbozlbweight()),String.valueOf(entity.getLbozozweight()), 
					String.valueOf(entity.getHeadWid()) ));
			dbhlper.close();
			return true;
	}

	@Override
	public void deleteAll(Context context) {
		DBHelper dbhlper=new DBHelper(context);
		dbhlper.execSQL(Information.DB.TABLES.UserRecord.SQL.DELETE_ALL);
		dbhlper.close();
	}
	
	@Override
	public void deleteById(Context context,int id) {
		DBHelper dbhlper=new DBHelper(context);
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.UserRecord.SQL.DELETE_ById,String.valueOf(id)));
		dbhlper.close();
	}


	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent, so the select
	 * must return every column read here.
	 */
	private void SetInfo(UserRecord entity, Cursor cur, Context context) {
			entity.setId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.record_id)));
			entity.setUserId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.user_id)));
			try {
				entity.setDate( df.parse(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.record_date))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Values are read as double and kept as their shortest decimal: a stored 0.1 stays 0.1.
			entity.setCmHeight(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.cmheight))));
			entity.setKgWeight(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.kgweight))));
			entity.setLbWeight(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.lbweight))));
			entity.setOzweight(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow("ozweight"))));
			entity.setLbozlbweight(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow("lbozlbweight"))));
			entity.setLbozozweight(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow("lbozozweight"))));
			entity.setHeadWid(BigDecimal.valueOf(cur.getDouble(cur.getColumnIndexOrThrow(Information.DB.TABLES.UserRecord.FIELDS.headwid))));
	}

}
