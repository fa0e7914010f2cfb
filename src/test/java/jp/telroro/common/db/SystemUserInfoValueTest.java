/*
 * Checks SystemUserInfoValue's per-user values in the table from schema.sql. USER is made unique
 * with nanoTime, so rows from other runs never interfere.
 */
package jp.telroro.common.db;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.telroro.common.AtareSysException;

/** D6 */
class SystemUserInfoValueTest {

	private static final String USER = "user_" + System.nanoTime();

	@BeforeAll
	static void schema() throws Exception {
		DbTestSupport.loadSchema();
	}

	@Test
	void getStoresTheDefaultOnceAndSetInsertsThenUpdates() throws Exception {
		// The first get stores its default, and a later get with another default returns the
		// stored value. The form without a sub key reads a separate entry, so blue is returned.
		assertEquals("first", SystemUserInfoValue.getUserInfoValue(USER, "color", "sub", "first"));
		assertEquals("first", SystemUserInfoValue.getUserInfoValue(USER, "color", "sub", "second"));
		assertEquals("blue", SystemUserInfoValue.getUserInfoValue(USER, "color", "blue"));

		SystemUserInfoValue.setUserInfoValue(USER, "size", "L");
		// A set without a sub key is the same entry as sub key "".
		assertEquals("L", SystemUserInfoValue.getUserInfoValue(USER, "size", "", "x"));
		// A second set updates the existing entry, and the quote is stored as given.
		SystemUserInfoValue.setUserInfoValue(USER, "size", "M'");
		assertEquals("M'", SystemUserInfoValue.getUserInfoValue(USER, "size", "x"));
		SystemUserInfoValue.setUserInfoValue(USER, "size", "sub", "S");
		SystemUserInfoValue.setUserInfoValue(USER, "size", "sub", "XS");
		assertEquals("XS", SystemUserInfoValue.getUserInfoValue(USER, "size", "sub", "x"));
		assertEquals("M'", SystemUserInfoValue.getUserInfoValue(USER, "size", "x"));
	}

	@Test
	void deleteRemovesAndThrowsForAMissingKey() throws Exception {
		SystemUserInfoValue.setUserInfoValue(USER, "gone", "sub", "v");
		DbIsolate db = new DbIsolate();
		try {
			SystemUserInfoValue values = new SystemUserInfoValue(db);
			// delete returns true when it removes the row and throws when nothing matches.
			assertTrue(values.delete(USER, "gone", "sub"));
			assertThrows(AtareSysException.class, () -> values.delete(USER, "gone", "sub"));
		} finally {
			db.freeConnection();
		}
		// Once deleted, the next get stores its default again.
		assertEquals("new", SystemUserInfoValue.getUserInfoValue(USER, "gone", "sub", "new"));
	}
}
