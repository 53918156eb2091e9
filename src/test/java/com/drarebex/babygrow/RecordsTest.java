/*
 * Drives the record list and record editor screens under Robolectric and checks what ends up in
 * the user-record table. Records are seeded through the DAO or typed into the editor, saved with
 * the first action-bar button, and read back from the DAO and from the list adapter's row views.
 * The tests rely on three things: one record per user and day, the newest record coming first, and
 * the user's unit type deciding how weights and lengths are entered and shown.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

public class RecordsTest extends AppTest {

	/**
	 * Returns all stored records of the user. The tests take element 0 as the record just saved,
	 * which is the one with the latest date.
	 */
	private List<UserRecord> stored(User user) {
		return DAOFactory.getUserRecordDAOInstance().queryByUserId(app, user.getId());
	}

	private static void action(Activity a) {
		((ViewGroup) a.findViewById(R.id.zdy_actionbar_actions)).getChildAt(0).performClick();
		idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Fills the record screen (null leaves a field as it is) and taps Save. */
	private static void save(DetailRecordActivity d, String date, String weight, String oz, String height, String head) {
		// Values and view ids are paired by index, so the two arrays must keep the same order. An
		// empty string clears a field, unlike null, which is how the validation test starts from a
		// blank form.
		String[] values = { date, weight, oz, height, head };
		int[] ids = { R.id.setDate, R.id.setWeight, R.id.setOZWeight, R.id.setHeight, R.id.setHeadwid };
		for (int i = 0; i < ids.length; i++) {
			if (values[i] != null)
				((TextView) d.findViewById(ids[i])).setText(values[i]);
		}
		action(d);
	}

	/**
	 * Opens the editor in add mode: the extra holds a record carrying only the user id, with no
	 * date or measures set.
	 */
	private DetailRecordActivity newRecord(User user) {
		UserRecord r = new UserRecord();
		r.setUserId(user.getId());
		return start(DetailRecordActivity.class, new Intent(app, DetailRecordActivity.class).putExtra("UserRecord", r));
	}

	@Test
	public void listEditAddDelete() {
		User user = baby("Mia", 1, 6);
		Calendar day = Calendar.getInstance();
		day.setTime(user.getBirthdate());
		// The record is dated three months after the birthdate, which the list's age column shows
		// as "3 months".
		day.add(Calendar.MONTH, 3);
		UserRecord old = new UserRecord();
		old.setUserId(user.getId());
		old.setDate(day.getTime());
		old.setKgWeight(new BigDecimal("6.25"));
		old.setCmHeight(new BigDecimal("61"));
		old.setHeadWid(new BigDecimal("40"));
		DAOFactory.getUserRecordDAOInstance().insert(app, old);

		ActivityController<ListRecordActivity> c = Robolectric.buildActivity(ListRecordActivity.class).setup();
		idle();
		ListView rows = (ListView) c.get().findViewById(R.id.allDataList);
		View row = rows.getAdapter().getView(0, null, rows);
		// 61 is listed as 61.0cm and 40 as 40.0cm, while 6.25 keeps both decimals; later 6.5 shows
		// as 6.5kg and 7 as 7.0kg. The editor shows the same weight with three decimals, as 6.250.
		assertEquals("6.25kg", text(row, R.id.weight));
		assertEquals("61.0cm", text(row, R.id.height));
		assertEquals("40.0cm", text(row, R.id.headWid));
		assertEquals("3 months", text(row, R.id.YmdDate));

		// tap -> edit the weight
		rows.performItemClick(row, 0, 0);
		// The tap starts the editor for the tapped record, and the editor is built from that
		// started intent.
		DetailRecordActivity edit = start(DetailRecordActivity.class, next());
		assertEquals("6.250", text(edit.getWindow().getDecorView(), R.id.setWeight));
		save(edit, null, "6.5", null, null, null);
		assertTrue(edit.isFinishing());
		// The list is checked only after a pause/resume cycle, which is when it is expected to
		// show the changed records.
		c.pause().resume();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("6.5kg", text(rows.getAdapter().getView(0, null, rows), R.id.weight));

		// add today's record, date from the picker; a second one today is refused
		for (int i = 0; i < 2; i++) {
			// Both passes pick today's date in the popup. The first save succeeds and closes the
			// editor. The second is refused because the user already has a record for today, so
			// that editor stays open.
			action(c.get());
			DetailRecordActivity add = start(DetailRecordActivity.class, next());
			add.findViewById(R.id.setDateLayout).performClick();
			shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
			assertEquals(MyApp.defaultDF.format(new java.util.Date()), text(add.getWindow().getDecorView(), R.id.setDate));
			save(add, null, "7", null, "63", "41");
			assertEquals(i == 0, add.isFinishing());
		}
		// The refusal toast is read after the loop, so it is the one from the second pass.
		assertEquals(app.getString(R.string.repeatRecord), toast());
		c.pause().resume();
		// Two records remain: the edited one and today's, which is listed first as the newest.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("7.0kg", text(rows.getAdapter().getView(0, null, rows), R.id.weight));

		// long press -> confirm -> deleted
		rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		idle();
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(6.5, stored(user).get(0).getKgWeight().doubleValue(), 0.001);
	}

	@Test
	public void checksFieldsInOrderThenSavesLbOz() {
		User user = baby("Mia", 1, 6);
		// Unit type 3 enters weight as pounds plus ounces and lengths in inches, as the stored
		// values below show.
		user.setUnitType(3);
		DetailRecordActivity d = newRecord(user);
		// All five fields are blanked first. Each later save fills in more fields, and the toast
		// names the next field that fails: date, weight, height, the ounce value, then head.
		save(d, "", "", "", "", "");
		assertEquals(app.getString(R.string.please_selectdate), toast());
		save(d, "2026-08-10", null, null, null, null);
		assertEquals(app.getString(R.string.please_inputweight), toast());
		save(d, null, "11", null, null, null);
		assertEquals(app.getString(R.string.please_inputheight), toast());
		// 16 ounces is refused with its own message once height is set, so the ounce check runs
		// after the height check.
		save(d, null, null, "16", "20", null);
		assertEquals(app.getString(R.string.please_input_create_weight), toast());
		save(d, null, null, "2", null, null);
		assertEquals(app.getString(R.string.please_inputheadwid), toast());
		// Nothing is stored until every check passes.
		assertTrue(stored(user).isEmpty());
		save(d, null, null, null, null, "14");
		assertTrue(d.isFinishing());
		UserRecord r = stored(user).get(0);
		// 11 lb 2 oz is 11 + 2/16 = 11.125 lb, about 5.046 kg; 20 in is 50.8 cm and 14 in is 35.56
		// cm.
		assertEquals(11.125, r.getLbWeight().doubleValue(), 0.001);
		assertEquals(5.046, r.getKgWeight().doubleValue(), 0.01);
		assertEquals(11, r.getLbozlbweight().intValue());
		assertEquals(2, r.getLbozozweight().doubleValue(), 0.001);
		assertEquals(50.8, r.getCmHeight().doubleValue(), 0.15);
		assertEquals(35.56, r.getHeadWid().doubleValue(), 0.15);
	}

	@Test
	public void savesTheUsersUnitIntoEveryColumn() {
		User user = baby("Mia", 1, 6);
		// unit, weight entered, expected kg, lb, oz, list text
		String[][] cases = { { "0", "5", "5", "11.02", "176.4", "5.0kg" },
				{ "1", "7.7", "3.49", "7.7", "123.3", "7.70lb" }, { "2", "176", "4.99", "11", "176", "176.0oz" } };
		// Each case saves a new record in unit 0 (kg, cm), 1 (lb, inch) or 2 (oz, inch) and checks
		// that every weight column is filled. For example, 7.7 lb is stored as about 3.49 kg and
		// 123.3 oz, and 176 oz as 11 lb.
		for (String[] c : cases) {
			user.setUnitType(Integer.parseInt(c[0]));
			// The date is 2026-09-01, -02 or -03 for units 0, 1 and 2. Each case gets its own day
			// because a second record on the same day would be refused, and the newest then comes
			// first in stored().
			save(newRecord(user), "2026-09-0" + (c[0].charAt(0) - '0' + 1), c[1], null, "50", "35");
			UserRecord r = stored(user).get(0);
			assertEquals(c[0], Double.parseDouble(c[2]), r.getKgWeight().doubleValue(), 0.02);
			assertEquals(c[0], Double.parseDouble(c[3]), r.getLbWeight().doubleValue(), 0.02);
			assertEquals(c[0], Double.parseDouble(c[4]), r.getOzweight().doubleValue(), 0.3);
			// The entered 50 is centimetres in unit 0 but inches otherwise, so 127 cm is stored.
			assertEquals(c[0], c[0].equals("0") ? 50 : 127, r.getCmHeight().doubleValue(), 0.5);
			// A fresh list screen per case shows the newest record in the user's current unit.
			ListView rows = (ListView) start(ListRecordActivity.class).findViewById(R.id.allDataList);
			View row = rows.getAdapter().getView(0, null, rows);
			assertEquals(c[5], text(row, R.id.weight));
			assertEquals(c[0].equals("0") ? "50.0cm" : "50.0inch", text(row, R.id.height));
		}
	}
}
