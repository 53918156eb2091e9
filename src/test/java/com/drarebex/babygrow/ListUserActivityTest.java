/*
 * Tests the baby list against the fake BabyScale. A tap makes a baby the login user and sends the
 * scale a command. In edit mode a delete waits for the scale's matching reply before the row and
 * the stored user go. The static helpers here (edit, row, click, idleUntil, last, count) are also
 * imported by DetailUserActivityTest. The scale's log and the user DAO are read only after the
 * main looper runs, because the delete takes effect only then.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.scale.BabyScale;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ListUserActivityTest extends AppTest {

	@Test
	public void tapSelectsBabyAndOpensWeigh() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		baby("Leo", 3, 5);
		ListUserActivity list = start(ListUserActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.userList);
		assertEquals("Mia", ((TextView) row(rows, 0).findViewById(R.id.userName)).getText().toString());
		rows.performItemClick(row(rows, 0), 0, 0);
		idle();
		assertEquals(mia.getId(), MyApp.loginUser.getId());
		// After the tap, the scale's log ends with this command and the scale reports serial 1;
		// the list then closes, and the weigh screen is started from the captured intent.
		assertEquals("A5-52-01-00-00-00-00-00-53", last(scale.commands()));
		assertEquals(1, scale.serial());
		assertTrue(list.isFinishing());
		start(WeighActivity.class, next());
	}

	@Test
	public void editDeletesBabyOnScaleAckButNotTheLast() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		User leo = baby("Leo", 3, 5);
		ListUserActivity list = start(ListUserActivity.class);
		ListView rows = edit(list);
		// The delete goes to the scale at once, but the row and the stored user stay until the
		// reply is handled.
		delete(rows, 0);
		assertEquals("A5-51-01-00-00-00-00-00-52", last(scale.commands()));
		assertNotNull(DAOFactory.getUserDAOInstance().queryById(app, mia.getId()));
		assertEquals(2, rows.getAdapter().getCount());
		// Running the looper delivers the reply: the user is removed, the remaining baby becomes
		// the login user, and a command for it is sent.
		idle();
		assertNull(DAOFactory.getUserDAOInstance().queryById(app, mia.getId()));
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(leo.getId(), MyApp.loginUser.getId());
		assertEquals("A5-52-03-00-00-00-00-00-55", last(scale.commands()));
		// Two resend periods add no commands, so neither command is resent once acknowledged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyApp.mSendTimes * 2));
		assertEquals(2, scale.commands().size());
		// A repeated reply to the same delete deletes nothing more.
		list.displayData("A5-51-01");
		assertNotNull(DAOFactory.getUserDAOInstance().queryById(app, leo.getId()));
		assertEquals(1, rows.getAdapter().getCount());

		// With one baby left, the delete is refused with a toast and nothing is sent.
		delete(rows, 0);
		assertEquals(app.getString(R.string.dele_alone), toast());
		assertEquals(2, scale.commands().size());
		assertEquals(1, DAOFactory.getUserDAOInstance().queryAll(app).size());
	}

	@Test
	public void deleteAckRules() {
		BabyScale scale = scale();
		baby("Mia", 1, 3);
		User leo = baby("Leo", 2, 5);
		ListUserActivity list = start(ListUserActivity.class);
		ListView rows = edit(list);
		delete(rows, 1);
		long sent = SystemClock.uptimeMillis();
		// Replies with the wrong serial, with another command, or cut short are all ignored, so
		// both rows remain.
		list.displayData("A5-51-01");
		list.displayData("A5-50-02");
		list.displayData("A5-51");
		assertEquals(2, rows.getAdapter().getCount());
		// The scale drops out before its ack: the delete goes again after mSendTimes.
		scale.disconnect();
		idleUntil(sent + MyApp.mSendTimes - 10);
		assertEquals(1, count(scale.commands(), "A5-51-02"));
		assertNotNull(DAOFactory.getUserDAOInstance().queryById(app, leo.getId()));
		// Just past the resend time the delete is sent again, its reply is handled, and the user
		// is removed.
		idleUntil(sent + MyApp.mSendTimes + 10);
		assertEquals(2, count(scale.commands(), "A5-51-02"));
		assertNull(DAOFactory.getUserDAOInstance().queryById(app, leo.getId()));
		assertEquals(1, rows.getAdapter().getCount());
	}

	/** Taps the action bar's "edit" and returns the list. */
	static ListView edit(Activity activity) {
		click(activity.findViewById(R.id.actionbar), activity.getString(R.string.edit));
		idle();
		return (ListView) activity.findViewById(R.id.userList);
	}

	/** Opens the row's swipe with its delete mark and taps delete. */
	private static void delete(ListView rows, int position) {
		View row = row(rows, position);
		row.findViewById(R.id.deleMark).performClick();
		row.findViewById(R.id.dele_btn).performClick();
	}

	static View row(ListView rows, int position) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one.
		return rows.getChildAt(position - rows.getFirstVisiblePosition());
	}

	static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first match; if nothing matches, get(0) throws IndexOutOfBoundsException.
		found.get(0).performClick();
	}

	static void idleUntil(long uptime) {
		// The wait is the gap from now to the target uptime, so callers give absolute times
		// measured from when a command was sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
	}

	static String last(List<String> commands) {
		return commands.get(commands.size() - 1);
	}

	static int count(List<String> commands, String prefix) {
		// Matching is by prefix, so "A5-51" counts every delete whatever follows it.
		int n = 0;
		for (String command : commands) {
			if (command.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
