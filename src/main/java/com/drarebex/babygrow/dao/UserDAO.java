package com.drarebex.babygrow.dao;

import android.content.Context;

import com.drarebex.babygrow.entity.User;

import java.util.List;

public interface UserDAO {
	/** Stores the user and sets the new row's id on it. */
	void insert(Context context, User entity);

	void update(Context context, User entity);

	List<User> queryAll(Context context);

	/** Null when no user has this id. */
	User queryById(Context context, int id);

	/** Null when no user has this serial number. */
	User queryBySerial(Context context, int serialNum);

	void deleteById(Context context, int id);
}
