/*
 * Shows a list of image file names as square, center-cropped image views, one per entry, and a
 * null entry shows the add icon instead of a picture. Screen height and width are read once, when
 * the adapter is built.
 */
package com.drarebex.babygrow.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.drarebex.babygrow.R;
import com.util.ImageView.SquareCenterImageView;

import java.io.File;
import java.util.List;

public class ImgListItemButtonAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<String> mAppList;
	private buttonViewHolder holder;
	private Activity activity;
	private int mScreenHeight,mScreenWidth;
	
	private class buttonViewHolder {
		ImageView noteImg;
	}

	public ImgListItemButtonAdapter(Activity activity, List<String> apps) {
		this.activity = activity;
		this.mAppList = apps;
		this.mContext = activity;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Display display =this.activity.getWindowManager().getDefaultDisplay();  
		mScreenHeight = display.getHeight();
	    mScreenWidth = display.getWidth();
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



	/**
	 * Only refreshes the views. The entry must already be gone from the list given to the
	 * constructor, because the adapter keeps that same list object.
	 */
	public void removeItem(int mPosition){
		this.notifyDataSetChanged();
	}
	
	public void updateItem(int mPosition){
		this.notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call and convertView is not reused, so each bind creates a
		// view and loads its image again.
		SquareCenterImageView icon = new SquareCenterImageView(activity);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String name=mAppList.get(position);
		if(name!=null){
			// Names are relative to the app's private files directory, e.g. "a.jpg" loads
			// <filesDir>/a.jpg.
			icon.setImageURI(Uri.fromFile(new File(mContext.getFilesDir().getPath()+"/"+name)));
		}else{
			icon.setImageResource(R.drawable.icon_add);
		}
		return icon;
	}

}
