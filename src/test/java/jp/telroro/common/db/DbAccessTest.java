/*
 * Runs DbBase, DbIsolate, DbIndividual and DbConnectionPoolBase against the configured PostgreSQL.
 * Each test starts from a freshly rebuilt three-row table, and DbBase's connection is freed after
 * it. The count helper reads through a separate JDBC connection from DbTestSupport, so it sees
 * only committed rows. That is how the transaction tests tell uncommitted work from committed
 * work.
 */
package jp.telroro.common.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;

/** D1 to D4 on the configured PostgreSQL. */
class DbAccessTest {

	/**
	 * Dropping and recreating the table before each test keeps ids 1 to 3 fixed. Inserts of new
	 * ids therefore never collide, and rows from earlier tests never leak in.
	 */
	@BeforeEach
	void table() throws Exception {
		DbTestSupport.exec("DROP TABLE IF EXISTS t_db_access_test;"
				+ "CREATE TABLE t_db_access_test (id integer PRIMARY KEY, name varchar(20), d date, t time, ts timestamp);"
				+ "INSERT INTO t_db_access_test VALUES (1, 'one', '2024-01-02', '03:04:05', '2024-01-02 03:04:05.678'),"
				+ " (2, 'two', NULL, NULL, NULL), (3, 'three', NULL, NULL, NULL)");
	}

	/**
	 * DbBase holds its connection across calls, which the transaction test relies on. Freeing it
	 * here keeps one test's open transaction from reaching the next.
	 */
	@AfterEach
	void free() {
		DbBase.freeConnection();
	}

