/*
 * Robolectric tests of the add-baby form started with firstUse true: popup wheels fill sex, birth
 * date and serial, the action bar's finish item submits, and the checks read the stored user,
 * login user, scale commands, next screen and toasts.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.drarebex.babygrow.application.MyApp;
import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.scale.BabyScale;
import com.lee.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class AddUserTest extends AppTest {

	@After
	public void resetTaps() {
		// Runs after every test, so each test starts with Developer_Mode at 0 whatever the one
		// before left.
		MyApp.Developer_Mode = 0;
	}

	/** Opens the row's popup, turns its first wheel to the position and confirms. */
	private void pick(AddUserActivity activity, int row, int position) {
		// Tapping the row opens its wheel popup; idle lets it show before the latest popup window
		// is read.
		activity.findViewById(row).performClick();
		idle();
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.wheel1)).setSelection(position);
		popup.findViewById(R.id.btn_confirm).performClick();
		idle();
	}

	private void finish(AddUserActivity activity) {
		ListUserActivityTest.click(activity.findViewById(R.id.actionbar), activity.getString(R.string.finish));
		idle();
	}

	private AddUserActivity form() {
		return start(AddUserActivity.class, new Intent(app, AddUserActivity.class).putExtra("firstUse", true));
	}

	@Test
	public void addsBabyOnFirstUse() {
		BabyScale scale = scale();
		AddUserActivity activity = form();
		((TextView) activity.findViewById(R.id.name)).setText("Mia");
		pick(activity, R.id.inputSexLayout, 1);
		pick(activity, R.id.inputBirthdateLayout, 18);
		pick(activity, R.id.inputSerialLayout, 2);
		finish(activity);

		// Wheel position 2 is stored as serial 3: the stored serial is the wheel position plus
		// one.
		User stored = DAOFactory.getUserDAOInstance().queryBySerial(app, 3);
		assertEquals("Mia", stored.getName());
		assertEquals(1, stored.getSex());
		assertEquals(stored.getId(), MyApp.loginUser.getId());
		assertEquals("A5-50-03-00-00-00-00-00-53", scale.commands().get(scale.commands().size() - 1));
		assertEquals(MainMenuActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backOnFirstUseAsksToQuit() {
		AddUserActivity activity = form();
		// On first use, Back opens a quit dialog and leaves the form open.
		back(activity);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refusesEmptyFieldTakenSerialAndNoScale() {
		// Ann already holds serial 1, which wheel position 0 maps to.
		baby("Ann", 1, 2);
		AddUserActivity activity = form();
		((TextView) activity.findViewById(R.id.name)).setText("Mia");
		pick(activity, R.id.inputSexLayout, 0);
		pick(activity, R.id.inputSerialLayout, 0);
		finish(activity);
		// No birth date has been picked yet, so the form refuses with this toast first.
		assertEquals(app.getString(R.string.please_selectbirthdate), toast());

		pick(activity, R.id.inputBirthdateLayout, 19);
		finish(activity);
		// The birth date is now set, so the taken serial 1 is what blocks saving.
		assertEquals(app.getString(R.string.serialExisting), toast());

		pick(activity, R.id.inputSerialLayout, 1);
		finish(activity);
		assertEquals(app.getString(R.string.connAddMess), toast());
		// The refusals stored nothing and started nothing: no serial 2 user, only Ann, no next
		// activity.
		assertNull(DAOFactory.getUserDAOInstance().queryBySerial(app, 2));
		assertEquals(1, DAOFactory.getUserDAOInstance().queryAll(app).size());
		assertNull(next());
	}

	@Test
	public void eachNewBabyKeepsItsOwnHeadPhoto() {
		scale();
		String[] icons = new String[2];
		for (int i = 0; i < 2; i++) {
			AddUserActivity activity = form();
			((TextView) activity.findViewById(R.id.name)).setText("Baby" + i);
			pick(activity, R.id.inputSexLayout, 0);
			pick(activity, R.id.inputBirthdateLayout, 18);
			pick(activity, R.id.inputSerialLayout, i);
			View popup = photoPopup(activity, R.id.imgSelect);
			Uri source;
			// The first baby's photo comes from the camera answering request 1, the second from
			// the gallery; both then pass through the crop screen.
			if (i == 0) {
				source = takePhoto(activity, popup, 1);
			} else {
				source = Uri.parse("content://gallery/images/7");
				pickPhoto(activity, popup, source);
			}
			crop(activity, source);
			finish(activity);
			icons[i] = DAOFactory.getUserDAOInstance().queryBySerial(app, i + 1).getHeadIcon();
			// The photo file is "img" plus the head icon name, in the app's files folder.
			assertTrue(new File(app.getFilesDir(), "img" + icons[i]).isFile());
		}
		assertNotEquals(icons[0], icons[1]);
	}
}
