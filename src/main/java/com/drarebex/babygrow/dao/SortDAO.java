package com.drarebex.babygrow.dao;

import android.content.Context;

import com.drarebex.babygrow.entity.Sort;

import java.util.List;

public interface SortDAO {
	List<Sort> queryByUserId(Context context, int userId);

	/** Inserts a sort without id (and sets the new id on it), else updates the stored row. */
	void replace(Context context, Sort entity);

	void deleteById(Context context, int id);
}
