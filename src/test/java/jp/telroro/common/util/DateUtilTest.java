/*
 * Covers DateUtil parsing, age and month arithmetic, plus the put behaviour of CHashMap and the
 * path splitting of FileString.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

import jp.telroro.cloudbiz.util.CHashMap;

/** U8 */
class DateUtilTest {

	@Test
	void datesToAndFromStrings() throws Exception {
		// A value without seconds parses with seconds 0, and a string with an extra date part
		// throws IllegalArgumentException.
		Calendar cal = DateUtil.toCalendar("2016/11/02 11:23");
		assertEquals("2016/11/02 11:23:00", StringUtil.toSimpleDateFormatString(cal, "yyyy/MM/dd HH:mm:ss"));
		assertEquals(0, DateUtil.toCalendar("10:30").get(Calendar.SECOND));
		assertThrows(IllegalArgumentException.class, () -> DateUtil.toCalendar("2016/11/02/01"));
		assertEquals(DateUtil.getNowYMD(), StringUtil.toSimpleDateFormatString(Calendar.getInstance(), "yyyy/MM/dd"));
	}

	@Test
	void ageAndMonthDifferences() {
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		c.add(Calendar.DATE, 1);
		// The birthday is tomorrow's month and day twenty years back, so the age is still 19; if
		// tomorrow falls in the next year, that birthday already passed this year and the age is
		// 20.
		String tomorrowBirthday = (y - 20) + StringUtil.toSimpleDateFormatString(c, "/MM/dd");
		assertEquals(c.get(Calendar.YEAR) == y ? "19" : "20", DateUtil.calcAge(tomorrowBirthday));
		DateUtil du = new DateUtil();
		Calendar from = StringUtil.toCalendar("2016/01/31");
		Calendar to = StringUtil.toCalendar("2016/03/30");
		// Between the two dates one full month is counted, swapping them gives -1, and 30 days are
		// left over.
		assertEquals(1, du.calcMonthDiff(from, to));
		assertEquals(-1, du.calcMonthDiff(to, from));
		assertEquals(30, du.calcRemainDays(from, to));
	}

	@Test
	void hashMapKeepsTheFirstValue() {
		CHashMap<String, String> map = new CHashMap<>();
		// A second put on the same key keeps the first value instead of replacing it.
		map.put("k", "first");
		map.put("k", "second");
		assertEquals("first", map.get("k"));
	}

	@Test
	void filePathParts() {
		// The drive comes before the first backslash, and the extension follows only the last dot,
		// so the dotted folder name is not split.
		FileString fs = new FileString("D:\\aaaa.bbbb\\ccc.ddd.ff.gg");
		assertEquals("D:", fs.getDrive());
		assertEquals("aaaa.bbbb", fs.getFolder());
		assertEquals("ccc.ddd.ff.gg", fs.getFileName());
		assertEquals("gg", fs.getExt());
		fs = new FileString("/dir/sub/name");
		// Without a drive the drive is null, the folder loses its leading slash, and a name with
		// no dot has an empty extension.
		assertNull(fs.getDrive());
		assertEquals("dir/sub", fs.getFolder());
		assertEquals("", fs.getExt());
	}
}
