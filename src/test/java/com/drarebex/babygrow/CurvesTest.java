/*
 * Drives the growth-curve screens under Robolectric with stored records for one baby. It checks
 * what each chart holds, where taps and swipes lead, and how the two chart pages switch. record
 * writes dated rows through the record DAO before the screen starts, touch and swipe feed gesture
 * pairs to views, and assertPage reads the page title. The static MyApp.mBooleanStart flag stays
 * set after a chart opens its detail, so the test clears it by hand after each captured detail,
 * and reset() clears it after every test.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.relative.CurveChartView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.math.BigDecimal;
import java.util.Calendar;

public class CurvesTest extends AppTest {
	private User user;

	@After
	public void reset() {
		// Clears the static flag so that a detail left open by one test cannot block chart taps in
		// the next.
		MyApp.mBooleanStart = false;
	}

	/** A record taken the given months (and days) after the baby's birth. */
	private void record(int months, int days, String kg, String cm, String head) {
		// The date is the birthdate plus whole months, then plus days; months 1 and days 3 lands
		// one month and three days after birth, and the charts file that record under month 1.
		Calendar date = Calendar.getInstance();
		date.setTime(user.getBirthdate());
		date.add(Calendar.MONTH, months);
		date.add(Calendar.DAY_OF_MONTH, days);
		UserRecord r = new UserRecord();
		r.setUserId(user.getId());
		r.setDate(date.getTime());
		r.setKgWeight(new BigDecimal(kg));
		r.setCmHeight(new BigDecimal(cm));
		r.setHeadWid(new BigDecimal(head));
		DAOFactory.getUserRecordDAOInstance().insert(app, r);
	}

	/**
	 * Sends a down at (x1, y1) and an up 50 ms later at (x2, y2) through normal dispatch, then
	 * runs the main looper so a started activity or page change is complete before asserting.
	 * Equal points act as a tap; far-apart y values act as a vertical swipe.
	 */
	private static void touch(View v, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
		idle();
	}

	/** A swipe through the touch listener the screen set on the view. */
	private static void swipe(View v, float y1, float y2) {
		// Calls the listener directly instead of dispatching, so the gesture reaches only the
		// listener set on that view; x stays at 100.
		long t = SystemClock.uptimeMillis();
		shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		shadowOf(v).getOnTouchListener().onTouch(v, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y2, 0));
		idle();
	}

	private static CurveChartView chart(Activity a, int id) {
		return (CurveChartView) a.findViewById(id);
	}

	private static void assertPage(Activity a, int title) {
		// The page is told apart by the title text in tv1, which switches between the age-weight
		// and age-head strings.
		assertEquals(a.getString(title), ((TextView) a.findViewById(R.id.tv1)).getText());
	}

	private static void draw(View v) {
		// Renders into an ARGB bitmap of the view's current size so the chart's drawing code runs;
		// the view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Back as Android does it: the fragment back stack is popped first (Robolectric's only finishes). */
	@Implements(Activity.class)
	public static class PlatformBack extends ShadowActivity {
		@RealObject
		private Activity real;

		/**
		 * Goes around the shadow to the framework's Activity.onBackPressed through the Direct
		 * reflector below.
		 */
		@Implementation
		protected void onBackPressed() {
			reflector(BackReflector.class, real).onBackPressed();
		}
	}

	@ForType(Activity.class)
	interface BackReflector {
		@Direct
		void onBackPressed();
	}

	@Test
	@Config(shadows = PlatformBack.class)
	public void curvePagesChartsAndAllData() {
		// Records at months 1 and 3 feed the charts, while the month-25 record is expected to stay
		// out of the weight chart's map.
		user = baby("Mia", 1, 26);
		record(1, 3, "4.5", "55", "37");
		record(3, 0, "6.25", "61", "40");
		record(25, 0, "12", "90", "48");
		CurveActivity curves = start(CurveActivity.class);

		CurveChartView weight = chart(curves, R.id.ChartView), height = chart(curves, R.id.ChartView2);
		// mapData is keyed by month after birth, and each entry is the list of that month's
		// records.
		assertEquals(4.5, weight.mapData.get(1).get(0).getKgWeight().doubleValue(), 0);
		assertEquals(61, height.mapData.get(3).get(0).getCmHeight().intValue());
		assertNull(weight.mapData.get(25));
		draw(weight);
		draw(height);

		// tap the weight chart -> its detail; a second tap waits until the detail closes
		touch(weight, 100, 60, 105, 60);
		Intent detail = next();
		assertEquals(CurveChartViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, detail.getIntExtra("curveType", 0));
		// The second identical tap, made while the flag is still set, starts nothing.
		touch(weight, 100, 60, 105, 60);
		assertNull(next());
		// The detail is built from the captured intent, because next() only records the intent and
		// does not start it.
		ActivityController<CurveChartViewActivity> c = Robolectric.buildActivity(CurveChartViewActivity.class, detail).setup();
		idle();
		assertEquals(app.getString(R.string.ageWei), ((TextView) c.get().findViewById(R.id.curveChartTitle)).getText());
		assertEquals(4.5, chart(c.get(), R.id.curveChart).mapData.get(1).get(0).getKgWeight().doubleValue(), 0);
		draw(chart(c.get(), R.id.curveChart));
		c.get().finish();
		c.pause().stop().destroy();
		// Finishing and destroying the detail clears the flag, which the following height tap
		// needs.
		assertFalse(MyApp.mBooleanStart);
		touch(height, 100, 60, 100, 60);
		// The height chart opens the same detail with curve type 2.
		assertEquals(2, next().getIntExtra("curveType", 0));
		// Cleared by hand because this detail was only captured, never started.
		MyApp.mBooleanStart = false;

		// down control -> second page: head circumference by age, weight by height
		curves.findViewById(R.id.down).performClick();
		idle();
		assertPage(curves, R.string.ageWid);
		CurveChartView head = chart(curves, R.id.ChartView), byHeight = chart(curves, R.id.ChartView2);
		assertEquals(40, head.mapData.get(3).get(0).getHeadWid().intValue());
		// arrayData is indexed by height in cm minus 45 and holds the weight as entered: 55 cm
		// lands at index 10 with "4.5", and 61 cm at index 16 with "6.25".
		assertEquals("4.5", byHeight.arrayData[55 - 45]);
		assertEquals("6.25", byHeight.arrayData[61 - 45]);
		draw(head);
		draw(byHeight);
		touch(byHeight, 100, 60, 100, 60);
		// The weight-by-height chart opens its detail with curve type 4.
		assertEquals(4, next().getIntExtra("curveType", 0));
		MyApp.mBooleanStart = false;
		// swipe down on a chart -> first page, swipe up -> second, up control -> first
		touch(head, 100, 20, 100, 200);
		assertPage(curves, R.string.ageWei);
		touch(chart(curves, R.id.ChartView), 100, 200, 100, 20);
		assertPage(curves, R.string.ageWid);
		curves.findViewById(R.id.up).performClick();
		idle();
		assertPage(curves, R.string.ageWei);
		// None of the page changes started an activity.
		assertNull(next());
		// Back from the second page: the first page's swipes work again (down does nothing, up opens).
		curves.findViewById(R.id.down).performClick();
		idle();
		// With the PlatformBack shadow, back pops the second page instead of finishing the screen.
		back(curves);
		assertPage(curves, R.string.ageWei);
		View content = curves.findViewById(R.id.content);
		swipe(content, 20, 200);
		assertPage(curves, R.string.ageWei);
		swipe(content, 200, 20);
		assertPage(curves, R.string.ageWid);

		// "all data" -> the records list
		ViewGroup actions = (ViewGroup) curves.findViewById(R.id.zdy_actionbar_actions);
		// The first action in the custom action bar is "all data".
		actions.getChildAt(0).performClick();
		assertEquals(ListRecordActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void recreatedScreenKeepsOnePage() {
		user = baby("Mia", 1, 3);
		ActivityController<CurveActivity> curves = Robolectric.buildActivity(CurveActivity.class).setup();
		// After recreation the content view must still hold exactly one page, not a restored page
		// plus a new one.
		curves.recreate();
		idle();
		assertEquals(1, ((ViewGroup) curves.get().findViewById(R.id.content)).getChildCount());
	}
}
