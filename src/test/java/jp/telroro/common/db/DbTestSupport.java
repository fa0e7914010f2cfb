/*
 * Gives tests plain JDBC access with the same URL, user and password as the code under test, but
 * outside any connection that code holds.
 */
package jp.telroro.common.db;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Scanner;

import jp.telroro.common.SystemProperties;

/** Loads schema.sql into the configured database and runs setup SQL on a connection of its own. */
public final class DbTestSupport {
	private DbTestSupport() {
	}

	public static Connection connect() throws Exception {
		return DriverManager.getConnection(SystemProperties.getDbUrl(), SystemProperties.getDbUser(),
				SystemProperties.getDbPassword());
	}

	public static void exec(String sql) throws Exception {
		// Each call opens and closes its own connection, so under JDBC's default auto-commit the
		// statement is committed at once.
		try (Connection con = connect(); Statement st = con.createStatement()) {
			st.execute(sql);
		}
	}

	public static void loadSchema() throws Exception {
		try (InputStream in = DbTestSupport.class.getResourceAsStream("/schema.sql");
				Scanner sc = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A")) {
			exec(sc.next());
		}
	}
}
