/*
 * Runs a one-wheel picker in a popup for one of three choices: sex, theme style or serial number.
 * Each view method fills the static mData, builds a NumberAdapter that reads mData directly and
 * wires confirm and cancel; confirm stores the selected position on the user and shows the entry's
 * label. Entries of the form id--label render an icon beside the label, other entries show text
 * alone. The wheel, data, activity and bounds are all static, so the most recent view call decides
 * what every adapter, listener and imageGetter sees.
 */
package com.drarebex.babygrow.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.babygrow.R;
import com.drarebex.babygrow.entity.User;
import com.util.dip2px.DensityUtil;

public class WheelViewSelect{
	
	/**
	 * Rows of the current picker; each view method replaces it, and NumberAdapter reads this field
	 * directly instead of holding its own array.
	 */
	private static String[] mData;
	private static boolean mStart = false;
	private static Activity activity;
	
	/**
	 * Pixel bounds that imageGetter gives each drawable; viewSex and viewThemStyle set them,
	 * viewSerialNum keeps whatever was set last.
	 */
	private static int BoundRight = 120;
	private static int BoundBottom = 60;

	private static WheelView mWheel1;
	private static NumberAdapter numberAdapter;
	
	public static void viewSex(View pop, Activity activity, final PopupWindow popup, final TextView inputText, final User user) {
		// Icons for this picker are bounded at 70 by 70.
		BoundRight = 70;
		BoundBottom =  70;
		mData = new String[2];
		// 格式: 图片资源id--显示文字
		mData[0] = R.drawable.icon_female + "--"+activity.getString(R.string.female);
		// getView parses the text before "--" as an int and passes it to setImageResource, so it
		// is taken from R for this build. Labels must not contain "--", because confirm shows only
		// split("--")[1].
		mData[1] = R.drawable.icon_male + "--"+activity.getString(R.string.male);
		WheelViewSelect.activity = activity;
		mWheel1 = (WheelView) pop.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(true);
		// A new adapter per call, which reads the mData just assigned.
		numberAdapter = new NumberAdapter();
		mWheel1.setAdapter(numberAdapter);
		mWheel1.setOnItemSelectedListener(mListener);

		pop.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the position itself: 0 for the female entry, 1 for the male one. user
				// must be non-null, as it is dereferenced here.
				user.setSex(mWheel1.getSelectedItemPosition());
				inputText.setText(mData[mWheel1.getSelectedItemPosition()].split("--")[1]);
				popup.dismiss();
			}
		});
		pop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
	
	public static void viewThemStyle(View pop, Activity activity, final PopupWindow popup, final TextView inputText, final User user) {
		BoundRight = 120;
		BoundBottom =  60;
		mData = new String[3];
		mData[0] = R.drawable.icon_theme1 + "--"+activity.getString(R.string.them1);
		mData[1] = R.drawable.icon_theme2 + "--"+activity.getString(R.string.them2);
		mData[2] = R.drawable.icon_theme3 + "--"+activity.getString(R.string.them3);
		WheelViewSelect.activity = activity;
		mWheel1 = (WheelView) pop.findViewById(R.id.wheel1);
		// With cycling off, the three themes stop at both ends instead of wrapping.
		mWheel1.setScrollCycle(false);
		numberAdapter = new NumberAdapter();
		mWheel1.setAdapter(numberAdapter);
		mWheel1.setOnItemSelectedListener(mListener);
		mWheel1.setSelection(0);// 设置圆心显示的item项

		pop.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Theme styles are stored one-based: position 0 saves style 1.
				user.setThemeStyle(mWheel1.getSelectedItemPosition()+1);
				inputText.setText(mData[mWheel1.getSelectedItemPosition()].split("--")[1]);
				popup.dismiss();
			}
		});
		pop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
	
	
	public static void viewSerialNum(View pop, Activity activity, final PopupWindow popup, final TextView inputText, final User user) {
		WheelViewSelect.activity = activity;
		// Eight labels, the serial string followed by 1 to 8; none contains "--", so getView hides
		// the icon.
		mData = new String[8];
		for (int i = 0; i < 8; i++) {
			mData[i] = pop.getResources().getString(R.string.serial) + (i + 1);
		}
		mWheel1 = (WheelView) pop.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(true);
		numberAdapter = new NumberAdapter();
		mWheel1.setAdapter(numberAdapter);
		mWheel1.setOnItemSelectedListener(mListener);

		pop.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored one-based like the label: position 3 shows and saves serial 4.
				user.setSerialNum(mWheel1.getSelectedItemPosition()+1);
				inputText.setText(mData[mWheel1.getSelectedItemPosition()]);
				popup.dismiss();
			}
		});
		pop.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	// 自动滚动
	private static void startScrolling() {
		mWheel1.post(new ScrollRunnable(mWheel1));
	}

	// 自动滚动实现
	private static class ScrollRunnable implements Runnable {
		WheelView mWheelView;

		public ScrollRunnable(WheelView wheelView) {
			super();
			this.mWheelView = wheelView;
		}

		@Override
		public void run() {
			int position = (mWheelView.getSelectedItemPosition() + 1) % mWheelView.getCount();
			mWheelView.setSelection(position);
			if (mStart) {
				mWheelView.postDelayed(this, 0);
			}
		}

	}

	// 发生滚轮滑动触发监听

	private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			// Moves the highlight to the wheel's current selection, which recolours the visible
			// rows.
			numberAdapter.change(mWheel1.getSelectedItemPosition());

		}

		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {

		}
	};

	// 数字Adapter
	private static class NumberAdapter extends BaseAdapter {
		int mHeight = 50;
		int currPosition = 0;

		public NumberAdapter() {
			super();
			// Reads the static activity, so a view method must set it before building the adapter,
			// as all three do.
			mHeight = (int) Utils.pixelToDp(WheelViewSelect.activity, mHeight);
		}

		@Override
		public int getCount() {
			// Counts the outer static mData, so a later view call changes this count as well.
			return mData != null ? mData.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void change(int position) {
			currPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TextView textView = null;
			ImageView imageView = null;
			if (convertView == null) {
				// A new row is a centred horizontal layout: a 30dp square icon with a 10dp gap on
				// its right, then the label.
				convertView = new LinearLayout(WheelViewSelect.activity);
				convertView.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				LinearLayout linearLayout = (LinearLayout) convertView;
				linearLayout.setGravity(Gravity.CENTER);
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				imageView = new ImageView(WheelViewSelect.activity);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(DensityUtil.dip2px(WheelViewSelect.activity, 30),
						DensityUtil.dip2px(WheelViewSelect.activity, 30));
				layoutParam.setMargins(0, 0, DensityUtil.dip2px(WheelViewSelect.activity, 10), 0);
				imageView.setLayoutParams(layoutParam);
				textView = new TextView(WheelViewSelect.activity);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				textView.setTextColor(Color.BLACK);
				textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				textView.setGravity(Gravity.CENTER);
				// Add order matters: reused rows fetch the icon at child 0 and the label at child
				// 1.
				linearLayout.addView(imageView);
				linearLayout.addView(textView);
			} else {
				// 复用的布局: 第一个子View为图片, 第二个为文字
				LinearLayout linearLayout = (LinearLayout) convertView;
				imageView = (ImageView) linearLayout.getChildAt(0);
				textView = (TextView) linearLayout.getChildAt(1);
				// A reused row drops the colour of the row it showed before.
				textView.setTextColor(Color.BLACK);
			}

			String text = String.valueOf(mData[position]);

			// With three themes and currPosition 0, row 1 first gets sele_col3 here, then
			// sele_col2 from the plus-one check below, since the last matching check wins.
			if (currPosition <= mData.length - 2) {

				if (position == currPosition + mData.length - 2) {
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}
				if (position == currPosition + mData.length - 1) {
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
			}
			// Near the end the highlight wraps to the start: with 8 rows and currPosition 7, row 0
			// gets sele_col2 and row 1 sele_col3.
			if (currPosition >= mData.length - 2) {
				if (position == Math.abs(currPosition - mData.length + 1)) {
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
				if (position == currPosition - mData.length + 2) {
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}
			}
			if (position == currPosition + 2) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			if (position == currPosition + 1) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			if (position == currPosition) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col1));
			}
			if (position == currPosition - 1) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			if (position == currPosition - 2) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			// The icon is shown or hidden on every call, so a recycled row always matches its
			// entry; GONE also frees the icon's width for the label.
			if(text.contains("--")){
				String[] drawables = text.split("--");
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageResource(Integer.valueOf(drawables[0]));
				textView.setText(drawables[1]);
			}else{
				textView.setText(text);
				imageView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	// 根据资源id获取显示图片
	static final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			int id = Integer.parseInt(source);
			Drawable d = activity.getResources().getDrawable(id);
			// Bounds are in pixels: 70 by 70 after viewSex, 120 by 60 after viewThemStyle or by
			// default.
			d.setBounds(0, 0, BoundRight, BoundBottom);
			return d;
		}
	};
}
