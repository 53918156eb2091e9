package com.drarebex.babygrow.dao;

import android.content.Context;

import com.drarebex.babygrow.entity.Note;

import java.util.List;

public interface NoteDAO {
	/** Stores the note and sets the new row's id on it. */
	void insert(Context context, Note entity);

	void update(Context context, Note entity);

	List<Note> queryBySortId(Context context, int sortId);

	void deleteById(Context context, int id);

	void deleteBySort(Context context, int sortId);
}
