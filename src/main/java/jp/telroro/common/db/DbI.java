package jp.telroro.common.db;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.util.StringUtil;

/**
 * 処理名：DB関連汎用関数
 *
 * 各種アクセサを通す段階で型チェックを行う
 */
public final class DbI {

	/**
	 * This class holds only static conversion helpers and is never instantiated.
	 */
	private DbI() {
	}

	/**
	 * 文字列に変換
	 *
	 * @param value チェック対象
	 * @return 文字列
	 * @throws AtareSysException 値が null だった場合に例外を投げる
	 */
	public static String chara(Object value) throws AtareSysException {
		return chara(value, false);
	}

	/**
	 * 文字列に変換
	 *
	 * @param value チェック対象
	 * @param allowNull 引数 value の null を許可する場合は true
	 * @return 文字列
	 * @throws AtareSysException 値が null で null を許可しない場合に例外を投げる
	 */
	public static String chara(Object value, boolean allowNull) throws AtareSysException {
		String ret = "";
		// A new formatter is made on every call because SimpleDateFormat is not thread-safe and
		// these static methods may run concurrently.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		// When allowNull is true, a null falls through every branch and comes back as "". Any
		// unlisted type also gives "".
		if (value == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		if (value instanceof String) {
			ret = (String)value;
		} else if (value instanceof Number) {
			ret = value.toString();
		} else if (value instanceof Date) {
			ret = sdf.format(value);
		} else if (value instanceof Boolean) {
			if ((Boolean)value) {
				ret =  "1";
			} else {
				ret =  "0";
			}
		}

		return ret;
	}

	/**
	 * 半角数値を文字列に変換
	 *
	 * @param value チェック対象
	 * @return 数値(数値でない場合は空文字)
	 * @throws AtareSysException 値が null だった場合に例外を投げる
	 */
	public static String num (Object value) throws AtareSysException{
		return num(value, false);
	}

	/**
	 * 半角数値を文字列に変換
	 *
	 * @param value チェック対象
	 * @param allowNull 引数 value の null を許可する場合は true
	 * @return 数値(数値でない場合は空文字)
	 * @throws AtareSysException 値が null で null を許可しない場合に例外を投げる
	 */
	public static String num (Object value, boolean allowNull) throws AtareSysException{

		String ret = "";

		if (value == null ) {
			if (!allowNull) {
				throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
			}
		} else if (value instanceof Number) {
			// Number.toString is used as-is, so a Double of 1.0E7 yields "1.0E7". That value would
			// not pass the string pattern below.
			ret = ((Number)value).toString();

		} else if (value instanceof String  && ((String) value).matches("^-?[0-9]+[.]?[0-9]*$")) {
			ret = (String)value;
		}

		return ret;
	}

	/**
	 * 半角数値を文字列に変換(数値でない場合は0)
	 *
	 * @param value チェック対象
	 * @return 数値(数値でない場合は0)
	 * @throws AtareSysException 値が null だった場合に例外を投げる
	 */
	public static String num0 (Object value) throws AtareSysException{
		return num0(value, false);
	}

	/**
	 * 半角数値を文字列に変換
	 *
	 * @param value チェック対象
	 * @param allowNull 引数 value の null を許可する場合は true
	 * @return 数値(数値でない場合、nullの場合は0)
	 * @throws AtareSysException 値が null で null を許可しない場合に例外を投げる
	 */
	public static String num0 (Object value, boolean allowNull) throws AtareSysException{
		// Unlike num, this returns "0" for non-numeric input and for an allowed null. A disallowed
		// null still throws.
		String ret = num(value, allowNull);
		if (ret.length()==0) {
			ret = "0";
		}

		return ret;
	}

	/**
	 * bool を 0か1にする
	 *
	 * @param value
	 * @return 0, 1, 判定できない場合は空文字
	 * @throws AtareSysException 値が null だった場合に例外を投げる
	 *
	 * 'true', 't','1' は '1'
	 * 'false', 'f', '0' は '0'
	 */
	public static String bool(Object value) throws AtareSysException {
		return bool(value,false);
	}

	/**
	 * bool を 0か1にする
	 *
	 * @param value
	 * @param allowNull 引数 value の null を許可する場合は true
	 * @return 0, 1, 判定できない場合は空文字
	 * @throws AtareSysException 値が null で null を許可しない場合に例外を投げる
	 */
	public static String bool(Object value, boolean allowNull) throws AtareSysException {
		String ret = "";

		if (value == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		if (value instanceof String) {
			// Word forms are case-insensitive, but only the exact digits "1" and "0" count.
			// Anything else, such as "yes", gives "".
			if (((String) value).equalsIgnoreCase("true")
					|| ((String) value).equalsIgnoreCase("t")
					|| ((String) value).equals("1")) {
				ret = "1";
			} else if (((String) value).equalsIgnoreCase("false")
					|| ((String) value).equalsIgnoreCase("f")
					|| ((String) value).equals("0")) {
				ret =  "0";
			}
		} else if (value instanceof Number) {
			// Only integral types are mapped, with any non-zero value such as -1 giving "1".
			// Double, BigDecimal and other Number types give "".
			if (value instanceof Integer
					|| value instanceof Long
					|| value instanceof Short
					|| value instanceof Byte) {
				if (((Number)value).longValue() == 0L) {
					ret = "0";
				} else {
					ret = "1";
				}
			}
		} else if (value instanceof Boolean) {
			if ((Boolean)value) {
				ret =  "1";
			} else {
				ret =  "0";
			}
		}

		return ret;
	}

	/**
	 * YYYY/MM/DD HH24:MI:SS に成形する
	 *
	 * @param ymdhms
	 * @return YYYY/MM/DD HH24:MI:SS
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String ymdhms(Object ymdhms) throws AtareSysException {
		return ymdhms(ymdhms, false);
	}

	/**
	 * YYYY/MM/DD HH24:MI:SS に成形する
	 *
	 * @param ymdhms
	 * @param allowNull null を許可する場合は true
	 * @return YYYY/MM/DD HH24:MI:SS
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String ymdhms(Object ymdhms, boolean allowNull) throws AtareSysException {
		if (ymdhms == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		// Only null is checked here, so every other input and any format error is left to
		// StringUtil.toSimpleDateFormatString.
		return StringUtil.toSimpleDateFormatString(ymdhms,"yyyy/MM/dd HH:mm:ss");
	}

	/**
	 * YYYY/MM/DD HH:MI に整形する
	 *
	 * @param ymdhm
	 * @return YYYY/MM/DD HH:MI
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String ymdhm(Object ymdhm ) throws AtareSysException {
		return ymdhm(ymdhm, false);
	}

	/**
	 * YYYY/MM/DD HH:MI に整形する
	 *
	 * @param ymdhm
	 * @param allowNull null を許可する場合は true
	 * @return YYYY/MM/DD HH:MI
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String ymdhm(Object ymdhm, boolean allowNull) throws AtareSysException {

		if (ymdhm == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		return StringUtil.toSimpleDateFormatString(ymdhm,"yyyy/MM/dd HH:mm");
	}

	/**
	 * YYYY/MM/DDに整形する
	 *
	 * @param ymd
	 * @return YYYY/MM/DD
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String ymd(Object ymd ) throws AtareSysException {
		return ymd(ymd, false);
	}

	/**
	 * YYYY/MM/DDに整形する
	 *
	 * @param ymd
	 * @param allowNull null を許可する場合は true
	 * @return YYYY/MM/DD
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String ymd(Object ymd, boolean allowNull) throws AtareSysException {

		if (ymd == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		return StringUtil.toSimpleDateFormatString(ymd,"yyyy/MM/dd");
	}

	/**
	 * HH24:MI:SSに整形する
	 *
	 * @param hms
	 * @return HH24:MI:SS
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String hms(Object hms) throws AtareSysException {
		return hms(hms, false);
	}

	/**
	 * HH24:MI:SSに整形する
	 *
	 * @param hms
	 * @param allowNull null を許可する場合は true
	 * @return HH24:MI:SS
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String hms(Object hms, boolean allowNull) throws AtareSysException {

		if (hms == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		// "HH" is the 0 to 23 hour. "hh" would give a 12-hour clock.
		return StringUtil.toSimpleDateFormatString(hms,"HH:mm:ss");
	}

	/**
	 * HH24:MIに整形する
	 *
	 * @param hm
	 * @return HH24:MI
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String hm(Object hm ) throws AtareSysException {
		return hm(hm, false);
	}

	/**
	 * HH24:MIに整形する
	 *
	 * @param hm
	 * @param allowNull null を許可する場合は true
	 * @return HH24:MI
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String hm(Object hm, boolean allowNull) throws AtareSysException {

		if (hm == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		return StringUtil.toSimpleDateFormatString(hm,"HH:mm");
	}

	/**
	 * HH24に整形する
	 *
	 * @param hh
	 * @return HH24
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String hh(Object hh ) throws AtareSysException {
		return hh(hh, false);
	}

	/**
	 * HH24に整形する
	 *
	 * @param hh
	 * @param allowNull null を許可する場合は true
	 * @return HH24
	 * @exception AtareSysException 空白・null・非数値の場合例外を投げる
	 */
	public static String hh(Object hh, boolean allowNull) throws AtareSysException {

		if (hh == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		return StringUtil.toSimpleDateFormatString(hh,"HH");
	}

	/**
	 * MIに整形する
	 *
	 * @param mi
	 * @return MI
	 * @exception AtareSysException null・非数値の場合例外を投げる
	 */
	public static String mi(Object mi) throws AtareSysException {
		return mi(mi, false);
	}

	/**
	 * MIに整形する
	 *
	 * @param mi
	 * @param allowNull null を許可する場合は true
	 * @return MI
	 * @exception AtareSysException null・非数値の場合例外を投げる
	 */
	public static String mi(Object mi, boolean allowNull) throws AtareSysException {

		if (mi == null && !allowNull) {
			throw new AtareSysException("データベースから読み込んだ値がnullです。項目名を確認してください。");
		}

		// Lowercase "mm" is minutes, while uppercase "MM" would be the month.
		return StringUtil.toSimpleDateFormatString(mi,"mm");
	}

}
