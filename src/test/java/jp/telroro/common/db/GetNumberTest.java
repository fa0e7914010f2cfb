/*
 * Tests GetNumber's numbering against the t_getnumber table loaded from schema.sql. KEY adds a
 * nanoTime part, so each run writes new rows and never meets rows from earlier runs. storeRow
 * plants a row as if an earlier call had left it, with its date moved back, and storedRow reads it
 * back. Together they let each test check when the sequence resets, when it continues, and that a
 * failed call leaves the row unchanged.
 */
package jp.telroro.common.db;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.telroro.common.AtareSysException;

/** D5 */
class GetNumberTest {

	private static final String KEY = "test_" + System.nanoTime() + "_";

	@BeforeAll
	static void schema() throws Exception {
		DbTestSupport.loadSchema();
	}

	/**
	 * Formats the current time with the pattern to build the expected date part.
	 */
	private static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** A row as an earlier call would have left it, with latest_date moved back by the given years, months, days. */
	private static void storeRow(String key, int years, int months, int days, int seq, int len, String pattern) throws Exception {
		// Years, then months, then days are subtracted from now.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -years);
		c.add(Calendar.MONTH, -months);
		c.add(Calendar.DATE, -days);
		// No column names are given, so the values rely on the column order in schema.sql. The P
		// prefix, sequence, digit count and reset pattern are what the expected numbers below are
		// built from.
		DbTestSupport.exec("INSERT INTO t_getnumber VALUES ('" + key + "', 'P', '"
				+ new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "', " + seq + ", " + len + ", '" + pattern + "', 'x')");
	}

	private static String storedRow(String key) throws Exception {
		try (java.sql.Connection con = DbTestSupport.connect(); ResultSet rs = con.createStatement().executeQuery(
				"select latest_date, seq_number, latest_number from t_getnumber where table_name = '" + key + "'")) {
			assertTrue(rs.next());
			return rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3);
		}
	}

	@Test
	void numbersCountUpPerKey() throws Exception {
		String ymd = today("yyyyMMdd");
		// A new key starts at 1: today as yyyyMMdd followed by the sequence padded to five digits,
		// so 00001 and then 00002. Key b counts on its own.
		assertEquals(ymd + "00001", GetNumber.getNumber(KEY + "a"));
		assertEquals(ymd + "00002", GetNumber.getNumber(KEY + "a"));
		assertEquals(ymd + "00001", GetNumber.getNumber(KEY + "b"));
		String code = GetNumber.numToChar(today("yyyy/MM/dd"));
		// getNumberChar puts the numToChar form of today's date in front instead of digits.
		assertEquals(code + "00001", GetNumber.getNumberChar(KEY + "c"));
		assertEquals(code + "00002", GetNumber.getNumberChar(KEY + "c"));
	}

	@Test
	void storedDateOfAnEarlierPeriodResetsTheSequence() throws Exception {
		String ymd = today("yyyyMMdd");
		// A day-pattern row dated yesterday resets to 1, and the row then holds today's date, 1
		// and the new number.
		storeRow(KEY + "D", 0, 0, 1, 41, 5, "D");
		assertEquals("P" + ymd + "00001", GetNumber.getNumber(KEY + "D"));
		assertEquals(today("yyyy-MM-dd") + " 1 P" + ymd + "00001", storedRow(KEY + "D"));

		storeRow(KEY + "M", 0, 1, 0, 41, 3, "M");
		// After a reset the date part is the first day of the period: the month pattern gives
		// yyyyMM01 and the year pattern yyyy0101, each followed by 001 for length 3.
		assertEquals("P" + today("yyyyMM") + "01001", GetNumber.getNumber(KEY + "M"));
		storeRow(KEY + "Y", 1, 0, 0, 41, 3, "Y");
		assertEquals("P" + today("yyyy") + "0101001", GetNumber.getNumber(KEY + "Y"));
		storeRow(KEY + "Yc", 1, 0, 0, 41, 3, "Y");
		assertEquals("P" + GetNumber.numToChar(today("yyyy") + "/01/01") + "001", GetNumber.getNumberChar(KEY + "Yc"));

		// "3": three years have to pass; after two the sequence goes on from the stored date
		storeRow(KEY + "N2", 2, 0, 0, 41, 3, "3");
		assertTrue(GetNumber.getNumber(KEY + "N2").endsWith("042"));
		storeRow(KEY + "N3", 3, 0, 0, 41, 3, "3");
		assertEquals("P" + today("yyyy") + "0101001", GetNumber.getNumber(KEY + "N3"));

		// the same day keeps counting
		storeRow(KEY + "D0", 0, 0, 0, 41, 5, "D");
		// Sequence 41 on a row dated today becomes 42.
		assertEquals("P" + ymd + "00042", GetNumber.getNumber(KEY + "D0"));
	}

	@Test
	void allNinesThrowsAndLeavesTheRow() throws Exception {
		// Sequence 99 with length 2 has no next value, so both methods throw and the row must
		// match what was read before.
		storeRow(KEY + "full", 0, 0, 0, 99, 2, "D");
		String before = storedRow(KEY + "full");
		assertThrows(AtareSysException.class, () -> GetNumber.getNumber(KEY + "full"));
		assertEquals(before, storedRow(KEY + "full"));
		assertThrows(AtareSysException.class, () -> GetNumber.getNumberChar(KEY + "full"));
		assertEquals(before, storedRow(KEY + "full"));
	}

	@Test
	void uniqueAndRandomNumbers() throws Exception {
		// getUniqueNo never returns fewer than 15 characters: asking for 3 still gives 15, while
		// 20 gives 20.
		String a = GetNumber.getUniqueNo(15);
		String b = GetNumber.getUniqueNo(3);
		assertEquals(15, a.length());
		assertEquals(15, b.length());
		assertNotEquals(a, b);
		assertEquals(20, GetNumber.getUniqueNo(20).length());
		// Each character comes from the given set, and an empty set gives an empty string.
		assertTrue(GetNumber.getRandomNo(30, "ab").matches("[ab]{30}"));
		assertEquals("", GetNumber.getRandomNo(5, ""));
		assertEquals("A", GetNumber.numToChar("1900/01/01"));
		assertEquals("BA", GetNumber.numToChar("1900/01/23"));
		assertEquals("99999", GetNumber.repeat('9', 5));
	}

	@Test
	void mainPrintsOneUniqueNumberAndExits() throws Exception {
		// Runs GetNumber.main in a separate JVM with this classpath, so anything that keeps that
		// JVM alive shows up as a failed 30-second wait.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), GetNumber.class.getName())
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		boolean exited = p.waitFor(30, TimeUnit.SECONDS);
		// A process still running at the timeout is killed so the test run does not hang, and the
		// exited assertion then fails.
		if (!exited) p.destroyForcibly();
		String out;
		try (java.util.Scanner sc = new java.util.Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			// Reads all of stdout at once. No output gives an empty string, and the length check
			// then fails showing that output.
			out = sc.hasNext() ? sc.next().trim() : "";
		}
		assertTrue(exited, "GetNumber.main did not exit");
		assertEquals(0, p.exitValue());
		assertEquals(15, out.length(), out);
	}
}
