/*
 * Checks the weighing screen against readings sent through BabyScale and against raw frames
 * broadcast as ACTION_DATA_NOTIFY. A reading updates the round progress bar's weight text and the
 * height slider, while the head slider is set by hand. Tapping Save stores today's record for the
 * baby, and a held reading stores it without a tap; both replace today's record rather than adding
 * one. The tests also cover unit-dependent sign and error flags, ignored frames, the select
 * command sent for a reading from another serial, and the first-start guide popups.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;
import com.drarebex.babygrow.scale.BabyScale;
import com.drarebex.babygrow.service.BluetoothLeService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;

public class WeighActivityTest extends AppTest {

	@Test
	public void readingShowsAndSaveStoresTodaysRecord() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		WeighActivity weigh = start(WeighActivity.class);
		assertEquals("Mia, 3 months old", ((TextView) weigh.findViewById(R.id.ageNum)).getText().toString());

		// false marks the reading as not held, so it is shown but saves nothing by itself.
		scale.sendReading(7.5, 65.0, false);
		assertEquals("7.5", weight(weigh));
		assertEquals("65.0cm", added(weigh, R.id.heightSeekLayout).getText().toString());
		// The height slider follows the reading: 65.0 cm puts it at step 190.
		assertEquals(190, ((SeekBar) weigh.findViewById(R.id.heightSeek)).getProgress());
		((SeekBar) weigh.findViewById(R.id.headwidSeek)).setProgress(90);
		// Head slider steps are tenths of a centimetre: step 90 shows 40.0 cm, and step 100 below
		// shows 41.0 cm.
		assertEquals("40.0cm", added(weigh, R.id.headwidSeekLayout).getText().toString());
		weigh.findViewById(R.id.saveBtn).performClick();
		idle();
		assertEquals(weigh.getString(R.string.saveSuc), toast());
		assertRecord(mia, 7.5, 65.0, 40.0);

		// An unsteady reading does not overwrite today's record; a held one saves itself.
		scale.sendReading(8.0, 66.0, false);
		// Save with an unsteady reading shows the unstable toast and keeps today's stored record.
		weigh.findViewById(R.id.saveBtn).performClick();
		idle();
		assertTrue(ShadowToast.showedToast(weigh.getString(R.string.unstable)));
		assertRecord(mia, 7.5, 65.0, 40.0);
		// A held reading saves itself and keeps the head value from before.
		scale.sendReading(8.2, 66.0, true);
		assertRecord(mia, 8.2, 66.0, 40.0);
		((SeekBar) weigh.findViewById(R.id.headwidSeek)).setProgress(100);
		weigh.findViewById(R.id.saveBtn).performClick();
		assertRecord(mia, 8.2, 66.0, 41.0);
		// Every save replaced today's record, so the user still has just one.
		assertEquals(1, DAOFactory.getUserRecordDAOInstance().queryByUserId(app, mia.getId()).size());
	}

	@Test
	public void heldReadingKeepsTodaysHeadCircumference() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		UserRecord today = new UserRecord();
		today.setUserId(mia.getId());
		today.setDate(new Date());
		// Only the head circumference is set on today's stored record.
		today.setHeadWid(new BigDecimal("40"));
		DAOFactory.getUserRecordDAOInstance().insert(app, today);
		// The head slider is not moved on this screen.
		start(WeighActivity.class);
		// The held reading fills in weight and height but keeps the stored 40 cm head.
		scale.sendReading(8.2, 66.0, true);
		assertRecord(mia, 8.2, 66.0, 40.0);
	}

	@Test
	public void readingForAnotherSerialSelectsTheBabyOncePerSecond() throws InterruptedException {
		BabyScale scale = scale();
		// Leo has serial 2 while the reading comes from another serial. The screen sends the
		// select command once, and the scale then reports serial 2.
		baby("Leo", 2, 5);
		start(WeighActivity.class);
		scale.sendReading(4.0, 55.0, false);
		String select = "A5-52-02-00-00-00-00-00-54";
		assertEquals(Arrays.asList(select), scale.commands());
		assertEquals(2, scale.serial());

		scale.sendReading(4.1, 55.0, false);
		// Within a second of the last command, no new select is sent, whatever frames arrive.
		notify("5A-A5-10-04-03-C6-02-26-00-01-00");
		assertEquals(1, scale.commands().size());
		// The wait is real time: the one-second limit is measured on a clock that Thread.sleep
		// advances.
		Thread.sleep(1100);
		notify("5A-A5-10-04-03-C6-02-26-00-01-00");
		assertEquals(Arrays.asList(select, select), scale.commands());
	}

	@Test
	public void firstStartShowsThreeGuidesUntilAllDismissed() {
		baby("Mia", 1, 3);
		WeighActivity weigh = start(WeighActivity.class);
		// The guides are checked after the progress bar has drawn once.
		draw(weigh);
		int[] texts = {R.string.guide_headwid, R.string.guide_share, R.string.guide_curve};
		for (int i = 0; i < 3; i++) {
			// The three popups are held in fields pop1 to pop3 and shown one at a time. Each click
			// dismisses the current one, and the FirstStart flag is set only after the third.
			PopupWindow pop = ReflectionHelpers.getField(weigh, "pop" + (i + 1));
			assertTrue(pop.isShowing());
			assertEquals(weigh.getString(texts[i]),
					((TextView) pop.getContentView().findViewById(R.id.pointText)).getText().toString());
			assertFalse(firstStartDone());
			pop.getContentView().performClick();
			assertFalse(pop.isShowing());
		}
		assertTrue(firstStartDone());

		WeighActivity again = start(WeighActivity.class);
		draw(again);
		// Once the flag is set, a new screen creates no guide popup at all.
		assertNull(ReflectionHelpers.getField(again, "pop1"));
	}

	@Test
	public void actionBarOpensCurvesAndShare() {
		BabyScale scale = scale();
		baby("Mia", 1, 3);
		WeighActivity weigh = start(WeighActivity.class);
		scale.sendReading(7.5, 65.0, false);
		ViewGroup actions = (ViewGroup) weigh.findViewById(R.id.zdy_actionbar_actions);

		actions.getChildAt(0).performClick();
		Intent curves = next();
		assertEquals(CurveActivity.class.getName(), curves.getComponent().getClassName());
		// onBack is set on the curve intent, and the curve screen built from it stays open.
		assertTrue(curves.getBooleanExtra("onBack", false));
		assertFalse(start(CurveActivity.class, curves).isFinishing());

		actions.getChildAt(1).performClick();
		Intent share = next();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// Head is 0.0cm because the head slider was never set on this screen.
		assertEquals("Mia is 3 months old: weight 7.5kg, height 65.0cm, head circumference 0.0cm",
				((TextView) start(ShareActivity.class, share).findViewById(R.id.shareText)).getText().toString());
	}

	@Test
	public void signAndErrorFlagsFollowTheUnit() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		WeighActivity weigh = start(WeighActivity.class);
		// 7.5 kg is 16.53 lb; the flag that marks a negative weight depends on the unit shown.
		Object[][] cases = {{0, 0x03, "-7.5"}, {0, 0x04, "7.5"}, {1, 0x04, "-16.53"}, {1, 0x03, "16.53"},
				{2, 0x08, "-264.7"}, {2, 0x00, "264.7"}, {3, 0x09, "-16:8.7"}, {3, 0x00, "16:8.7"}};
		// Each case is unit, flag and expected text. The raw reading is 7.5 kg, 16.53 lb and 65.0
		// cm, so unit 2 shows 264.7 oz and unit 3 shows 16:8.7. Which flag gives the minus sign
		// differs per unit, as the table lists.
		for (Object[] c : cases) {
			mia.setUnitType((Integer) c[0]);
			scale.sendReading(7500, 1653, 650, (Integer) c[1], false);
			assertEquals("unit " + c[0] + " flag " + c[1], c[2], weight(weigh));
		}
		// The last case left unit 3, so height is in inches: 65.0 cm is 25.6 inch.
		assertEquals("25.6inch", added(weigh, R.id.heightSeekLayout).getText().toString());
		for (int unit = 0; unit < 4; unit++) {
			mia.setUnitType(unit);
			// Flag 0x05 shows Err in all four units.
			scale.sendReading(7500, 1653, 650, 0x05, false);
			assertEquals("Err", weight(weigh));
		}
	}

	@Test
	public void shortAndForeignFramesAreIgnored() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		WeighActivity weigh = start(WeighActivity.class);
		scale.sendReading(7.5, 65.0, false);
		notify("A5-50-01");
		notify("5A-A5-1F-A4-06-E3-02-8A-00");
		notify("5A-F1-1F-A4-06-E3-02-8A-00-01-AA");
		// None of the three frames above changed the shown weight or height.
		assertEquals("7.5", weight(weigh));
		assertEquals("65.0cm", added(weigh, R.id.heightSeekLayout).getText().toString());
		// The first reading was not held, so no record exists for today.
		assertNull(DAOFactory.getUserRecordDAOInstance().queryByDate(app, new Date(), mia.getId()));
		// Ten bytes (no hold byte) are still a reading.
		notify("5A-A5-1F-A4-06-E3-02-8A-00-01");
		assertEquals("8.1", weight(weigh));
	}

	private void notify(String frame) {
		// Frames reach the screen as the text extra of a data-notify broadcast, in the
		// dash-separated hex form the tests write.
		app.sendBroadcast(new Intent(BluetoothLeService.ACTION_DATA_NOTIFY).putExtra(BluetoothLeService.EXTRA_DATA, frame));
		idle();
	}

	private static String weight(WeighActivity weigh) {
		// Reads the bar's private weightText field by reflection.
		return ReflectionHelpers.getField(weigh.findViewById(R.id.roundProgressBar), "weightText");
	}

	/** The value text the screen adds after the slider of that row. */
	private static TextView added(WeighActivity weigh, int row) {
		// Relies on the value text being the third child of the row layout.
		return (TextView) ((ViewGroup) weigh.findViewById(row)).getChildAt(2);
	}

	private static void draw(WeighActivity weigh) {
		View bar = weigh.findViewById(R.id.roundProgressBar);
		// A bitmap the size of the bar gives it a real canvas to draw on, which needs the bar laid
		// out with a non-zero width and height.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		idle();
	}

	private boolean firstStartDone() {
		// Reads the FirstStart flag from the preferences file named sp; it is false while unset.
		return app.getSharedPreferences("sp", Context.MODE_PRIVATE).getBoolean("FirstStart", false);
	}

	private void assertRecord(User user, double kg, double cm, double head) {
		// Finds today's record of the user by day. Weight is compared to a thousandth, height and
		// head to a hundredth.
		UserRecord record = DAOFactory.getUserRecordDAOInstance().queryByDate(app, new Date(), user.getId());
		assertEquals(kg, record.getKgWeight().doubleValue(), 0.001);
		assertEquals(cm, record.getCmHeight().doubleValue(), 0.01);
		assertEquals(head, record.getHeadWid().doubleValue(), 0.01);
	}
}
