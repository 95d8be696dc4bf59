/*
 * Pins the behaviour of TimeFormat's relative-time labels and its formatters.
 * GetTimeDifferenceString takes seconds, while IsInHour, isToday, isSameYear and the string
 * formatters take milliseconds, so values are divided or multiplied by 1000 to match.
 */
package com.velnotro.applib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class TimeFormatTest {
	private static final long DAY = 86400;

	@Test
	public void timeDifferenceGrowsFromMinutesToDate() {
		// Seconds, to match what GetTimeDifferenceString takes.
		long now = TimeFormat.GetNowTimeInMillis() / 1000;
		assertEquals("1分鐘內", TimeFormat.GetTimeDifferenceString(now - 30));
		// The extra 10 s keeps each value clear of a unit boundary, so a slow run cannot shift the
		// label.
		assertEquals("5分鐘前", TimeFormat.GetTimeDifferenceString(now - 5 * 60 - 10));
		assertEquals("3小時前", TimeFormat.GetTimeDifferenceString(now - 3 * 3600 - 10));
		assertEquals("2天前", TimeFormat.GetTimeDifferenceString(now - 2 * DAY - 10));
		long old = now - 4 * DAY;
		// Four days back is past the day labels and gives a yyyy/MM/dd date in the default time
		// zone.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date(old * 1000)), TimeFormat.GetTimeDifferenceString(old));
	}

	@Test
	public void withinTheHourTakesMilliseconds() {
		long now = TimeFormat.GetNowTimeInMillis();
		assertTrue(TimeFormat.IsInHour(now - 30 * 60 * 1000));
		assertFalse(TimeFormat.IsInHour(now - 2 * 3600 * 1000));
	}

	@Test
	public void formatsAndComparesDays() {
		// GregorianCalendar months count from 0, so this is 2 January 2024, 03:04.
		long time = TimeFormat.GetTimeInMillis(new GregorianCalendar(2024, 0, 2, 3, 4));
		assertEquals("03:04", TimeFormat.GetTimeString(time));
		assertEquals("2024/01/02", TimeFormat.GetDateString(time));
		long now = TimeFormat.GetNowTimeInMillis();
		assertTrue(TimeFormat.isToday(now));
		assertFalse(TimeFormat.isToday(now - 2 * DAY * 1000));
		assertTrue(TimeFormat.isSameYear(now));
		// 400 days exceeds any year's length, so the year always differs.
		assertFalse(TimeFormat.isSameYear(now - 400 * DAY * 1000));
	}
}
