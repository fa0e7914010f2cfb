/*
 * Checks whether values, usually strings from input, have the shape of mail addresses, postal
 * codes, phone numbers, numbers with digit limits, and dates or times, plus two small helpers that
 * parse a long and repeat a character. Many checks accept Date, Calendar or Number objects
 * outright and test strings against regular expressions. The date and time checks then pull out
 * the digit runs with a second pattern and test month, day, leap-year and hour ranges by hand. The
 * one-argument date check also needs toCalendar to parse the string, using the format at the same
 * index as the matching entry in datePattern. The date-time checks split the string and reuse the
 * date and time checks, and no state is shared beyond the two constant arrays.
 */
package jp.telroro.common.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.telroro.common.AtareSysCalendar;

public final class Validate {

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private Validate() {
	}

	public static boolean isMail(final Object value) {
		if (value instanceof String) {
			return ((String) value).matches("[-_.0-9A-Za-z]{1,64}@[-_0-9A-Za-z]+[-_.0-9A-Za-z]+");
		}
		return false;
	}

	/**
	 * Accepts a hyphenated 3-4 digit form such as "123-4567", or 5 to 9 plain digits; null and
	 * non-strings give false.
	 */
	public static boolean isZipcode(final Object value) {
		if (value instanceof String) {
			final String str = (String) value;
			if (str.matches("^[0-9]{3}-[0-9]{4}$")) {
				return true;
			}
			if (str.matches("^[0-9]{5,9}$")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isPhoneNumber(final Object value) {
		// A null value takes this empty branch and falls through to false.
		if (value == null) {
		} else if (value instanceof String) {
			final String str = (String) value;
			// Without a hyphen the whole string must be 8 to 11 digits. With one it must be three
			// groups of 2-5, 1-4 and 3-4 digits, so "03-1234-5678" passes and "0312-345678" fails.
			if (str.indexOf("-") < 0) {
				if (str.matches("\\d{8,11}$")) {
					return true;
				}
			} else {
				if (str.matches("\\d{2,5}-\\d{1,4}-\\d{3,4}")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Numbers of any Number subtype pass as they are. Strings need an optional leading minus, at
	 * least one digit, then an optional dot and digits, so "12", "-3.5" and "12." pass while ".5"
	 * and "1e3" fail.
	 */
	public static boolean isNumeric(final Object value) {
		if (value == null) {
			return false;
		} else if (value instanceof Number) {
			return true;
		} else if (value instanceof String) {
			return ((String) value).matches("^-?[0-9]+[.]?[0-9]*$");
		}
		return false;
	}

	/**
	 * Same shape test plus a limit len on the digit count, with the sign and dot removed before
	 * counting. For a String every occurrence of additional is removed first, so with additional
	 * "," the text "-1,234.5" becomes "-1234.5" and counts 5 digits. For a Number the count comes
	 * from its toString text.
	 */
	public static boolean isNumeric(final Object value, final String additional, final int len) {
		if (value == null) {
			return false;
		} else if (value instanceof Number) {
			String sNumber = value.toString();
			sNumber = sNumber.replace(".", "");
			sNumber = sNumber.replace("-", "");
			if (sNumber.length() <= len) {
				return true;
			}
		} else if (value instanceof String) {
			final String sPulladdi = ((String) value).replace(additional, "");
			if (sPulladdi.matches("^-?[0-9]+[.]?[0-9]*$")) {
				String sNumber = sPulladdi;
				sNumber = sNumber.replace(".", "");
				sNumber = sNumber.replace("-", "");
				if (sNumber.length() <= len) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null or empty counts as valid; otherwise only ASCII letters and digits pass.
	 */
	public static Boolean isAlphaNumeric(final String value) {
		if (value == null || value.length() == 0) {
			return true;
		}
		if (!value.matches("[0-9a-zA-Z]+")) {
			return false;
		}
		return true;
	}

	/**
	 * Among objects only Integer, Short, Long and Byte pass; a Double gives false even when it is
	 * whole. Strings need an optional minus and digits only.
	 */
	public static boolean isInteger(final Object value) {
		if (value == null) {
			return false;
		} else if (value instanceof Integer || value instanceof Short || value instanceof Long || value instanceof Byte) {
			return true;
		} else if (value instanceof String) {
			return ((String) value).matches("^-?[0-9]+$");
		}
		return false;
	}

	/**
	 * Like isInteger, with at most len digits once every additional and the minus sign are
	 * removed: "-1,234" with "," passes for len 4 and fails for len 3.
	 */
	public static boolean isInteger(final Object value, final String additional, final int len) {
		if (value == null) {
			return false;
		} else if (value instanceof Integer || value instanceof Short || value instanceof Long || value instanceof Byte) {
			String sNumber = value.toString();
			sNumber = sNumber.replace("-", "");
			if (sNumber.length() <= len) {
				return true;
			}
		} else if (value instanceof String) {
			final String sPulladdi = ((String) value).replace(additional, "");
			if (sPulladdi.matches("^-?[0-9]+$")) {
				String sNumber = sPulladdi;
				sNumber = sNumber.replace("-", "");
				if (sNumber.length() <= len) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test as the one-argument isNumeric.
	 */
	public static boolean isDouble(final Object value) {
		if (value == null) {
			return false;
		} else if (value instanceof Number) {
			return true;
		} else if (value instanceof String) {
			return ((String) value).matches("^-?[0-9]+[.]?[0-9]*$");
		}
		return false;
	}

	/**
	 * A Number is read from its toString text; a String has every additional removed and must pass
	 * the numeric shape. When digits stand on both sides of a dot, len limits all digits together
	 * and iNumDeci those after the dot: "123.45" with len 5 passes for iNumDeci 2 and fails for
	 * iNumDeci 1.
	 */
	public static boolean isDouble(final Object value, final String additional, final int len, final int iNumDeci) {
		String sNumber = new String();
		String[] sAftDeci;

		if (value == null) {
			return false;
		} else if (value instanceof Number) {
			sNumber = value.toString();
		} else if (value instanceof String) {
			sNumber = ((String) value).replace(additional, "");
			if (!sNumber.matches("^-?[0-9]+[.]?[0-9]*$")) {
				return false;
			}
		} else {
			return false;
		}
		if (sNumber.matches("^-?[0-9]+[.][0-9]+$")) {
			sAftDeci = sNumber.split("[.]", 2);
			sNumber = sNumber.replace(".", "");
			sNumber = sNumber.replace("-", "");
			if (sNumber.length() <= len && sAftDeci[1].length() <= iNumDeci) {
				return true;
			}
			return false;
		}
		// Reached for whole numbers and for a trailing dot with no fraction digits; only the minus
		// is removed here, so "12." counts three characters against len.
		sNumber = sNumber.replace("-", "");
		if (sNumber.length() <= len) {
			return true;
		}
		return false;
	}

	/**
	 * A string must be year/month/day with a four-digit year starting 1 or 2 and one- or two-digit
	 * month and day. It then has to pass a per-month day range using the Gregorian leap rule, and
	 * a parse by toCalendar.
	 */
	public static boolean isYMD(final Object value) {
		int iCount = 0;
		String[] chunk = null;
		Pattern pttrn;
		Matcher mtchr;
		boolean flg = false;
		int year;
		int month;
		int day;
		if (value == null) {
			return false;
		} else if (value instanceof Date || value instanceof Calendar) {
			return true;
		} else {
			if (value instanceof String) {
				if (((String) value).matches("^([1-2]{1}[0-9]{3})/([0-9]{1,2})/([0-9]{1,2})$")) {
					chunk = new String[3];
					// COMMENTS mode: the blanks in the pattern are ignored
					pttrn = Pattern.compile("([1-2]{1}[0-9]{3}) +| ([0-9]{1,2}) +| ([0-9]{1,2})$", Pattern.COMMENTS);
					pttrn.matcher((String) value);
					mtchr = pttrn.matcher((String) value);
					// Each find returns the next digit run because '/' matches no branch. The
					// full-match check above leaves exactly three runs, so "2024/2/29" fills chunk
					// with "2024", "2" and "29".
					while (mtchr.find()) {
						chunk[iCount] = mtchr.group();
						iCount++;
					}
					year = Integer.valueOf(chunk[0]);
					month = Integer.valueOf(chunk[1]);
					day = Integer.valueOf(chunk[2]);

					switch (month) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						flg = day <= 31 && day > 0;
						break;
					case 2:
						// 2024 and 2000 allow the 29th; 1900 and 2023 do not.
						if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
							flg = day <= 29 && day > 0;
						} else {
							flg = day <= 28 && day > 0;
						}
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						flg = day <= 30 && day > 0;
						break;
					// Month 0 and months 13 to 99 end here.
					default:
						return false;
					}

					// The day checks above are what reject dates like 2/30, since SimpleDateFormat
					// is lenient by default; flg is also cleared when toCalendar cannot parse the
					// string.
					Calendar cal = toCalendar((String) value);
					if (cal == null) {
						flg = false;
					}

					return flg;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Regexes paired by index with dateFormat below: the entry that matches selects the format at
	 * the same position, so both arrays must keep the same length and order.
	 */
	private static final String[] datePattern = {
			//date and date time
			"^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9]$",
			"^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]$",
			"^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9][ ]+[012]?[0-9]$",
			"^[1-2]{1}[0-9]{3}/[01]?[0-9]/[0123]?[0-9]$",
			//time
			"^[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9]$",
			"^[012]?[0-9]:[012345]?[0-9]$",
			//date and date time
			"^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]:[012345]?[0-9]$",
			"^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]:[012345]?[0-9]$",
			"^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9][ ]+[012]?[0-9]$",
			"^[1-2]{1}[0-9]{3}-[01]?[0-9]-[0123]?[0-9]$",
	};

	private static final String[] dateFormat = {
			"yyyy/MM/dd HH:mm:ss",
			"yyyy/MM/dd HH:mm",
			"yyyy/MM/dd HH",
			"yyyy/MM/dd",
			"HH:mm:ss",
			"HH:mm",
			"yyyy-MM-dd HH:mm:ss",
			"yyyy-MM-dd HH:mm",
			"yyyy-MM-dd HH",
			"yyyy-MM-dd",
	};

	/**
	 * Returns a Calendar from AtareSysCalendar.getInstance() set to the parsed time, or null when
	 * no pattern matches or parsing fails; a null val throws NullPointerException at matches. The
	 * patterns differ in separator and field count, so at most one sets cal even though the loop
	 * does not stop. Lenient parsing rolls "2023/02/30" over to March instead of failing.
	 */
	public static Calendar toCalendar(String val) {
		Calendar cal = null;
		try {

			for (int i = 0;i < datePattern.length;i++) {
				if (val.matches(datePattern[i])) {
					DateFormat df = new SimpleDateFormat(dateFormat[i]);
					Date date = df.parse(val);
					cal = AtareSysCalendar.getInstance();
					cal.setTime(date);
				}
			}
		} catch(ParseException e) {
			return null;
		}
		return cal;
	}

	/**
	 * Same date rules as isYMD, without the toCalendar parse but with a chosen separator; null or
	 * empty sep means "/". sep is put into the regex as written, so characters with regex meaning
	 * keep it, and "." would match any single character.
	 */
	public static boolean isYMD(Object value, String sep) {
		int iCount = 0;
		String[] chunk = null;
		Pattern pttrn;
		Matcher mtchr;
		int year;
		int month;
		int day;
		if (value == null) {
			return false;
		} else if (value instanceof Date || value instanceof Calendar) {
			return true;
		} else {
			if (value instanceof String) {
				if (sep == null || "".equals(sep)) {
					sep = "/";
				}
				if (((String) value).matches("^([1-2]{1}[0-9]{3})" + sep + "([0-9]{1,2})" + sep + "([0-9]{1,2})$")) {
					chunk = new String[3];
					pttrn = Pattern.compile("([1-2]{1}[0-9]{3}) +| ([0-9]{1,2}) +| ([0-9]{1,2})$", Pattern.COMMENTS);
					pttrn.matcher((String) value);
					mtchr = pttrn.matcher((String) value);
					while (mtchr.find()) {
						chunk[iCount] = mtchr.group();
						iCount++;
					}
					year = Integer.valueOf(chunk[0]);
					month = Integer.valueOf(chunk[1]);
					day = Integer.valueOf(chunk[2]);
					switch (month) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						if (day <= 31 && day > 0) {
							return true;
						} else {
							return false;
						}
					case 2:
						if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0)) {
							if (day <= 29 && day > 0) {
								return true;
							} else {
								return false;
							}
						} else {
							if (day <= 28 && day > 0) {
								return true;
							} else {
								return false;
							}
						}
					case 4:
					case 6:
					case 9:
					case 11:
						if (day <= 30 && day > 0) {
							return true;
						} else {
							return false;
						}
					default:
						return false;
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Year/month only, slash separated; the year needs only its four-digit shape and the month
	 * must be 1 to 12.
	 */
	public static boolean isYM(final Object value) {
		int iCount = 0;
		String[] chunk = null;
		Pattern pttrn;
		Matcher mtchr;
		int month;
		if (value == null) {
			return false;
		} else if (value instanceof Date || value instanceof Calendar) {
			return true;
		} else {
			if (value instanceof String) {
				if (((String) value).matches("^([1-2]{1}[0-9]{3})/([0-9]{1,2})$")) {
					chunk = new String[2];
					pttrn = Pattern.compile("([1-2]{1}[0-9]{3}) +| ([0-9]{1,2})$", Pattern.COMMENTS);
					pttrn.matcher((String) value);
					mtchr = pttrn.matcher((String) value);
					while (mtchr.find()) {
						chunk[iCount] = mtchr.group();
						iCount++;
					}
					month = Integer.valueOf(chunk[1]);

					if (month <= 12 && month > 0) {
						return true;
					} else {
						return false;
					}
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Month/day with no year, so February allows up to the 29th. The month range is checked before
	 * the switch, which leaves the default branch only for month 2.
	 */
	public static boolean isMD(final Object value) {
		int iCount = 0;
		String[] chunk = null;
		Pattern pttrn;
		Matcher mtchr;
		int month;
		int day;
		if (value == null) {
			return false;
		} else if (value instanceof Date || value instanceof Calendar) {
			return true;
		} else {
			if (value instanceof String) {
				if (((String) value).matches("^([0-9]{1,2})/([0-9]{1,2})$")) {
					chunk = new String[3];
					pttrn = Pattern.compile("([0-9]{1,2}) +| ([0-9]{1,2})$", Pattern.COMMENTS);
					pttrn.matcher((String) value);
					mtchr = pttrn.matcher((String) value);
					while (mtchr.find()) {
						chunk[iCount] = mtchr.group();
						iCount++;
					}
					month = Integer.valueOf(chunk[0]);
					day = Integer.valueOf(chunk[1]);
					if (month <= 12 && month > 0) {
						switch (month) {
						case 1:
						case 3:
						case 5:
						case 7:
						case 8:
						case 10:
						case 12:
							if (day <= 31 && day > 0) {
								return true;
							} else {
								return false;
							}
						case 4:
						case 6:
						case 9:
						case 11:
							if (day <= 30 && day > 0) {
								return true;
							} else {
								return false;
							}
						default:
							if (day <= 29 && day > 0) {
								return true;
							} else {
								return false;
							}
						}
					}
					return false;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * The regex limits minutes and seconds to 0-59 and hours to 0-29; the code then cuts hours to
	 * 0-24 and allows 24 only as 24:00:00. "24:00:00" passes, while "24:00:01" and "25:00:00"
	 * fail.
	 */
	public static boolean isHMS(final Object value) {
		int iCount = 0;
		String[] chunk = null;
		Pattern pttrn;
		Matcher mtchr;
		int hour;
		int min;
		int sec;
		if (value == null) {
			return false;
		} else if (value instanceof Date || value instanceof Calendar) {
			return true;
		} else {
			if (value instanceof String) {
				if (((String) value).matches("([012]?[0-9])[:]([0-5]?[0-9])[:]([0-5]?[0-9])$")) {
					chunk = new String[3];
					pttrn = Pattern.compile("([012]?[0-9]) +| ([0-5]?[0-9]) +| ([0-5]?[0-9])$", Pattern.COMMENTS);
					pttrn.matcher((String) value);
					mtchr = pttrn.matcher((String) value);
					while (mtchr.find()) {
						chunk[iCount] = mtchr.group();
						iCount++;
					}
					hour = Integer.valueOf(chunk[0]);
					min = Integer.valueOf(chunk[1]);
					sec = Integer.valueOf(chunk[2]);
					if (hour <= 24 && hour >= 0) {
						if (hour == 24 && (min != 0 || sec != 0)) {
							return false;
						} else {
							return true;
						}
					}
					return false;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * Same as isHMS for hour:minute; 24 is allowed only as 24:00.
	 */
	public static boolean isHM(final Object value) {
		int iCount = 0;
		String[] chunk = null;
		Pattern pttrn;
		Matcher mtchr;
		int hour;
		int min;
		if (value == null) {
			return false;
		} else if (value instanceof Date || value instanceof Calendar) {
			return true;
		} else {
			if (value instanceof String) {
				if (((String) value).matches("([012]?[0-9])[:]([0-5]?[0-9])$")) {
					chunk = new String[2];
					pttrn = Pattern.compile("([012]?[0-9]) +| ([0-5]?[0-9])$", Pattern.COMMENTS);
					pttrn.matcher((String) value);
					mtchr = pttrn.matcher((String) value);
					while (mtchr.find()) {
						chunk[iCount] = mtchr.group();
						iCount++;
					}
					hour = Integer.valueOf(chunk[0]);
					min = Integer.valueOf(chunk[1]);
					if (hour <= 24 && hour >= 0) {
						if (hour == 24 && min != 0) {
							return false;
						} else {
							return true;
						}
					}
					return false;
				}
				return false;
			}
			return false;
		}
	}

	/**
	 * find is used rather than a full match, so only the first date-like run, the spaces and the
	 * time-like run are checked, not text before or after them. The date goes through isYMD, so it
	 * must use '/' and pass toCalendar.
	 */
	public static boolean isYMDHMS(final Object value) {
		boolean rc = false;
		if (value == null) {
			rc = false;
		} else if (value instanceof Date || value instanceof Calendar) {
			rc = true;
		} else {
			if (value instanceof String) {
				final Pattern p = Pattern.compile("([0-9/]+)[ ]+([0-9:]+)");
				final Matcher m = p.matcher((String) value);
				if (m.find()) {
					if (isYMD(m.group(1)) && isHMS(m.group(2))) {
						rc = true;
					}
				}
			}
		}
		return rc;
	}

	public static boolean isYMDHM(final Object value) {
		boolean rc = false;
		if (value == null) {
			rc = false;
		} else if (value instanceof Date || value instanceof Calendar) {
			rc = true;
		} else {
			if (value instanceof String) {
				if (((String) value).matches("([0-9/]+)[ ]+([0-9:]+)")) {
					// Splits on a single space, so two or more spaces leave str[1] empty and isHM
					// fails: "2024/1/2  10:30" gives false.
					final String[] str = ((String) value).split(" ");
					if (isYMD(str[0]) && isHM(str[1])) {
						rc = true;
					}
				}
			}
		}
		return rc;
	}

	/**
	 * Returns 0 for null or non-numeric text. isNumeric also accepts decimals, and Long.parseLong
	 * throws NumberFormatException for them and for values outside the long range, so "1.5" throws
	 * rather than returning 0.
	 */
	public static long num(final String str) {
		long ret = 0;
		if (!isNumeric(str)) {
			return ret;
		}
		return Long.parseLong(str);
	}

	/**
	 * Builds i copies of c; zero or a negative i gives the empty string.
	 */
	public static String repeat(final char c, final int i) {
		String tst = "";
		for (int j = 0; j < i; j++) {
			tst += c;
		}
		return tst;
	}

}
