/*
 * Shows a year, month and day wheel picker in a popup and writes the chosen date to a text view
 * and, when one is given, to a user. view fills the static label arrays, binds each wheel to its
 * own NumberAdapter and gives all three wheels one shared listener. On each selection the listener
 * rebuilds the day list for the chosen month and year and moves every adapter's highlight. All
 * state is static, so one picker is live at a time and view must run before any wheel fires.
 */
package com.drarebex.babygrow.util;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lee.wheel.widget.TosAdapterView;
import com.lee.wheel.widget.TosGallery;
import com.lee.wheel.widget.Utils;
import com.lee.wheel.widget.WheelView;
import com.drarebex.babygrow.R;
import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.entity.User;

import java.util.Calendar;

/**
 * 更改生日Wheel
 *
 */
public class WheelViewBirthday{
	
	/**
	 * Twenty years in ascending order: view puts the current year at index 19 and the year
	 * nineteen earlier at index 0.
	 */
	private static String[] mData1 = new String[20];//年
	private static String[] mData2 = new String[12]; 			//月
	/**
	 * Sized for the longest month; view fills only the current month's days, and the listener
	 * later swaps in a fresh array for the selected month.
	 */
	private static String[] mData3 = new String[31];			//日
	private static boolean mStart = false;
	/**
	 * view sets this before building any adapter, because NumberAdapter reads it in its
	 * constructor and in getView.
	 */
	private static Activity activity;
	
