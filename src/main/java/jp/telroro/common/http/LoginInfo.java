/*
 * Abstract login record that HttpServletMain keeps in the session under LoginInfo; it reads the
 * user, notice and manager data from it and redirects to the two static URLs when login or notice
 * checks fail.
 */
package jp.telroro.common.http;

public abstract class LoginInfo {
	/**
	 * Static, so a setter changes the redirect target for every request served by this class; both
	 * defaults are relative paths, resolved against the current request directory.
	 */
	private static String loginUrl = "UserLogin.do";
	private static String noticeUrl = "UserLoginInfoView.do";
	
	public static String getLoginUrl() {
		return loginUrl;
	}

	public static void setLoginUrl(String loginUrl) {
		LoginInfo.loginUrl = loginUrl;
	}

	/**
	 * @return the noticeUrl
	 */
	public static String getNoticeUrl() {
		return noticeUrl;
	}

	/**
	 * @param noticeUrl the noticeUrl to set
	 */
	public static void setNoticeUrl(String noticeUrl) {
		LoginInfo.noticeUrl = noticeUrl;
	}

	public LoginInfo() {

	}

	//ログイン処理
	abstract public boolean login(String usrId,String ps);
	
	//権限チェック
	abstract public boolean limitation(String funcName);
	
	//ユーザID
	abstract public String getUserId();
	
	//ログインID
	abstract public String getLoginId();
	
	//利用者がシステム運用管理者か
	abstract public boolean isSystemManager();
	
	//名前
	abstract public String getUserName();
	
	//通知が存在するか
	abstract public boolean isNoticeArrive();
}
