/*
 * Wraps one JDBC connection per instance, opened lazily from the constructor's driver, URL and
 * credentials and reused while it stays valid. Queries come back either as lists of
 * column-name-to-string maps built by getResultData, or as open ResultSets that the caller reads
 * with getNextResultData and then closes. Updates return the driver's row count. The driver class
 * name picks the dialect: dbSelect rewrites concatenation or top(1), and convRowNumSql appends
 * paging syntax. Transactions use the same cached connection, so dbBeginTran, the statements and
 * dbCommitTran or dbRollbackTran must run on one instance, followed by dbClose.
 */
package jp.telroro.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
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
import jp.telroro.common.util.DateUtil;

/**
 * DBクラス
 * プロパティファイルで指定したDBに対し以下の機能を実現します。
 * １）コネクションオブジェクトの管理
 * ２）SELECT＋PrepareStatement／Statement
 * ３）INSERT、UPDATE、DELETE＋PrepareStatement／Statement
 * ４）トランザクション制御（Commit、Rollback等）
 */
public class DbIndividual{

	private String driver;        // JDBC DBドライバ
	private String url;           // JDBC DB接続文字列
	private String user;          // DBログインユーザ
	private String password;      // DBパスワード

	/**
	 * Shared by every method of the instance. It is null until the first getConnection and stays
	 * non-null, though closed, after dbClose.
	 */
	private Connection con = null;

	private LogManager log;
	/** コンストラクタ
	 * @param pDriver
	 * @param pUrl
	 * @param pUser
	 * @param pPassword
	 * @throws AtareSysException
	 */
	public DbIndividual(String pDriver, String pUrl, String pUser, String pPassword) 
	  throws AtareSysException {
		driver = pDriver;
		url = pUrl;
		user = pUser;
		password = pPassword;

		// ログ出力用のディレクトリ等の情報をセットする。
		log = LogManager.getInstance();
	}

	/**
	 * コネクション取得
	 * @throws AtareSysException
	 */
	private Connection getConnection() throws AtareSysException{

		try{
			// isValid waits at most 10 seconds and is false for a closed connection, so a query
			// after dbClose opens a fresh one. A fresh connection starts in auto-commit mode,
			// whatever an earlier dbBeginTran set.
			if(con != null && con.isValid(10)){
				// 既にコネクションを取得済みなら使いまわし。
				return con;
			}
			Class.forName(driver);
			con = DriverManager.getConnection(url, user, password);
			return con;
		}
		catch(SQLException e){
			throw new AtareSysException(e);
		}
		catch(ClassNotFoundException e){
			throw new AtareSysException(e);
		}
	}

	/**
	 * DBに対して閉じる作業を行います。
	 * そのクラスでfinal的に呼んでください。
	 * @throws AtareSysException
	 */
	public void dbClose() throws AtareSysException {
		if(con == null){
			return;
		}
		try{
			con.close();
		}
		catch(SQLException e){
			throw new AtareSysException(e);
		}
	}

	/**
	 * 行取得SQL実行
	 * convRowNumSqlでページ単位の取得SQLに変換して実行します。
	 * @param sql
	 * @param start
	 * @param lineCount
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelectRows(
	  String sql, int start, int lineCount) throws AtareSysException{

		// The paged SQL still passes through dbSelect(String, List), so that method's dialect
		// rewrites also apply.
		String s = convRowNumSql(sql, start, lineCount);

		// 問い合わせを行う。
		return dbSelect(s, null);
	}

	/**
	 * 複数行取得SQL実行（Resultsetをそのまま取得します）
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet dbSelectResultSet(String sql)
		throws AtareSysException{

		// The Statement is left open because closing it would close the returned ResultSet;
		// closing the ResultSet is the caller's job.
		Statement state = null;
		ResultSet rs = null;

		try{
			try{
				Connection tmpCon = getConnection();
				state = tmpCon.createStatement();
				rs = state.executeQuery(sql);
				return rs;
			}
			catch(SQLException se){
				throw new AtareSysException(se);
			}
			finally{
				if(state != null){
					state = null;
				}
			}
		}
		catch(Exception e){
			System.out.println("e:" + e);
			e.printStackTrace();
			throw new AtareSysException(e);
		}
	}

	/**
	 * 複数行取得SQL実行（バイナリ行を使用する場合はこのメソッドで取得してください。）
	 * 終端まで来るとNULLを返します。
	 */
	public HashMap<String, String> getNextResultData(ResultSet rs)
		throws AtareSysException{

		// Returns one row per call, or null when rs is null or has no more rows. Keys are
		// lower-cased column names, whereas getResultData keeps the driver's case.
		HashMap<String, String> map = null;
		try{
			if (rs != null) {
				ResultSetMetaData meta = rs.getMetaData();
				if (rs.next()) {
					map = new HashMap<String, String>();
					// DATE, TIME and TIMESTAMP columns are formatted by DateUtil, and all other
					// types are read with getString. nvl turns SQL NULL and blanks into "" and
					// strips trailing spaces.
					for (int i=1; i<=meta.getColumnCount(); i++) {
						String value = null;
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
						map.put(meta.getColumnName(i).toLowerCase(), value);
					}
				}
			}
		}
		catch (Exception e) {
			throw new AtareSysException(e);
		}
		return map;
	}

