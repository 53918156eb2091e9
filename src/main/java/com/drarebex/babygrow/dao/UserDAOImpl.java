/*
 * Stores and loads users in the User_Info table. insert and update fill the INSERT and UPDATE
 * templates column by column. queryAll, queryById and queryBySerial all go through query(), which
 * runs the SQL and maps every row to a User. The two single lookups return the first row or null.
 * After an insert, DAOFactory.insertId sets the new id and closes the helper.
 */
package com.drarebex.babygrow.dao;

import android.content.Context;
import android.database.Cursor;

import com.drarebex.babygrow.dbconnect.DBHelper;
import com.drarebex.babygrow.dbconnect.Information;
import com.drarebex.babygrow.entity.User;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Same pattern as UserRecordDAOImpl: one DBHelper per call, Information SQL filled by
 * MessageFormat, ids passed as strings. The birthdate is stored as yyyy-MM-dd text.
 */
public class UserDAOImpl implements UserDAO {

	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void insert(Context context, User entity) {
		DBHelper dbhlper = new DBHelper(context);
		// The argument order must match the template's placeholders: name, icon, sex, birthdate,
		// theme, serial, unit. The numbers are passed as Strings so MessageFormat does not turn a
		// serial of 1000 into "1,000".
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.User_Info.SQL.INSERT,
				entity.getName(), entity.getHeadIcon(), String.valueOf(entity.getSex()),
				df.format(entity.getBirthdate()), String.valueOf(entity.getThemeStyle()),
				String.valueOf(entity.getSerialNum()), String.valueOf(entity.getUnitType())));
		// Reads the id after the insert so it belongs to this row. insertId also closes dbhlper.
		entity.setId(DAOFactory.insertId(dbhlper, Information.DB.TABLES.User_Info.TABLENAME));
	}

	@Override
	public void update(Context context, User entity) {
		DBHelper dbhlper = new DBHelper(context);
		// The UPDATE template takes the id as its first value, then the same seven columns in
		// insert order.
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.User_Info.SQL.UPDATE,
				String.valueOf(entity.getId()), entity.getName(), entity.getHeadIcon(),
				String.valueOf(entity.getSex()), df.format(entity.getBirthdate()),
				String.valueOf(entity.getThemeStyle()), String.valueOf(entity.getSerialNum()),
				String.valueOf(entity.getUnitType())));
		dbhlper.close();
	}

	@Override
	public List<User> queryAll(Context context) {
		return query(context, Information.DB.TABLES.User_Info.SQL.SELECT_ALL);
	}

	@Override
	public User queryById(Context context, int id) {
		List<User> list = query(context, MessageFormat.format(
				Information.DB.TABLES.User_Info.SQL.SELECT_ById, String.valueOf(id)));
		// If more than one row matches, only the first in query order is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public User queryBySerial(Context context, int serialNum) {
		List<User> list = query(context, MessageFormat.format(
				Information.DB.TABLES.User_Info.SQL.SELECT_BySerial, String.valueOf(serialNum)));
		// Same rule as queryById: first row or null.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public void deleteById(Context context, int id) {
		DBHelper dbhlper = new DBHelper(context);
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.User_Info.SQL.DELETE_ById, String.valueOf(id)));
		dbhlper.close();
	}

	/**
	 * Shared by every lookup. Columns are read by name, so getColumnIndexOrThrow throws if the SQL
	 * leaves one out.
	 */
	private List<User> query(Context context, String sql) {
		List<User> list = new ArrayList<User>();
		DBHelper dbhlper = new DBHelper(context);
		Cursor cur = dbhlper.rawQuery(sql);
		while (cur.moveToNext()) {
			User entity = new User();
			entity.setId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.user_id)));
			entity.setName(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.name)));
			entity.setHeadIcon(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.head_icon)));
			entity.setSex(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.sex)));
			try {
				// A birthdate that fails to parse leaves the field unset, and the user is still
				// returned.
				entity.setBirthdate(df.parse(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.birthdate))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			entity.setThemeStyle(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.themestyle)));
			entity.setSerialNum(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.serialnum)));
			entity.setUnitType(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.User_Info.FIELDS.unittype)));
			list.add(entity);
		}
		cur.close();
		dbhlper.close();
		return list;
	}
}
