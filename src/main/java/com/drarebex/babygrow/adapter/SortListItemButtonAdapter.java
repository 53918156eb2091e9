/*
 * Binds sort entries to list rows that show an icon image and a month label, in two modes.
 * Normally a row click opens the note list for that sort and passes its id as the int extra
 * "sortId". After setmCheck(true) each row shows a check box. A click toggles the row's flag in
 * isChice and refreshes both the list and the select-all icon on the activity's tv1 view, and
 * getIsChice hands the flags back to the caller.
 */
package com.drarebex.babygrow.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarebex.babygrow.ListSortNoteActivity;
import com.drarebex.babygrow.R;
import com.drarebex.babygrow.entity.Sort;
import com.util.Bitmap.BitmapUtil;
import com.util.dip2px.DensityUtil;

import java.util.List;

public class SortListItemButtonAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Sort> mAppList;
	private buttonViewHolder holder;

	private boolean mCheck;
	private Activity mContext;
	/**
	 * Selection flags, indexed like mAppList. The array is empty until setmCheck or setmAppList
	 * gives it the list's size.
	 */
	private boolean[] isChice = new boolean[0];

	private class buttonViewHolder {
		ImageView sortImg;
		TextView sortDate;
		RelativeLayout sortLayout;
		CheckedTextView sortCheck;
	}

	public SortListItemButtonAdapter(Activity context, List<Sort> apps) {
		this.mAppList = apps;
		this.mContext = context;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void chiceState(int position) {
		isChice[position] = !isChice[position];
		this.notifyDataSetChanged();
	}

	/**
	 * Every mode change discards earlier selections by making a new all-false array.
	 */
	public void setmCheck(boolean mCheck) {
		this.mCheck = mCheck;
		isChice = new boolean[mAppList.size()];

	}

	public boolean[] getIsChice() {
		return isChice;
	}

	/**
	 * Keeps existing flags only if the length is unchanged, so replacing three sorts with three
	 * others keeps the old checks at those positions. The caller must still call
	 * notifyDataSetChanged.
	 */
	public void setmAppList(List<Sort> mAppList) {
		this.mAppList = mAppList;
		if (mAppList.size() != isChice.length) {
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

	public void removeItem(int mPosition) {
		this.notifyDataSetChanged();
	}

	public void updateItem(int mPosition) {
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView != null) {
			holder = (buttonViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_sort, null);
			holder = new buttonViewHolder();
			holder.sortImg = (ImageView) convertView
					.findViewById(R.id.sortImg);
			holder.sortDate = (TextView) convertView
					.findViewById(R.id.sortDate);
			holder.sortCheck= (CheckedTextView) convertView
					.findViewById(R.id.sortCheck);
			holder.sortLayout = (RelativeLayout) convertView
					.findViewById(R.id.sortLayout);
			convertView.setTag(holder);
		}

		Sort sort = mAppList.get(position);
		if (sort != null) {
			// The icon name is resolved inside the app's private files directory, and a missing or
			// undecodable file makes decodeFile return null.
			Bitmap bmp = BitmapFactory.decodeFile(mContext.getFilesDir()
					.getPath()+"/"+sort.getSortIcon());

			// Falls back to the bundled picture with its corners rounded at a 6 dp radius,
			// converted to pixels for this screen. A picture decoded from a file is shown without
			// rounding.
			if(bmp==null){
				bmp = BitmapFactory
						.decodeResource(
								mContext.getResources(),
								R.drawable.img_menu_pic_xhdpi);
				bmp = BitmapUtil.ToRoundCorner(
						bmp,
						DensityUtil
								.dip2px(
										mContext,
										6));
			}
			holder.sortImg.setImageBitmap(bmp);
			holder.sortDate.setText(sort.getSortDateMonth(mContext));
			if (mCheck) {
				holder.sortCheck.setVisibility(View.VISIBLE);
				holder.sortLayout.setOnClickListener(new ChiceStateBtnListener(position));
				// Indexes isChice by position, so the flags array must cover the whole list.
				if (isChice[position]) {
					holder.sortCheck.setChecked(true);
				} else {
					holder.sortCheck.setChecked(false);
				}
			} else {
				holder.sortCheck.setVisibility(View.GONE);
				// A new listener is set on each bind, because a recycled row would otherwise keep
				// the listener from the previous mode.
				holder.sortLayout.setOnClickListener(new IntentBtnListener(position));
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
	 * Chooses icon_check_all_true only when no flag is false, which includes an empty array. One
	 * unchecked row, such as in [true,false,true], selects icon_check_all_false instead. The
	 * drawable is bounded to 20 dp square and set as tv1's left compound drawable.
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
		private Sort sort;

		IntentBtnListener(int position) {
			currentPosition = position;
			// Captures the Sort at bind time, and its id is what the click sends.
			sort = mAppList.get(currentPosition);
		}

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("sortId", sort.getId());
			intent.putExtras(bundle);
			intent.setClass(mContext, ListSortNoteActivity.class);
			mContext.startActivity(intent);
		}
	}
}
