/*
 * Checks StringUtil date parsing across separators and precisions, conversion between full-width
 * and half-width characters and between katakana and hiragana, and padding and UTF-8 length.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

/** U5 */
class StringUtilTest {

	@Test
	void dateStringsOfEachPatternParseAndFormat() {
		assertEquals("2012/12/13 05:45:14 555", StringUtil.toSimpleDateFormatString(
				StringUtil.toCalendar("2012/12/13 05:45:14 555"), "yyyy/MM/dd HH:mm:ss SSS"));
		// Single-digit fields are accepted and missing ones default to zero, so a value with only
		// an hour formats with 00 minutes and seconds.
		assertEquals("2012/03/04 05:06:00", StringUtil.toSimpleDateFormatString("2012/3/4 5:6", "yyyy/MM/dd HH:mm:ss"));
		assertEquals("2012/03/04 05:00:00", StringUtil.toSimpleDateFormatString("2012-03-04 05", "yyyy/MM/dd HH:mm:ss"));
		assertEquals("20120304", StringUtil.toSimpleDateFormatString("2012-3-4", "yyyyMMdd"));
		assertEquals("07:08:09", StringUtil.toSimpleDateFormatString("7:8:9", "HH:mm:ss"));
		// A two-digit year gives null, and text that does not parse formats as "" or, in the
		// three-argument form, as the default.
		assertNull(StringUtil.toCalendar("12/03/04"));
		assertEquals("", StringUtil.toSimpleDateFormatString("not a date", "yyyy"));
		assertEquals("-", StringUtil.toSimpleDateFormatString((Object) null, "yyyy", "-"));
		// A leap day in a leap year parses without rolling into the next month.
		Calendar cal = StringUtil.toCalendar("2020/02/29");
		assertEquals(Calendar.FEBRUARY, cal.get(Calendar.MONTH));
	}

	@Test
	void widthConversions() {
		assertEquals("ＡＢｃ１－！", StringUtil.hankakuToZenkaku("ABc1-!"));
		assertEquals("ABc1-!", StringUtil.zenkakuToHankaku("ＡＢｃ１－！"));
		// Hiragana become half-width katakana, with each voicing mark as a separate character, and
		// full-width letters come out as upper-case ASCII.
		assertEquals("ｱｲｶﾞﾊﾟ(-)ｰ", StringUtil.z2h("あいがぱ（－）ー"));
		assertEquals("ABC", StringUtil.z2h("ａｂｃ"));
	}

	@Test
	void kanaTablesStayAligned() {
		assertEquals("かたかなぁ", StringUtil.katakanaToHiragana("カタカナァ"));
		// A half-width kana with its voicing mark becomes one hiragana, small kana stay small, and
		// the digit becomes full-width.
		assertEquals("がぱぃゃっん１", StringUtil.hankakuToHiragana("ｶﾞﾊﾟｨｬｯﾝ1"));
		// 小さい「ぃ」は半角の「ｨ」になり、半角の「ｨ」は「ぃ」に戻る
		assertEquals("ｨｩｪｫ", StringUtil.z2h("ぃぅぇぉ"));
		assertEquals("ぃ", StringUtil.hankakuToHiragana("ｨ"));
		// The one-character forms: カナ2ｶﾅ returns a String, かな2カナ a char.
		assertEquals("ｶ", StringUtil.カナ2ｶﾅ('カ'));
		assertEquals('ア', StringUtil.かな2カナ('あ'));
	}

	@Test
	void fillAndUtf8Length() throws Exception {
		// fill pads on the right up to the length and cuts longer input; lengthUTF8 counts 1 byte
		// for the ASCII letter and 3 for each hiragana, 1 + 3 + 3 = 7.
		assertEquals("ab**", StringUtil.fill("ab", 4, '*'));
		assertEquals("abc", StringUtil.fill("abcdef", 3, ' '));
		assertEquals(7, StringUtil.lengthUTF8("aあい"));
	}
}