	/**
	 * Counts through its own connection, outside any transaction that DbBase or the other classes
	 * hold.
	 */
	private static int count(String name) throws Exception {
		try (java.sql.Connection con = DbTestSupport.connect(); ResultSet rs = con.createStatement()
				.executeQuery("select count(*) from t_db_access_test where name = '" + name + "'")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void dbBaseSelectsExecutesAndPages() throws Exception {
		List<HashMap<String, String>> rows = DbBase.dbSelect("select * from t_db_access_test order by id");
		assertEquals(3, rows.size());
		assertEquals("one", rows.get(0).get("name"));
		// Dates come back as yyyy/MM/dd, times as HH:mm:ss and timestamps to the second with the
		// .678 fraction dropped. SQL NULL comes back as an empty string.
		assertEquals("2024/01/02", rows.get(0).get("d"));
		assertEquals("03:04:05", rows.get(0).get("t"));
		assertEquals("2024/01/02 03:04:05", rows.get(0).get("ts"));
		assertEquals("", rows.get(1).get("d"));
		assertEquals("", rows.get(1).get("ts"));

		// The quote in fo'ur goes through as a bound parameter and is then matched again by the
		// same parameter.
		assertEquals(1, DbBase.dbExec("insert into t_db_access_test (id, name) values (4, ?)", Arrays.asList("fo'ur")));
		rows = DbBase.dbSelect("select id from t_db_access_test where name = ?", Arrays.asList("fo'ur"));
		assertEquals("4", rows.get(0).get("id"));

		// dbSelectRows takes a zero-based start and a row count: start 1 with count 2 gives ids 2
		// and 3. The trailing semicolon is accepted.
		rows = DbBase.dbSelectRows("select id from t_db_access_test order by id;", 1, 2);
		assertEquals(Arrays.asList("2", "3"), Arrays.asList(rows.get(0).get("id"), rows.get(1).get("id")));
		assertEquals("1", DbBase.dbSelect("select id from t_db_access_test order by id top(1)").get(0).get("id"));

		// getSelectData hands back the open ResultSet itself, and the caller must read and close
		// it.
		ResultSet rs = DbBase.getSelectData("select name from t_db_access_test order by id");
		assertTrue(rs.next());
		assertEquals("one", rs.getString(1));
		rs.close();
		// A missing table surfaces as AtareSysException.
		assertThrows(AtareSysException.class, () -> DbBase.dbSelect("select * from no_such_table"));
	}

	@Test
	void dbBaseTransactions() throws Exception {
		assertTrue(DbBase.dbBeginTran());
		DbBase.dbExec("insert into t_db_access_test (id, name) values (10, 'rolled')");
		// The uncommitted insert is invisible to count's separate connection. After the rollback
		// it is gone from DbBase's own view as well.
		assertEquals(0, count("rolled"));
		DbBase.dbRollbackTran();
		assertEquals(0, count("rolled"));
		assertTrue(DbBase.dbSelect("select id from t_db_access_test where name = 'rolled'").isEmpty());

		assertTrue(DbBase.dbBeginTran());
		DbBase.dbExec("insert into t_db_access_test (id, name) values (11, 'kept')");
		assertTrue(DbBase.dbCommitTran());
		// Only after the commit does the other connection see the row.
		assertEquals(1, count("kept"));
	}

	@Test
	void dbIsolateInstancesHoldTheirOwnConnections() throws Exception {
		// Two instances hold separate connections. a's uncommitted insert is visible to a but not
		// to b, and b sees a's update only after a commits.
		DbIsolate a = new DbIsolate();
		DbIsolate b = new DbIsolate();
		try {
			a.dbBeginTran();
			assertEquals(1, a.dbExec("insert into t_db_access_test (id, name) values (20, 'iso')"));
			assertEquals(1, a.dbSelect("select id from t_db_access_test where name = ?", Arrays.asList("iso")).size());
			assertEquals(0, b.dbSelect("select id from t_db_access_test where name = 'iso'").size());
			a.dbRollbackTran();
			assertEquals(0, b.dbSelect("select id from t_db_access_test where name = 'iso'").size());

			a.dbBeginTran();
			a.dbExec("update t_db_access_test set name = ? where id = 1", Arrays.asList("uno"));
			assertTrue(a.dbCommitTran());
			assertEquals("uno", b.dbSelect("select name from t_db_access_test where id = 1").get(0).get("name"));
			ResultSet rs = b.getSelectData("select d from t_db_access_test where id = 1");
			assertTrue(rs.next());
			// getSelectData gives raw JDBC values, so the date compares as java.sql.Date instead
			// of the formatted string that dbSelect returns.
			assertEquals(java.sql.Date.valueOf("2024-01-02"), rs.getDate(1));
		} finally {
			// Each instance frees its own connection, because the per-test cleanup only frees
			// DbBase's.
			a.freeConnection();
			b.freeConnection();
		}
	}

	@Test
	void dbIndividualUsesItsOwnConnection() throws Exception {
		DbIndividual db = new DbIndividual(SystemProperties.getDbDriver(), SystemProperties.getDbUrl(),
				SystemProperties.getDbUser(), SystemProperties.getDbPassword());
		// Column keys come back lower-cased, so ID and Name are read as id and name.
		ResultSet rs = db.dbSelectResultSet("select ID, Name, d from t_db_access_test where id <= 2 order by id");
		HashMap<String, String> row = db.getNextResultData(rs);
		assertEquals("1", row.get("id"));
		assertEquals("one", row.get("name"));
		assertEquals("2024/01/02", row.get("d"));
		assertEquals("", db.getNextResultData(rs).get("d"));
		// getNextResultData returns null once the rows run out.
		assertNull(db.getNextResultData(rs));

		db.dbBeginTran();
		// The value carries two trailing spaces, and count matches them exactly to show the row
		// never reached other connections.
		db.dbExec("insert into t_db_access_test (id, name) values (30, ?)", Arrays.asList("ind  "));
		assertEquals(0, count("ind  "));
		assertTrue(db.dbRollbackTran());
		db.dbClose();
		// a closed connection is opened again on the next call
		assertEquals(3, db.dbSelectRows("select id from t_db_access_test", 0, 10).size());
		assertEquals(1, db.dbExec("insert into t_db_access_test (id, name) values (31, 'ind2  ')"));
		// Reading back strips trailing spaces: 'ind2  ' comes back as ind2.
		assertEquals("ind2", db.dbSelect("select name from t_db_access_test where id = 31").get(0).get("name"));
		db.dbClose();
		// A driver class that cannot be loaded is reported as AtareSysException when the first
		// query opens the connection.
		assertThrows(AtareSysException.class,
				() -> new DbIndividual("no.such.Driver", "", "", "").dbSelect("select 1"));
	}

	@Test
	void poolReusesFreedConnectionsAndGrowsToTheMax() throws Exception {
		// Borrows one connection per id from 1 to max. Distinct hash codes show that each id got
		// its own connection, so the pool grew beyond its initial size.
		DbConnectionPoolBase pool = new DbConnectionPoolBase("PoolTest", SystemProperties.getDbDriver(),
				SystemProperties.getDbUrl(), SystemProperties.getDbUser(), SystemProperties.getDbPassword());
		try {
			int initial = Integer.parseInt(SystemProperties.getDbConnectionPoolInitial());
			int max = Integer.parseInt(SystemProperties.getDbConnectionPoolMax());
			assertTrue(max > initial);
			java.util.Set<Integer> held = new java.util.HashSet<>();
			for (long id = 1; id <= max; id++) {
				held.add(pool.getConnectionContainer(id).getHashCode());
			}
			assertEquals(max, held.size());
			assertTrue(pool.existConnection(3));
			// Asking again with an id that already holds a connection returns the same container.
			assertSame(pool.getConnectionContainer(3), pool.getConnectionContainer(3));
			int third = pool.getConnectionContainer(3).getHashCode();
			pool.freeConnection(3);
			assertFalse(pool.existConnection(3));
			// Freeing id 3 returns its connection to the pool, and the next new id, 99, is handed
			// that same connection.
			assertEquals(third, pool.getConnectionContainer(99).getHashCode());
			assertTrue(pool.getConnection(99).isValid(5));

			// a free connection whose session ended is probed and replaced when it is next held
			ResultSet pid = pool.getConnection(99).createStatement().executeQuery("select pg_backend_pid()");
			pid.next();
			DbTestSupport.exec("select pg_terminate_backend(" + pid.getInt(1) + ")");
			pool.freeConnection(99);
			DbConnectionContainer renewed = pool.getConnectionContainer(100);
			assertNotEquals(third, renewed.getHashCode());
			assertEquals(1, renewed.getConnection().createStatement().executeUpdate("update t_db_access_test set name = 'x' where id = 1"));
		} finally {
			// Runs even when an assertion fails, so the backends opened here are closed.
			pool.closeAllConnections();
		}
	}
}
