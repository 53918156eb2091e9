package com.drarebex.babygrow.util;

import static org.junit.Assert.assertArrayEquals;

import com.util.Calendar.DateDistance;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateDistanceTest {
	private TimeZone zone;

	@Before
	public void inZoneWithSummerTime() {
		zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	private static long[] age(String birth, String day) throws ParseException {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date b = df.parse(birth);
		Date d = df.parse(day);
		long[] age = DateDistance.getDistanceDate(b, d);
		// The callers pass the dates in either order.
		assertArrayEquals(age, DateDistance.getDistanceDate(d, b));
		return age;
	}

	@Test
	public void agesInYearsMonthsDays() throws ParseException {
		assertArrayEquals(new long[] {1, 2, 5}, age("2020-01-15 00:00", "2021-03-20 00:00"));
		// A later time of day on the birth day does not cost a day.
		assertArrayEquals(new long[] {0, 1, 0}, age("2020-01-15 18:30", "2020-02-15 00:00"));
		// Across the spring clock change.
		assertArrayEquals(new long[] {0, 0, 19}, age("2021-03-01 00:00", "2021-03-20 00:00"));
		// Month ends: Jan 31 plus one month is the last day of February.
		assertArrayEquals(new long[] {0, 0, 29}, age("2020-01-31 12:00", "2020-02-29 12:00"));
		assertArrayEquals(new long[] {0, 1, 1}, age("2020-01-31 12:00", "2020-03-01 12:00"));
		assertArrayEquals(new long[] {0, 2, 0}, age("2020-01-31 12:00", "2020-03-31 12:00"));
		// Leap day births.
		assertArrayEquals(new long[] {0, 11, 30}, age("2020-02-29 00:00", "2021-02-28 00:00"));
		assertArrayEquals(new long[] {4, 0, 0}, age("2020-02-29 00:00", "2024-02-29 00:00"));
		assertArrayEquals(new long[] {0, 0, 0}, age("2024-05-01 09:00", "2024-05-01 23:00"));
	}
}
