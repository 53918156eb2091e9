package com.util.Calendar;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateDistance {

	/**
	 * Whole years, months and days between the calendar days of the two dates, in either order
	 * (the earlier one is the start): 2020-01-15 and 2021-03-20 give {1, 2, 5}.
	 */
	public static long[] getDistanceDate(Date one, Date two) {
		Calendar start = day(one.before(two) ? one : two);
		Calendar end = day(one.before(two) ? two : one);
		int months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12
				+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		if (end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH)) {
			months--;
		}
		// Jan 31 plus one month is Feb 28 (or 29); the rest are days.
		start.add(Calendar.MONTH, months);
		long days = (end.getTimeInMillis() - start.getTimeInMillis()) / (24L * 60 * 60 * 1000);
		return new long[] { months / 12, months % 12, days };
	}

	/** The local calendar day of date, as midnight UTC (no daylight-saving gaps). */
	private static Calendar day(Date date) {
		Calendar local = Calendar.getInstance();
		local.setTime(date);
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
		return utc;
	}
}
