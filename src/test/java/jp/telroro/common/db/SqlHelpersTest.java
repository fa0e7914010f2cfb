/*
 * Checks the SQL literal builders and readers without a database. DbS builds literals and throws
 * AtareSysException on bad input, while DbO builds them leniently and falls back to NULL, '' or 0.
 * DbI turns values read back into display strings. The file also covers the current-date functions
 * for the configured driver and the paging SQL produced for each driver name.
 */
package jp.telroro.common.db;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.util.StringUtil;

/** D7: literals, values read back, dialect functions and paging SQL; nothing here connects. */
class SqlHelpersTest {

	@Test
	void checkedLiterals() throws Exception {
		// Quotes are doubled, a trailing newline is dropped and a space follows the literal. Lists
		// and arrays become a parenthesised list.
		assertEquals("'it''s' ", DbS.chara("it's\n"));
		assertEquals("'12' ", DbS.chara(12));
		assertEquals(" ( 'a' ,'b'  ) ", DbS.chara(new ArrayList<>(Arrays.asList("a", "b"))));
		assertEquals(" ( 'x'  ) ", DbS.chara(new String[] { "x" }));
		Calendar cal = StringUtil.toCalendar("2024/01/02 03:04:05");
		// A Calendar is written without zero padding, a Date with it.
		assertEquals("'2024-1-2 3:4:5' ", DbS.chara(cal));
		assertEquals("'2024-01-02 03:04:05' ", DbS.chara(cal.getTime()));
		AtareSysException e = assertThrows(AtareSysException.class, () -> DbS.chara(new Object()));
		// An unsupported type throws with code 001000E, and a number containing a comma throws
		// with 001002E.
		assertEquals("001000E", e.getErrorCd());
		assertEquals("-1.5", DbS.num("-1.5"));
		assertEquals("001002E", assertThrows(AtareSysException.class, () -> DbS.num("1,000")).getErrorCd());
		assertEquals(1, DbS.bool("t"));
		assertEquals(0, DbS.bool(0L));
		assertThrows(AtareSysException.class, () -> DbS.bool("yes"));
		// The value is wrapped in % and a % inside it is doubled, so 50% becomes %50%%%.
		assertEquals("like '%50%%%'  ", DbS.like("50%"));
		assertEquals("like 'ab%' ", DbS.likeLeft("ab"));
		assertEquals("'2024-01-02'", DbS.ymd("2024/1/2"));
		assertEquals("'03:04'", DbS.hm("2024/01/02 03:04:05"));
		assertThrows(AtareSysException.class, () -> DbS.ymdhms("x"));
	}

	@Test
	void uncheckedLiterals() {
		assertEquals("'it''s'", DbO.chara("it's"));
		assertEquals("''", DbO.chara(new Object()));
		// Commas are stripped, so 1,000 becomes 1000, and a non-number gives NULL. num0 gives 0
		// instead.
		assertEquals("1000", DbO.num("1,000"));
		assertEquals("NULL", DbO.num("abc"));
		assertEquals("0", DbO.num0("abc"));
		assertEquals("5", DbO.num(5));
		assertEquals("1", DbO.bool("true"));
		assertEquals("NULL", DbO.bool("yes"));
		assertEquals("'2024-01-02'", DbO.ymd(StringUtil.toCalendar("2024/01/02")));
		assertEquals("NULL", DbO.ymd("bad"));
	}

	@Test
	void valuesReadBack() throws Exception {
		assertEquals("abc", DbI.chara("abc"));
		// chara(null) throws unless the second argument is true, in which case it gives an empty
		// string.
		assertEquals("", DbI.chara(null, true));
		assertThrows(AtareSysException.class, () -> DbI.chara(null));
		assertEquals("2024/01/02 00:00:00", DbI.chara(StringUtil.toCalendar("2024/01/02").getTime()));
		// Non-numbers read back as an empty string, or as 0 from num0.
		assertEquals("", DbI.num("x"));
		assertEquals("0", DbI.num0("x"));
		assertEquals("12.5", DbI.num("12.5"));
		assertEquals("1", DbI.bool("T"));
		assertEquals("", DbI.bool("yes"));
		assertEquals("2024/01/02", DbI.ymd("2024/01/02"));
		assertEquals("2024/01/02 03:04:05", DbI.ymdhms("2024/1/2 3:4:5"));
		assertEquals("03:04", DbI.hm("2024/01/02 03:04:05"));
		assertEquals("04", DbI.mi(new Date(0L + 4 * 60000)));
	}

	@Test
	void dialectFunctionsFollowTheConfiguredDriver() {
		// With the PostgreSQL driver configured, the dialect functions are current_date and
		// current_timestamp.
		assertEquals("current_date", DbC.nowYMD());
		assertEquals("current_timestamp", DbC.nowYMDHMS());
	}

	@Test
	void pagingSqlPerDialect() throws Exception {
		// The trailing semicolon and spaces are removed before the paging clause is appended.
		String sql = "select a from t order by a ;  ";
		assertEquals("select a from t order by a  limit 10 offset 20 ",
				new DbIndividual("org.postgresql.Driver", "", "", "").convRowNumSql(sql, 20, 10));
		assertEquals("select a from t order by a  limit 10 offset 20 ",
				new DbIndividual("com.mysql.jdbc.Driver", "", "", "").convRowNumSql(sql, 20, 10));
		assertEquals("select a from t order by a  offset 20 rows  fetch next 10 rows only ",
				new DbIndividual("com.microsoft.sqlserver.jdbc.SQLServerDriver", "", "", "").convRowNumSql(sql, 20, 10));
		// For Oracle the query is wrapped with rownum, and start 0 with count 10 becomes between 0
		// and 10.
		assertEquals("select * from (select  rownum as rn , a from t) where rn between 0 and 10 ",
				new DbIndividual("oracle.jdbc.OracleDriver", "", "", "").convRowNumSql("select a from t", 0, 10));
		// A driver with no paging form gives an empty string.
		assertEquals("", new DbIndividual("org.h2.Driver", "", "", "").convRowNumSql(sql, 0, 10));
	}
}
