/*
 * Holds one note: its sort id, date, text and a list of image path strings, and is Serializable so
 * it can be passed whole. The image list converts to and from a single semicolon-joined string
 * through getNoteImgString and setNoteImgString. getNoteDateMonth formats the date as year-month
 * or month-year by locale.
 */
package com.drarebex.babygrow.entity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Note implements Serializable  {
	private static final long serialVersionUID = 1L;
	private int id;
	private int sortId;
	private Date noteDate;
	private String noteDetail;
	/**
	 * Starts as an empty list, but the constructor or setter may replace it with null, and
	 * getNoteImgString then returns null.
	 */
	private ArrayList<String> noteImgList = new ArrayList<String>();

	public Note() {
	}

	public Note(int sortId, Date noteDate, String noteDetail,
			ArrayList<String> noteImgList) {
		this.sortId = sortId;
		this.noteDate = noteDate;
		this.noteDetail = noteDetail;
		this.noteImgList = noteImgList;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSortId() {
		return sortId;
	}

	public void setSortId(int sortId) {
		this.sortId = sortId;
	}

	public String getNoteDateMonth(Context context) {
		Calendar calendar = Calendar.getInstance();
		Resources resources = context.getResources();
		Configuration configuration = resources.getConfiguration();
		// Language "zh" gives year first and others month first; Calendar months start at 0, hence
		// the +1, and noteDate must be set before this is called.
		if (configuration.locale.getLanguage().equals("zh")) {
			calendar.setTime(noteDate);
			return calendar.get(Calendar.YEAR) + "-"
					+ (calendar.get(Calendar.MONTH) + 1);
		} else {
			calendar.setTime(noteDate);
			return (calendar.get(Calendar.MONTH) + 1) + "-"
					+ calendar.get(Calendar.YEAR);
		}

	}

	public Date getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(Date noteDate) {
		this.noteDate = noteDate;
	}

	public String getNoteDetail() {
		return noteDetail;
	}

	public void setNoteDetail(String noteDetail) {
		this.noteDetail = noteDetail;
	}

	public ArrayList<String> getNoteImgList() {
		return noteImgList;
	}

	public void setNoteImgList(ArrayList<String> noteImgList) {
		this.noteImgList = noteImgList;
	}

	public String getNoteImgString() {

		// A null list yields null, while an empty or all-null list yields an empty string.
		if (noteImgList==null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean isFirst = false;
		for (String img : noteImgList) {
			if(img == null)continue;
			// isFirst turns true after the first appended path, so ";" goes only between paths:
			// [a, null, b] becomes "a;b".
			if (isFirst) {
				sb.append(";");
			} else {
				isFirst = true;
			}
			sb.append(img);
		}
		return sb.toString();
	}

	public void setNoteImgString(String imgString) {
		// Replaces the list instead of clearing it, so a list handed in earlier is left untouched;
		// imgString must not be null, and empty pieces are dropped, so "a;;b;" becomes [a, b] and
		// "" an empty list.
		noteImgList = new ArrayList<String>();
		String [] imgUrlList = imgString.split(";");
		for(String url : imgUrlList){
			if(!url.isEmpty())noteImgList.add(url);
		}
	}

}
