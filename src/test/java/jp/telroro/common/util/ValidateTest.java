/*
 * JUnit tests fixing what Validate accepts and rejects for mail, zip, phone and alphanumeric
 * formats, signed numbers with separators and limits, and dates and times.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Date;

import org.junit.jupiter.api.Test;

/** U6 */
class ValidateTest {

	@Test
	void formatChecks() {
		assertTrue(Validate.isMail("taro.yamada@example.co.jp"));
		assertFalse(Validate.isMail("taro@"));
		assertTrue(Validate.isZipcode("123-4567"));
		assertFalse(Validate.isZipcode("1234-567"));
		assertTrue(Validate.isPhoneNumber("03-1234-5678"));
		assertTrue(Validate.isPhoneNumber("0312345678"));
		assertFalse(Validate.isPhoneNumber("03-1234-56"));
		assertTrue(Validate.isAlphaNumeric("abc123"));
		assertFalse(Validate.isAlphaNumeric("abc-123"));
	}

	@Test
	void numbersWithSeparatorsAndLengths() {
		assertTrue(Validate.isNumeric("-12.5"));
		assertFalse(Validate.isNumeric(".5"));
		// The value has five digits once sign, comma and point are dropped; a limit of 5 accepts
		// it and 4 rejects it.
		assertTrue(Validate.isNumeric("-1,234.5", ",", 5));
		assertFalse(Validate.isNumeric("-1,234.5", ",", 4));
		assertTrue(Validate.isInteger(Long.valueOf(5)));
		assertFalse(Validate.isInteger("1.0"));
		assertTrue(Validate.isInteger("1,000", ",", 4));
		// 1.234 has three decimal places against the 2 allowed here, so it fails although 123.45
		// passes.
		assertTrue(Validate.isDouble("123.45", "", 5, 2));
		assertFalse(Validate.isDouble("1.234", "", 5, 2));
		assertEquals(42L, Validate.num("42"));
		// Non-numeric input gives 0 instead of an exception.
		assertEquals(0L, Validate.num("x"));
	}

	@Test
	void datesAndTimes() {
		// Leap rules: 2024 is leap, 2023 is not, century year 1900 is not, and April has only 30
		// days.
		assertTrue(Validate.isYMD("2024/2/29"));
		assertFalse(Validate.isYMD("2023/2/29"));
		assertFalse(Validate.isYMD("1900/02/29"));
		assertFalse(Validate.isYMD("2024/04/31"));
		assertTrue(Validate.isYMD(new Date()));
		assertTrue(Validate.isYMD("2024-3-1", "-"));
		assertTrue(Validate.isYM("2024/12"));
		assertFalse(Validate.isYM("2024/13"));
		// Without a year, 2/29 is accepted, but 4/31 is not.
		assertTrue(Validate.isMD("2/29"));
		assertFalse(Validate.isMD("4/31"));
		// 24:00:00 is allowed as the end of a day, but any later second is not.
		assertTrue(Validate.isHMS("24:00:00"));
		assertFalse(Validate.isHMS("24:00:01"));
		assertTrue(Validate.isHM("23:59"));
		assertTrue(Validate.isYMDHMS("2024/01/02 03:04:05"));
		assertTrue(Validate.isYMDHM("2024/01/02 03:04"));
		// Two spaces between date and time make the value invalid.
		assertFalse(Validate.isYMDHM("2024/01/02  03:04"));
		assertEquals("---", Validate.repeat('-', 3));
	}
}
