/*
 * Second page of the curve screen: it groups the same month-based records into two further charts,
 * built like CurveFragmentOne. The first chart plots by month with labels 32 to 52. The second
 * chart is indexed by height in centimetres and holds the weight of the records at each height. A
 * downward swipe requests the page transition, and a tap opens CurveChartViewActivity for chart
 * type 3 or 4.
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

public class CurveFragmentTwo extends Fragment {
	private View curveLayout;
	private Activity activity;
	private UserRecordDAO userRecordDAO = DAOFactory.getUserRecordDAOInstance();
	private CurveChartView myView,myView2;
	private LinearLayout mainBody;
	private float x1,y1,x2,y2;
	/**
	 * Cleared by onActivityResult on result code 9; the touch listener instead reads and sets
	 * MyApp.mBooleanStart.
	 */
	private boolean mBooleanStart = false;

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
		
		ImageView down = (ImageView) curveLayout.findViewById(R.id.down);
		// The "down" arrow is hidden here, while CurveFragmentOne hides "up".
		down.setVisibility(View.GONE);
		
		TextView tv1 = (TextView) curveLayout.findViewById(R.id.tv1);
		tv1.setText(R.string.ageWid);
		TextView tv2 = (TextView) curveLayout.findViewById(R.id.tv2);
		tv2.setText(R.string.heiWei);
		
		CurveView();
	}
	
	/**
	 * 按月龄分组记录，绘制两张曲线图
	 */
	private void CurveView() {
		// Slot i holds the weight text of a record whose height truncates to 45 + i cm. The 70
		// slots cover the indices 0 to 65 that 45 to 110 cm produce.
		String[] curveHeight = new String[70];
		
		User loginUser = MyApp.loginUser;
		List<UserRecord> records = userRecordDAO.queryCurveByUserId(activity, loginUser.getId());
		HashMap<Integer, List<UserRecord>> data = new HashMap<Integer, List<UserRecord>>();

		int month;
		for(UserRecord record:records){
			long[] diff = DateDistance.getDistanceDate(loginUser.getBirthdate(),record.getDate());
			month = 0;
			if(diff[0]>0){
				month += 12*diff[0];
			}
			month += diff[1];
			// The curveHeight fill below runs after this check, so the height/weight chart also
			// shows only records up to 24 months.
			if(month > 24)
				continue;
			List<UserRecord> list = data.get(month);
			if(list==null){
				list = new ArrayList<UserRecord>();
				list.add(record);
				data.put(month, list);
			}else{
				list.add(record);
			}
			// intValue truncates, so 67.8 cm maps to index 22; among records with the same whole
			// centimetre, the last one in query order wins.
			if(record.getCmHeight().intValue()>=45&&record.getCmHeight().intValue()<=110)
				curveHeight[record.getCmHeight().intValue()-45] = record.getKgWeight().toString();
			
		}
		// Month ticks are labelled every two months (2, 4 ... 10 in each year), keeping blanks at
		// 0, 12 and 24 for the "Birth", "1year" and "2years" row.
		String flagString[] = { "", "", "2", "", "4", "", "6", "",
				"8", "", "10", "", "", "", "2", "", "4", "", "6", "", "8", "",
				"10", "", "", "" };

		String dateFroFlagString[] = {"Birth","","","","","","","","","","","", "1year",
				"", "", "", "", "", "","", "","","","",
				"2years",""};
		
		// Labels run 32 to 52 after a leading blank, with starting value 31 and chart type 3.
		String value[] = { "", "32", "33", "34", "35", "36", "37", "38",
				"39", "40", "41", "42", "43", "44", "45", "46", "47", "48", "49", "50", 
				"51", "52"};
		// This chart takes the month grouping and passes null for the height array, the reverse of
		// the second chart's call.
		myView.SetInfo(flagString, dateFroFlagString, value, data, null, 31, 3);
		myView.setOnTouchListener(new CurveTouchListener(3));
		
		// For the height/weight chart, 21 blank entries and weight labels 2 to 22 on every other
		// slot replace the month labels.
		flagString		= new String[]{ "", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				"", "", "", "", "",
				""};
		dateFroFlagString = new String[]{ "", "2", "", "4", "", "6","","8","","10","","12","","14","", "16", "",
				"18", "",	"20", "", "22", ""};
		
		// 身高刻度：每 5 个单位一个标签
		value = new String[70];
		value[0] = "45";
		value[5] = "50";
		value[10] = "55";
		value[15] = "60";
		value[20] = "65";
		value[25] = "70";
		value[30] = "75";
		value[35] = "80";
		value[40] = "85";
		value[45] = "90";
		value[50] = "95";
		value[55] = "100";
		value[60] = "105";
		value[65] = "110";
		// The argument order differs from the month charts: height labels come first, the month
		// data is null, curveHeight is passed, starting value is 1 and type is 4.
		myView2.SetInfo(value, flagString, dateFroFlagString, null, curveHeight, 1, 4);
		myView2.setOnTouchListener(new CurveTouchListener(4));
		
		
		// Same sizing as CurveFragmentOne: width minus 20 dp, half of the screen height minus 160
		// dp, 1300:850 ratio, and one LayoutParams for both charts.
		int bodyWidth = activity.getWindowManager().getDefaultDisplay().getWidth()
				- DensityUtil.dip2px(activity, 20);
		int bodyHeight = (activity.getWindowManager().getDefaultDisplay()
				.getHeight()
				- DensityUtil.dip2px(activity, 40)
				- DensityUtil.dip2px(activity, 40)*2
				- DensityUtil.dip2px(activity, 40))/2;
		int w,h;

		w = bodyWidth;
		h = w * 850 / 1300;
		if (bodyHeight < h) {
			h = bodyHeight;
			w = h * 1300 / 850;
		}
		ViewGroup.LayoutParams lp = myView.getLayoutParams();
		lp.height = h;
		lp.width = w;
		myView.setLayoutParams(lp);
		myView2.setLayoutParams(lp);
		
	}
	
	class CurveTouchListener implements View.OnTouchListener {
		private int curveType = 0;
		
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
				// Here the swipe is downward (end point more than 160 px below the start), the
				// mirror of the first page's upward swipe.
				if (y2 - y1 > 160) {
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
			return true;
		}
	}
	
	/**
	 * Blocks the calling thread (the UI thread when reached from onTouch) for 500 ms, then starts
	 * CurveChartViewActivity with the chart type as "curveType".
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
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
        super.onActivityResult(requestCode, resultCode, intent);  
        // Only result code 9 clears the flag; any other code leaves it as it is.
        if (resultCode == 9) {
			mBooleanStart = false;
		}
    }  
}
