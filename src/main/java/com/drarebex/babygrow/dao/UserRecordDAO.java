/*
 * Declares the stored-record operations: reads by user, by curve and by date, plus insert, update
 * and replace, each reporting success as a boolean, and deletes of one or all records.
 */
package com.drarebex.babygrow.dao;

import android.content.Context;

import com.drarebex.babygrow.entity.UserRecord;

import java.util.Date;
import java.util.List;

public interface UserRecordDAO {
	List<UserRecord> queryByUserId(Context context, int userId);

	List<UserRecord> queryCurveByUserId(Context context, int userId);

	UserRecord queryByDate(Context context, Date dateTime, int userid);

	boolean update(Context context, UserRecord entity);

	boolean insert(Context context, UserRecord entity);

	boolean replace(Context context, UserRecord entity);

	void deleteAll(Context context);

	void deleteById(Context context, int id);
}
