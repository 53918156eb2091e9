/*
 * Exercises the user, note and user-record DAOs against the test database. It covers ids set on
 * insert, lookups by id and by serial, how note image lists come back, and the
 * one-record-per-user-per-day rule that insert enforces and replace overrides.
 */
package com.drarebex.babygrow.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drarebex.babygrow.AppTest;
import com.drarebex.babygrow.entity.Note;
import com.drarebex.babygrow.entity.User;
import com.drarebex.babygrow.entity.UserRecord;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;

public class DAOTest extends AppTest {

	@Test
	public void insertsSetIdsAndSerialsAreFound() {
		// The second argument is the serial that queryBySerial looks up, and insert writes
		// consecutive ids back into the objects.
		User ann = baby("Ann", 1, 2);
		User ben = baby("Ben", 2, 5);
		assertTrue(ann.getId() > 0);
		assertEquals(ann.getId() + 1, ben.getId());
		assertEquals("Ben", DAOFactory.getUserDAOInstance().queryById(app, ben.getId()).getName());
		assertEquals(ann.getId(), DAOFactory.getUserDAOInstance().queryBySerial(app, 1).getId());
		// No baby has serial 3, so the lookup returns null.
		assertNull(DAOFactory.getUserDAOInstance().queryBySerial(app, 3));

		NoteDAO notes = DAOFactory.getNoteDAOInstance();
		// GregorianCalendar months count from zero, so 4 is May. Both notes use sort id 7.
		Note photos = new Note(7, new GregorianCalendar(2024, 4, 1).getTime(), "bath",
				new ArrayList<String>(Arrays.asList("/a/1.jpg", null, "/a/2.jpg")));
		Note plain = new Note(7, new GregorianCalendar(2024, 4, 2).getTime(), "walk", new ArrayList<String>());
		notes.insert(app, photos);
		notes.insert(app, plain);
		assertEquals(photos.getId() + 1, plain.getId());
		// Newest first.
		assertEquals(Arrays.asList(), notes.queryBySortId(app, 7).get(0).getNoteImgList());
		// The older note comes second. Its null image path is dropped on reading, the other two
		// keep their order, and an empty list comes back empty.
		assertEquals(Arrays.asList("/a/1.jpg", "/a/2.jpg"), notes.queryBySortId(app, 7).get(1).getNoteImgList());
	}

	private static UserRecord record(int userId, int hour, String kg) {
		UserRecord r = new UserRecord();
		r.setUserId(userId);
		// Every record falls on 1 May 2024; the hour only changes the time of day.
		r.setDate(new GregorianCalendar(2024, 4, 1, hour, 0).getTime());
		r.setKgWeight(new BigDecimal(kg));
		r.setCmHeight(new BigDecimal("55"));
		return r;
	}

	@Test
	public void oneRecordPerUserAndDay() {
		UserRecordDAO records = DAOFactory.getUserRecordDAOInstance();
		assertTrue(records.insert(app, record(1, 8, "4.2")));
		// The same user on the same day at another hour is refused, while another user on that day
		// is allowed.
		assertFalse(records.insert(app, record(1, 20, "4.5")));
		assertTrue(records.insert(app, record(2, 20, "3.9")));
		// replace takes over the user's record for that day, so the count stays 1 and the weight
		// becomes 4.6.
		assertTrue(records.replace(app, record(1, 21, "4.6")));
		assertEquals(1, records.queryByUserId(app, 1).size());
		// A midnight date finds the 21:00 record, so the query matches by day.
		assertEquals(4.6, records.queryByDate(app, new GregorianCalendar(2024, 4, 1).getTime(), 1)
				.getKgWeight().doubleValue(), 0.001);
	}
}
