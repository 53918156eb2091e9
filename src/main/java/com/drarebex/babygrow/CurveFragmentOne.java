/*
 * Shows the logged-in user's records from birth to 24 months as two stacked growth charts in a
 * fragment inflated from layout_curve. onCreateView calls init, which sets the two headings and
 * then CurveView. CurveView groups the user's records by age in months and gives that grouping to
 * both CurveChartView instances, each with its own axis labels. It then sizes both charts to fit
 * the screen. Each chart's touch listener handles two gestures: an upward swipe asks CurveActivity
 * for a transition, and a tap opens CurveChartViewActivity for that chart; both are gated by the
 * global MyApp.mBooleanStart flag.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.dao.UserRecordDAO;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.relative.CurveChartView;
import com.util.Calendar.DateDistance;
import com.util.dip2px.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CurveFragmentOne extends Fragment {
	private View curveLayout;
	private Activity activity;
	private UserRecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
	private CurveChartView myView,myView2;
	private LinearLayout mainBody;
	/**
	 * Both chart listeners share these fields: ACTION_DOWN stores the start point and ACTION_UP
	 * the end point, and each gesture is compared within one listener call.
	 */
	private float x1,y1,x2,y2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		curveLayout = inflater.inflate(R.layout.layout_curve, container,
				false);

		activity = this.getActivity();
		
		init();
		
		return curveLayout;
	}

	private void init(){
		myView = (CurveChartView) curveLayout.findViewById(R.id.ChartView);
		myView2 = (CurveChartView) curveLayout.findViewById(R.id.ChartView2);
		mainBody = (LinearLayout) curveLayout.findViewById(R.id.mainBody);
		
		ImageView up = (ImageView) curveLayout.findViewById(R.id.up);
		// Only the "up" arrow is hidden here; CurveFragmentTwo hides "down" instead.
		up.setVisibility(View.GONE);
		
		TextView tv1 = (TextView) curveLayout.findViewById(R.id.tv1);
		tv1.setText(R.string.ageWei);
		TextView tv2 = (TextView) curveLayout.findViewById(R.id.tv2);
		tv2.setText(R.string.ageHei);
		
		CurveView();
	}
	
	/**
	 * 按月龄分组记录，绘制体重和身高曲线
	 */
	private void CurveView() {
		
		String[] curveHeight = new String[70];

		User loginUser = MyApp.loginUser;
		// MyApp.loginUser must already be set; its id selects the records and its birth date
		// anchors every age below.
		List<UserRecord> records = userRecordDAO.queryCurveByUserId(activity, loginUser.getId());
		HashMap<Integer, List<UserRecord>> data = new HashMap<Integer, List<UserRecord>>();

		int month;
		for(UserRecord record:records){
			// Age in months is 12 times the year part plus the month part, with years counted only
			// when positive; for example diff {1, 3} gives 15.
			long[] diff = DateDistance.getDistanceDate(loginUser.getBirthdate(),record.getDate());
			month = 0;
			if(diff[0]>0){
				month += 12*diff[0];
			}
			month += diff[1];
			// Records past 24 months are dropped because the x-axis labels end at index 24
			// ("2years").
			if(month > 24)
				continue;
			// Records of the same month are appended to one list, so a month key maps to every
			// record at that age.
			List<UserRecord> list = data.get(month);
			if(list==null){
				list = new ArrayList<UserRecord>();
				list.add(record);
				data.put(month, list);
			}else{
				list.add(record);
			}
			if(record.getCmHeight().intValue()>=45&&record.getCmHeight().intValue()<=110)
				curveHeight[record.getCmHeight().intValue()-45] = record.getKgWeight().toString();
			
		}
		
		
		// Index equals month: blanks at 0, 12 and 24 leave room for "Birth", "1year" and "2years"
		// in the row below, and 26 slots cover months 0 to 25.
		String flagString[] = { "", "1", "2", "3", "4", "5", "6", "7",
				"8", "9", "10", "11", "", "1", "2", "3", "4", "5", "6", "7", "8","9",
				"10", "11", "", "" };
		
		
		String dateFroFlagString[] = {"Birth","","","","","","","","","","","", "1year",
				 "", "", "", "", "", "","", "","","","",
				 "2years",""};
		

		// Weight y-axis labels 2 to 16 between blank ends; SetInfo gets starting value 1 and chart
		// type 1.
		String value[] = { "", "2", "3", "4", "5", "6", "7", "8",
				"9", "10", "11", "12","13", "14", "15", "16", ""};
		myView.SetInfo(flagString, dateFroFlagString, value, data, null, 1, 1);
		
		// The listener's type (1 here, 2 for the height chart) becomes the curveType extra in
		// openCurveChart.
		myView.setOnTouchListener(new CurveTouchListener(1));
		

		//身高单位
		value = new String[] { "45", "50", "55", "60", "65", "70", "75", "80", "85", "90", "" };
		int heightFrom = 45;
		
		// Reuses the same month grouping and x labels; only the y labels, starting value 45 and
		// type 2 differ.
		myView2.SetInfo(flagString, dateFroFlagString, value, data, null, heightFrom, 2);
		myView2.setOnTouchListener(new CurveTouchListener(2));
		
		
		// The height budget is the screen height minus 160 dp in total, halved so that the two
		// charts fit one above the other.
		int bodyWidth = activity.getWindowManager().getDefaultDisplay().getWidth()
				- DensityUtil.dip2px(activity, 20);
		int bodyHeight = (activity.getWindowManager().getDefaultDisplay()
				.getHeight()
				- DensityUtil.dip2px(activity, 40)
				- DensityUtil.dip2px(activity, 40)*2
				- DensityUtil.dip2px(activity, 40))/2;
		int w,h;

		// Charts keep a 1300:850 aspect ratio, width first. Example: bodyWidth 680 gives h 444; if
		// bodyHeight is 400, h becomes 400 and w 400*1300/850 = 611.
		w = bodyWidth;
		h = w * 850 / 1300;
		if (bodyHeight < h) {
			h = bodyHeight;
			w = h * 1300 / 850;
		}
		// One LayoutParams object is given to both charts, so they end up the same size.
		ViewGroup.LayoutParams lp = myView.getLayoutParams();
		lp.height = h;
		lp.width = w;
		myView.setLayoutParams(lp);
		myView2.setLayoutParams(lp);
		
	}
	
	class CurveTouchListener implements View.OnTouchListener {
		private int curveType;
		
		public CurveTouchListener(int curveType){
			this.curveType = curveType;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x1 = event.getX();
				y1 = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				x2 = event.getX();
				y2 = event.getY();
				// A finger moved more than 160 px upward counts as a swipe to the next page.
				if (y1 - y2 > 160) {
					if(!MyApp.mBooleanStart)
						((CurveActivity)activity).addTransition(null);
				} else if (Math.abs(x1 - x2) < 120) {
					if(!MyApp.mBooleanStart){
						MyApp.mBooleanStart = true;
						openCurveChart(curveType);
					}
				}
				break;

			}
			// Returning true claims the ACTION_DOWN, which is needed to receive the matching
			// ACTION_UP.
			return true;
		}
	}
	
	/**
	 * Called from the touch handler, so the 500 ms sleep runs on the UI thread before the chart
	 * activity starts with the curveType extra.
	 */
	public synchronized void openCurveChart(int curveType) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.putExtra("curveType", curveType);
		intent.setClass(activity, CurveChartViewActivity.class);
		startActivity(intent);
	}
}
