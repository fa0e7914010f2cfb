package jp.telroro.common.log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;

import jp.telroro.common.SystemProperties;
import jp.telroro.common.util.SendMail;

/**
 * このクラスはアプリケーション共通のロガークラスです。
 */
public final class LogManager {
	/**
	 * コンテキストリスナーから初期化されたインスタンスです。
	 */
	private static LogManager own;
    /**
     * メール送信オブジェクトです。
     */
	private SendMail sndml;
	/**
	 * エラーメールの件名です。
	 */
	private String subjectError;
    private Logger logger = null;

	/**
	 * コンストラクタです。
	 */
	private LogManager(ServletContext servletContext) {
        // Mail settings are read before the log file is set up.
        init();
        // Logger.getLogger returns the same logger for this name throughout the JVM, so handlers
        // added here stay attached across instances.
        logger = Logger.getLogger("CscLogger");
        if (SystemProperties.isLogOutput()) {
	        try {
				String logFileName = SystemProperties.getLogFileName();
				if (logFileName == null || logFileName.trim().length() == 0) {
					if(servletContext != null){
	                	// Without a configured name, logs go to WEB-INF/logs/compsys.log of the
	                	// web application, or to compsys.log in the working directory when no
	                	// context is given.
	                	logFileName = new File(servletContext.getRealPath("/WEB-INF/logs"), "compsys.log").getPath();
					} else {
						logFileName = "./compsys.log";
					}
				}
				// Rotates at 10,000,000 bytes per file over up to 10000 files, and appends to an
				// existing file.
				FileHandler fh = new FileHandler(logFileName, 1000 * 10000, 10000 , true);
		        fh.setFormatter(new CscLogFormatter());
				Level lv = getLogLevel();
				fh.setLevel(lv);
				logger.setLevel(lv);
				logger.removeHandler(fh);
		        logger.addHandler(fh);
		        // Keeps records from also reaching the root logger's console handler.
		        logger.setUseParentHandlers(false);
			} catch (SecurityException e) {
				// On a setup failure, the message still goes out through the parent handlers,
				// because setUseParentHandlers(false) was not reached.
				logger.severe(e.getMessage());
			} catch (IOException e) {
				logger.severe(e.getMessage());
			}
        }

		subjectError = "エラーが発生しました";
	}
	/**
	 * 初期化呼び出しです。
	 * @param servletContext Webアプリケーションコンテキストから利用する場合は有効値を設定。
	 */
	public static void initialize(ServletContext servletContext) {
		// Replaces any existing instance.
		own = new LogManager(servletContext);
	}

	private Level getLogLevel() {
		// The level name is matched case-insensitively against java.util.logging names; anything
		// else, including "DEBUG", enables ALL.
		String level = SystemProperties.getLogLevel().toUpperCase();
		if (level.equals("CONFIG")) {
			return Level.CONFIG;
		} else if (level.equals("FINE")) {
			return Level.FINE;
		} else if (level.equals("FINER")) {
			return Level.FINER;
		} else if (level.equals("FINEST")) {
			return Level.FINEST;
		} else if (level.equals("INFO")) {
			return Level.INFO;
		} else if (level.equals("OFF")) {
			return Level.OFF;
		} else if (level.equals("SEVERE")) {
			return Level.SEVERE;
		} else if (level.equals("WARNING")) {
			return Level.WARNING;
		} else {
			return Level.ALL;
		}
	}

	/**
	 * エラーメール送信オブジェクトの初期化処理を行います。
	 * SMTPホストと送信元アドレスが設定されている場合のみ生成します。
	 */
	private void init() {
		sndml = null;
		String smtpHost = SystemProperties.getMailSmtp();
		String mailFromAddr = SystemProperties.getErrorMailFrom();
		// Both values must be non-empty; otherwise error() only logs.
		if (smtpHost != null && smtpHost.length() != 0 && mailFromAddr != null && mailFromAddr.length() != 0) { 
			sndml = new SendMail(smtpHost, mailFromAddr, "");
		}
	}

	/**
	 * ログクラスのインスタンスを取得します。
	 * 初期化されていないインスタンスを取得してしまった場合、自動的に初期化します。
	 * 同期化されているので、複数スレッドから実行された場合にインスタンスの重複生成はされません。
	 * @return ロガークラスのインスタンス
	 */
	public static synchronized LogManager getInstance() {
		if (own == null) {
			synchronized (LogManager.class) {
	            if (own == null) {
	            	// A lazily created instance has no servlet context.
	            	own = new LogManager(null);
	            }
			}
		}
		return own;
	}

