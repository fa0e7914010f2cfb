/*
 * Holds application-wide settings read once from the "system" parameter bundle when the class
 * loads, and serves them through static getters. Each key is fetched through
 * ParameterManager.getSystemParameter; a null or whitespace-only result is replaced by a default,
 * mostly the empty string. A few keys get non-empty defaults or extra shaping. Values are fixed
 * after loading, because no setter exists and the getters only read the stored fields.
 */
package jp.telroro.common;

/**
 * システム用プロパティ
 */
public final class SystemProperties {

	/**
	 * システム名
	 */
	private static String systemTitle = "";

	/**
	 * JSPのIncludeパスルート
	 * （“/”で終わる）
	 */
	private static String uriRoot = "";

	/**
	 * コントローラのベースとなる namespace
	 */
	private static String controllerNamespace = "";

	/**
	 * エラー画面必要時に処理を行うJSP
	 */
	private static String errorJsp = "";

	/**
	 * Servletにて認証処理を行うクラス
	 */
	private static String servletLoginClass = "";

	/**
	 * DB driverクラス名
	 */
	private static String dbDriver = "";

	/**
	 * DB接続URL
	 */
	private static String dbUrl = "";

	/**
	 * DB接続ユーザ
	 */
	private static String dbUser = "";

	/**
	 * DB接続パスワード
	 */
	private static String dbPassword = "";

	/**
	 * DBコネクションプールへの最小接続数
	 */
	private static String dbConnectionPoolInitial = "";

	/**
	 * DBコネクションプールへの最大接続数
	 */
	private static String dbConnectionPoolMax = "";

	/**
	 * コンソールメッセージフラグ
	 */
	private static String consoleMessageFlg = "";

	/**
	 * エラー用メール送信サーバ
	 */
	private static String mailSmtp = "";

	/**
	 * エラー通知メール送信元アドレス
	 */
	private static String errorMailFrom = "";

	/**
	 * エラー通知メール送信先アドレス
	 */
	private static String errorMailTo = "";

	/**
	 * ログファイル名
	 */
	private static String logFileName = "";

	/**
	 * ログレベル
	 */
	private static String logLevel = "";
	/**
	 * データロギングファイル出力有無
	 */
	private static boolean logOutput = false;

	/**
	 * メッセージ転送用 URL
	 */
	private static String activeMQUri = "";

	/**
	 * ActiveMQのコンソールメッセージ
	 */
	private static String activemqConsoleMessage = "" ;


	/**
	 * コンストラクタ
	 */
	private SystemProperties() {
	}

