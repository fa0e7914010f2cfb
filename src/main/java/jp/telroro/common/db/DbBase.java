package jp.telroro.common.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.log.LogManager;

/**
 * DB接続用クラス。
 * アプリ本体はこのクラスを介してDBへ接続する。
 * スレッドIDでコネクションを管理する。
 */
public final class DbBase {
    /**
     * Static access only.
     */
    private DbBase() {
    }

    /**
     * One manager shared by all threads; every call picks its connection by the current thread id.
     */
    private static DbManage manage; // dbコネクション管理クラス。

    private static LogManager log = LogManager.getInstance();

    static {
        try {
            // Runs once when the class loads. A failure is only printed, manage stays null and
            // every later call through it fails until init() succeeds.
            init();
        } catch (AtareSysException e) {
            e.printStackTrace();
            log.equals(e);
        }
    }

    /**
     * DbBaseをインスタンス化する
     */
    public static void init() throws AtareSysException {
        manage = new DbManage(
                "DbBase",
                SystemProperties.getDbDriver(),
                SystemProperties.getDbUrl(),
                SystemProperties.getDbUser(),
                SystemProperties.getDbPassword());
    }

    /**
     * DBコネクションを解放する
     */
    public static void freeConnection() {
        // Keyed by thread id, so this must run on the same thread that issued the queries.
        long threadId = Thread.currentThread().getId();
        manage.freeConnection(threadId);
    }

    /**
     * 指定行取出し用select文発行。
     * 別途コネクションの解放を行う事
     * @param sql        SQL文
     * @param start      開始位置
     * @param lineCount  取得件数
     * @throws AtareSysException 発生例外
     * @return 取得データ
     */
    public static List<HashMap<String, String>> dbSelectRows(String sql, int start , int lineCount) throws AtareSysException {
        // start and lineCount go unchanged into the dialect clause built by convRowNumSql.
        String s = convRowNumSql(sql, start, lineCount);
        return dbSelect(s);
    }

    /**
     * Select文発行。
     * 別途コネクションの解放を行う事
     * @param sql SQL文
     * @throws AtareSysException 発生例外
     * @return 取得データ
     */
    public static List<HashMap<String, String>> dbSelect(String sql) throws AtareSysException {
        return dbSelect(sql, null);
    }

    /**
     * Select文発行。
     * 別途コネクションの解放を行う事
     * @param sql SQL文
     * @param param パラメータ
     * @throws AtareSysException 発生例外
     * @return 取得データ
     */
    public static List<HashMap<String, String>> dbSelect(String sql , List<String> param) throws AtareSysException {
        // sqlserver用に補正
        String driver = SystemProperties.getDbDriver();
        if (driver.indexOf("sqlserver") != -1) {
            // Only a warning; the statement still runs.
            if (sql.indexOf("+") != -1) {
                System.out.println("SqlCheck:'+'Find 文字列結合で+の使用は禁止しています。\n" +
                                   "文字列結合は||を使用してください。\n" +
                                   "文字列結合でなければOKです気にしないでください。\n" +
                                		   sql);
            }
            // The rewrite is plain text, so "||" inside quoted literals also becomes "+"; "a || b"
            // turns into "a + b".
            sql = sql.replace("||", "+");
        }
        // postgreql対応
        if (driver.indexOf("postgresql") != -1) {
            // Only the exact lowercase "top(1)" is matched. The LIMIT is appended at the very end,
            // so the statement must not end with a semicolon or carry its own LIMIT.
            if (sql.indexOf("top(1)") != -1) {
                sql = sql.replace("top(1)" , " ");    // top(1)削除
                sql += " LIMIT 1 OFFSET 0 ";          // 1件取得にする。
            }
        }
        // 処理呼び出し
        long threadId = Thread.currentThread().getId();
        // The caller releases the connection later with freeConnection on this same thread.
        List<HashMap<String, String>> rows = manage.dbSelect(threadId , sql , param);
        return rows;
    }

    /**
     * Select文発行。「SELECT」
     * 別途コネクションの解放を行う事
     * @param sql   SQL文
     * @throws AtareSysException 発生例外
     * @return 取得データ
     */
    public static ResultSet getSelectData(String sql) throws AtareSysException {
        return getSelectData(sql, null);
    }

    /**
     * Select文発行。「SELECT」
     * 別途コネクションの解放を行う事
     * @param sql SQL文
     * @param param パラメータ
     * @throws AtareSysException 発生例外
     * @return ResultSet 取得データ
     */
    public static ResultSet getSelectData(String sql, List<String> param) throws AtareSysException {
        //処理呼び出し
        long threadId = Thread.currentThread().getId();
        // The result comes from this thread's connection, so consume it before releasing that
        // connection.
        ResultSet rows = manage.getSelectData(threadId, sql, param);
        return rows;
    }