	/**
	 * 入力クラスから、"DEBUG"ログを出力します。
	 * @param obj 入力オブジェクト
	 * @param msg ログ内容
	 */
	public void debug(Object obj, String msg) {
		// obj must not be null, since only its class is used.
		debug(obj.getClass(), msg, null);
	}
	/**
	 * 入力クラスから、"DEBUG"ログを出力します。
	 * @param clazz 入力クラス
	 * @param msg ログ内容
	 */
	public void debug(Class<?> clazz, String msg) {
		debug(clazz, msg, null);
	}
	/**
	 * 入力クラスから、"DEBUG"ログを出力します。
	 * @param clazz 入力クラス
	 * @param msg ログ内容
	 * @param ex 入力例外(入力が無効でもよい。)
	 */
	public void debug(Class<?> clazz, String msg, Throwable ex) {
		String msgStr = getMessage(clazz, msg, ex);
		// DEBUG maps to FINEST, so it appears only at level FINEST or ALL.
		logger.finest(msgStr);
	}

	/**
	 * 入力クラスから、"INFORMATION"ログを出力します。
	 * @param obj クラス
	 * @param msg ログ内容
	 */
	public void info(Object obj, String msg) {
		info(obj.getClass(), msg, null);
	}
	/**
	 * 入力クラスから、"INFORMATION"ログを出力します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 */
	public void info(Class<?> clazz, String msg) {
		info(clazz, msg, null);
	}
	/**
	 * 入力クラスから、"INFORMATION"ログを出力します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 * @param ex 入力例外(入力が無効でもよい。)
	 */
	public void info(Class<?> clazz, String msg, Throwable ex) {
		String msgStr = getMessage(clazz, msg, ex);
		logger.info(msgStr);
	}

	/**
	 * 入力クラスから、"WARNING"ログを出力します。
	 * @param obj クラス
	 * @param msg ログ内容
	 */
	public void warn(Object obj, String msg) {
		warn(obj.getClass(), msg, null);
	}
	/**
	 * 入力クラスから、"WARNING"ログを出力します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 */
	public void warn(Class<?> clazz, String msg) {
		warn(clazz, msg, null);
	}
	/**
	 * 入力クラスから、"WARNING"ログを出力します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 * @param ex 入力例外(入力が無効でもよい。)
	 */
	public void warn(Class<?> clazz, String msg, Throwable ex) {
		String msgStr = getMessage(clazz, msg, ex);
		logger.warning(msgStr);
	}

	/**
	 * 入力クラスから、"ERROR"ログを出力します。
	 * @param obj クラス
	 * @param msg ログ内容
	 */
	public void error(Object obj, String msg) {
		error(obj.getClass(), msg, null);
	}
	/**
	 * 入力クラスから、"ERROR"ログを出力します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 */
	public void error(Class<?> clazz, String msg) {
		error(clazz, msg, null);
	}
	/**
	 * 入力クラスから、"ERROR"ログを出力します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 * @param ex 入力例外(入力が無効でもよい。)
	 */
	public void error(Class<?> clazz, String msg, Throwable ex) {
		String msgStr = getMessage(clazz, msg, ex);
		logger.severe(msgStr);
		// Every error call sends one mail containing the full message and stack trace.
		if (sndml != null){
			sndml.sendMail(SystemProperties.getErrorMailTo(), "", subjectError, msgStr);
		}
	}

	/**
	 * 引数から、ログメッセージ文字列を取得します。
	 * @param clazz クラス
	 * @param msg ログ内容
	 * @param ex 入力例外(入力が無効でもよい。)
	 * @return ログメッセージ文字列
	 */
	private String getMessage(Class<?> clazz, String msg, Throwable ex) {
		StringBuffer sb = null;
		if (clazz != null) {
			sb = new StringBuffer();
			// Parts are joined by line breaks in this order: "<class name> - ", msg, stack trace.
			// Any part may be absent.
			sb.append("<" + clazz.getCanonicalName() + "> - ");
		}
		if (msg != null) {
			if (sb == null) {
				sb = new StringBuffer();
			} else {
				sb.append("\n");
			}
			sb.append(msg);
		}
		if (ex != null) {
			if (sb == null) {
				sb = new StringBuffer();
			} else {
				sb.append("\n");
			}
			sb.append(getStackTrace(ex));
		}
		if (sb != null) {
			return sb.toString();
		} else {
			// Reached only when class, message and exception are all null.
			return "No Message!!";
		}
	}
	/**
	 * 例外オプジェクトからスタックトレース内容の文字列を取得します。
	 * @param ex 例外
	 * @return String スタックトレース内容の文字列
	 */
	private String getStackTrace(Throwable ex) {
		// PrintStream and toString both use the platform default charset, so the text decodes as
		// it was written.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream s = new PrintStream(baos);
		ex.printStackTrace(s);
		String msg = baos.toString();
		s.close();
		return msg;
	}
}
