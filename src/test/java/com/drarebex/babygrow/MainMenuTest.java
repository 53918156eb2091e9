/*
 * Checks the main menu: the screen each button opens, the confirm popup on back, the version text
 * in settings, and the title image set from the camera or the gallery. Photos go through AppTest's
 * popup and result helpers. The camera case polls because the picture is loaded off the main
 * thread.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class MainMenuTest extends AppTest {

	@Test
	public void menuOpensEachScreen() {
		MainMenuActivity menu = start(MainMenuActivity.class);
		// buttons and screens are parallel arrays: button i is expected to open screen i.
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
		// The add screen is started first, so the test can show that confirming back closes it
		// too.
		AddUserActivity add = start(AddUserActivity.class);
		MainMenuActivity menu = start(MainMenuActivity.class);
		back(menu);
		assertFalse(menu.isFinishing());
		// Cancel in the popup leaves the menu open.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(menu.isFinishing());

		back(menu);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_confirm).performClick();
		assertTrue(menu.isFinishing());
		// Confirm finishes both the menu and the other started screen.
		assertTrue(add.isFinishing());
	}

	@Test
	public void settingsShowVersion() {
		baby("Mia", 1, 3);
		SettingActivity settings = start(SettingActivity.class);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
	}

	@Test
	public void photoSetsTitleImageFromCameraOrGallery() throws Exception {
		baby("Mia", 1, 3);
		MainMenuActivity menu = start(MainMenuActivity.class);
		ImageView title = (ImageView) menu.findViewById(R.id.titleImg);
		Drawable before = title.getDrawable();
		takePhoto(menu, photoPopup(menu, R.id.takePhotoss), 3);
		// The camera's picture is read back on a worker thread and shown through the main handler.
		for (int i = 0; i < 500 && title.getDrawable() == before; i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(title.getDrawable() != before);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 1000 by 500 PNG is registered as the content stream behind the gallery URI.
		Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://gallery/images/7");
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
		pickPhoto(menu, photoPopup(menu, R.id.takePhotoss), picked);
		// Scaled to 800 px on its longer side, kept, and shown again on the next start.
		String name = app.getSharedPreferences("sp", Context.MODE_PRIVATE).getString("MenuImgName", null);
		// The stored file name is read from the "sp" preferences; scaling 1000 by 800/1000 gives a
		// width of 800.
		assertEquals(800, BitmapFactory.decodeFile(app.getFilesDir() + "/" + name).getWidth());
		MainMenuActivity again = start(MainMenuActivity.class);
		Bitmap shown = ((BitmapDrawable) ((ImageView) again.findViewById(R.id.titleImg)).getDrawable()).getBitmap();
		// The height scales by the same factor, 500 to 400, on the image shown after a restart.
		assertEquals(400, shown.getHeight());
		// A picked picture that can't be opened changes nothing.
		Drawable kept = ((ImageView) again.findViewById(R.id.titleImg)).getDrawable();
		// Points at a file that does not exist.
		pickPhoto(again, photoPopup(again, R.id.takePhotoss), Uri.fromFile(new File(app.getFilesDir(), "gone.png")));
		assertSame(kept, ((ImageView) again.findViewById(R.id.titleImg)).getDrawable());
	}
}
