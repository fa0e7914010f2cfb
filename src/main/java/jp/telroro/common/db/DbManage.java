/*
 * Runs SQL for many callers over one DbConnectionPoolBase, where each call names its connection by
 * a uniqueId. A select either copies all rows into maps of column name to string and closes the
 * ResultSet, or returns the open ResultSet for row-by-row reading. Updates are written to the
 * console log before they run and return the row count. An SQLException, a commit, a rollback or a
 * failed begin each free that id's connection, so a transaction runs as begin, statements, then
 * dbCommitTran or dbRollbackTran.
 */
package jp.telroro.common.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.log.LogManager;
import jp.telroro.common.mq.ConsoleLog;
import jp.telroro.common.util.DateUtil;

/**
 * DBクラス
 * プロパティファイルで指定したDBに対し以下の機能を実現します。
 * ２）SELECT＋PrepareStatement／Statement
 * ３）INSERT、UPDATE、DELETE＋PrepareStatement／Statement
 * ４）トランザクション制御（Commit、Rollback等）
 */
public class DbManage{

	/**
	 * Holds the actual connections; every method reaches one through getConnection(uniqueId).
	 */
	private DbConnectionPoolBase dbConnectionPoolBase;

	private LogManager log;

	/**
	 * constructor
	 * @param parentName
	 * @param driver
	 * @param url
	 * @param user
	 * @param password
	 * @throws AtareSysException
	 */
	public DbManage(String parentName, String driver, String url, String user, String password)
		throws AtareSysException
	{
		dbConnectionPoolBase = new DbConnectionPoolBase(parentName, driver, url, user, password);

		// ログ出力用のディレクトリ等の情報をセットする。
		log = LogManager.getInstance();
	}

	public void closeAllConnections()
	{
		dbConnectionPoolBase.closeAllConnections();
	}

	public Connection getConnection(long uniqueId) throws AtareSysException
	{
		Connection connection = dbConnectionPoolBase.getConnection(uniqueId);
		return connection;
	}

	protected void freeConnection(long uniqueId)
	{
		dbConnectionPoolBase.freeConnection(uniqueId);
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * 複数行取得SQL実行(バインドありでもそのまま使えます。)
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelect(long uniqueId, String sql)
		throws AtareSysException{

		return dbSelect(uniqueId, sql, null);
	}

	/**
	 * 複数行取得SQL実行
	 * @param sql
	 * @param param
	 * @return
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelect(long uniqueId, String sql, List<String> param)
		throws AtareSysException {

		Statement state = null;
		try{
			try{
				// A null param means a plain Statement. Any non-null list, even an empty one, is
				// bound in order as strings at positions 1 to n.
				if(param == null){
					state = getConnection(uniqueId).createStatement();
					return getResultData(state.executeQuery(sql));
				}
				else{
					state = getConnection(uniqueId).prepareStatement(sql);
					if(param != null && param.size() > 0) {
						for(int i = 0; i < param.size(); i++){
							((PreparedStatement)state).setString(i + 1, param.get(i));
						}
					}
					return getResultData(((PreparedStatement)state).executeQuery());
				}
			}
			catch(SQLException se){
				log.error(this.getClass(), sql, se);
				// The id's connection is handed back before the error reaches the caller.
				freeConnection(uniqueId);
				throw new AtareSysException(se);
			}
			finally{
				if(state != null){
					state.close();
					state = null;
				}
			}
		}
		catch(Exception e){
			System.out.println("e:" + e);
			e.printStackTrace();
			log.error(this.getClass(), sql, e);
			throw new AtareSysException(e);
		}
	}

	/**
	 * 複数行取得SQL実行(バインドありでもそのまま使えます。)
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet getSelectData(long uniqueId, String sql)
		throws AtareSysException{

		return getSelectData(uniqueId, sql,  null);
	}

	/**
	 * 複数行取得SQL実行
	 * コネクションを開放せず、そのままResultSetを返す。（1レコード毎に処理する事が可能です。）
	 * @param sql
	 * @param param
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet getSelectData(long uniqueId, String sql, List<String> param)
		throws AtareSysException
	{
		Statement state = null;
		try{
			try{
				if(param == null){
					state = getConnection(uniqueId).createStatement();
					return state.executeQuery(sql);
				}
				else{
					state = getConnection(uniqueId).prepareStatement(sql);
					if(param != null && param.size() > 0) {
						for(int i = 0; i < param.size(); i++){
							((PreparedStatement)state).setString(i + 1, param.get(i));
						}
					}
					return ((PreparedStatement)state).executeQuery();
				}
			}
			catch(SQLException se){
				log.error(this.getClass(), sql, se);
				freeConnection(uniqueId);
				throw new AtareSysException(se);
			}
			finally{
				// Only the local reference is cleared. The statement stays open because closing it
				// would close the returned ResultSet, which the caller must close.
				if(state != null){
					state = null;
				}
			}
		}
		catch(Exception e){
			log.error(this.getClass(), sql, e);
			throw new AtareSysException(e);
		}
	}

	/**
	 * ResultSetのデータごとにハッシュマップへ登録し配列へ格納します。
	 * @param rs
	 * @return
	 */
	private List<HashMap<String, String>> getResultData(ResultSet rs)
		throws SQLException {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		if(rs != null){
			try {
				ResultSetMetaData meta = rs.getMetaData();
		    	while (rs.next()) {
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i=1; i<=meta.getColumnCount(); i++) {
						String value = null;
						// DATE, TIME and TIMESTAMP values go through DateUtil and all others
						// through getString, and nvl maps null or blank to "". If a column name
						// repeats, the last column's value is kept.
						switch (meta.getColumnType(i)) {
							case Types.DATE:
								value = nvl(DateUtil.formatDate(rs.getDate(i)), "");
								break;
							case Types.TIME:
								value = nvl(DateUtil.formatTime(rs.getTime(i)), "");
								break;
							case Types.TIMESTAMP:
								value = nvl(DateUtil.formatDateTime(rs.getTimestamp(i)), "");
								break;
							default:
								value = nvl(rs.getString(i), "");
								break;
						}
						map.put(meta.getColumnName(i), value);
					}
					list.add(map);
		    	}
			}
			finally {
				// Runs even if reading fails, so the ResultSet is always closed here, unlike the
				// one getSelectData returns.
				rs.close();
				rs = null;
			}
		}
		return list;
	}

