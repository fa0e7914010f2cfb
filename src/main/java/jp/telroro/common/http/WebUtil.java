package jp.telroro.common.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import jp.telroro.common.util.MoneyUtil;
import jp.telroro.common.util.StringUtil;

/**
 * このクラスはアプリケーション共通のウェブユーティリティクラスです。
 */
public final class WebUtil {
	/**
	 * コンストラクター
	 */
	private WebUtil() {
	}

	/**
	 * HTMLのDISABLED文字列を表示します。
	 *
	 * @param val 比較対照値
	 * @param compare 比較対象値
	 * @return 比較結果が不一致の場合はDISABLEDを、一致する場合は空文字列を返します。
	 */
	public static String dispDisabled(String val, String compare) {
		// val must not be null; compare may be. The attribute is returned when the values differ,
		// the opposite of dispChecked and dispSelected.
		if (!val.equals(compare)) {
			return "disabled='disabled'";
		} else {
			return "";
		}
	}
	/**
	 * HTMLのCHECKED文字列を表示します。
	 *
	 * @param val 比較対照値
	 * @param compare 比較対象値
	 * @return 比較結果が一致の場合はCHECKEDを、一致しない場合は空文字列を返します。
	 */
	public static String dispChecked(String val, String compare) {
		// val must not be null, or a NullPointerException is thrown; compare may be null.
		if (val.equals(compare)) {
			return "checked='checked'";
		} else {
			return "";
		}
	}
	/**
	 * HTMLのSELECTED文字列を表示します。
	 *
	 * @param val 比較対照値
	 * @param compare 比較対象値
	 * @return 比較結果が一致の場合はSELECTEDを、一致しない場合は空文字列を返します。
	 */
	public static String dispSelected(String val, String compare) {
		// val must not be null, or a NullPointerException is thrown; compare may be null.
		if (val.equals(compare)) {
			return "selected='selected'";
		} else {
			return "";
		}
	}

	/**
	 * 真偽値文字列から文字列を表示します。
	 *
	 * @param val 真偽文字列(1またはtrueならtrue、それ以外はfalse)
	 * @param trueName trueの時の出力文字列
	 * @param falseName falseの時の出力文字列
	 * @return 真偽文字列で出力文字列を変化させた表示文字列
	 */
	public static String dispFlgName(String val, String trueName, String falseName) {
		// Only the exact strings "1" and lowercase "true" count as true; null, "TRUE" and "0" give
		// falseName.
		if ("1".equals(val)) {
			return trueName;
		}
		if ("true".equals(val)) {
			return trueName;
		}
		return falseName;
	}
	/**
	 * HTMLにおいて体裁が崩れない程度の複数行化を行います。
	 *
	 * @param val 比較対照値
	 * @param line 最大行数
	 * @return 複数行化された表示文字列
	 */
	public static String htmlEscapeLine(String val, int line) {
        // A null value gives an empty string here, while htmlEscape gives &nbsp;.
        if (val == null) {
            return "";
        }
        int l = 0;
        String ret = "";
        for (int i = 0; i < val.length(); i++) {
            switch (val.charAt(i)) {
            	case '<':
                    ret += "&lt;";
                    break;
                case '>':
                    ret += "&gt;";
                    break;
                case '&':
                    ret += "&amp;";
                    break;
                case '"':
                    ret += "&quot;";
                    break;
                case '\'':
                    ret += "&#39;";
                    break;
                case ' ':
                    ret += "&nbsp;";
                    break;
                // A bare LF adds a break but does not count toward the line limit; only CR and
                // CRLF do.
                case '\n':
                	ret += "<br />";
                    break;
                case '\r':
                    // CRLF counts as a single line break.
                    if ((i+1)<val.length() && '\n'==val.charAt(i+1)) {
                        i++;
                    }
                    // Output stops at the line-th CR. With line 2, "a\r\nb\r\nc" returns "a<br
                    // />b" with no trailing break; line 0 or 1 keeps only the first line.
                    if (++l >= line) {
                        return ret;
                    } else {
                    	ret += "<br />";
                    }
                    break;
                default:
                    ret += val.charAt(i);
                    break;
            }
        }
        // An empty result becomes &nbsp;, the same as in htmlEscape.
        if (ret.length()==0) {
            return "&nbsp;";
        }
        return ret;
	}
	/**
	 * 一定文字列後を指定の文字列に置き換えてHTMLエスケープを行います。
	 *
	 * @param val 比較対照値
	 * @param length 一定文字列の文字列数
	 * @param addString 一定文字列後を置き換える文字列
	 * @return 表示文字列
	 */
	public static String htmlEscape(String val, int length,String addString) {
		// length must be at least 1, and val must not be null. Only length-1 characters are kept
		// before addString, so length 5 turns "abcdefg" with "..." into "abcd...". addString is
		// escaped as well.
		if (val.length() > length) {
			return htmlEscape(val.substring(0, length-1) + addString);
		}
		return htmlEscape(val);
	}
	/**
	 * 一定文字列後を切り捨ててHTMLエスケープを行います。
	 *
	 * @param val 比較対照値
	 * @param length 一定文字列の文字列数
	 * @return 表示文字列
	 */
	public static String htmlEscape(String val, int length) {
		// Keeps length-1 characters, so length 5 turns "abcdefg" into "abcd". A value of exactly
		// length characters is kept whole.
		if (val.length() > length) {
			return htmlEscape(val.substring(0, length-1));
		}
		return htmlEscape(val);
	}
	/**
	 * HTMLエスケープを行います。
	 * nullが変換要因に設定された場合は、&amp;nbsp;文字列が返却されます。
	 * @param val 比較対照値
	 * @return 表示文字列
	 */
	public static String htmlEscape(String val) {
		return(htmlEscape(val, "&nbsp;"));
	}
	/**
	 * HTMLエスケープを行います。
	 * nullが変換要因に設定された場合は、指定文字列が返却されます。
	 * @param val 比較対照値
	 * @param def　defaultとなる文字列
	 * @return 表示文字列
	 */
	public static String htmlEscape(String val, String def) {
		// def is returned unescaped. An empty but non-null val gives &nbsp;, not def.
		if (val == null) {
			return def;
		}
		String ret = "";

		// Replacement is done in one pass, so an & produced by an earlier replacement is never
		// escaped again.
		for (int i = 0; i < val.length(); i++) {
			switch (val.charAt(i)) {
			case '&':
				ret += "&amp;";
				break;
			case '<':
				ret += "&lt;";
				break;
			case '>':
				ret += "&gt;";
				break;
			case '"':
				ret += "&quot;";
				break;
			case '\'':
				ret += "&#39;";
				break;
			case ' ':
				ret += "&nbsp;";
				break;
			case '\n':
				ret += "<br />";
				break;
			// CRLF yields one break, not two.
			case '\r':
				ret += "<br />";
				if ((i+1)<val.length() && '\n'==val.charAt(i+1)) {
					i++;
				}
				break;
			default:
				ret += val.charAt(i);
			}
		}
		if (ret.length()==0) {
			return "&nbsp;";
		}
		return ret;
	}

