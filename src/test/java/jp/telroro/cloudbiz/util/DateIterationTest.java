/*
 * Checks DateIteration's next-run calculation. A shared helper builds a weekday-only schedule,
 * each case picks a unit and step, and the computed next start is compared as text to the minute.
 * The cases cover each unit, a month-end run moved off a weekend, the end date, all weekdays off
 * and an unknown unit.
 */
package jp.telroro.cloudbiz.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import jp.telroro.common.util.StringUtil;

/** U8: next run of a schedule */
class DateIterationTest {

	/**
	 * Every case starts from this schedule, so changing a flag here moves all the expected times
	 * below.
	 */
	private static DateIteration weekdays(String unit, String value) {
		DateIteration ite = new DateIteration();
		ite.setStartDatetime("2016/11/2 11:23");
		ite.setPeriodicUnit(unit);
		ite.setPeriodicValue(value);
		ite.setPeriodicMonday("1");
		ite.setPeriodicTuesday("1");
		ite.setPeriodicWednesday("1");
		ite.setPeriodicThursday("1");
		ite.setPeriodicFriday("1");
		ite.setPeriodicSaturday("0");
		ite.setPeriodicSunday("0");
		ite.setPeriodicNextDayOfWeek("0");
		return ite;
	}

	/**
	 * Formatting stops at minutes, so seconds never take part in a comparison.
	 */
	private static String next(DateIteration ite, String now) {
		return StringUtil.toSimpleDateFormatString(ite.calcNextStartDateTime(StringUtil.toCalendar(now)), "yyyy/MM/dd HH:mm");
	}

	@Test
	void nextRunByUnit() {
		// Before the start time on the start day, the first run is the start itself. After it, a
		// monthly step moves one month on.
		assertEquals("2016/11/02 11:23", next(weekdays("月", "1"), "2016/11/2 1:00"));
		assertEquals("2016/12/02 11:23", next(weekdays("月", "1"), "2016/11/2 12:00"));
		// 2016/11/04 is a Friday: the next weekday run is Monday the 7th
		assertEquals("2016/11/07 11:23", next(weekdays("日", "1"), "2016/11/4 12:00"));
		// Each unit is applied to the start time: a week adds seven days, hours step by 2 from
		// 11:23 to 13:23 once noon has passed, and a year adds one.
		assertEquals("2016/11/09 11:23", next(weekdays("週", "1"), "2016/11/2 12:00"));
		assertEquals("2016/11/02 13:23", next(weekdays("時", "2"), "2016/11/2 12:00"));
		assertEquals("2017/11/02 11:23", next(weekdays("年", "1"), "2016/11/2 12:00"));
	}

	@Test
	void monthEndWeekendShiftsAndLimits() {
		DateIteration ite = weekdays("月", "1");
		ite.setPeriodicEndMonthFlg("1");
		// 2016/12/31 is a Saturday; "2" steps back to Friday the 30th
		ite.setPeriodicNextDayOfWeek("2");
		assertEquals("2016/12/30 11:23", next(ite, "2016/12/1 0:00"));
		// An end date earlier than that run makes the result null instead of a later date.
		ite.setEndDatetime("2016/12/01");
		assertNull(ite.calcNextStartDateTime(StringUtil.toCalendar("2016/12/1 0:00")));
		ite.setPeriodicMonday("0");
		ite.setPeriodicTuesday("0");
		ite.setPeriodicWednesday("0");
		ite.setPeriodicThursday("0");
		ite.setPeriodicFriday("0");
		// With every weekday off no run can exist, so the result is null. An unrecognised unit
		// also gives null.
		assertTrue(ite.checkDayOfWeekAllOff());
		assertNull(ite.calcNextStartDateTime(Calendar.getInstance()));
		assertNull(weekdays("秒", "1").calcNextStartDateTime(Calendar.getInstance()));
	}
}
