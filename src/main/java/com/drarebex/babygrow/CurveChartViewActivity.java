/*
 * Opens one growth chart at full screen width and fills it from the login user's curve records.
 * onCreate reads the chart type from the intent, sets the background and title, sizes the chart
 * view, then calls fillChart. fillChart groups records by month of age and by whole centimetre,
 * then passes label arrays chosen per type to the chart's SetInfo. onPause clears
 * MyApp.mBooleanStart once the activity is finishing.
 */
package com.drarebex.babygrow;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.relative.CurveChartView;
import com.util.Calendar.DateDistance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Shows one growth chart of the login user, the one tapped on the curve pages (extra "curveType":
 * 1 weight, 2 height, 3 head circumference by age, 4 weight by height). The charts are filled as
 * in CurveFragmentOne/Two.
 */
public class CurveChartViewActivity extends Activity {

	private static final int[] TITLES = { R.string.ageWei, R.string.ageHei, R.string.ageWid, R.string.heiWei };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_curve_chart_view);
		// Defaults to 1 when the extra is absent. Only 1 to 4 work: any other value makes
		// TITLES[curveType - 1] throw, and the switch in fillChart has no default.
		int curveType = getIntent().getIntExtra("curveType", 1);

		// Needs MyApp.loginUser to be set. getTheme() is used as a drawable resource id.
		findViewById(R.id.curveChartLayout).setBackgroundResource(MyApp.loginUser.getTheme());
		((TextView) findViewById(R.id.curveChartTitle)).setText(TITLES[curveType - 1]);

		CurveChartView chart = (CurveChartView) findViewById(R.id.curveChart);
		// Full width at the chart's 1300:850 proportion
		ViewGroup.LayoutParams lp = chart.getLayoutParams();
		// Multiplying before dividing keeps precision: a 1080 px wide screen gives 1080 * 850 /
		// 1300 = 706 px, with the integer division truncating 706.15.
		lp.height = getResources().getDisplayMetrics().widthPixels * 850 / 1300;
		chart.setLayoutParams(lp);
		fillChart(chart, curveType);
	}

	/**
	 * Groups the records by month of age (0 to 24) and keeps the weight for each height of 45 to
	 * 110 cm, then gives the chart its labels.
	 */
	private void fillChart(CurveChartView chart, int curveType) {
		User loginUser = MyApp.loginUser;
		List<UserRecord> records = DAOFactory.getUserRecordDAOInstance().queryCurveByUserId(this, loginUser.getId());
		HashMap<Integer, List<UserRecord>> data = new HashMap<Integer, List<UserRecord>>();
		// One slot per centimetre from 45, at index cm - 45. Only indexes 0 to 65 get filled,
		// because heights above 110 are skipped. When two records share a centimetre, the one
		// later in query order overwrites the earlier.
		String[] curveHeight = new String[70];
		for (UserRecord record : records) {
			long[] diff = DateDistance.getDistanceDate(loginUser.getBirthdate(), record.getDate());
			// Reads diff[0] as years and diff[1] as extra months, so {1, 3} gives 15. A
			// non-positive year part counts as 0.
			int month = (int) ((diff[0] > 0 ? 12 * diff[0] : 0) + diff[1]);
			// A record past 24 months is left out of both the month groups and the height slots.
			if (month > 24)
				continue;
			List<UserRecord> list = data.get(month);
			if (list == null) {
				list = new ArrayList<UserRecord>();
				data.put(month, list);
			}
			list.add(record);
			// intValue truncates, so 72.8 cm lands in slot 27. A record with no height or weight
			// throws here.
			int cm = record.getCmHeight().intValue();
			if (cm >= 45 && cm <= 110)
				curveHeight[cm - 45] = record.getKgWeight().toString();
		}

		// Indexed by month, 0 to 25, with "1year" at 12 and "2years" at 24.
		String[] ageLabels = { "Birth", "", "", "", "", "", "", "", "", "", "", "", "1year",
				"", "", "", "", "", "", "", "", "", "", "",
				"2years", "" };
		switch (curveType) {
		case 1:
			// In each case, the int before the type equals the value of the first y row: 1 under
			// "2", 45, and 31 under "32".
			chart.SetInfo(new String[] { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
					"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "", "" }, ageLabels,
					new String[] { "", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14",
							"15", "16", "" }, data, null, 1, 1);
			break;
		case 2:
			chart.SetInfo(new String[] { "", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11",
					"", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "", "" }, ageLabels,
					new String[] { "45", "50", "55", "60", "65", "70", "75", "80", "85", "90", "" },
					data, null, 45, 2);
			break;
		case 3:
			chart.SetInfo(new String[] { "", "", "2", "", "4", "", "6", "", "8", "", "10", "", "",
					"", "2", "", "4", "", "6", "", "8", "", "10", "", "", "" }, ageLabels,
					new String[] { "", "32", "33", "34", "35", "36", "37", "38", "39", "40", "41", "42",
							"43", "44", "45", "46", "47", "48", "49", "50", "51", "52" }, data, null, 31, 3);
			break;
		case 4:
			// Height labels every 5 cm from 45; weights come from curveHeight
			String[] heights = new String[70];
			// Fills indexes 0, 5, …, 65 with "45" to "110", the same indexes curveHeight uses. The
			// other slots stay null.
			for (int i = 0; i <= 65; i += 5) {
				heights[i] = String.valueOf(45 + i);
			}
			String[] blank = new String[21];
			Arrays.fill(blank, "");
			chart.SetInfo(heights, blank, new String[] { "", "2", "", "4", "", "6", "", "8", "",
					"10", "", "12", "", "14", "", "16", "", "18", "", "20", "", "22", "" }, null,
					curveHeight, 1, 4);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Lets the curve pages open a chart again
		if (isFinishing()) {
			MyApp.mBooleanStart = false;
		}
	}
}
