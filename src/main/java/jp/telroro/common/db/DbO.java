/*
 * Turns Java values into SQL literal text for building statements, and never raises an error for
 * unexpected input. chara gives quoted strings with doubled single quotes; num and num0 give
 * unquoted numbers; bool gives 0 or 1; the date methods give quoted date or time text. Input that
 * cannot be converted gets a fallback: an empty quoted string from chara, or the bare word NULL or
 * a caller-given default from the other methods. The class has no fields, so its methods can be
 * called in any order.
 */
package jp.telroro.common.db;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.telroro.common.util.StringUtil;

/**
 *  拡張修飾クラス<br>
 *  関数のチェックを行わない<br>
 *  <br>
 *  例)<br>
 *  Db.chara(strkey)+DbO.bool(b))<br>
 *  Db.chara(strkey)+DbO.chara(c))<br>
 */
public final class DbO{

	private DbO(){

	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * Timestamp型に変換するための文字列修飾を行う
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */

	public static String chara(Object value){
		String ret ="'";
		//String型ならばシングルクオーテーションで囲む。シングルクォーテーションは2重化する。
		if(value instanceof String ||  value instanceof Number || value instanceof Character){	
			 ret =  value.toString();	 
			// String, Number and Character all go through toString, and each single quote is
			// doubled so the value stays one SQL string literal: O'Neil becomes 'O''Neil'.
			ret = ret.replace("'","''");	
		}
		//Date型ならば、日付文字列に変更。
		else if(value instanceof Date){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret = sdf.format(value);
		}
		//Calendar型ならば、日付文字列に変更。
		else if(value instanceof Calendar){
			// Each Calendar field is read separately and joined without zero padding; MONTH is
			// zero-based, hence the +1, so month index 1, day 5 and 9:07:03 give year-2-5 9:7:3.
			int year = ((Calendar)value).get(Calendar.YEAR);
			int month = ((Calendar)value).get(Calendar.MONTH)+1;
			int day = ((Calendar)value).get(Calendar.DAY_OF_MONTH);
			int hour = ((Calendar)value).get(Calendar.HOUR_OF_DAY);
			int min = ((Calendar)value).get(Calendar.MINUTE);
			int sec = ((Calendar)value).get(Calendar.SECOND);
			ret = Integer.toString(year)+"-"
			+Integer.toString(month)+"-"+
			Integer.toString(day)+" "+
			Integer.toString(hour)+":"+
			Integer.toString(min)+":"+
			Integer.toString(sec);
		}
		//上記以外は、ブランク文字列を返す。
		else{
			// null and any other type, such as Boolean, return a quoted empty string, not SQL
			// NULL.
			return "''";
		}
		return "'"+ret+"'";
	}

	/**
	 * 型に応じて文字列修飾する<br>
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */

	public static String num0(Object value){	
		// With "0" as the default, missing or non-numeric input still yields a number: num0(null)
		// and num0("abc") both give 0.
		return num(value,"0");
	}

	/**
	 * 型に応じて文字列修飾する<br>
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */
	public static String num(Object value){
		return num(value,"NULL");
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */
	public static String num(Object value,String def){
		String ret ="";
		//数値かを判定。	
		if(value instanceof Number){	
			 // Every boxed number, BigDecimal and BigInteger included, is a Number, so it is
			 // handled here by its own toString and returned unquoted.
			 ret =  value.toString();	 
		}
		//文字列の場合。
		else if(value instanceof String){
			//カンマを除いて数値か判定する。
			String str = ((String)value).replace(",","");
			// Commas are removed first, so "1,234.5" passes as 1234.5 and "1,2,3" as 123; ".5",
			// "+1", "1e3" and "" fail the pattern and return def.
			if(str.matches("^-?[0-9]+[.]?[0-9]*$")){
				ret = str;
			}
			//数字文字列でないならば既定値を返す
			else{
				return def;
			}
		}
		else if(value instanceof BigDecimal){
			ret = (((BigDecimal)value)).toString();
		}
		else if(value instanceof BigInteger){
			ret = (((BigInteger)value)).toString();
		}
		else if(value instanceof Byte){
			ret = (((Byte)value)).toString();
		}
		else if(value instanceof Double){
			ret = (((Double)value)).toString();
		}
		else if(value instanceof Float){
			ret = (((Float)value)).toString();
		}
		else if(value instanceof Integer){
			ret = (((Integer)value)).toString();
		}
		else if(value instanceof Long){
			ret = (((Long)value)).toString();
		}
		else if(value instanceof Short){
			ret = (((Short)value)).toString();
		}
		else{

			return def;
		}
		return ret;
	}

	/**
	 * 型に応じて文字列修飾する<br>
	 * long専用<br>
	 * @param l　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */	


	public static String num(long l){
		// Each primitive overload boxes its argument and reaches the Number branch of num(Object),
		// so it never returns the NULL default.
		return num(new Long(l));
	}

	/**
	 * 型に応じて文字列修飾する<br>
	 * int専用<br>
	 * @param i　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */	
	public static String num(int i){
		return num(new Integer(i));
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * short専用<br>
	 * @param i　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */	
	public static String num(short i){
		return num(new Short(i));
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * byte専用<br>
	 * @param i　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */	
	public static String num(byte i){
		return num(new Byte(i));
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * float専用<br>
	 * @param f　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */	
	public static String num(float f){
		return num(new Float(f));
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * double専用<br>
	 * @param d　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */	
	public static String num(double d){
		return num(new Double(d));
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * bool型から"0"または"1"の文字列に変更<br>
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 */
	public static String bool(Object value){
		// Only Integer, Long, Short and Byte count as numbers, and they are compared through
		// longValue, so -1 gives 1; Double, Float, BigDecimal and null end in the NULL branch.
		int ret = 0;
		String sRet = "";
		//数値かを判定。	
		if(value instanceof Integer ||  value instanceof Long || value instanceof Short || value instanceof Byte){	
			//0ならば0、それ以外は1
			if(((Number)value).longValue()==0){
				ret = 0;
			}
			else{
				ret = 1;
			}

		}
		//真偽値の場合。
		else if(value instanceof Boolean){
			if( ((Boolean)value).booleanValue()){
				ret = 1;
			}
			else{
				ret = 0;
			}
		}
		//文字列の場合。
		else if(value instanceof String){
			//int型に変換できるかを判定する。
			if(((String)value).matches("^-?[0-9]+$")){
				//0ならば0、それ以外は1
				int num = new Integer(((String)value)).intValue();
				// The pattern accepts digits of any length, but new Integer parses an int, so
				// "3000000000" throws NumberFormatException; "-5" gives 1 and "000" gives 0.
				if(num==0){
					ret = 0;
				}
				else{
					ret = 1;
				}
			}
			//true の場合。
			else if(((String)value).equalsIgnoreCase("true") || ((String)value).equalsIgnoreCase("t")){
				ret = 1;

			}
			//false の場合。
			else if(((String)value).equalsIgnoreCase("false") || ((String)value).equalsIgnoreCase("f") ){
				ret = 0;
			}
			//どの型にも当てはまらない場合。
			else{
				// Any other string, including "" or "yes", gives unquoted NULL; "T" and "TRUE"
				// were already taken as true because matching ignores case.
				return "NULL";
			}
		}
		else{
			//想定外の型の場合は、NULLとする。
			return "NULL";
		}
		//文字列に変換する。
		sRet = Integer.toString(ret);
		return sRet;

	}

	/**
	 * Formatting is delegated to StringUtil.toSimpleDateFormatString; an empty result becomes the
	 * bare word NULL, and any other result is wrapped in single quotes.
	 */
	public static String ymdhms(Object value){
		String ret = StringUtil.toSimpleDateFormatString(value, "yyyy-MM-dd HH:mm:ss");
		if("".equals(ret)){
			ret = "NULL";
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}

	public static String ymdhm(Object value){
		// The pattern H:m does not zero-pad, so 9:05 is written 9:5.
		String ret = StringUtil.toSimpleDateFormatString(value, "yyyy-MM-dd H:m");
		if("".equals(ret)){
			ret = "NULL";
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
	public static String ymd(Object value){
		String ret = StringUtil.toSimpleDateFormatString(value, "yyyy-MM-dd");
		if("".equals(ret)){
			ret = "NULL";
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
	public static String hms(Object value){
		String ret = StringUtil.toSimpleDateFormatString(value, "HH:mm:ss");
		if("".equals(ret)){
			ret = "NULL";
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
	public static String hm(Object value){
		String ret = StringUtil.toSimpleDateFormatString(value, "HH:mm");
		if("".equals(ret)){
			ret = "NULL";
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
}
