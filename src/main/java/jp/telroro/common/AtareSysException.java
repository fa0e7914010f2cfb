package jp.telroro.common;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * システム用例外
 */
public class AtareSysException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * 例外が発生したクラス名
	 */
	private String szClassNm = null;

	/**
	 * 例外が発生したメソッド名
	 */
	private String szFuncNm = null;

	/**
	 * エラーコード
	 */
	private String szErrorCd = null;

	/**
	 * エラーメッセージ
	 * （エラーコードでメッセージ表から取得）
	 */
	private String szErrorMsg = null;

	/**
	 * コンストラクタ。
	 */
	public AtareSysException() {
		super();
	}

	/**
	 * コンストラクタ。
	 *
	 * @param szErrorCd デフォルトのエラーコード
	 * @param szSubMsg デフォルトのエラーメッセージ
	 */
	public AtareSysException(String szErrorCd, String szSubMsg) {
		super("ERROR [ErrCd=" + szErrorCd + ", " + szSubMsg + "]");
		//例外を発生させたパッケージ.クラス名を設定
		this.setClassNm(super.getStackTrace()[0].getClassName());
		//例外を発生させたメソッド名を設定
		this.setFuncNm(super.getStackTrace()[0].getMethodName());

		this.setErrorCd(szErrorCd);
	}

	/**
	 * コンストラクタ。
	 *
	 * @param szErrorCd エラーコード
	 */
	public AtareSysException(String szErrorCd) {

		this(szErrorCd ,"");

	}

	/**
	 * コンストラクタ。
	 *
	 * @param oErr アクティブなエクセプション
	 */
	public AtareSysException(SQLException oErr) {

		// The code is empty, so no message lookup is made: getErrorMsg stays null unless set
		// later, and the SQLException text goes only into the base message.
		this("" ,oErr.getMessage());
	}

	/**
	 * コンストラクタ。
	 *
	 * @param szErrorCd エラーコード
	 * @param oErr SQLException
	 */
	public AtareSysException(String szErrorCd, SQLException oErr) {

		this(szErrorCd ,oErr.getMessage());
	}

	/**
	 * コンストラクタ。例外のMessageを使用
	 * @param oErr アクティブなエクセプション
	 */
	public AtareSysException(Exception oErr) {

		// Only the message text is kept; the given exception is not attached as the cause.
		this("" , oErr.getMessage());
	}

	/**
	 * 例外が発生したクラス名を設定する。
	 *
	 * @param szClassNm 例外が発生したクラス名
	 */
	public void setClassNm(String szClassNm) {
		this.szClassNm = szClassNm;
	}

	/**
	 * 例外が発生したクラス名を取得する。
	 *
	 * @return 例外が発生したクラス名
	 */
	public String getClassNm() {
		return this.szClassNm;
	}

	/**
	 * 例外が発生したメソッド名を設定する。
	 *
	 * @param szFuncNm 例外が発生したメソッド名
	 */
	public void setFuncNm(String szFuncNm) {
		this.szFuncNm = szFuncNm;
	}

	/**
	 * 例外が発生したメソッド名を取得する。
	 *
	 * @return 例外が発生したメソッド名
	 */
	public String getFuncNm() {
		return this.szFuncNm;
	}

	/**
	 * エラーコードを設定する。
	 * 設定した時にそのエラーコードに対応するエラーメッセージも設定される。
	 *
	 * @param szErrorCd エラーコード
	 */
	public void setErrorCd(String szErrorCd) {
		// null is stored as "". With an empty code no lookup is made, and the earlier message is
		// left as it was.
		this.szErrorCd = szErrorCd != null ? szErrorCd :"";
		if (!this.szErrorCd.equals("")) {
			this.szErrorMsg = ParameterManager.getMessageParameter(this.szErrorCd);
		}

	}

	/**
	 * エラーコードを取得する。
	 *
	 * @return エラーコード
	 */
	public String getErrorCd() {
		return this.szErrorCd != null ? this.szErrorCd : "";
	}

	/**
	 * エラーメッセージを設定する。
	 *
	 * @param szErrorMsg エラーメッセージ
	 */
	public void setErrorMsg(String szErrorMsg) {
		this.szErrorMsg = szErrorMsg;
	}

	/**
	 * エラーメッセージを取得する。
	 *
	 * @return エラーメッセージ
	 */
	public String getErrorMsg() {
		return this.szErrorMsg;
	}

	/**
	 * エラーメッセージを取得する。
	 *
	 * @return エラーメッセージ
	 */
	public String getErrorMessage() {
		// Message and code are joined with an HTML line break for screen display; a message never
		// set shows as "null".
		return this.szErrorMsg + "<BR>" + "エラーコード(" + this.szErrorCd + ")";
	}

	/**
	 * プリントメソッドをオーバライトをします
	 */
	@Override
	public void printStackTrace() {
		// Only this no-argument overload lists the host's addresses; a SocketException is ignored
		// so the trace below still prints.
		try {
			Enumeration<NetworkInterface> enuIfs = NetworkInterface.getNetworkInterfaces();
			if(enuIfs !=null){
				while (enuIfs.hasMoreElements()) {
		             NetworkInterface ni = enuIfs.nextElement();
		             Enumeration<InetAddress> enuAddrs = ni.getInetAddresses();
		             while (enuAddrs.hasMoreElements()) {
		                 InetAddress in4 = enuAddrs.nextElement();
		                 System.out
		                         .println("running host ip address:" + in4.getHostAddress());
		             }
		         }
			}

		}catch (SocketException e) {

		}
		super.printStackTrace();
	}

}
