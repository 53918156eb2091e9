/*
 * Binds notes to list rows that show each note's date, and switches the rows between two modes. In
 * normal mode a row click opens the note's detail screen, with the Note passed as a serializable
 * extra under "note". In check mode, set through setmCheck, each row shows a check box. A click
 * flips that row's flag in isChice, redraws the list and updates the select-all icon on the
 * hosting activity's tv1 view. The caller reads the selection back with getIsChice.
 */
package com.drarebex.babygrow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.babygrow.DetailNoteActivity;
import com.drarebex.babygrow.R;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.entity.Note;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class NoteListItemButtonAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Note> mAppList;
	private buttonViewHolder holder;
	private boolean mCheck;
	private Activity mContext;
	/**
	 * One flag per note, by position. It starts empty, so no row counts as checked until setmCheck
	 * or setmAppList sizes it to the list.
	 */
	private boolean[] isChice = new boolean[0];
	
	private class buttonViewHolder {
		TextView noteDate;
		CheckedTextView noteCheck;
		RelativeLayout noteLayout;
	}

	public NoteListItemButtonAdapter(Activity context, List<Note> apps) {
		this.mAppList = apps;
		this.mContext = context;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void chiceState(int position){
		isChice[position] = !isChice[position];
		this.notifyDataSetChanged();
    }

    /**
     * Entering or leaving check mode clears every selection, because it allocates a new all-false
     * array of the current list size.
     */
    public  void setmCheck(boolean mCheck) {
		this.mCheck = mCheck;		
		isChice = new boolean[mAppList.size()];

	}

	/**
	 * Returns the live array, so flags read later reflect any clicks made since, and writes by the
	 * caller change what rows show.
	 */
	public  boolean[] getIsChice() {
		return isChice;
	}
	
	/**
	 * Selections survive only when the new list has the same length, and any size change resets
	 * all flags to false. This does not call notifyDataSetChanged itself.
	 */
	public void setmAppList(List<Note> mAppList) {
		this.mAppList = mAppList;
		if(mAppList.size()!=isChice.length){
			isChice = new boolean[mAppList.size()];
		}
	}
	@Override
	public int getCount() {
		return mAppList.size();
	}
	@Override
	public Object getItem(int position) {
		return mAppList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeItem(int mPosition){
		this.notifyDataSetChanged();
	}
	
	public void updateItem(int mPosition){
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are recycled through the holder stored in the view tag. Every field and listener
		// below must be set on each bind, or a recycled row keeps its old state.
		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_note, null);
			holder = new buttonViewHolder();
			holder.noteDate = (TextView) convertView
					.findViewById(R.id.noteDate);
			holder.noteLayout= (RelativeLayout) convertView
					.findViewById(R.id.noteLayout);
			holder.noteCheck = (CheckedTextView) convertView
					.findViewById(R.id.noteCheck);
			convertView.setTag(holder);
		}

		Note note = mAppList.get(position);
		if (note != null) {
			holder.noteDate.setText(MyApp.defaultDF.format(note.getNoteDate()));
			if(mCheck){
				holder.noteCheck.setVisibility(View.VISIBLE);
				holder.noteLayout.setOnClickListener(new ChiceStateBtnListener(position));
				// isChice must be at least as long as the list, which setmCheck or setmAppList
				// ensure for the list they saw.
				if(isChice[position]){
					holder.noteCheck.setChecked(true);
				}else{
					holder.noteCheck.setChecked(false);
				}
			}else{
				holder.noteCheck.setVisibility(View.GONE);
				holder.noteLayout.setOnClickListener(new IntentBtnListener(position));
			}
		}
		return convertView;
	}
	class ChiceStateBtnListener implements View.OnClickListener {
		private int currentPosition;

		ChiceStateBtnListener(int position) {
			currentPosition = position;
		}

		@Override
		public void onClick(View arg0) {
			chiceState(currentPosition);
			ViewChiceState();
		}
	}

	/**
	 * tag becomes true if any flag is false, which picks the not-all icon. For example
	 * [true,false] gives icon_check_all_false, while [true,true] or an empty array gives
	 * icon_check_all_true. The icon is bounded to 20 by 20 dp.
	 */
	public void ViewChiceState() {
		boolean isChiced[] = getIsChice();
		boolean tag = false;
		for (int i = 0; i < isChiced.length; i++) {
			if (!isChiced[i])
				tag = true;
		}
		if (tag) {
			TextView choiceAllBtn = (TextView) mContext
					.findViewById(R.id.tv1);
			choiceAllBtn.setCompoundDrawables(
					BitmapUtil.SetBound(
							mContext
									.getResources()
									.getDrawable(
											R.drawable.icon_check_all_false), 0,
							0, DensityUtil.dip2px(
									mContext, 20), DensityUtil.dip2px(
									mContext, 20)), null, null,
					null);

		} else {
			TextView choiceAllBtn = (TextView) mContext
					.findViewById(R.id.tv1);
			choiceAllBtn.setCompoundDrawables(
					BitmapUtil.SetBound(
							mContext
									.getResources()
									.getDrawable(
											R.drawable.icon_check_all_true), 0,
							0, DensityUtil.dip2px(
									mContext, 20), DensityUtil.dip2px(
									mContext, 20)), null, null,
					null);
		}
	}

	class IntentBtnListener implements View.OnClickListener {
		private int currentPosition;
		private Note note;
		IntentBtnListener(int position) {
			currentPosition = position;
			// The note is captured when the row is bound, so the click opens the note that held
			// this position at that time.
			note = mAppList.get(currentPosition);
		}

		@Override
		public void onClick(View arg0) {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("note", note);
			intent.putExtras(bundle);
			intent.setClass(mContext, DetailNoteActivity.class);
			mContext.startActivity(intent);
		}
	}
}
