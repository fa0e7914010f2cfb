/*
 * Static helpers for two jobs: parsing and formatting date strings, and converting Japanese text
 * between character widths and between katakana and hiragana. Date text goes through toCalendar,
 * which picks a parse format by matching the input against datePattern and then uses the
 * dateFormat entry at the same index. Every toSimpleDateFormatString overload ends up either
 * formatting a Date or Calendar directly or going through toCalendar. The kana converters look
 * characters up in three 86-entry tables that share indices, and z2h chains かな2カナ, カナ2ｶﾅ and
 * zenkakuToHankaku on each character.
 */
package jp.telroro.common.util;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.telroro.common.AtareSysCalendar;
import jp.telroro.common.AtareSysException;

public final class StringUtil {
	/**
	 * Parses a sample string through toCalendar and prints it back in the same pattern, so the
	 * round trip can be checked by eye.
	 */
	public static void main(String[] args) throws Exception {
		Calendar cal = StringUtil.toCalendar("2012/12/13 05:45:14 555");
		System.out.println(StringUtil.toSimpleDateFormatString(cal, "yyyy/MM/dd HH:mm:ss SSS"));
	}

	private StringUtil() {}

// 日時パターン
	private static String[] datePattern = {
			  "^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9][ ]+[0-9]{1,3}$"
			, "^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9]$"
			, "^[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9]$"
			, "^[012]?[0-9]:[012345]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9][ ]+[0-9]{1,3}$"
			, "^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]$"
			, "^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9]$"
	};

	/**
	 * SimpleDateFormat patterns used to parse a string that matched datePattern at the same index.
	 */
	private static String[] dateFormat = {
			  "yyyy/MM/dd HH:mm:ss SSS"
			, "yyyy/MM/dd HH:mm:ss"
			, "yyyy/MM/dd HH:mm"
			, "yyyy/MM/dd HH"
			, "yyyy/MM/dd"
			, "HH:mm:ss"
			, "HH:mm"
			, "yyyy-MM-dd HH:mm:ss SSS"
			, "yyyy-MM-dd HH:mm:ss"
			, "yyyy-MM-dd HH:mm"
			, "yyyy-MM-dd HH"
			, "yyyy-MM-dd"
	};

	/**
	 * Returns "" for null and for any type other than Date, Calendar or String; a String is parsed
	 * first, so unparseable text also yields "".
	 */
	public static String toSimpleDateFormatString(Object obj, String df) {
		String def = "";
		String ret = def;
		if (obj == null) {
			ret = def;
		} else if (obj instanceof Date) {
			ret = new SimpleDateFormat(df).format(obj);
		} else if (obj instanceof Calendar) {
			ret = new SimpleDateFormat(df).format(((Calendar)obj).getTime());
		} else if (obj instanceof String) {
			ret = StringUtil.toSimpleDateFormatString((String)obj, df);
		}
		return ret;
	}

	/**
	 * Same dispatch as the two-argument version, but null and unsupported types return def instead
	 * of "".
	 */
	public static String toSimpleDateFormatString(Object obj, String df, String def) {
		String ret = def;
		if (obj == null) {
			ret = def;
		} else if (obj instanceof Date) {
			ret = new SimpleDateFormat(df).format(obj);
		} else if (obj instanceof Calendar) {
			ret = new SimpleDateFormat(df).format(((Calendar)obj).getTime());
		} else if (obj instanceof String) {
			ret = StringUtil.toSimpleDateFormatString((String)obj, df);
		}
		return ret;
	}

	public static String toSimpleDateFormatString(String val, String df) {
		return toSimpleDateFormatString(val, df, "");
	}

	/**
	 * Parses val with toCalendar and reformats it with df, so "2012-12-13" with df "yyyy/MM/dd"
	 * gives "2012/12/13"; def is returned when no pattern matches or parsing fails.
	 */
	public static String toSimpleDateFormatString(String val, String df, String def) {
		Calendar cal = toCalendar(val);
		if (cal == null) return def;
		Date date = cal.getTime();
		String str = new SimpleDateFormat(df).format(date);
		return str;
	}