	private static WheelView mWheel1;
	private static WheelView mWheel2;
	private static WheelView mWheel3;
	private static NumberAdapter numberAdapter1;
	private static NumberAdapter numberAdapter2;
	private static NumberAdapter numberAdapter3;
	
	
	public static void view(View pop,final Activity activity,final PopupWindow popup,final TextView inputText,final User user){
		WheelViewBirthday.activity=activity;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// Day count of the current month, so the first day list matches today's month.
		int maxDays=calendar.getActualMaximum(Calendar.DATE);
		for (int i = 0; i <= 19; i++) {
			// Fills from the end: with current year Y, i=0 writes Y at index 19 and i=19 writes
			// Y-19 at index 0.
			mData1[19-i] = String.valueOf(year-i);
		}
		mWheel1= (WheelView) pop.findViewById(R.id.wheel1);
		mWheel1.setScrollCycle(true);
		numberAdapter1 = new NumberAdapter(mData1);
		mWheel1.setAdapter(numberAdapter1);
		mWheel1.setOnItemSelectedListener(mListener);
		for (int i = 1; i <= 12; i++) {
			mData2[i-1] =  i<10?"0"+String.valueOf(i):String.valueOf(i);
		}
		mWheel2= (WheelView) pop.findViewById(R.id.wheel2);
		mWheel2.setScrollCycle(true);
		numberAdapter2 = new NumberAdapter(mData2);
		mWheel2.setAdapter(numberAdapter2);
		mWheel2.setOnItemSelectedListener(mListener);
		for (int i = 1; i <= maxDays; i++) {
			mData3[i-1] = i<10?"0"+String.valueOf(i):String.valueOf(i); 
		}
		mWheel3= (WheelView) pop.findViewById(R.id.wheel3);
		mWheel3.setScrollCycle(true);
		numberAdapter3 = new NumberAdapter(mData3);
		mWheel3.setAdapter(numberAdapter3);
		mWheel3.setOnItemSelectedListener(mListener);
		
		// Starts on today: index 19 is the current year, Calendar's month is already zero-based,
		// and day-1 turns the day of month into an index.
		mWheel1.setSelection(19);//设置圆心显示的item项
		mWheel2.setSelection(month);
		mWheel3.setSelection(day-1);
		
		pop.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The day is position plus one rather than a parsed label, which matches because
				// every day list starts at 01.
				int year = Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]);
				int month = Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()]);
				int day = mWheel3.getSelectedItemPosition()+1;
				// getInstance keeps the current time of day; only the date fields are replaced,
				// and month-1 returns to Calendar's zero-based months.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month-1);
				calendar.set(Calendar.DATE, day);
				// With a null user only the text view is updated.
				if(user!=null){
					user.setBirthdate(calendar.getTime());
				}
				inputText.setText(MyApp.defaultDF.format(calendar.getTime()));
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
	//自动滚动
	private static void startScrolling() {
		mWheel1.post(new ScrollRunnable(mWheel1));
	}

	//自动滚动实现
	private static class ScrollRunnable implements Runnable{
		WheelView mWheelView;
		
		public ScrollRunnable(WheelView wheelView) {
			super();
			this.mWheelView = wheelView;
		}
		
		@Override
		public void run() {
			int position = (mWheelView.getSelectedItemPosition()+1)%mWheelView.getCount(); 
			mWheelView.setSelection(position);
			if(mStart){
				mWheelView.postDelayed(this, 0);
			}
		}
		
	}
	
	//发生滚轮滑动触发监听
	
	private static TosAdapterView.OnItemSelectedListener mListener = new TosAdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(TosAdapterView<?> parent, View view, int position, long id) {
			// Zero-based index of the selected day; it is clamped below to fit the new month and
			// only moves the highlight, not the wheel.
			int day = mWheel3.getSelectedItemPosition();

			String[] dayData;
			// Reads the wheels' selections instead of position, so the same code serves a change
			// on any of the three wheels.
			int currentMonth = Integer.valueOf(mData2[mWheel2.getSelectedItemPosition()]);
            switch (currentMonth) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                	dayData = new String[31];
                	for (int i = 1; i <= 31; i++) {
                		dayData[i-1] = String.format("%02d", i);
    				}
                    break;

                case 2:
                    // The year comes from the year wheel, so changing only the year also rebuilds
                    // February.
                    if (isLeapYear(Integer.valueOf(mData1[mWheel1.getSelectedItemPosition()]))) {//是否闰年
                    	dayData = new String[29];
                    	for (int i = 1; i <= 29; i++) {
                    		dayData[i-1] = String.format("%02d", i);
        				}
                    	// Clamps to index 28, the 29th: a selected 31st at index 30 becomes 28.
                    	while(day>28){
                    		day-=1;
                    	}
                    } else {
                    	dayData = new String[28];
                    	for (int i = 1; i <= 28; i++) {
                    		dayData[i-1] = String.format("%02d", i);
        				}
                    	// Non-leap February ends at index 27, so index 30 drops to 27.
                    	while(day>27){
                    		day-=1;
                    	}
                    }
                    break;
                case 4:
                case 6:
                case 9:
                case 11:
                    dayData = new String[30];
                    for (int i = 1; i <= 30; i++) {
                    	dayData[i-1] = String.format("%02d", i);
        			}
                    while(day>29){
                    	day-=1;
                    }
                    break;
                default:
                    // Unreachable with labels 01 to 12; a null array would make getCount return
                    // zero.
                    dayData = null;
                    break;
            }
            // The data is replaced before change so the highlight is drawn against the new day
            // count.
            numberAdapter3.setmData(dayData);
            numberAdapter3.change(day);
            numberAdapter1.change(mWheel1.getSelectedItemPosition());
            numberAdapter2.change(mWheel2.getSelectedItemPosition());
            
		}
		
		@Override
		public void onNothingSelected(TosAdapterView<?> parent) {
			
		}
	};
	/**
	 * 
	 * @param year
	 * @return
	 * @function 是否闰年
	 */
    private static boolean isLeapYear(int year) {
        // Divisible by 4 but not by 100, or by 400: a year divisible by 100 but not 400 is not
        // leap.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
            return true;
        } else {
            return false;
        }
    }
	
	//数字Adapter
	private static class NumberAdapter extends BaseAdapter{
		/**
		 * Holds the caller's array itself, so view's refill of the static arrays shows through
		 * until setmData replaces it.
		 */
		String[] mData;
		int mHeight = 35;
		int currPosition = 0;
		
		public NumberAdapter(String[] data) {
			super();
			this.mData = data;
			
			mHeight = (int) Utils.pixelToDp(WheelViewBirthday.activity, mHeight);
		}
		
		@Override
		public int getCount() {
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
		
		/**
		 * The listener passes each wheel's selection; the refresh makes getView recolour the
		 * visible rows.
		 */
		public void change(int position) {
			currPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TextView textView = null;
			if(convertView == null){
				convertView = new TextView(WheelViewBirthday.activity);
				convertView.setLayoutParams(new TosGallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, mHeight));
				textView = (TextView) convertView;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
				textView.setTextColor(Color.BLACK);
				textView.setGravity(Gravity.CENTER);
			}
			
			String text = String.valueOf(mData[position]);
			
			textView = (TextView) convertView;
			// Rows away from the selection are black, also when a highlighted row is reused.
			textView.setTextColor(Color.BLACK);
			
			// Colours rows across the ends of a cyclic wheel: with 12 months and currPosition 0,
			// row 11 gets sele_col2 and row 10 sele_col3, as rows above the selection.
			if(currPosition<=mData.length-2){
				
				if(position == currPosition+mData.length-2){
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}
				if(position == currPosition+mData.length-1){
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
			}
			// With 12 months and currPosition 11, row 0 gets sele_col2 and row 1 sele_col3, as the
			// rows after the last one.
			if(currPosition>=mData.length-2){
				if(position == Math.abs(currPosition-mData.length+1)){
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
				}
				if(position == currPosition-mData.length+2){
					textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
				}
			}
			// These checks run last, so they overwrite any wrap colour on the same row: the
			// selection gets sele_col1, rows one away sele_col2, rows two away sele_col3.
			if (position == currPosition+2){
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			} 
			if (position == currPosition+1) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			if (position == currPosition) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col1));
			}
			if (position == currPosition-1) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col2));
			}
			if (position == currPosition-2) {
				textView.setTextColor(activity.getResources().getColor(R.color.sele_col3));
			}
			textView.setText(text);
			return convertView;
		}

		public void setmData(String[] mData) {
			this.mData = mData;
			notifyDataSetChanged();
		}
		
	}
	
}
