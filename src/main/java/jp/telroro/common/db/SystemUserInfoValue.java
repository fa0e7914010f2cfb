/*
 * Stores one string value per key of user info id, info name and sub name in
 * t_system_user_info_value. Each static get or set call opens its own DbIsolate and transaction,
 * and builds an instance around it. It locks the row through dbSelect, then inserts, updates or
 * just reads it, then commits or rolls back. The instance's four fields carry column values
 * between dbSelect, dbInsert and dbUpdate, so a select overwrites whatever the setters placed
 * there earlier. The three-argument overloads fix the sub name to the empty string.
 */
package jp.telroro.common.db;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;

/**
 * テーブル:t_system_user_info_valueのDBアクセスクラス <br>
 * 使い方) <br>
 * SystemUserInfoValue t_system_user_info_value = new SystemUserInfoValue(dbIsolate);
 * <br>
 */
public class SystemUserInfoValue implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * ユーザ情報ID
	 */
	private String userInfoId = "";
	public String getUserInfoId( ){
		return this.userInfoId;
	}
	public void setUserInfoId(final String pUserInfoId) {
		this.userInfoId = pUserInfoId;
	}

	/**
	 * 情報名
	 */
	private String infoName = "";
	public String getInfoName( ){
		return this.infoName;
	}
	public void setInfoName(final String pInfoName) {
		this.infoName = pInfoName;
	}

	/**
	 * 補助名
	 */
	private String subName = "";
	public String getSubName( ){
		return this.subName;
	}
	public void setSubName(final String pSubName) {
		this.subName = pSubName;
	}

	/**
	 * 情報値
	 */
	private String infoValue = "";
	public String getInfoValue( ){
		return this.infoValue;
	}
	public void setInfoValue(final String pInfoValue) {
		this.infoValue = pInfoValue;
	}

	/**
	 * Every statement of an instance runs through this DbIsolate, so all of them share whatever
	 * transaction its owner has begun.
	 */
	private DbIsolate dbIsolate = null;
	private HashMap<String,String> fieldsArray = new HashMap<String,String>();

	/**
	 * コンストラクタ
	 * @param dbIsolate クラス:DbIsolate 分離された領域でのデータベースアクセス
	 * @throws AtareSysException 異常終了
	 */
	public SystemUserInfoValue(final DbIsolate dbIsolate) throws AtareSysException {
		fieldsArray.put("user_info_id", "t_system_user_info_value.user_info_id");
		fieldsArray.put("info_name", "t_system_user_info_value.info_name");
		fieldsArray.put("sub_name", "t_system_user_info_value.sub_name");
		fieldsArray.put("info_value", "t_system_user_info_value.info_value");
		this.dbIsolate = dbIsolate;
	}

	/**
	 * Reads the value for the full key, or creates the row with pDefault when none exists. For
	 * example, a first call for ("u1", "color", "main", "red") inserts and returns "red". A later
	 * call with default "blue" finds the row and still returns "red".
	 */
	public static String getUserInfoValue(
			final String pUserInfoId,
			final String pInfoName,
			final String pSubName,
			final String pDefault
			) throws AtareSysException {
		DbIsolate dbIsolate = null;

		try {
			dbIsolate = new DbIsolate();
			// The transaction starts before the select, so the lock dbSelect takes lasts until the
			// commit or rollback below.
			dbIsolate.dbBeginTran();
			SystemUserInfoValue systemUserInfoValue = new SystemUserInfoValue(dbIsolate);
			if( systemUserInfoValue.dbSelect(pUserInfoId,pInfoName,pSubName) == false ){
				systemUserInfoValue.setUserInfoId(pUserInfoId);
				systemUserInfoValue.setInfoName(pInfoName);
				systemUserInfoValue.setSubName(pSubName);
				systemUserInfoValue.setInfoValue(pDefault);
				systemUserInfoValue.dbInsert();
			}
			dbIsolate.dbCommitTran();
			dbIsolate.freeConnection();
			// This is the stored value when the row existed; otherwise it is pDefault, which was
			// just inserted.
			return systemUserInfoValue.getInfoValue();
		} catch (AtareSysException e) {
			e.printStackTrace();
			dbIsolate.dbRollbackTran();
			throw new AtareSysException(e);
		} finally {
			dbIsolate.freeConnection();
		}
	}

	/**
	 * Same lookup-or-create as the four-argument form, with the sub name fixed to "" both in the
	 * lookup and in the inserted row.
	 */
	public static String getUserInfoValue(
			final String pUserInfoId,
			final String pInfoName,
			final String pDefault
			) throws AtareSysException {
		DbIsolate dbIsolate = null;

		try {
			dbIsolate = new DbIsolate();
			dbIsolate.dbBeginTran();
			SystemUserInfoValue systemUserInfoValue = new SystemUserInfoValue(dbIsolate);
			if( systemUserInfoValue.dbSelect(pUserInfoId,pInfoName,"") == false ){
				systemUserInfoValue.setUserInfoId(pUserInfoId);
				systemUserInfoValue.setInfoName(pInfoName);
				systemUserInfoValue.setSubName("");
				systemUserInfoValue.setInfoValue(pDefault);
				systemUserInfoValue.dbInsert();
			}
			dbIsolate.dbCommitTran();
			dbIsolate.freeConnection();
			return systemUserInfoValue.getInfoValue();
		} catch (AtareSysException e) {
			e.printStackTrace();
			dbIsolate.dbRollbackTran();
			throw new AtareSysException(e);
		} finally {
			dbIsolate.freeConnection();
		}
	}

	/**
	 * Inserts the row when the key is absent and otherwise overwrites its info_value, both inside
	 * one transaction.
	 */
	public static void setUserInfoValue(
			final String pUserInfoId,
			final String pInfoName,
			final String pSubName,
			final String pInfoValue
			) throws AtareSysException {
		DbIsolate dbIsolate = null;

		try {
			dbIsolate = new DbIsolate();
			dbIsolate.dbBeginTran();
			SystemUserInfoValue systemUserInfoValue = new SystemUserInfoValue(dbIsolate);
			if( systemUserInfoValue.dbSelect(pUserInfoId,pInfoName,pSubName) == false ){
				systemUserInfoValue.setUserInfoId(pUserInfoId);
				systemUserInfoValue.setInfoName(pInfoName);
				systemUserInfoValue.setSubName(pSubName);
				systemUserInfoValue.setInfoValue(pInfoValue);
				systemUserInfoValue.dbInsert();
			}
			else{
				// The value is set after dbSelect because dbSelect has just replaced all four
				// fields with the row read from the table.
				systemUserInfoValue.setInfoValue(pInfoValue);
				systemUserInfoValue.dbUpdate(pUserInfoId,pInfoName,pSubName);
			}
			dbIsolate.dbCommitTran();
		} catch (AtareSysException e) {
			e.printStackTrace();
			dbIsolate.dbRollbackTran();
			throw new AtareSysException(e);
		} finally {
			dbIsolate.freeConnection();
		}
	}

	/**
	 * Insert-or-update like the four-argument form, keyed by an empty sub name.
	 */
	public static void setUserInfoValue(
			final String pUserInfoId,
			final String pInfoName,
			final String pInfoValue
			) throws AtareSysException {
		DbIsolate dbIsolate = null;

		try {
			dbIsolate = new DbIsolate();
			dbIsolate.dbBeginTran();
			SystemUserInfoValue systemUserInfoValue = new SystemUserInfoValue(dbIsolate);
			if( systemUserInfoValue.dbSelect(pUserInfoId,pInfoName,"") == false ){
				systemUserInfoValue.setUserInfoId(pUserInfoId);
				systemUserInfoValue.setInfoName(pInfoName);
				systemUserInfoValue.setSubName("");
				systemUserInfoValue.setInfoValue(pInfoValue);
				systemUserInfoValue.dbInsert();
			}
			else{
				systemUserInfoValue.setInfoValue(pInfoValue);
				systemUserInfoValue.dbUpdate(pUserInfoId,pInfoName,"");
			}
			dbIsolate.dbCommitTran();
		} catch (AtareSysException e) {
			e.printStackTrace();
			dbIsolate.dbRollbackTran();
			throw new AtareSysException(e);
		} finally {
			dbIsolate.freeConnection();
		}
	}

	/**
	 * データベースからの読み出し処理、1レコードのみ読み出し、排他ロック
	 * @param pUserInfoId ユーザ情報ID
	 * @param pInfoName 情報名
	 * @return true 正常終了、false データ無し
	 * @throws AtareSysException 異常終了
	 */
	private boolean dbSelect(final String pUserInfoId, final String pInfoName, final String pSubName) throws AtareSysException {
		// Picks the SQL dialect from the configured driver name. A name containing sqlserver,
		// found past its first character, gets table lock hints. Any other driver gets a trailing
		// for update clause.
		String driverName = SystemProperties.getDbDriver();
		String sql = "";
		if(driverName.indexOf("sqlserver")>0){
			// ROWLOCK, XLOCK and HOLDLOCK ask for an exclusive row lock that is held to the end of
			// the transaction, matching the effect of for update in the other branch.
			sql = "select "
				+" "+"t_system_user_info_value.user_info_id"
				+","+"t_system_user_info_value.info_name"
				+","+"t_system_user_info_value.sub_name"
				+","+"t_system_user_info_value.info_value"
				+" "+"from t_system_user_info_value "
				+" "+"with (ROWLOCK,XLOCK,HOLDLOCK) "
				+" "+"where user_info_id = "+DbS.chara(pUserInfoId)
				+" "+"and   info_name    = "+DbS.chara(pInfoName)
				+" "+"and   sub_name    = "+DbS.chara(pSubName);
		}
		else{
			sql = "select "
				+" "+"t_system_user_info_value.user_info_id"
				+","+"t_system_user_info_value.info_name"
				+","+"t_system_user_info_value.sub_name"
				+","+"t_system_user_info_value.info_value"
				+" "+"from t_system_user_info_value "
				+" "+"where user_info_id = "+DbS.chara(pUserInfoId)
				+" "+"and   info_name    = "+DbS.chara(pInfoName)
				+" "+"and   sub_name    = "+DbS.chara(pSubName)
				+" "+"for update;";
		}
		List<HashMap<String, String>> rs = null;
		rs = dbIsolate.dbSelect(sql);
		// When no row matches, the fields are left untouched, so the caller's setters alone decide
		// what dbInsert writes.
		if ( rs.size() == 0 ){
			return false;
		}
		// Only the first row is read; the three key columns are expected to match at most one row.
		HashMap<String, String> map = rs.get(0);
		// The fields take the row's values, replacing anything set before the select.
		this.setUserInfoId( DbI.chara(map.get("user_info_id")) );
		this.setInfoName( DbI.chara(map.get("info_name")) );
		this.setSubName( DbI.chara(map.get("sub_name")) );
		this.setInfoValue( DbI.chara(map.get("info_value")) );
		return true;
	}

	/**
	 * Writes the four current field values as a new row. Any count other than one affected row
	 * throws, which sends the static callers into their rollback.
	 */
	private boolean dbInsert() throws AtareSysException {
		String sql = ""
				+ "insert into t_system_user_info_value ("
				+ " "+ "user_info_id"
				+ ","+ "info_name"
				+ ","+ "sub_name"
				+ ","+ "info_value"
				+ " "+") values ("
				+ " "+    DbO.chara( this.getUserInfoId() )
				+ ","+    DbO.chara( this.getInfoName() )
				+ ","+    DbO.chara( this.getSubName() )
				+ ","+    DbO.chara( this.getInfoValue() )
				+ " "+")";
		int ret = 0;
		ret = dbIsolate.dbExec(sql);

		if (ret != 1) {
			throw new AtareSysException("dbInsert number or record exception.");
		}

		return true;
	}

	/**
	 * Changes only info_value, taken from this instance, in the row matched by the key parameters.
	 * It throws unless exactly one row is affected.
	 */
	private boolean dbUpdate(final String pUserInfoId, final String pInfoName, final String pSubName) throws AtareSysException {
		String sql = ""
				+ "update t_system_user_info_value"
				+ " "+"set"
				+ " "+" info_value = "+DbO.chara( this.getInfoValue() )
				+ " "+"where user_info_id = "+DbS.chara(pUserInfoId)
				+ " "+"  and info_name    = "+DbS.chara(pInfoName)
				+ " "+"  and sub_name    = "+DbS.chara(pSubName);
		int ret = 0;
		ret = dbIsolate.dbExec(sql);

		if (ret != 1) {
			throw new AtareSysException("dbUpdate number or record exception.");
		}

		return true;
	}

	/**
	 * 1レコードのみ削除
	 * @param pUserInfoId ユーザ情報ID
	 * @param pInfoName 情報名
	 * @return true:正常終了
	 * @throws AtareSysException 異常終了
	 */
	public boolean delete(final String pUserInfoId, final String pInfoName, final String pSubName) throws AtareSysException {
		// Unlike the static methods, this does not begin, commit or free anything; it runs inside
		// whatever transaction the constructor's DbIsolate has open. A key that matches no row
		// affects zero rows and so throws rather than returning false.
		String sql = ""
				+ "delete from t_system_user_info_value "
				+ " "+"where user_info_id = "+DbS.chara(pUserInfoId)
				+ " "+"  and info_name    = "+DbS.chara(pInfoName)
				+ " "+"  and sub_name    = "+DbS.chara(pSubName);
		int ret = 0;
		ret = dbIsolate.dbExec(sql);

		if (ret != 1) {
			throw new AtareSysException("dbDelete number or record exception.");
		}
		return true;
	}
}
