/*
 * Checks the values that SystemProperties and ParameterManager read from the classpath properties,
 * and the message that AtareSysException looks up for an error code. It also checks that the
 * calendar follows the real date when no system time is set.
 */
package jp.telroro.common;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import jp.telroro.common.util.StringUtil;

/** U1, U2: settings and messages read from the properties on the classpath. */
class SettingsTest {

	@Test
	void systemPropertiesReadTheSettingsFileAndFillDefaults() {
		assertEquals("org.postgresql.Driver", SystemProperties.getDbDriver());
		assertTrue(SystemProperties.getDbUrl().startsWith("jdbc:postgresql://localhost"));
		assertFalse(SystemProperties.getConsoleMessageFlg());
		assertFalse(SystemProperties.isLogOutput());
		assertEquals("localhost", SystemProperties.getMailSmtp());
		assertEquals("INFO", SystemProperties.getLogLevel());
		assertEquals("", SystemProperties.getErrorJsp());
		// Unknown keys and unknown bundles both give null rather than an exception.
		assertNull(ParameterManager.getSystemParameter("no_such_key"));
		assertNull(ParameterManager.getParameter("no_such_bundle", "db_url"));
	}

	@Test
	void errorCodeLooksUpItsMessage() {
		AtareSysException e = new AtareSysException("001000E", "detail");
		assertEquals("001000E", e.getErrorCd());
		assertEquals(ParameterManager.getMessageParameter("001000E"), e.getErrorMsg());
		assertNotNull(e.getErrorMsg());
		// The code appears both in getMessage and at the end of getErrorMessage.
		assertTrue(e.getMessage().contains("ErrCd=001000E"));
		assertTrue(e.getErrorMessage().endsWith("エラーコード(001000E)"));
		// An exception built from a cause has no error code, so it has no looked-up message.
		assertNull(new AtareSysException(new Exception("x")).getErrorMsg());
	}

	@Test
	void calendarIsTheRealDateWithoutSystemTime() {
		// Compared only to the day, since the two calls read the clock at slightly different
		// moments.
		String today = StringUtil.toSimpleDateFormatString(Calendar.getInstance(), "yyyy/MM/dd");
		assertEquals(today, StringUtil.toSimpleDateFormatString(AtareSysCalendar.getInstance(), "yyyy/MM/dd"));
	}
}