	/**
	 * テキストボックスで表示するためのテキスト(HTMLエスケープ ＆ nullを空文字に変換)を表示します。
	 * @param val 比較対照値
	 * @return 表示文字列
	 */
	public static String txtEscape(String val) {
        // Unlike htmlEscape, spaces and line breaks are left unchanged, and null gives an empty
        // string.
        if (val == null) {
            return "";
        }
		String ret = "";

		for (int i = 0; i < val.length(); i++) {
			switch (val.charAt(i)) {
			case '&':
				ret += "&amp;";
				break;
			case '<':
				ret += "&lt;";
				break;
			case '>':
				ret += "&gt;";
				break;
			case '"':
				ret += "&quot;";
				break;
			case '\'':
				ret += "&#39;";
				break;
			default:
				ret += val.charAt(i);
			}
		}
        return ret;
	}
	/**
	 * javascriptで見れるようにするための関数です。
	 * htmlではちゃんと表示するため、エスケースします。
	 * @param val 比較対照値
	 * @return JS用エスケープ文字列
	 */
	public static String jsEscape(String val) {
        if (val == null) {
            return "";
        }
		String ret = "";

		for (int i = 0; i < val.length(); i++) {
			switch (val.charAt(i)) {
		    case '\\':
		    	ret += "\\\\";
		    	break;
		    // Escaping '/' and writing < and > as \x3c and \x3e keeps a value such as "</script>"
		    // from ending an enclosing script block.
		    case '/':
		    	ret += "\\/";
		    	break;
		    case '\'':
		    	ret += "\\'";
		    	break;
		    case '"':
		    	ret += "\\\"";
		    	break;
		    case 10: // new line LF
		    	ret += "\\n";
		    	break;
		    case 13: // new line CR
		    	ret += "\\r";
		    	break;
			case '<':
                ret += "\\x3c"; // ＜
                break;
            case '>':
                ret += "\\x3e"; // ＞
                break;
			default:
				ret += val.charAt(i);
			}
		}
        return ret;
	}


	/**
	 * 何かあたら即怖い、Scriptタグを消すための関数
	 * Script 生整形を次のタグに渡すの怖すぎるので全削除
	 *
	 * @param val スクリプトが入っているかもしれない限らない
	 * @return Script タグを削除したスクリプトが入っているかもしれない限らない
	 */
	public static String scriptEscape(String val) {
		String ret = "";
		if (val == null) {
			return ret;
		}
		// Only the opening and closing tags are removed, matched case-insensitively and allowing
		// spaces after '<' and around '/'. The text between the tags is kept.
		String str = val;

		// Beginタグの削除
		String stra = str.replaceAll("\\< *[Ss][Cc][Rr][Ii][Pp][Tt] *[^\\>]*\\>", "");
		// Endタグの削除
		ret = stra.replaceAll("\\< */ *[Ss][Cc][Rr][Ii][Pp][Tt] *[^\\>]*\\>", "");

		return ret;
	}