	/**
	 * 複数行取得SQL実行(バインドありでもそのまま使えます。)
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelect(String sql)
		throws AtareSysException {

		return dbSelect(sql, null);
	}

	/**
	 * 複数行取得SQL実行(バインドありでもそのまま使えます。)
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet getSelectData(String sql)
		throws AtareSysException {

		return getSelectData(sql,  null);
	}

	/**
	 * バインドなしの場合、更新系処理を実施する。
	 * @param sql
	 * @throws AtareSysException
	 */
	public int dbExec(String sql) throws AtareSysException{
		return dbExec(sql, null);
	}

	/**
	 * 複数行取得SQL実行
	 * @param sql
	 * @param param
	 * @return
	 * @throws AtareSysException
	 */
	public List<HashMap<String, String>> dbSelect(String sql, List<String> param)
		throws AtareSysException {

		// JDBC独自の共通処理
		if (driver.indexOf("sqlserver") != -1){
			// This only prints a warning; the SQL still runs.
			if (sql.indexOf("+") != -1) {
				System.out.println("SqlCheck:'+'Find 文字列結合で+の使用は禁止しています。\n文字列結合は||を使用してください。\n文字列結合でなければOKです気にしないでください。\n" + sql);
			}
			// For example, "a || b" becomes "a + b". This rewrite happens only here, not in
			// getSelectData or dbExec.
			sql = sql.replace("||", "+");
		}
		// sqlserverのtop(1)をpg用に LIMIT 1 OFFSET 0 へ書き換える。
		if (driver.indexOf("postgresql") != -1){
			// For example, "select top(1) id from t" becomes "select   id from t LIMIT 1 OFFSET 0
			// ". Only the lowercase spelling is matched, and the clause is always appended at the
			// very end.
			if((sql.indexOf("top(1)")!= -1)){
				sql = sql.replace("top(1)" , " ");
				sql = sql + " LIMIT 1 OFFSET 0 ";
			}
		}
		Statement state = null;
		try{
			try{
				// A null list runs a plain Statement. Any non-null list, even an empty one, goes
				// through a PreparedStatement.
				if(param == null){
					state = getConnection().createStatement();
					return getResultData(state.executeQuery(sql));
				}
				else{
					state = getConnection().prepareStatement(sql);
					if(param != null && param.size() > 0) {
						// Each value is bound as a string at 1-based position i + 1, so the list
						// order must match the ? placeholders.
						for(int i = 0; i < param.size(); i++){
							((PreparedStatement)state).setString(i + 1, param.get(i));
						}
					}
					return getResultData(((PreparedStatement)state).executeQuery());
				}
			}
			catch(SQLException se){
				log.error(this.getClass(), sql, se);
				throw new AtareSysException(se);
			}
			finally{
				// The statement can be closed here because getResultData has already copied every
				// row into maps.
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
	 * 複数行取得SQL実行
	 * ResultSetを返すためStatementは閉じません。
	 * @param sql
	 * @param param
	 * @return
	 * @throws AtareSysException
	 */
	public ResultSet getSelectData(String sql, List<String> param)
		throws AtareSysException {

		// Uses the same binding rules as dbSelect but skips its dialect rewrites, and leaves the
		// statement open behind the returned ResultSet.
		Statement state = null;
		try{
			try{
				if(param == null){
					state = getConnection().createStatement();
					return state.executeQuery(sql);
				}
				else{
					state = getConnection().prepareStatement(sql);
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
				throw new AtareSysException(se);
			}
			finally{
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
	 * ResultSetは閉じず呼びもとでとじてください。
	 * @param rs
	 * @return
	 */
	private List<HashMap<String, String>> getResultData(ResultSet rs)
		throws SQLException {

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		if(rs != null){
			ResultSetMetaData meta = rs.getMetaData();
	    	while (rs.next()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i=1; i<=meta.getColumnCount(); i++) {
					String value = null;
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
					// Keys are column names exactly as the driver reports them. If two columns
					// share a name, the later one's value overwrites the earlier one.
					map.put(meta.getColumnName(i), value);
				}
				list.add(map);
	    	}
		}
		return list;
	}

	/**
	 * dbExec(String sql)のバインド変数対応版
	 * @param sql
	 * @return
	 * @throws AtareSysException
	 */
	public int dbExec(String sql, List<String> param) throws AtareSysException{

		Statement state = null;
		int retInt = 0;

		try{
			try{
				if(param == null){
					state = getConnection().createStatement();
					return state.executeUpdate(sql);
				}
				else{
					state = getConnection().prepareStatement(sql);
					if(param != null && param.size() > 0) {
						for(int i = 0; i < param.size(); i++){
							((PreparedStatement)state).setString(i + 1, param.get(i));
						}
					}
					return ((PreparedStatement)state).executeUpdate();
				}
			}
			catch(SQLException se){
				log.error(this.getClass(), sql, se);
				throw new AtareSysException(se);
			}
			finally{
				if(state != null){
					// The statement is closed before the count reaches the caller. A failure while
					// closing lands in the outer catch and is wrapped.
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
	 * トランザクションＢＥＧＩＮ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbBeginTran() throws AtareSysException{

		// After this, statements on the cached connection stay uncommitted until dbCommitTran or
		// dbRollbackTran. An SQLException yields false, but an AtareSysException from
		// getConnection propagates.
		boolean retBool = true;

		try{
			getConnection().setAutoCommit(false);
		} catch (SQLException se) {
			retBool = false;
			log.error(this.getClass(), "", se);
		}

		return retBool;
	}

	/**
	 * トランザクションＣＯＭＭＩＴ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbCommitTran() throws AtareSysException{

		boolean retBool = true;

		try {
			getConnection().commit();
		} catch (SQLException se) {
			retBool = false;
			log.error(this.getClass(), "", se);
		}
		return retBool;
	}

	/**
	 * トランザクションＲＯＬＬＢＡＣＫ
	 * @return
	 * @throws AtareSysException
	 */
	public boolean dbRollbackTran() throws AtareSysException{

		boolean retBool = true;

		try {
			getConnection().rollback();
		} catch (SQLException se) {
			retBool = false;
			log.error(this.getClass(), "", se);
		}

		return retBool;
	}

	/**
	 * NVL関数
	 * 文字列がnullまたは空白のみの場合、szDefを返す。
	 * それ以外は末尾の空白（全角・半角）を除去して返す。
	 */
	public String nvl(String szStr, String szDef){

		String szRet = "";
		if(szStr == null){
			return szDef;
		}
		if(szStr.trim().equals("")){
			return szDef;
		}

		szRet = szStr;
		int e = -1;
		for(int i = szRet.length() - 1; i >= 0; i--){
			if(szRet.charAt(i) != '　' && szRet.charAt(i) != ' '){
				e = i;
				break;
			}
		}

		if(e == -1){
			return szDef;
		}
		else{
			return szRet.substring(0, e+1);
		}
	}

	/**
	 * 引数のSQLを（行取得できれば可の限りで）行番号SQLに変換する。
	 * @param sql
	 * @param start
	 * @param lineCount
	 * @return
	 */
	public String convRowNumSql(String sql, int start, int lineCount){
		String str = "";

		// 引数のsqlの末尾が[;]になっている場合は削除する。
		for(int i = sql.length() - 1; i >= 0; i--){
			if(sql.charAt(i) == ';'){
				// ;までの記述を使う。
				sql = sql.substring(0, i);
				break;
			}
			else if(sql.charAt(i) != ' '){
				// ;無しの場合は今のままで可。
				break;
			}
		}

		// The dialect is matched by substring of the driver class name, and a driver that matches
		// no branch gets back "". With start 20 and lineCount 10, SQL Server gets "offset 20 rows
		// fetch next 10 rows only" and PostgreSQL or MySQL gets "limit 10 offset 20"; both treat
		// start as a zero-based row offset.
		if (driver.indexOf("sqlserver") != -1){
		// offset xx rows fetch next xx rows only の構文の場合
			str += sql + " offset " + start + " rows "
				+" fetch next " + lineCount + " rows only ";
		}
		else if (driver.indexOf("postgre") != -1 || driver.indexOf("mysql") != -1){
			// JDBCにpostgresqlが含まれる場合・・・
			str += sql
			+" limit " + lineCount
			+" offset " + start
			+" ";
		}
		else if (driver.indexOf("oracle") != -1){

			// 【select】の位置を見つける。
			int pos = sql.indexOf("select");

			// Only the first lowercase "select" is searched for. rownum is added in an inner query
			// and filtered outside it. With start 20 and lineCount 10 the filter is "rn between 20
			// and 30", which includes both ends.
			pos = pos + 6; // 【select】ならば6を足して位置をずらす。
			String str1 = sql.substring(0,pos+1); // 【select】まで処理文を切り出します。
			// 残りの部分
			String str2 = sql.substring(pos);
			// 先頭の【select】の後ろにrownumを挿入する。
			str += "select * from (" + str1 + " rownum as rn ,"+ str2 + ") where rn between " + start + " and " + (start + lineCount) + " ";
		}
		// ページャ用の行番号指定のSQLになった。
		return str;
	}
}