	/**
	 * staticイニシャライザ
	 */
	static {
		//システム名の取得
		systemTitle = ParameterManager.getSystemParameter("system_title");
		//システム名が無い場合は初期値
		if((systemTitle == null) || (systemTitle.trim().length() == 0)){
			// A missing bundle or key makes getParameter return null, which lands here as well as
			// a blank value.
			systemTitle = "";
		}
		//JSPのIncludeパスルートの取得
		uriRoot = ParameterManager.getSystemParameter("uri_root");
		//JSPのIncludeパスルートが無い場合は初期値
		if((uriRoot == null) || (uriRoot.trim().length() == 0)){
			// Any value that is present is stored as read, without trimming; only null or blank
			// input is replaced.
			uriRoot = "";
		}
		else{
			// Adds the trailing slash so callers can append a path directly, for example "app"
			// becomes "app/" and "app/" stays as it is.
			if (uriRoot.charAt(uriRoot.length() - 1) != '/') {
				uriRoot += "/";
			}
		}
		//コントローラのベースとなる namespace の取得
		controllerNamespace = ParameterManager.getSystemParameter("controller_namespace");
		//コントローラのベースとなる namespace が無い場合は初期値
		if((controllerNamespace == null) || (controllerNamespace.trim().length() == 0)){
			controllerNamespace = "";
		}
		//エラー画面必要時に処理を行うJSPの取得
		errorJsp = ParameterManager.getSystemParameter("error_jsp");
		//エラー画面必要時に処理を行うJSPが無い場合は初期値
		if((errorJsp == null) || (errorJsp.trim().length() == 0)){
			errorJsp = "";
		}
		//Servletにて認証処理を行うクラスの取得
		servletLoginClass = ParameterManager.getSystemParameter("servlet_login_class");
		//Servletにて認証処理を行うクラスが無い場合は初期値
		if((servletLoginClass == null) || (servletLoginClass.trim().length() == 0)){
			servletLoginClass = "";
		}
		//DB driverクラス名の取得
		dbDriver = ParameterManager.getSystemParameter("db_driver");
		//DB driverクラス名が無い場合は初期値
		if((dbDriver == null) || (dbDriver.trim().length() == 0)){
			dbDriver = "";
		}
		//DB接続URLの取得
		dbUrl = ParameterManager.getSystemParameter("db_url");
		//DB接続URLが無い場合は初期値
		if((dbUrl == null) || (dbUrl.trim().length() == 0)){
			dbUrl = "";
		}
		//DB接続ユーザの取得
		dbUser = ParameterManager.getSystemParameter("db_user");
		//DB接続ユーザが無い場合は初期値
		if((dbUser == null) || (dbUser.trim().length() == 0)){
			dbUser = "";
		}
		//DB接続パスワードの取得
		dbPassword = ParameterManager.getSystemParameter("db_password");
		//DB接続パスワードが無い場合は初期値
		if((dbPassword == null) || (dbPassword.trim().length() == 0)){
			dbPassword = "";
		}
		//DBコネクションプールへの最小接続数の取得
		dbConnectionPoolInitial = ParameterManager.getSystemParameter("db_connection_pool_initial");
		//DBコネクションプールへの最小接続数が無い場合は初期値５
		if((dbConnectionPoolInitial == null) || (dbConnectionPoolInitial.trim().length() == 0)){
			// Kept as a string; the getter returns "5" unparsed, so any numeric check happens in
			// the caller.
			dbConnectionPoolInitial = "5";
		}
		//DBコネクションプールへの最大接続数の取得
		dbConnectionPoolMax = ParameterManager.getSystemParameter("db_connection_pool_max");
		//DBコネクションプールへの最大接続数が無い場合は初期値１０
		if((dbConnectionPoolMax == null) || (dbConnectionPoolMax.trim().length() == 0)){
			// Like the initial count, the maximum stays text, defaulting to "10".
			dbConnectionPoolMax = "10";
		}
		//コンソールメッセージフラグ
		consoleMessageFlg = ParameterManager.getSystemParameter("console_message_flg");
		//コンソールメッセージフラグが無い場合は初期値０
		if((consoleMessageFlg == null) || (consoleMessageFlg.trim().length() == 0)){
			// "0" keeps getConsoleMessageFlg false, since that getter reports true only for "1".
			consoleMessageFlg = "0";
		}
		//エラー用メール送信サーバの取得
		mailSmtp = ParameterManager.getSystemParameter("mail_smtp");
		//エラー用メール送信サーバが無い場合
		if((mailSmtp == null) || (mailSmtp.trim().length() == 0)){
			mailSmtp = "";
		}
		//エラー通知メール送信元アドレスの取得
		errorMailFrom = ParameterManager.getSystemParameter("error_mail_from");
		//エラー通知メール送信元アドレスが無い場合
		if((errorMailFrom == null) || (errorMailFrom.trim().length() == 0)){
			errorMailFrom = "";
		}
		//エラー通知メール送信先アドレスの取得
		errorMailTo = ParameterManager.getSystemParameter("error_mail_to");
		//エラー通知メール送信先アドレスが無い場合
		if((errorMailTo == null) || (errorMailTo.trim().length() == 0)){
			errorMailTo = "";
		}
		//ログファイル名
		logFileName = ParameterManager.getSystemParameter("log_file_name");
		if((logFileName == null) || (logFileName.trim().length() == 0)){
			// An empty log file name is the default when the key is absent.
			logFileName = "";
		}
		//ログレベル
		logLevel = ParameterManager.getSystemParameter("log_level");
		if((logLevel == null) || (logLevel.trim().length() == 0)){
			// Unlike most keys, the log level falls back to "INFO" instead of the empty string.
			logLevel = "INFO";
		}
		//データロギング出力有無
		String logOutputPara = ParameterManager.getSystemParameter("log_output");
		// Only the exact lowercase text "true" turns output on; "TRUE", " true" or a missing key
		// leave logOutput false.
		if (( logOutputPara != null ) && logOutputPara.equals("true") ) {
			logOutput = true;
		}

		// These two keys get no null or blank check, so they hold exactly what getParameter
		// returned, null included.
		activeMQUri  = ParameterManager.getSystemParameter("activemq_uri") ;
		activemqConsoleMessage  =ParameterManager.getSystemParameter("activemq_console_message") ;
	}