	/**
	 * 日付けの表示文字列を取得します。
	 * Date、Calendar、またはSting型の系日付け文字列・Stringの書式文字列 からフォーマットした日付け文字列を取得します。
	 *
	 * @param valObj java.util.Date/java.util.Calendar/String/String[]
	 * @param formatter ex:yyyy/MM/dd
	 * @return valObjを フォーマッターに従って変換した日付け文字列
	 */
	public static String dateFormat(Object valObj, String formatter) {
		return dateFormat(valObj, formatter, "");
	}
	/**
	 * 日付けの表示文字列を取得します。
	 * Date、Calendar、またはSting型の系日付け文字列・Stringの書式文字列 からフォーマットした日付け文字列を取得します。
	 *
	 * @param valObj java.util.Date/java.util.Calendar/String/String[]
	 * @param formatter ex:yyyy/MM/dd
	 * @param defaultString 日付け文字列が空文字列の場合はこの文字列を表示します。
	 * @return valObjを フォーマッターに従って変換した日付け文字列
	 */
	public static String dateFormat(Object valObj, String formatter, String defaultString) {
		String strDate = "";
		// Only the first element of a String[] is used; an empty array throws
		// ArrayIndexOutOfBoundsException.
		if (valObj instanceof String[]) {
			String strValArray[] = (String[]) valObj;
			strDate = StringUtil.toSimpleDateFormatString(strValArray[0], formatter);
		} else if (valObj instanceof String) {
			String strVal;
			strVal = (String)valObj;
			strDate = StringUtil.toSimpleDateFormatString(strVal, formatter);
		} else if (valObj instanceof Calendar) {
			Calendar cal = (Calendar)valObj;
			strDate = StringUtil.toSimpleDateFormatString(cal, formatter);
		} else if (valObj instanceof Date) {
			Date date = (Date)valObj;
			strDate = StringUtil.toSimpleDateFormatString(date, formatter);
		}
		// null and any other type also reach this point with an empty string and get
		// defaultString.
		if (strDate.length() == 0) {
			strDate = defaultString;
		}
		// defaultString is escaped as well.
		return txtEscape(strDate);
	}

	/**
	 * UTF-8でURLエンコードした文字列を取得します。
	 *
	 * @param val エンコード対象文字列
	 * @return URLエンコードされた文字列(nullの場合は空文字列)
	 */
	public static String encodeUrl(String val) {
		String ret = "";
		if (val == null) {
			return ret;
		}

		try {
			// URLEncoder uses form encoding, so spaces become '+'. UTF-8 is a charset every Java
			// platform must support, so the catch is not reached.
			ret = URLEncoder.encode(val, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 金額の表示文字列を取得します。
	 * 金額の表示文字列を取得します。
	 * 不要な小数点を減らすため模擬0を取得します。
	 *
	 * @param val 比較対照値・BigDecimal/String/int/long
	 * @return 金額文字列(模擬0)
	 */
	public static String moneyFormat(Object val) {
		String ret = MoneyUtil.toFormat(val, "#", "0");
		return ret;
	}

	/***
	 * 引き算処理後に解を取得してその解の金額の表示文字列を取得します。
	 *
	 * @param value 比較対照値・BigDecimal/String/int/long
	 * @param other 比較対照値・BigDecimal/String/int/long
	 * @param formatter 未使用
	 * @return 金額文字列
	 */
	public static String moneySubtract(Object value, Object other, String formatter) {
		// formatter is ignored: the result always uses "#", and an empty result becomes "0".
		String ret = MoneyUtil.toFormat(MoneyUtil.toBigDecimal(value).subtract(MoneyUtil.toBigDecimal(other)), "#", "0");
		if (ret.length()==0) {
			return "0";
		}
		return ret;
	}

	/**
	 * 金額の表示文字列を取得します。
	 * 金額の表示文字列を取得します。
	 *
	 * @param val 比較対照値・BigDecimal/String/int/long
	 * @param formatter 書式文字列
	 * @return 金額文字列
	 */
	public static String moneyFormat(Object val, String formatter) {
		String ret = MoneyUtil.toFormat(val, formatter, "0");
		return ret;
	}

	/**
	 * 金額の表示文字列を取得します。
	 * 金額の表示文字列を取得します。
	 *
	 * @param val 比較対照値・BigDecimal/String/int/long
	 * @param formatter 書式文字列
	 * @param def デフォルトの表示文字列
	 * @return 金額文字列
	 */
	public static String moneyFormat(Object val, String formatter, String def) {
		String ret = MoneyUtil.toFormat(val, formatter, def);
		return ret;
	}
	/**
	 * 1分単位変換
	 *
	 * @param min 分
	 * @return 文字列 0:00
	 */
	public static String minutes2dispHM(int min) {
		String minus = "";
		if (min < 0) {
			minus = "-";
			min = min * -1;
		}
		// min is non-negative here, so integer division already truncates: -75 gives "-1:15".
		int h = (int)Math.floor(min / 60);
		int m = min % 60 ;
		// m can only be negative for Integer.MIN_VALUE, whose negation overflows and stays
		// negative.
		if (m < 0) {
			m = -m;
		}

		return minus + String.valueOf(h)+":"+String.format("%1$02d", m);
	}
}
