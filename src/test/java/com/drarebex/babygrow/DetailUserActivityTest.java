/*
 * Tests the baby profile screen: renaming, choosing a new scale serial, and the exchange with the
 * fake scale that must finish before a serial change is stored. pickSerial opens the wheel popup
 * and confirms a serial, save taps the action bar's finish, and displayData feeds scale replies
 * straight into the activity. Each test checks BabyScale's command log and the user DAO, advancing
 * main-looper time to just before or just past the MyApp.mSendTimes resend delay.
 */
package com.drarebex.babygrow;

import static com.drarebex.babygrow.ListUserActivityTest.click;
import static com.drarebex.babygrow.ListUserActivityTest.count;
import static com.drarebex.babygrow.ListUserActivityTest.idleUntil;
import static com.drarebex.babygrow.ListUserActivityTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.scale.BabyScale;
import com.lee.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class DetailUserActivityTest extends AppTest {

	@Test
	public void infoEditsProfileAndMovesSerial() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		baby("Leo", 3, 5);
		ListUserActivity list = start(ListUserActivity.class);
		ListView rows = ListUserActivityTest.edit(list);
		// In edit mode, tapping a row's info area makes that baby the login user and starts the
		// profile screen.
		ListUserActivityTest.row(rows, 0).findViewById(R.id.infoLayout).performClick();
		assertEquals(mia.getId(), MyApp.loginUser.getId());
		DetailUserActivity detail = start(DetailUserActivity.class, next());
		((TextView) detail.findViewById(R.id.name)).setText("Mia Rose");
		pickSerial(detail, 2);
		save(detail);
		idle();
		// The scale acks the delete and the add goes at once.
		assertEquals("A5-51-01-00-00-00-00-00-52", scale.commands().get(scale.commands().size() - 2));
		assertEquals("A5-50-02-00-00-00-00-00-52", last(scale.commands()));
		User stored = DAOFactory.getUserDAOInstance().queryById(app, mia.getId());
		assertEquals(2, stored.getSerialNum());
		assertEquals("Mia Rose", stored.getName());
		assertTrue(detail.isFinishing());
		// Waiting two resend periods shows that acknowledged commands are not sent again, leaving
		// one delete and one add in total.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyApp.mSendTimes * 2));
		assertEquals(1, count(scale.commands(), "A5-51"));
		assertEquals(1, count(scale.commands(), "A5-50"));
	}

	@Test
	public void saveBranchesWithoutScale() {
		// No scale is created in this test, so a serial change cannot be sent.
		User mia = baby("Mia", 1, 3);
		baby("Leo", 2, 5);
		((MyApp) app).setLoginUser(mia);
		DetailUserActivity detail = start(DetailUserActivity.class);
		// Serial 2 already belongs to the second baby, so save only shows a toast.
		pickSerial(detail, 2);
		save(detail);
		assertEquals(app.getString(R.string.serialExisting), toast());
		// A free serial still needs the scale; without it the screen shows a toast, stores nothing
		// and stays open.
		pickSerial(detail, 3);
		save(detail);
		assertEquals(app.getString(R.string.connEditMess), toast());
		assertEquals(1, DAOFactory.getUserDAOInstance().queryById(app, mia.getId()).getSerialNum());
		assertFalse(detail.isFinishing());
		// Keeping serial 1 needs no scale exchange, so the name is saved and the screen closes.
		pickSerial(detail, 1);
		((TextView) detail.findViewById(R.id.name)).setText("Mia Rose");
		save(detail);
		assertEquals("Mia Rose", DAOFactory.getUserDAOInstance().queryById(app, mia.getId()).getName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void handshakeAckRules() {
		BabyScale scale = scale();
		User mia = baby("Mia", 1, 3);
		ActivityController<DetailUserActivity> controller = Robolectric.buildActivity(DetailUserActivity.class,
				new Intent(app, DetailUserActivity.class)).setup();
		DetailUserActivity detail = controller.get();
		idle();
		pickSerial(detail, 2);
		save(detail);
		long sent = SystemClock.uptimeMillis();
		// Replies naming the wrong serial or another command are ignored and do not stop the
		// resend.
		detail.displayData("A5-51-02");
		detail.displayData("A5-52-01");
		// The delete's ack comes while the screen is paused: the delete goes again after mSendTimes.
		controller.pause();
		idle();
		controller.resume();
		// idleUntil stops just before the resend time, so only the first delete is in the log.
		idleUntil(sent + MyApp.mSendTimes - 10);
		assertEquals(1, count(scale.commands(), "A5-51-01"));
		controller.pause();
		// The resend comes due while the screen is paused, and the second delete is in the log
		// once the screen resumes.
		idleUntil(sent + MyApp.mSendTimes + 10);
		controller.resume();
		assertEquals(2, count(scale.commands(), "A5-51-01"));
		// No add goes out while the delete is still unacknowledged.
		assertEquals(0, count(scale.commands(), "A5-50"));

		// The delete's ack sends the add at once, even right after a delete; a wrong-serial ack saves nothing.
		detail.displayData("A5-51-01");
		assertEquals("A5-50-02-00-00-00-00-00-52", last(scale.commands()));
		// This ack names serial 1, not the new serial 2, so nothing is saved and the screen stays
		// open.
		detail.displayData("A5-50-01");
		assertFalse(detail.isFinishing());
		// The add's ack is lost the same way: the add goes again, and its ack saves.
		controller.pause();
		idle();
		controller.resume();
		// The stored serial stays 1 until the add is acknowledged.
		assertEquals(1, DAOFactory.getUserDAOInstance().queryById(app, mia.getId()).getSerialNum());
		// After one resend period the add is sent again, and its ack stores serial 2 and closes
		// the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MyApp.mSendTimes));
		assertEquals(2, count(scale.commands(), "A5-50-02"));
		assertEquals(2, DAOFactory.getUserDAOInstance().queryById(app, mia.getId()).getSerialNum());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void headPhotoFromCameraIsSaved() throws Exception {
		User mia = baby("Mia", 1, 3);
		// Mia already has a head photo; the new one replaces it.
		new File(app.getFilesDir(), "img").mkdirs();
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(new File(app.getFilesDir(), "img/old.png")));
		mia.setHeadIcon("/old.png");
		DAOFactory.getUserDAOInstance().update(app, mia);
		DetailUserActivity detail = start(DetailUserActivity.class);
		Uri row = takePhoto(detail, photoPopup(detail, R.id.imgSelect), 1);
		crop(detail, row);
		save(detail);
		String icon = DAOFactory.getUserDAOInstance().queryById(app, mia.getId()).getHeadIcon();
		// The new icon path is "/" followed by the user id and "tmp.jpg", relative to files/img.
		assertEquals("/" + mia.getId() + "tmp.jpg", icon);
		assertTrue(new File(app.getFilesDir(), "img" + icon).isFile());
	}

	private static void pickSerial(Activity activity, int serial) {
		activity.findViewById(R.id.inputSerialLayout).performClick();
		idle();
		View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.wheel1)).setSelection(serial - 1);
		popup.findViewById(R.id.btn_confirm).performClick();
		idle();
	}

	private static void save(Activity activity) {
		// Finds the action-bar view whose text is the finish string and clicks it.
		click(activity.findViewById(R.id.actionbar), activity.getString(R.string.finish));
	}
}
