/*
 * Gives each instance an id made from the millisecond clock and kept unique under a lock, then
 * forwards every query, update and transaction call to one shared DbManage together with that id.
 * The shared DbManage is built once by the static initializer from SystemProperties.
 * freeConnection, dbRollbackTran and finalize hand the id's connection back through it, and
 * dbCommitTran does so through DbManage.
 */
package jp.telroro.common.db;

import java.sql.ResultSet;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.log.LogManager;

/**
 * DBクラス
 * プロパティファイルで指定したDBに対し以下の機能を実現します。
 * 1)コネクションオブジェクトの管理
 * 2)SELECT＋PrepareStatement／Statement
 * 3)INSERT、UPDATE、DELETE＋PrepareStatement／Statement
 * 4)トランザクション制御（Commit、Rollback等）
 */
public class DbIsolate
{
	/** テスト起動用 */
	public static void main(String[] args) throws AtareSysException
	{
		DbIsolate dbIsolate = new DbIsolate();
		DbIsolate dbIsolate2 = new DbIsolate();
		// The message prints only if two ids collide, which createUniqueId rules out.
		if (dbIsolate.uniqueId == dbIsolate2.uniqueId) {
			System.out.println("一緒");
		}
	}

	/**
	 * Set once in the constructor and used as the key for every DbManage call.
	 */
	private long uniqueId = 0;
	private static DbManage dbManage;
	private static LogManager log;
	/** constructor */
	public DbIsolate() throws AtareSysException
	{
		uniqueId = createUniqueId();
	}
	// 直前に払い出したuniqueId（インスタンス間で重複させないため）
	private static Long uniqueIdOld=new Long(0);
	private static Object sync=new Object();
	// ログを生成
	static {
		log = LogManager.getInstance();

        try {
            // Runs when the class loads. If init throws, the error is only printed and dbManage
            // stays null, so later delegating calls fail.
            init();
        } catch (AtareSysException e) {
            e.printStackTrace();
            log.equals(e);
        }
	}

	private long createUniqueId() throws AtareSysException
	{
		long uid = new Date().getTime();

		synchronized (sync) {
			// 前回の値より大きくなるまで待つ
			while (uid <= uniqueIdOld) {
				uid=new Date().getTime();
			}
			uniqueIdOld = uid;
		}

		return uid;
	}

	/**
	 * Releases this id's connection when the object is garbage-collected, even if the owner never
	 * called freeConnection.
	 */
	public void finalize() throws Throwable
	{
		try {
			freeConnection();

		} finally {
			super.finalize();
		}
	}

	/** init static */
	public static void init() throws AtareSysException
	{
		dbManage = new DbManage("DbIsolate", SystemProperties.getDbDriver(),
			SystemProperties.getDbUrl(),
			SystemProperties.getDbUser(),
			SystemProperties.getDbPassword());
	}

	public void freeConnection()
	{
		dbManage.freeConnection(uniqueId);
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * 複数行取得SQL実行(バインドありでもそのまま使えます。)
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelect(String sql)
		throws AtareSysException
	{
		return dbSelect(sql, null);
	}

	/**
	 * 複数行取得SQL実行
	 * @param sql
	 * @param param
	 * @return
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelect(String sql, List<String> param)
		throws AtareSysException
	{
		return dbManage.dbSelect(uniqueId, sql, param);
	}

	/**
	 * 複数行取得SQL実行(バインドありでもそのまま使えます。)
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet getSelectData(String sql)
		throws AtareSysException
	{
		return getSelectData(sql,  null);
	}

	/**
	 * 複数行取得SQL実行
	 * @param sql
	 * @param param
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet getSelectData(String sql, List<String> param)
	throws AtareSysException
	{
		return dbManage.getSelectData(uniqueId, sql, param);
	}

	/**
	 * バインドなしの場合、更新系処理を実施する。
	 * @param sql
	 * @throws AtareSysException
	 */
	public int dbExec(String sql) throws AtareSysException
	{
		return dbExec(sql, null);
	}

	/**
	 * dbExec(String sql)のバインド変数対応版
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public int dbExec(String sql, List<String> param) throws AtareSysException
	{
		return dbManage.dbExec(uniqueId, sql, param);
	}

	/**
	 * トランザクションＢＥＧＩＮ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbBeginTran() throws AtareSysException
	{
		return dbManage.dbBeginTran(uniqueId);
	}

	/**
	 * トランザクションＣＯＭＭＩＴ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbCommitTran() throws AtareSysException
	{
		return dbManage.dbCommitTran(uniqueId);
	}

	/**
	 * Prints an AtareSysException and swallows it, so the caller gets no failure signal.
	 * DbManage.dbRollbackTran already frees the connection, and freeConnection is called once more
	 * right after it.
	 */
	public void dbRollbackTran()
	{
		try {
			dbManage.dbRollbackTran(uniqueId);
			dbManage.freeConnection(uniqueId);

		} catch (AtareSysException e) {
			e.printStackTrace();
		}
	}

	/**
	 * NVL関数
	 * 文字列がnullまたは空白のみの場合、szDefを返す。
	 */
	public String nvl(String szStr, String szDef)
	{
		return dbManage.nvl(szStr, szDef);
	}

	public static void closeAllConnections()
	{
		dbManage.closeAllConnections();
	}
}
