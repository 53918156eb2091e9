/*
 * Tests growth notes. Notes are grouped into one sort per month, each sort has a cover image file,
 * and notes keep copies of the picked photos under their own paths. createNote walks the create
 * flow from a list screen through the date wheels, text and photo picker to save; the tests then
 * check the sort and note DAOs and the files on disk. Edit mode on the sort list and on a month's
 * note list selects rows, either to change the cover or to delete them, and each delete also
 * removes the files those rows owned. Results from the picker, preview, gallery and crop are fed
 * back through Robolectric's activity shadow.
 */
package com.drarebex.babygrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarebex.babygrow.dao.DAOFactory;
import com.drarebex.babygrow.entity.Note;
import com.drarebex.babygrow.entity.Sort;
import com.drarebex.babygrow.entity.User;
import com.lee.wheel.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.iwf.photopicker.PhotoPagerActivity;
import me.iwf.photopicker.PhotoPickerActivity;

public class NotesTest extends AppTest {

	/**
	 * createNote sets only the month and day wheels, so dates and labels are expected in the
	 * current year.
	 */
	private final int year = Calendar.getInstance().get(Calendar.YEAR);

	@Test
	public void createListChangeCoverDeleteSorts() throws IOException {
		User user = baby("Mia", 1, 6);
		String a = photo("a.png"), b = photo("b.png");
		ActivityController<ListSortActivity> ctl = sortScreen();
		ListSortActivity list = ctl.get();
		// The empty-state layout shows while the baby has no sorts.
		assertEquals(View.VISIBLE, list.findViewById(R.id.smileLayout).getVisibility());

		createNote(list, 3, 15, "First tooth", a, b);
		// The new sort appears in the grid only after the screen is paused and resumed and the
		// looper runs.
		ctl.pause().resume();
		idle();
		ViewGroup grid = list.findViewById(R.id.sortList);
		assertEquals(1, grid.getChildCount());
		// Sort labels read month then year, with no zero padding, as in "3-" followed by the year.
		assertEquals("3-" + year, text(grid.getChildAt(0), R.id.sortDate));
		Sort sort = sorts(user).get(0);
		File cover = new File(app.getFilesDir(), sort.getSortIcon());
		assertTrue(cover.exists());
		List<Note> notes = DAOFactory.getNoteDAOInstance().queryBySortId(app, sort.getId());
		assertEquals(1, notes.size());
		assertEquals("First tooth", notes.get(0).getNoteDetail());
		List<String> imgs = notes.get(0).getNoteImgList();
		assertEquals(2, imgs.size());
		for (String img : imgs) {
			// Each stored path exists and differs from the picked file, so the note holds its own
			// copies.
			assertTrue(img, new File(img).exists());
			assertNotEquals(a, img);
		}

		grid.getChildAt(0).findViewById(R.id.sortLayout).performClick();
		ListSortNoteActivity month = start(ListSortNoteActivity.class, next());
		ViewGroup rows = month.findViewById(R.id.noteList);
		// Note dates read year-MM-dd, with a two-digit month and day.
		assertEquals(year + "-03-15", text(rows.getChildAt(0), R.id.noteDate));

		// edit mode: nothing selected, then select all and change the cover through gallery and crop
		action(list);
		list.findViewById(R.id.changeBtn).performClick();
		// Change with no sort selected only shows a toast.
		assertEquals(app.getString(R.string.noSele), toast());
		list.findViewById(R.id.deleAllBtn).performClick();
		list.findViewById(R.id.changeBtn).performClick();
		popupClick(R.id.btn_pick_photo);
		IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The gallery result leads to a crop request, and the bitmap in the crop result becomes
		// the new cover.
		shadowOf(list).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(a))));
		IntentForResult crop = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(list).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(220, 144, Bitmap.Config.ARGB_8888)));
		idle();
		String icon = sorts(user).get(0).getSortIcon();
		assertNotEquals(sort.getSortIcon(), icon);
		// The old cover file is deleted when it is replaced.
		assertFalse(cover.exists());
		assertTrue(new File(app.getFilesDir(), icon).exists());

		list.findViewById(R.id.deleBtn).performClick();
		popupClick(R.id.btn_confirm);
		// Deleting the sort removes its notes, its cover and every note photo copy.
		assertEquals(0, sorts(user).size());
		assertEquals(0, DAOFactory.getNoteDAOInstance().queryBySortId(app, sort.getId()).size());
		assertFalse(new File(app.getFilesDir(), icon).exists());
		for (String img : imgs) {
			assertFalse(img, new File(img).exists());
		}
		assertEquals(View.VISIBLE, list.findViewById(R.id.smileLayout).getVisibility());
	}

	@Test
	public void notesOfAMonthShareOneSort() throws IOException {
		User user = baby("Leo", 2, 6);
		String a = photo("a.png"), b = photo("b.png");
		ActivityController<ListSortActivity> ctl = sortScreen();
		ListSortActivity list = ctl.get();

		// no date: nothing stored
		list.findViewById(R.id.createNoteBtn).performClick();
		DetailNoteActivity detail = start(DetailNoteActivity.class, next());
		action(detail);
		// Saving without a date shows a toast and keeps the screen open.
		assertEquals(app.getString(R.string.please_selectdate), toast());
		assertFalse(detail.isFinishing());
		assertEquals(0, sorts(user).size());

		createNote(list, 3, 15, "one", a, b);
		createNote(list, 3, 2, "Said \"mama\"");
		createNote(list, 5, 1, "three");
		List<Sort> sorts = sorts(user);
		// The two March notes share one sort, so three notes make two sorts, with the newest month
		// first.
		assertEquals(2, sorts.size());
		assertEquals("5-" + year, sorts.get(0).getSortDateMonth(app));
		assertEquals("3-" + year, sorts.get(1).getSortDateMonth(app));
		int march = sorts.get(1).getId();
		List<Note> notes = DAOFactory.getNoteDAOInstance().queryBySortId(app, march);
		assertEquals(2, notes.size());
		// Within the March sort, the day-2 note is at index 1 and the day-15 note with photos is
		// at index 0.
		assertEquals("Said \"mama\"", notes.get(1).getNoteDetail());

		// edit the note with photos: the preview drops the first, whose copy is removed
		ctl.pause().resume();
		idle();
		((ViewGroup) list.findViewById(R.id.sortList)).getChildAt(1).performClick();
		ActivityController<ListSortNoteActivity> noteCtl = Robolectric.buildActivity(ListSortNoteActivity.class, next()).setup();
		ListSortNoteActivity month = noteCtl.get();
		idle();
		ViewGroup rows = month.findViewById(R.id.noteList);
		assertEquals(2, rows.getChildCount());
		rows.getChildAt(0).performClick();
		detail = start(DetailNoteActivity.class, next());
		List<String> imgs = notes.get(0).getNoteImgList();
		// Tapping a photo opens the pager preview; returning only the second path drops the first
		// photo.
		photos(detail).getChildAt(0).performClick();
		IntentForResult preview = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(PhotoPagerActivity.class.getName(), preview.intent.getComponent().getClassName());
		shadowOf(detail).receiveResult(preview.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<String>(imgs.subList(1, 2))));
		action(detail);
		// Saving deletes the dropped copy and keeps the other.
		assertFalse(new File(imgs.get(0)).exists());
		assertTrue(new File(imgs.get(1)).exists());
		assertEquals(imgs.subList(1, 2), DAOFactory.getNoteDAOInstance().queryBySortId(app, march).get(0).getNoteImgList());

		// deleting the month's notes removes their files; a new note of that month joins the same sort
		noteCtl.pause().resume();
		idle();
		// The action switches the month list into edit mode.
		action(month);
		month.findViewById(R.id.deleBtn).performClick();
		// Delete with nothing selected only shows a toast.
		assertEquals(app.getString(R.string.noSele), toast());
		month.findViewById(R.id.deleAllBtn).performClick();
		month.findViewById(R.id.deleBtn).performClick();
		popupClick(R.id.btn_confirm);
		assertEquals(View.VISIBLE, month.findViewById(R.id.smileLayout).getVisibility());
		// Deleting all of the month's notes shows the empty state and removes their photo files.
		assertFalse(new File(imgs.get(1)).exists());
		// A new March note joins the same sort id, leaving two sorts and one note in March.
		createNote(list, 3, 20, "four");
		assertEquals(2, sorts(user).size());
		assertEquals(1, DAOFactory.getNoteDAOInstance().queryBySortId(app, march).size());
	}

	private ActivityController<ListSortActivity> sortScreen() {
		ActivityController<ListSortActivity> ctl = Robolectric.buildActivity(ListSortActivity.class,
				new Intent(app, ListSortActivity.class)).setup();
		// Idling after setup lets the list load before tests read it.
		idle();
		return ctl;
	}

	/** From a list screen: Create, the date on the wheels, the text, photos from the picker, Save. */
	private void createNote(Activity list, int month, int day, String text, String... photos) {
		list.findViewById(R.id.createNoteBtn).performClick();
		DetailNoteActivity detail = start(DetailNoteActivity.class, next());
		detail.findViewById(R.id.selectMonthLayout).performClick();
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		((WheelView) pop.findViewById(R.id.wheel2)).setSelection(month - 1);
		((WheelView) pop.findViewById(R.id.wheel3)).setSelection(day - 1);
		pop.findViewById(R.id.btn_confirm).performClick();
		((TextView) detail.findViewById(R.id.noteDetail)).setText(text);
		// With no photos, the picker step is skipped.
		if (photos.length > 0) {
			RecyclerView grid = photos(detail);
			// The last child of the photo grid is the one that opens the picker.
			grid.getChildAt(grid.getChildCount() - 1).performClick();
			IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
			assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
			shadowOf(detail).receiveResult(pick.intent, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<String>(Arrays.asList(photos))));
		}
		action(detail);
		assertTrue(detail.isFinishing());
	}

	private RecyclerView photos(Activity detail) {
		RecyclerView grid = detail.findViewById(R.id.img_view);
		// Running the looper lays out the RecyclerView so its children can be read.
		idle();
		return grid;
	}

	private String photo(String name) throws IOException {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// Writes a 440 by 288 PNG to the cache dir and returns its path, which is the form the
		// picker result carries.
		Bitmap.createBitmap(440, 288, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private List<Sort> sorts(User user) {
		return DAOFactory.getSortDAOInstance().queryByUserId(app, user.getId());
	}

	/** Taps the action bar's (only) action: Edit/Done or Save. */
	private static void action(Activity activity) {
		((ViewGroup) activity.findViewById(R.id.zdy_actionbar_actions)).getChildAt(0).performClick();
		// Runs the looper so that whatever the action starts or saves is complete before
		// asserting.
		idle();
	}

	private void popupClick(int id) {
		// Clicks a view in the app's most recent popup, then runs the looper.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
