/*
 * Checks that contextDestroyed shuts the pools of DbBase and DbIsolate by counting PostgreSQL
 * sessions in pg_stat_activity before and after. The pools stay closed for the rest of the JVM, so
 * the class is ordered last.
 */
package jp.telroro.common.listener;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.db.DbBase;
import jp.telroro.common.db.DbIsolate;
import jp.telroro.common.db.DbTestSupport;

/** W5: ends the pools of this JVM, so it runs after every other test class here. */
@Order(Integer.MAX_VALUE)
class CommonContextListenerTest {

	/**
	 * Counts sessions on the current database other than this connection's own backend.
	 */
	private static int otherSessions() throws Exception {
		try (Connection con = DbTestSupport.connect(); ResultSet rs = con.createStatement().executeQuery(
				"select count(*) from pg_stat_activity where datname = current_database() and pid <> pg_backend_pid()")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void contextDestroyedClosesThePools() throws Exception {
		// Touching both classes opens their pools and returns the connections, so the count
		// includes the idle pooled ones.
		DbBase.dbSelect("select 1");
		DbBase.freeConnection();
		new DbIsolate().freeConnection();
		int before = otherSessions();
		assertTrue(before >= 2, "pools are open: " + before);

		new CommonContextListener().contextDestroyed(null);

		// the initial connections of both pools end
		int closed = 2 * Integer.parseInt(SystemProperties.getDbConnectionPoolInitial());
		int after = before;
		// Polls up to 50 times at 100 ms, about five seconds, because backends leave
		// pg_stat_activity only after the close takes effect.
		for (int i = 0; i < 50 && before - after < closed; i++) {
			Thread.sleep(100);
			after = otherSessions();
		}
		assertTrue(before - after >= closed, before + " -> " + after);
		// After shutdown both entry points must fail with AtareSysException.
		assertThrows(AtareSysException.class, () -> DbBase.dbSelect("select 1"));
		assertThrows(AtareSysException.class, () -> new DbIsolate().dbSelect("select 1"));
	}
}
