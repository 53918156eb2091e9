package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;

public class MainMenuTest extends AppTest {

	@Test
	public void menuOpensEachScreen() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		int[] buttons = {R.id.noteMenu, R.id.curveMenu, R.id.userMenu, R.id.weighMenu, R.id.setMenu};
		Class<?>[] screens = {ListSortActivity.class, CurveActivity.class, ListUserActivity.class,
				WeighActivity.class, SettingActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
	}

	@Test
	public void backAsksThenClosesRegisteredScreens() {
		AddUserActivity add = start(AddUserActivity.class);
		MainMenuActivity menu = start(MainMenuActivity.class);
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(menu.isFinishing());

		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		assertTrue(menu.isFinishing());
		assertTrue(add.isFinishing());
	}

	@Test
	public void settingsShowVersion() {
		baby("Mia", 1, 3);
		SettingActivity settings = start(SettingActivity.class);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
	}
}