    /**
     * DB1件処理（Insert,Update,Delete）
     * @param sql SQL文
     * @throws AtareSysException 発生例外
     * @return 処理件数
     */
    public static int dbExec(String sql) throws AtareSysException {
        return dbExec(sql, null);
    }

    /**
     * DB1件処理（Insert,Update,Delete）
     * @param sql SQL文
     * @param param SQL文処理用パラメータ
     * @throws AtareSysException 発生例外
     * @return 処理件数
     */
    public static int dbExec(String sql, List<String> param) throws AtareSysException {
        // sqlserver用に補正
        String driver = SystemProperties.getDbDriver();
        // Same "||" rewrite as dbSelect; the PostgreSQL top(1) handling is not applied here.
        if (driver.indexOf("sqlserver") != -1) {
            if (sql.indexOf("+") != -1) {
                System.out.println("SqlCheck:'+'Find 文字列結合で+の使用は禁止しています。\n" +
                                   "文字列結合は||を使用してください。\n" +
                                   "文字列結合でなければOKです気にしないでください。\n" +
                                		   sql);
            }
            sql = sql.replace("||", "+");
        }
        // 処理呼び出し
        long threadId = Thread.currentThread().getId();
        int executedCount = manage.dbExec(threadId , sql , param);
        return executedCount;
    }

    /**
     * トランザクション開始処理
     * @throws AtareSysException 発生例外
     * @return 成功
     */
    public static boolean dbBeginTran() throws AtareSysException {
        // Begin, commit and rollback all key by thread id, so a transaction must stay on one
        // thread.
        long threadId = Thread.currentThread().getId();
        return manage.dbBeginTran(threadId);
    }

    /**
     * コミット処理
     * @throws AtareSysException 発生例外
     * @return 成功
     */
    public static boolean dbCommitTran() throws AtareSysException {
        long threadId = Thread.currentThread().getId();
        return manage.dbCommitTran(threadId);
    }

    /**
     * ロールバック処理
     * @throws AtareSysException 発生例外
     */
    public static void dbRollbackTran() throws AtareSysException {
        long threadId = Thread.currentThread().getId();
        manage.dbRollbackTran(threadId);
        // Rollback also releases the connection. Commit does not, so after a commit the caller
        // calls freeConnection itself.
        manage.freeConnection(threadId);
    }

    /**
     * nvl処理
     * @param szStr 文字
     * @param szDef デフォルト値
     */
    public static String nvl(String szStr, String szDef) {
        return manage.nvl(szStr, szDef);
    }

    /**
     * DBコネクションの取得
     * @throws AtareSysException 発生例外
     * @return 取得データ
     */
    public static Connection getDbConnection() throws AtareSysException {
        long threadId = Thread.currentThread().getId();
        return manage.getConnection(threadId);
    }

    /**
     * 指定行取出し用select文変換作成関数。
     * @param sql        SQL文
     * @param start      開始位置
     * @param lineCount  取得行
     * @return 変換後のSQL文
     */
    public static String convRowNumSql(String sql,int start , int lineCount){
        String driver = SystemProperties.getDbDriver();
        String newstr = "";
        // SQL文の文字最後のチェック
        for( int s=sql.length() -1;s>=0;s--){
            if(sql.charAt(s)==';'){
                sql = sql.substring(0 , s);
                break;
            }
            if(sql.charAt(s)==' ') continue;
            break;
        }
        // SQL Server accepts OFFSET/FETCH only when the statement has an ORDER BY.
        if(driver.indexOf("sqlserver")!=-1){
            newstr += sql + " offset " + start +" rows " +" fetch next " + lineCount +" rows only ";
        }else if((driver.indexOf("postgre")!=-1)||(driver.indexOf("mysql")!=-1)){
            // postgresql対応
            newstr += sql + " limit " + lineCount +" offset " + start + " ";
        }else if(driver.indexOf("oracle")!=-1){
            // Expects a lowercase "select" followed by one space. With start 0 and lineCount 10,
            // "select a from t" becomes "select * from (select  rownum as rn , a from t) where rn
            // between 0 and 10".
            int wNum = sql.indexOf("select");     // "select"という単語を探す。
            wNum += 6;                              // 6文字先
            String insql = sql.substring(0,wNum + 1);
            String newsql =  sql.substring(wNum);
            newstr += "select * from ("+ insql + " rownum as rn ," + newsql +") where rn between " + start+ " and " + (start+lineCount) + " ";
        }
        // Empty when the driver matches no known database.
        return newstr;
    }

    /**
     * 全コネクションを閉じる。
     */
    public static void closeAllConnections() {
        // Closes the connections of every thread, not only the current one.
        manage.closeAllConnections();
    }
}
