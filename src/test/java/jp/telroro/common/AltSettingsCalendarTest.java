/*
 * Runs only under the alt-settings tag, where a fixed system time is configured. Both
 * AtareSysCalendar and DateUtil must report that date, while other settings such as the driver are
 * still read.
 */
package jp.telroro.common;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import jp.telroro.common.util.DateUtil;
import jp.telroro.common.util.StringUtil;

/** U2: system_time=2001/02/03 in src/test/alt-settings shifts the system date. */
@Tag("alt-settings")
class AltSettingsCalendarTest {

	@Test
	void systemTimeShiftsTheDate() {
		assertEquals("2001/02/03", StringUtil.toSimpleDateFormatString(AtareSysCalendar.getInstance(), "yyyy/MM/dd"));
		assertEquals("2001/02/03", DateUtil.getNowYMD());
		assertEquals("org.postgresql.Driver", SystemProperties.getDbDriver());
	}
}
