/*
 * Stores and reads diary notes in the Note table, opening a fresh DBHelper for each call. insert
 * and update build their columns with values(). The query and the deletes fill Information SQL
 * templates through MessageFormat. insert then reads the new id through DAOFactory.insertId, which
 * also closes the helper, so insert never closes it itself.
 */
package com.drarebex.babygrow.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.drarebex.babygrow.dbconnect.DBHelper;
import com.drarebex.babygrow.dbconnect.Information;
import com.drarebex.babygrow.entity.Note;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Same pattern as UserRecordDAOImpl. The note date is stored as yyyy-MM-dd text and the images as
 * the ';'-joined string of Note.getNoteImgString.
 */
public class NoteDAOImpl implements NoteDAO {

	/**
	 * Dates are written and parsed with this same pattern, so queryBySortId reads back exactly
	 * what values() stored.
	 */
	DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void insert(Context context, Note entity) {
		DBHelper dbhlper = new DBHelper(context);
		dbhlper.insert(Information.DB.TABLES.Note.TABLENAME, values(entity));
		// Must run after the insert so the sequence row already counts this note. insertId also
		// closes dbhlper.
		entity.setId(DAOFactory.insertId(dbhlper, Information.DB.TABLES.Note.TABLENAME));
	}

	@Override
	public void update(Context context, Note entity) {
		DBHelper dbhlper = new DBHelper(context);
		dbhlper.update(Information.DB.TABLES.Note.TABLENAME, values(entity),
				Information.DB.TABLES.Note.FIELDS.note_id + "=?", new String[] { String.valueOf(entity.getId()) });
		dbhlper.close();
	}

	/** The columns as parameters: the note text may hold quotes. */
	private ContentValues values(Note entity) {
		ContentValues values = new ContentValues();
		values.put(Information.DB.TABLES.Note.FIELDS.sort_id, entity.getSortId());
		// getNoteDate must not be null. The time of day is dropped.
		values.put(Information.DB.TABLES.Note.FIELDS.note_date, df.format(entity.getNoteDate()));
		values.put(Information.DB.TABLES.Note.FIELDS.note_detail, entity.getNoteDetail());
		values.put(Information.DB.TABLES.Note.FIELDS.note_imglist, entity.getNoteImgString());
		return values;
	}

	@Override
	public List<Note> queryBySortId(Context context, int sortId) {
		List<Note> list = new ArrayList<Note>();
		DBHelper dbhlper = new DBHelper(context);
		// Passing the id as a String keeps MessageFormat from grouping digits, which would turn
		// 1234 into "1,234".
		Cursor cur = dbhlper.rawQuery(MessageFormat.format(
				Information.DB.TABLES.Note.SQL.SELECT_BySortId, String.valueOf(sortId)));
		while (cur.moveToNext()) {
			Note entity = new Note();
			entity.setId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.Note.FIELDS.note_id)));
			entity.setSortId(cur.getInt(cur.getColumnIndexOrThrow(Information.DB.TABLES.Note.FIELDS.sort_id)));
			try {
				// If the text does not parse, the note keeps its unset date and is still added to
				// the list.
				entity.setNoteDate(df.parse(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.Note.FIELDS.note_date))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			entity.setNoteDetail(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.Note.FIELDS.note_detail)));
			entity.setNoteImgString(cur.getString(cur.getColumnIndexOrThrow(Information.DB.TABLES.Note.FIELDS.note_imglist)));
			list.add(entity);
		}
		cur.close();
		dbhlper.close();
		return list;
	}

	@Override
	public void deleteById(Context context, int id) {
		DBHelper dbhlper = new DBHelper(context);
		// Fills the template with the id as text; the same digit-grouping reason applies as in
		// queryBySortId.
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.Note.SQL.DELETE_ById, String.valueOf(id)));
		dbhlper.close();
	}

	@Override
	public void deleteBySort(Context context, int sortId) {
		DBHelper dbhlper = new DBHelper(context);
		dbhlper.execSQL(MessageFormat.format(Information.DB.TABLES.Note.SQL.DELETE_BySortId, String.valueOf(sortId)));
		dbhlper.close();
	}
}