	/**
	 * バインドなしの場合、更新系処理を実施する。
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public int dbExec(long uniqueId, String sql) throws AtareSysException{
		return dbExec(uniqueId, sql, null);
	}
	/**
	 * dbExec(String sql)のバインド変数対応版
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public int dbExec(long uniqueId, String sql, List<String> param) throws AtareSysException{

		Statement state = null;
		int retInt = 0;

		try{
			try{
				if(param == null){
					state = getConnection(uniqueId).createStatement();
					// The SQL is logged before it runs, so a statement that then fails still
					// appears in the console log.
					writeLog(uniqueId, sql, param);
					return state.executeUpdate(sql);
				}
				else{
					state = getConnection(uniqueId).prepareStatement(sql);
					if(param != null && param.size() > 0) {
						for(int i = 0; i < param.size(); i++){
							((PreparedStatement)state).setString(i + 1, param.get(i));
						}
					}
					writeLog(uniqueId, sql, param);
					return ((PreparedStatement)state).executeUpdate();
				}
			}
			catch(SQLException se){
				log.error(this.getClass(), sql, se);
				freeConnection(uniqueId);
				throw new AtareSysException(se);
			}
			finally{
				if(state != null){
					state.close();
					state = null;
				}
			}
		}
		catch(Exception e){
			log.error(this.getClass(), sql, e);
			throw new AtareSysException(e);
		}
	}

	/**
	 * sqlログを出力
	 * @param uniqueId
	 * @param sql
	 * @param param
	 * @throws AtareSysException
	 */
	public void writeLog(Long uniqueId, String sql, List<String> param)
			throws AtareSysException {

		// For example, uniqueId 5, sql "update t set a=?" and param ["x","y"] give "uniqueId=5
		// sql=update t set a=? param=x,y". A null list omits the param part, while an empty list
		// leaves "param=" with nothing after it.
		StringBuffer str = new StringBuffer(2048);

		// uniqueId
		str.append("uniqueId=" + uniqueId);

		// SQL
		str.append(" sql=" + sql);

		// param
		if(param != null) {
			str.append(" param=");
			for(int i = 0; i < param.size(); i++){
				if (i != 0) {
					str.append(',');
				}
				str.append(param.get(i));
			}
		}
		ConsoleLog.writeWithDateTime(str.toString());
	}

	/**
	 * トランザクションＢＥＧＩＮ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbBeginTran(long uniqueId) throws AtareSysException{

		boolean retBool = true;

		try{
			// Turns off auto-commit for the id's connection. On an SQLException the connection is
			// freed and false is returned, while an AtareSysException from getConnection
			// propagates.
			getConnection(uniqueId).setAutoCommit(false);
		} catch (SQLException se) {
			retBool = false;
			log.error(this.getClass(), "", se);
			freeConnection(uniqueId);
		}

		return retBool;
	}

	/**
	 * トランザクションＣＯＭＭＩＴ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbCommitTran(long uniqueId) throws AtareSysException{

		boolean retBool = true;

		try {
			getConnection(uniqueId).commit();
		} catch (SQLException se) {
			retBool = false;
			log.error(this.getClass(), "", se);
		}
		finally {
			// The connection is freed whether or not the commit succeeds.
			freeConnection(uniqueId);
		}
		return retBool;
	}

	/**
	 * トランザクションＲＯＬＬＢＡＣＫ（コネクションを開放する）
	 * @throws AtareSysException
	 */
	public void dbRollbackTran(long uniqueId) throws AtareSysException{

		// No rollback is called on the connection here; the method only frees the id's connection.
		// What happens to uncommitted work therefore depends on the pool's freeConnection.
		freeConnection(uniqueId);
	}

	/**
	 * Unlike DbIndividual.nvl, trailing spaces are kept, so "ab " comes back unchanged. null, or a
	 * value that trim() empties, returns szDef.
	 */
	public String nvl(String szStr, String szDef){

		if(szStr == null){
			return szDef;
		}
		if(szStr.trim().equals("")){
			return szDef;
		}

		return szStr;
	}
}
