/*
 * Maps the configured JDBC driver class name to the SQL expression for the current date or the
 * current date and time, so callers can put it into SQL text for SQL Server, PostgreSQL, MySQL or
 * Oracle. The driver name is matched by substring in a fixed order, and a driver that matches none
 * of them yields an empty string.
 */
package jp.telroro.common.db;

import jp.telroro.common.SystemProperties;

/**
 * DBのSQL文法の違いを吸収するクラス
 */
public final class DbC {
    private DbC(){}

    /**
     * 現在日付を取得するSQL関数を返す。
     * @return 現在日付のSQL関数（不明なDBは空文字）
     */
    public static String nowYMD() {
        // The driver setting is read on every call; nothing is cached.
        String driver = SystemProperties.getDbDriver();
        if (driver.indexOf("sqlserver") != -1) {
            return "GETDATE()";
        }
        else if (driver.indexOf("postgresql") != -1) {
            return "current_date";
        }
        else if (driver.indexOf("mysql") != -1) {
            return "CURDATE()";
        }
        else if (driver.indexOf("oracle") != -1) {
            return "SYSDATE";
        }
        else {
            return "";
        }
    }

    /**
     * 現在日付、時刻を取得するSQL関数を返す。
     * @return 現在日時のSQL関数（不明なDBは空文字）
     */
    public static String nowYMDHMS() {
        String driver = SystemProperties.getDbDriver();
        // SQL Server has the same GETDATE() here as in nowYMD, so the two methods return identical
        // text for it.
        if (driver.indexOf("sqlserver") != -1) {
            return "GETDATE()";
        }
        else if (driver.indexOf("postgresql") != -1) {
            return "current_timestamp";
        }
        else if (driver.indexOf("mysql") != -1) {
            return "now()";
        }
        else if (driver.indexOf("oracle") != -1) {
            return "SYSTIMESTAMP";
        }
        else {
            return "";
        }
    }
}
