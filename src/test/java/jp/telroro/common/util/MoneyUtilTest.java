/*
 * Pins MoneyUtil formatting and parsing for several number types, strings with commas or symbols,
 * and zero suppression.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

/** U7 */
class MoneyUtilTest {

	@Test
	void formatsNumbersOfEveryType() {
		assertEquals("1,234,567", MoneyUtil.toComma(1234567));
		// Fractions are rounded, as 1,234,567.5 to 1,234,568; toNum uses the first array element,
		// and null or an unsupported type gives the default.
		assertEquals("1,234,568", MoneyUtil.toComma("1,234,567.5"));
		assertEquals("-1234", MoneyUtil.toNum(new String[] { "-1,234", "9" }));
		assertEquals("12.50", MoneyUtil.toFormat(new BigDecimal("12.5"), "#,##0.00", ""));
		assertEquals("3", MoneyUtil.toFormat((short) 3, "#", ""));
		assertEquals("def", MoneyUtil.toFormat(null, "#", "def"));
		assertEquals("def", MoneyUtil.toFormat(new Object(), "#", "def"));
	}

	@Test
	void zeroSuppressionFollowsTheFormat() {
		// Zero becomes "" with "#,###" or "#.00", stays "0" with "#,##0", and -0.4 rounds to zero
		// that still prints as "0".
		assertEquals("", MoneyUtil.toComma(0));
		assertEquals("0", MoneyUtil.toFormat(0L, "#,##0", ""));
		assertEquals("", MoneyUtil.toFormat("0.0", "#.00", "x"));
		assertEquals("0", MoneyUtil.toFormat(-0.4, "#,##0", ""));
		assertTrue(MoneyUtil.isZeroSuppress("#,###"));
		assertFalse(MoneyUtil.isZeroSuppress("#,##0.##"));
		assertFalse(MoneyUtil.isZeroSuppress(""));
	}

	@Test
	void numericStringsAndBigDecimal() {
		// Only digits, a leading minus and the first dot are kept, so 12.3.4 becomes 12.34 and a
		// lone minus becomes 0.
		assertEquals("-1234.5", MoneyUtil.toNumericString("-1,234.5円"));
		assertEquals("12.34", MoneyUtil.toNumericString("12.3.4"));
		assertEquals("0", MoneyUtil.toNumericString("-"));
		assertEquals(new BigDecimal("1234"), MoneyUtil.toBigDecimal("1,234"));
		assertEquals(new BigDecimal(7), MoneyUtil.toBigDecimal(7L));
		// null converts to zero rather than throwing.
		assertEquals(new BigDecimal(0), MoneyUtil.toBigDecimal((Object) null));
	}
}
