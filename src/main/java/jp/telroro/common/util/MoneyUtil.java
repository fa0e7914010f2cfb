/*
 * Formats numbers of many types with DecimalFormat patterns and converts them to BigDecimal. A
 * String, or the first element of a String array, is first reduced by toNumericString to an
 * optional leading minus sign, digits and at most one period. toFormatValue picks a branch by
 * runtime type and returns the caller's fallback for null or an unlisted type. It returns the
 * empty string for zero when isZeroSuppress finds that the pattern's integer part ends in '#'.
 * toFormat then turns "-0" into "0", and the primitive overloads box their argument and delegate.
 */
package jp.telroro.common.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public final class MoneyUtil {

	private MoneyUtil(){
	}

	private static final BigDecimal	ZERO	=	new BigDecimal(0);

	/**
	 * Groups thousands with commas, so 1234567 gives "1,234,567". Zero and null both give the
	 * empty string.
	 */
	public static String toComma(Object obj){
		return toFormat(obj,"#,###","");
	}

	/**
	 * Plain digits with no grouping. DecimalFormat rounds half-even to an integer, so 2.5 gives
	 * "2".
	 */
	public static String toNum(Object obj){
		return toFormat(obj,"#","");
	}

	public static String toFormat(Object obj,String format,String value){
		String str = toFormatValue(obj,format,value);
		// A negative value that rounds to zero, such as -0.4 with pattern "#", is printed by
		// DecimalFormat as "-0".
		if(str.equals("-0")){
			str = "0";
		}
		return str;
	}

	/**
	 * For String input, text with no digits becomes "0" through toNumericString and is formatted
	 * as zero. A String array must have at least one element, and only element 0 is used.
	 */
	public static String toFormatValue(Object obj,String format,String value){
		BigDecimal num;
		String string;
		if(obj == null){
			return value;
		}
		DecimalFormat df = new DecimalFormat(format);
		if(obj instanceof String[]){
			string = toNumericString(((String[])obj)[0]);
			if(string.length() == 0){
				return "";
			}
			num = new BigDecimal(string);
			// compareTo ignores scale, so "0.00" also counts as zero.
			if(isZeroSuppress(format) && num.compareTo(ZERO) == 0){
				return "";
			}
			return df.format(num);
		}
		if(obj instanceof String){
			string = toNumericString((String)obj);
			if(string.length() == 0){
				return "";
			}
			num = new BigDecimal(string);
			if(isZeroSuppress(format) && num.compareTo(ZERO) == 0){
				return "";
			}
			return df.format(num);
		}
		if(obj instanceof BigDecimal){
			BigDecimal num2 = (BigDecimal)obj;
			if(isZeroSuppress(format) && num2.compareTo(ZERO) == 0){
				return "";
			}
			return df.format((BigDecimal)obj);
		}
		if(obj instanceof BigInteger){
			BigInteger num2 = (BigInteger)obj;
			if(isZeroSuppress(format) && num2.compareTo(BigInteger.ZERO) == 0){
				return "";
			}
			return df.format((BigInteger)obj);
		}
		if(obj instanceof Byte){
			Byte num2 = (Byte)obj;
			if(isZeroSuppress(format) && num2.compareTo((byte)0) == 0){
				return "";
			}
			return df.format((Byte)obj);
		}
		if(obj instanceof Double){
			Double num2 = (Double)obj;
			if(isZeroSuppress(format) && num2.compareTo((double)0) == 0){
				return "";
			}
			return df.format((Double)obj);
		}
		if(obj instanceof Float){
			Float num2 = (Float)obj;
			if(isZeroSuppress(format) && num2.compareTo((float)0) == 0){
				return "";
			}
			return df.format((Float)obj);
		}
		if(obj instanceof Integer){
			Integer num2 = (Integer)obj;
			if(isZeroSuppress(format) && num2.compareTo(0) == 0){
				return "";
			}
			return df.format((Integer)obj);
		}
		if(obj instanceof Long){
			Long num2 = (Long)obj;
			if(isZeroSuppress(format) && num2.compareTo((long)0) == 0){
				return "";
			}
			return df.format((Long)obj);
		}
		if(obj instanceof Short){
			Short num2 = (Short)obj;
			if(isZeroSuppress(format) && num2.compareTo((short)0) == 0){
				return "";
			}
			return df.format((Short)obj);
		}
		return value;
	}

	/**
	 * Boxing routes through the Object overload, so zero suppression and the "-0" rule apply here
	 * too.
	 */
	public static String toFormat(long l,String format,String value){
		return toFormat(new Long(l),format,value);
	}

	public static String toFormat(int i,String format,String value){
		return toFormat(new Integer(i),format,value);
	}

	public static String toFormat(short i,String format,String value){
		return toFormat(new Short(i),format,value);
	}

	public static String toFormat(byte i,String format,String value){
		return toFormat(new Byte(i),format,value);
	}

	public static String toFormat(float f,String format,String value){
		return toFormat(new Float(f),format,value);
	}

	public static String toFormat(double d,String format,String value){
		return toFormat(new Double(d),format,value);
	}

	/**
	 * Returns zero for null or an unlisted type. Double and Float use the exact binary value, so
	 * 0.1d gives a long decimal expansion instead of 0.1.
	 */
	public static BigDecimal toBigDecimal(Object obj){
		if(obj == null){
			return new BigDecimal(0);
		}
		if(obj instanceof String[]){
			String string = toNumericString(((String[])obj)[0]);
			BigDecimal num = new BigDecimal(string);
			return num;
		}
		if(obj instanceof String){
			String string = toNumericString((String)obj);
			BigDecimal num = new BigDecimal(string);
			return num;
		}
		if(obj instanceof BigDecimal){
			return (BigDecimal)obj;
		}
		if(obj instanceof BigInteger){
			return new BigDecimal((BigInteger)obj);
		}
		if(obj instanceof Byte){
			return new BigDecimal(((Byte)obj).byteValue());
		}
		if(obj instanceof Double){
			return new BigDecimal(((Double)obj).doubleValue());
		}
		if(obj instanceof Float){
			return new BigDecimal(((Float)obj).floatValue());
		}
		if(obj instanceof Integer){
			return new BigDecimal(((Integer)obj).intValue());
		}
		if(obj instanceof Long){
			return new BigDecimal(((Long)obj).longValue());
		}
		if(obj instanceof Short){
			return new BigDecimal(((Short)obj).shortValue());
		}
		return new BigDecimal(0);
	}

	public static BigDecimal toBigDecimal(long l){
		return toBigDecimal(new Long(l));
	}

	public static BigDecimal toBigDecimal(int i){
		return toBigDecimal(new Integer(i));
	}

	public static BigDecimal toBigDecimal(short i){
		return toBigDecimal(new Short(i));
	}

	public static BigDecimal toBigDecimal(byte i){
		return toBigDecimal(new Byte(i));
	}

	public static BigDecimal toBigDecimal(float f){
		return toBigDecimal(new Float(f));
	}

	public static BigDecimal toBigDecimal(double d){
		return toBigDecimal(new Double(d));
	}

	/**
	 * Keeps a '-' only when it is the first character, keeps every digit and keeps only the first
	 * '.'; all other characters are dropped. Example: "-1,234.5.6" gives "-1234.56", and "a-5"
	 * gives "5" because the minus is not first.
	 */
	public static String toNumericString(String str){
		int period = 0;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			if(i == 0){
				if(str.charAt(i) == '-'){
					sb.append(str.charAt(i));
					continue;
				}
				if(str.charAt(i) >= '0' && str.charAt(i) <= '9'){
					sb.append(str.charAt(i));
					continue;
				}
				if(str.charAt(i) == '.' && period == 0){
					sb.append(str.charAt(i));
					period++;
					continue;
				}
				continue;
			}
			if(str.charAt(i) >= '0' && str.charAt(i) <= '9'){
				sb.append(str.charAt(i));
				continue;
			}
			if(str.charAt(i) == '.' && period == 0){
				sb.append(str.charAt(i));
				period++;
				continue;
			}
		}
		// A lone minus sign becomes "0", as does input in which nothing was kept.
		if(sb.length() == 1 && sb.charAt(0) == '-'){
			return "0";
		}
		if(sb.length() == 0){
			return "0";
		}
		return sb.toString();
	}

	/**
	 * Checks whether the last character before the first '.' (or before the end of the pattern) is
	 * '#'. "#,###" and "#.00" give true, "#,##0" and "0.00" give false, and an empty pattern gives
	 * false.
	 */
	public static boolean isZeroSuppress(String format){
		int i;
		if(format.length() == 0){
			return false;
		}
		// the integer part of the format ends with '#'
		for (i = 0; i < format.length(); i++) {
			if(format.charAt(i) == '.'){
				break;
			}
		}
		if(format.charAt(i-1) == '#'){
			return true;
		}
		return false;
	}
}
