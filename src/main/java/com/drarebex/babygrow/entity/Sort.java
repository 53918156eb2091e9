/*
 * Holds one sort entry: its id, owning user id, icon string and date, and is Serializable.
 * getSortDateMonth formats the date by the device locale in the same way as Note does.
 */
package com.drarebex.babygrow.entity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

public class Sort implements Serializable{
	private static final long serialVersionUID = 1L;
	private int id;
	private int userId;
	private String sortIcon;
	private Date sortDate;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getSortDateMonth(Context context) {
		Calendar calendar = Calendar.getInstance();
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		// Language "zh" gives year-month and others month-year; Calendar months are zero-based,
		// hence the +1, and sortDate must be set first.
		if (configuration.locale.getLanguage().equals("zh")) {
			calendar.setTime(sortDate);
			return calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1);
	} else {
		calendar.setTime(sortDate);
		return   (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.YEAR);
	}
		
	}
	public Date getSortDate() {
		return sortDate;
	}
	public void setSortDate(Date sortDate) {
		this.sortDate = sortDate;
	}
	public String getSortIcon() {
		return sortIcon;
	}
	public void setSortIcon(String sortIcon) {
		this.sortIcon = sortIcon;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}

	
}
