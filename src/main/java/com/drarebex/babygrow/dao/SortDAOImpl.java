/*
 * Keeps the user's sorts in the Sort table, opening a fresh DBHelper for each call. replace
 * chooses between the INSERT and UPDATE templates by whether the sort has an id. queryByUserId
 * maps each row back to a Sort, and deleteById removes one row. After an insert,
 * DAOFactory.insertId reads the new id and closes the helper.
 */
package com.drarebex.babygrow.dao;

import android.content.Context;
import android.database.Cursor;

import com.drarebex.babygrow.dbconnect.DBHelper;
import com.drarebex.babygrow.dbconnect.Information;
import com.drarebex.babygrow.entity.Sort;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Same pattern as UserRecordDAOImpl. The sort date is stored as yyyy-MM-dd text.
 */
public class SortDAOImpl implements SortDAO {

	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public List<Sort> queryByUserId(Context context, int userId) {
		List<Sort> list = new ArrayList<Sort>();
		DBHelper dbhlper = new DBHelper(context);
		Cursor cur = dbhlper.rawQuery(MessageFormat.format(
				Information.DB.TABLES.Sort.SQL.SELECT_ByUser, String.valueOf(userId)));
		while (cur.moveToNext()) {
			Sort entity = new Sort();
			entity.setId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.Sort.FIELDS.sort_id)));
			entity.setUserId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.Sort.FIELDS.user_id)));
			try {
				// If the stored date does not parse, the sort keeps its unset date and is still
				// listed.
				entity.setSortDate(df.parse(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.Sort.FIELDS.sort_date))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			entity.setSortIcon(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.Sort.FIELDS.sort_icon)));
			list.add(entity);
		}
		cur.close();
		dbhlper.close();
		return list;
	}

	@Override
	public void replace(Context context, Sort entity) {
		DBHelper dbhlper = new DBHelper(context);
		// An id of 0 marks a sort not yet stored. This branch does not close dbhlper, because
		// insertId does.
		if (entity.getId() == 0) {
			dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.Sort.SQL.INSERT,
					String.valueOf(entity.getUserId()), df.format(entity.getSortDate()), entity.getSortIcon()));
			entity.setId(DAOFactory.insertId(dbhlper, Information.DB.TABLES.Sort.TABLENAME));
		} else {
			// The UPDATE template takes the id first, then user id, date and icon.
			dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.Sort.SQL.UPDATE,
					String.valueOf(entity.getId()), String.valueOf(entity.getUserId()),
					df.format(entity.getSortDate()), entity.getSortIcon()));
			// Only the update branch closes here.
			dbhlper.close();
		}
	}

	@Override
	public void deleteById(Context context, int id) {
		DBHelper dbhlper = new DBHelper(context);
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.Sort.SQL.DELETE_ById, String.valueOf(id)));
		dbhlper.close();
	}
}