	/**
	 * Returns null when val matches no pattern or its parse fails, and throws NullPointerException
	 * for a null val. Time-only inputs such as "05:45" parse with the default date of the epoch
	 * day. SimpleDateFormat is lenient by default, so a regex-allowed month like 19 rolls into the
	 * next year instead of failing.
	 */
	public static Calendar toCalendar(String val) {
		Calendar cal = null;
		try {
			// The loop has no break, so if more than one pattern matched, the last one would win;
			// the anchors and separators keep the patterns from overlapping.
			for (int i = 0; i < datePattern.length; i++) {
				if (val.matches(datePattern[i])) {
					DateFormat df = new SimpleDateFormat(dateFormat[i]);
					Date date = df.parse(val);
					cal = AtareSysCalendar.getInstance();
					cal.setTime(date);
				}
			}
			return cal;
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Counts the UTF-8 encoded bytes, not the chars: "a" gives 1 and "あ" gives 3.
	 */
	public static int lengthUTF8(String str) throws AtareSysException {
		try {
			return str.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			throw new AtareSysException(e);
		}
	}

	/**
	 * 半角英数記号を全角化する。
	 * @param value
	 * @return 全角化した文字列
	 */
	public static String hankakuToZenkaku(String value) {

		StringBuilder sb = new StringBuilder(value);

		for( int i=0; i<sb.length(); i++ ){
			int c = sb.charAt( i );
			// Shifts ASCII 0x21 to 0x7E by 0xFEE0 into the fullwidth block, e.g. '!' 0x21 becomes
			// 0xFF01; the space 0x20 is outside the range and stays as it is.
			if( 0x0021 <= c && c <= 0x007e) sb.setCharAt( i, (char)(c + 0xFEE0));
			if( c == 0x002D )sb.setCharAt( i, (char)0xFF0D);
		}

		value = sb.toString();

		return value;
		}

	/**
	 * 全角英数文字を半角化する。<br>
	 * 但し濁点「゛」は変換しない
	 *
	 * @param value
	 * @return 半角化した文字列
	 */
	public static String zenkakuToHankaku(String value) {

		StringBuilder sb = new StringBuilder(value);
		for( int i=0; i<sb.length(); i++ ){
			int c = sb.charAt( i );
			if( c == 0xFF0D ) sb.setCharAt( i, (char) '-' );
			// Reverses the 0xFEE0 shift for 0xFF01 to 0xFF5E, e.g. 0xFF21 becomes 0x41 'A';
			// characters outside that range pass through unchanged.
			if( 0xFF01 <= c & c <= 0xFF5E ) sb.setCharAt( i, (char)(c - 0xFEE0) );
		}
		value = sb.toString();

		return value;
		}

	/**
	 * カナ対応表
	 */
	private static final char ZENKAKU_KANA[] = {
			  0x3042, 0x3041, 0x3044, 0x3043, 0x3046, 0x3045, 0x3048
			, 0x3047, 0x304A, 0x3049, 0x304B, 0x304C, 0x304D, 0x304E
			, 0x304F, 0x3050, 0x3051, 0x3052, 0x3053, 0x3054, 0x3055
			, 0x3056, 0x3057, 0x3058, 0x3059, 0x305A, 0x305B, 0x305C
			, 0x305D, 0x305E, 0x305F, 0x3060, 0x3061, 0x3062, 0x3064
			, 0x3063, 0x3065, 0x3066, 0x3067, 0x3068, 0x3069, 0x306A
			, 0x306B, 0x306C, 0x306D, 0x306E, 0x306F, 0x3070, 0x3071
			, 0x3072, 0x3073, 0x3074, 0x3075, 0x3076, 0x3077, 0x3078
			, 0x3079, 0x307A, 0x307B, 0x307C, 0x307D, 0x307E, 0x307F
			, 0x3080, 0x3081, 0x3082, 0x3084, 0x3083, 0x3086, 0x3085
			, 0x3088, 0x3087, 0x3089, 0x308A, 0x308B, 0x308C, 0x308D
			, 0x308F, 0x308E, 0x3090, 0x3091, 0x3092, 0x3093, 0x3076
			, 0x304B, 0x3051
	};
	/**
	 * Indexed in step with ZENKAKU_KANA and HANKAKU_KATAKANA: entry j in each table is the
	 * matching form of the same kana.
	 */
	private static final char ZENKAKU_KATAKANA[] = {
			  0x30A2, 0x30A1, 0x30A4, 0x30A3, 0x30A6, 0x30A5, 0x30A8
			, 0x30A7, 0x30AA, 0x30A9, 0x30AB, 0x30AC, 0x30AD, 0x30AE
			, 0x30AF, 0x30B0, 0x30B1, 0x30B2, 0x30B3, 0x30B4, 0x30B5
			, 0x30B6, 0x30B7, 0x30B8, 0x30B9, 0x30BA, 0x30BB, 0x30BC
			, 0x30BD, 0x30BE, 0x30BF, 0x30C0, 0x30C1, 0x30C2, 0x30C4
			, 0x30C3, 0x30C5, 0x30C6, 0x30C7, 0x30C8, 0x30C9, 0x30CA
			, 0x30CB, 0x30CC, 0x30CD, 0x30CE, 0x30CF, 0x30D0, 0x30D1
			, 0x30D2, 0x30D3, 0x30D4, 0x30D5, 0x30D6, 0x30D7, 0x30D8
			, 0x30D9, 0x30DA, 0x30DB, 0x30DC, 0x30DD, 0x30DE, 0x30DF
			, 0x30E0, 0x30E1, 0x30E2, 0x30E4, 0x30E3, 0x30E6, 0x30E5
			, 0x30E8, 0x30E7, 0x30E9, 0x30EA, 0x30EB, 0x30EC, 0x30ED
			, 0x30EF, 0x30EE, 0x30F0, 0x30F1, 0x30F2, 0x30F3, 0x30F4
			, 0x30F5, 0x30F6
	};
	/**
	 * Some entries hold two chars, a base character followed by a mark, which is why
	 * hankakuToHiragana and カナ2ｶﾅ compare Strings here and not single chars.
	 */
	private static final String[] HANKAKU_KATAKANA = {
			"ｱ", "ｧ", "ｲ", "ｨ", "ｳ", "ｩ", "ｴ", "ｪ", "ｵ", "ｫ", "ｶ", "ｶﾞ", "ｷ", "ｷﾞ", "ｸ", "ｸﾞ",
			"ｹ", "ｹﾞ", "ｺ", "ｺﾞ", "ｻ", "ｻﾞ", "ｼ", "ｼﾞ", "ｽ", "ｽﾞ", "ｾ", "ｾﾞ", "ｿ", "ｿﾞ", "ﾀ",
			"ﾀﾞ", "ﾁ", "ﾁﾞ", "ﾂ", "ｯ", "ﾂﾞ", "ﾃ", "ﾃﾞ", "ﾄ", "ﾄﾞ", "ﾅ", "ﾆ", "ﾇ", "ﾈ", "ﾉ",
			"ﾊ", "ﾊﾞ", "ﾊﾟ", "ﾋ", "ﾋﾞ", "ﾋﾟ", "ﾌ", "ﾌﾞ", "ﾌﾟ", "ﾍ", "ﾍﾞ", "ﾍﾟ", "ﾎ", "ﾎﾞ", "ﾎﾟ",
			"ﾏ", "ﾐ", "ﾑ", "ﾒ", "ﾓ", "ﾔ", "ｬ", "ﾕ", "ｭ", "ﾖ", "ｮ", "ﾗ", "ﾘ", "ﾙ", "ﾚ",
			"ﾛ", "ﾜ", "ﾜ", "ｲ", "ｴ", "ｦ", "ﾝ", "ｳﾞ", "ｶ", "ｹ" };

	/**
	 * カタカナをひらがなにする。
	 *
	 * @param s カタカナ
	 * @return ひらがな
	 */
	public static String katakanaToHiragana(String s) {
		StringBuffer str = new StringBuffer( s.length() * 3 );

		for( int i=0; i<s.length(); i++ ){
			char sub = s.charAt(i);
			int j=0;
			// Linear search for the char; leaving the loop with j equal to the table length means
			// no match, and the char is copied through unchanged.
			for( ; j<ZENKAKU_KATAKANA.length; ++j ){
				if (sub == ZENKAKU_KATAKANA[j]) {
					str.append(ZENKAKU_KANA[j]);
					break;
				}
			}
			if( j == ZENKAKU_KATAKANA.length)
				str.append(sub);
		}
		String ret = str.toString();
		return ret;
	}

	/**
	 * 半角カタカナをひらがなにする。
	 *
	 * @param s 半角カタカナ
	 * @return 全角ひらがな
	 */
	public static String hankakuToHiragana(String s) {
		StringBuffer str = new StringBuffer( s.length() * 3 );
		// The index is advanced inside the body because each step consumes either one or two
		// chars.
		for( int i=0; i<s.length(); ){
			String sub = null;
			// Handles the final char separately so the look-ahead at i + 1 below cannot run past
			// the end of the string.
			if( i + 1 == s.length() ){//終了間際の時の処理
				sub = s.substring(i, i+1);
				i++;

				int j=0;
				for( ; j<HANKAKU_KATAKANA.length; ++j ){
					if( sub.equals( HANKAKU_KATAKANA[j] ) ){
						str.append( ZENKAKU_KANA[j] );
						break;
					}
				}
				if (j == HANKAKU_KATAKANA.length)
					str.append(sub);
				continue;
			}
			// A following 0xFF9E or 0xFF9F is taken together with the current char, so two-char
			// table entries can match; if the pair is not in the table, both chars are appended as
			// they are.
			if( s.charAt( i +1 ) == 0xFF9E || s.charAt( i +1 ) == 0xFF9F ){
				sub = s.substring( i, i+2 );
				i += 2;
			}
			else {	sub = s.substring( i, i+1 );
					++i;
			}
			int j=0;
			for( ; j<HANKAKU_KATAKANA.length; ++j ){
				if( sub.equals( HANKAKU_KATAKANA[j] ) ){
					str.append( ZENKAKU_KANA[j] );
					break;
				}
			}
			if( j == HANKAKU_KATAKANA.length )
				str.append(sub);
		}
		// Any ASCII left over after the kana lookup is widened too, so "ｱ1" yields the table's
		// hiragana followed by the fullwidth '1'.
		String ret = hankakuToZenkaku(str.toString());
		return ret;
	}

	/**
	 * 半角文字にする。結構適当<br>
	 * カナ文字の場合は一文字のみ半角になる。
	 *
	 * @param c 文字
	 * @return 半角文字
	 */
	public static String z2h(char c) {
		// Fixed one-to-one mappings are checked before the table lookups below.
		if (c == 0xff08) return "(";
		if (c == 0xff09) return ")";
		if (c == 0xff0d) return "-";
		if (c == 0x30fc) return "ｰ";
		if (c == 0x300c) return "｢";
		if (c == 0x300d) return "｣";
		if (c == 0x3001) return ",";
		if (c == 0xff0e) return ".";
		if (c == 0x30fb) return "･";
		if (c == 0xff0f) return "/";
		if (c == 0xffe5) return "\\";
		if (c == 0x309b) return "ﾞ";
		if (c == 0x309c) return "ﾟ";

		// Hiragana is first turned into katakana so that one katakana table can serve both
		// scripts.
		c = かな2カナ(c);
		String str = カナ2ｶﾅ(c);
		// An empty result means the char is not in the katakana table, so it falls through to the
		// width shift and is upper-cased, e.g. fullwidth 'a' becomes "A".
		if( str.length() > 0 )
			return str;

		str = zenkakuToHankaku(String.valueOf(c));
		str = str.toUpperCase();
		return str;
	}

	/**
	 * After the first match c holds a katakana value, which lies outside the range of ZENKAKU_KANA
	 * values, so later iterations cannot match again and the first match wins.
	 */
	public static char かな2カナ(char c) {
		for( int i=0; i<ZENKAKU_KANA.length; i++ )
			if( ZENKAKU_KANA[i] == c )
				c = ZENKAKU_KATAKANA[i];
		return c;
	}
	/**
	 * Returns the first matching half-width string, or "" when c is not in the table; z2h relies
	 * on that empty result.
	 */
	public static String カナ2ｶﾅ(char c) {
		for( int i=0; i<ZENKAKU_KATAKANA.length; i++ )
			if( ZENKAKU_KATAKANA[i] == c )
				return HANKAKU_KATAKANA[i];
		return "";
	}

	/**
	 * 全角文字列を半角文字にする。結構適当
	 *
	 * @param s 文字列
	 * @return 半角文字列
	 */
	public static String z2h(String s) {
		// Concatenates z2h for each char, so the result can be longer than s when a table entry
		// has two chars.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char originalChar = s.charAt(i);
			String convertedChar = StringUtil.z2h(originalChar);
			sb.append(convertedChar);
		}
        return sb.toString();
	}

	/**
	 * 文字列を指定長に合わせる。
	 * @param s 文字列
	 * @param l 長さ
	 * @param f 不足の場合埋める文字
	 * @return 指定長の文字列
	 */
	public static String fill(String s, int l, char f) {
		// Pads with f or truncates so the result is exactly l chars: fill("ab", 4, '0') gives
		// "ab00", fill("abcde", 3, ' ') gives "abc", and l of 0 or less gives "".
		StringBuffer sb = new StringBuffer();
		int il = s.length();
		for (int i = 0; i < l; i++) {
			if (i < il) {
				char c = s.charAt(i);
				sb.append(c);
			} else {
				sb.append(f);
			}
		}
		return sb.toString();
	}

}