	/**
	 * システム名を返す
	 */
	public static String getSystemTitle(){
		return systemTitle;
	}
	/**
	 * JSPのIncludeパスルートを返す
	 */
	public static String getUriRoot(){
		// Either empty or ending in "/", as ensured during loading.
		return uriRoot;
	}

	/**
	 * コントローラのベースとなる namespace を返す
	 */
	public static String getControllerNamespace(){
		return controllerNamespace;
	}

	/**
	 * エラー画面必要時に処理を行うJSPを返す
	 */
	public static String getErrorJsp(){
		return errorJsp;
	}

	/**
	 * Servletにて認証処理を行うクラスを返す
	 */
	public static String getServletLoginClass(){
		return servletLoginClass;
	}

	/**
	 * DB driverクラス名を返す
	 */
	public static String getDbDriver(){
		return dbDriver;
	}

	/**
	 * DB接続URLを返す
	 */
	public static String getDbUrl(){
		return dbUrl;
	}

	/**
	 * DB接続ユーザを返す
	 */
	public static String getDbUser(){
		return dbUser;
	}

	/**
	 * DB接続パスワードを返す
	 */
	public static String getDbPassword(){
		return dbPassword;
	}

	/**
	 * DBコネクションプールへの最小接続数の取得を返す
	 */
	public static String getDbConnectionPoolInitial(){
		// Returns the configured text or "5".
		return dbConnectionPoolInitial;
	}

	/**
	 * コンソールメッセージフラグを返す
	 */
	public static boolean getConsoleMessageFlg(){
		// consoleMessageFlg is never null here because loading defaults it to "0", so equals is
		// called on a string; any value other than "1" gives false.
		if(consoleMessageFlg.equals("1")){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * DBコネクションプールへの最大接続数を返す
	 */
	public static String getDbConnectionPoolMax(){
		// Returns the configured text or "10".
		return dbConnectionPoolMax;
	}

	/**
	 * エラー用メール送信サーバを返す
	 */
	public static String getMailSmtp(){
		return mailSmtp;
	}

	/**
	 * エラー通知メール送信元アドレスを返す
	 */
	public static String getErrorMailFrom(){
		return errorMailFrom;
	}

	/**
	 * エラー通知メール送信先アドレスを返す
	 */
	public static String getErrorMailTo(){
		return errorMailTo;
	}

	/**
	 * ログファイル名を返す
	 */
	public static String getLogFileName(){
		return logFileName;
	}

	/**
	 * ログレベルを返す
	 */
	public static String getLogLevel(){
		// Never empty; "INFO" when unset.
		return logLevel;
	}

	/**
	 * メッセージ転送用 URL を返す
	 */
	public  static String getActiveMQUri() {
		// May be null when "activemq_uri" is absent, because no default is applied.
		return activeMQUri;
	}

	/**
	 * ActiveMQのコンソールメッセージを返す
	 */
	public static String getActivemqConsoleMessage() {
		// May also be null when the key is absent.
		return activemqConsoleMessage;
	}

	/**
	 * データロギングファイル出力有無を返す
	 */
	public static boolean isLogOutput() {
		// True only when log_output was exactly "true".
		return logOutput;
	}


}
