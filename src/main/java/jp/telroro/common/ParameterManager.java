package jp.telroro.common;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * パラメータ管理メソッド
 */
public final class ParameterManager {

	/*
	 * システムプロパティファイルのベースネーム
	 */
	private static final String SYSTEM_BASENAME = "system";

	/*
	 * メッセージプロパティファイルのベースネーム
	 */
	private static final String MESSAGE_BASENAME = "message";

	private ParameterManager() {
	}

	/**
	 * 指定されたパラメータを取得する。
	 *
	 * @param szBaseName ベースネーム
	 * @param szParam パラメータID
	 * @return パラメータ値
	 */
	public static String getParameter(String szBaseName, String szParam) {

		// A missing bundle and a missing key both end in null, which callers treat as an unset
		// parameter.
		try {
			PropertyResourceBundle resBundle;

			// Bundles are loaded for Locale.JAPAN; the cast expects a properties-file bundle.
			resBundle = (PropertyResourceBundle) ResourceBundle.getBundle(
					szBaseName, Locale.JAPAN);

			if (resBundle == null) {

				return null;
			}

			return resBundle.getString(szParam);

		} catch (MissingResourceException e) {

			return null;
		}
	}

	/**
	 * システムパラメータを取得する。
	 *
	 * @param szParam パラメータID
	 * @return パラメータ値
	 */
	public static String getSystemParameter(String szParam) {

		return getParameter(SYSTEM_BASENAME, szParam);
	}

	/**
	 * メッセージを取得する。
	 *
	 * @param szParam メッセージパラメータID
	 * @return パラメータ値
	 */
	public static String getMessageParameter(String szParam) {

		return getParameter(MESSAGE_BASENAME, szParam);
	}
}
