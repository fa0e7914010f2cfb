/*
 * Builds SQL fragments from Java values in the same way as DbO, but input it cannot convert raises
 * AtareSysException with an error code instead of returning a fallback. chara quotes strings,
 * numbers, characters and dates. It also expands an ArrayList or String[] into a parenthesised,
 * comma-separated list by calling chara on each element. num checks numeric text, bool maps values
 * to Integer 0 or 1, the like methods build LIKE and ILIKE conditions, and the date methods quote
 * text from StringUtil. Only chara(Object) reads configuration, the database driver name from
 * SystemProperties.
 */
package jp.telroro.common.db;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.util.StringUtil;

/**
 *  拡張修飾クラス<br>
 *  関数のチェックを行う<br>
 *  <br>
 *  例)<br>
 *  Db.chara(strkey)+DbS.bool(b))<br>
 *  Db.chara(strkey)+DbS.chara(c))<br>
 */
public final class DbS {

	private DbS(){

	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * Timestamp型に変換するための文字列修飾を行う
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 * @throws AtareSysException 
	 */

	public static String chara(Object value) throws AtareSysException{
		// getDbDriver must return non-null because indexOf is called on it; both branches then
		// make the same call, chara(value, ""), so the output is the same for any driver name.
		String driver = SystemProperties.getDbDriver();
		//SQL Server用ドライバ
		if(driver.indexOf("sqlserver")!=-1){
			String ret = chara(value,"");
			return ret;
		}
		//SQL Server以外
		else{
			String ret = chara(value,"");
			return ret;
		}
	}
	/**
	 * Scalar results are quoted and followed by one space and then add, so chara("x", "AND") gives
	 * 'x' AND; with an empty add the result still ends in a space.
	 */
	public static String chara(Object value,String add) throws AtareSysException{
		// For a String, Number or Character, every LF is removed first and then each single quote
		// is doubled, so "it's\nok" becomes 'it''sok'; carriage returns are kept.
		String ret ="";
		//String型ならばシングルクオーテーションで囲む。シングルクォーテーションは2重化する。
		if(value instanceof String ||  value instanceof Number || value instanceof Character){
			//数字か文字列の場合。
			ret = value.toString();

			//改行を除去する。
			ret = ret.replace("\n","");
			//シングルクオーテーションを'2重化にする。
			ret = ret.replace("'","''");
		}
		//Date型ならば、日付文字列に変更。
		else if(value instanceof Date){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			ret = sdf.format(value);
		}
		//Calendar型ならば、日付文字列に変更。
		else if(value instanceof Calendar){
			// As in DbO, the fields are not zero-padded and the zero-based MONTH is shifted by +1,
			// giving text like year-2-5 9:7:3.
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
		}else if(value instanceof ArrayList){
			// Each element goes through chara(Object), so it is quoted, carries its trailing space
			// and may itself be a list or array; an unsupported element such as null throws. A
			// list of a and b'c gives " ( 'a' ,'b''c'  ) ", and an empty list gives " (  ) ".
			ArrayList array = (ArrayList)value;
			ret = " ( ";
			for(int i = 0; i < array.size(); i++){
				if(i==0){
					ret = ret + DbS.chara(array.get(i));
				}
				else{
					ret = ret+","+DbS.chara(array.get(i));
				}
			}
			ret = ret + " ) ";
			// The list form returns here, outside the single quotes, and add is not appended.
			return ret;
		}
		//配列の場合。
		else if(value instanceof String[]){
			// A null array element reaches chara(null) and throws 001000E.
			String[] array = (String[])value;
			ret = " ( ";
			for(int i = 0; i < array.length; i++){
				if(i==0){
					ret = ret + DbS.chara(array[i]);
				}
				else{
					ret = ret+","+DbS.chara(array[i]);
				}
			}
			ret = ret + " ) ";
			return ret;
		}
		else{
			// null and any other type, such as Boolean or a Long[] array, end here.
			throw new AtareSysException("001000E", "関数charaに想定していない型が引数として渡されされました。");
		}
		return "'"+ret+"' "+add;
	}	 

	/**
	 * 型に応じて文字列修飾する<br>
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 * @throws AtareSysException 
	 */

	public static String num(Object value)throws AtareSysException{
		// Numbers are returned unquoted through toString. Strings are returned unchanged only when
		// the whole text is an integer with an optional minus sign, or digits, a dot and optional
		// decimals: "-12", "3." and "3.50" pass, while "1,000", ".5", "+1" and "" throw 001002E.
		// Commas are not stripped, unlike DbO.num. Other types and null throw 001000E.
		String ret="";
		//数値かを判定。	
		if(value instanceof Number){	
			ret = value.toString();
		}
		//文字列の場合。
		else if(value instanceof String){
			String str = (String)value;
			//数値形式か判定する。
			if(str.matches("^(-?[0-9]+)|(-?[0-9]+\\.[0-9]*)|0$")){
				ret = (String)value;
			}
			//数字文字列でないならばエラー
			else{
				throw new AtareSysException("001002E", "関数numに想定していない値が引数として渡されされました。");
			}
		}
		else{
			//数値、文字列以外ならばエラーとする。
			throw new AtareSysException("001000E", "関数numに想定していない型が引数として渡されされました。");
		}
		return ret;
	}

	/**
	 * 型に応じて文字列修飾する<br>
	 * bool型からInteger型に変更<br>
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 * @throws AtareSysException 
	 */
	public static Integer bool(Object value)throws AtareSysException{
		// Only Integer, Long, Short and Byte count as numbers, and any non-zero value such as -1
		// gives 1; Double, Float, BigDecimal and null throw 001000E.
		int ret = 0;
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
			//数字文字列かの判定。
			if(((String)value).matches("-?[0-9]+|0")){
				//数値かの判定。
				Integer.parseInt(((String)value));
				//0ならば0、それ以外は1
				int num = new Integer(((String)value)).intValue();
				// The pattern accepts digits of any length, but Integer.parseInt throws
				// NumberFormatException, not AtareSysException, when the value is beyond int
				// range, as "3000000000" is; "-7" gives 1 and "00" gives 0.
				if(num==0){
					ret = 0;
				}
				else{
					ret = 1;
				}
			}
			//true の場合。
			else if(((String)value).equalsIgnoreCase("true") || ((String)value).equalsIgnoreCase("t")){
				// Matching ignores case, so "T" and "TRUE" also give 1.
				ret = 1;

			}
			//false の場合。
			else if(((String)value).equalsIgnoreCase("false") || ((String)value).equalsIgnoreCase("f") ){
				ret = 0;
			}
			//どの型にも当てはまらない場合。
			else{
				// Any other string, such as "" or "yes", throws 001002E.
				throw new AtareSysException("001002E", "関数boolに想定していない値が引数として渡されされました。");
			}

		}
		else{
			throw new AtareSysException("001000E", "関数boolに想定していない型が引数として渡されされました。");
		}
		return ret;
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * likeの場合のクォーテーション修飾を行う。
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 * @throws AtareSysException 
	 */
	public static String like(Object value) throws AtareSysException{
		// Single quotes are doubled, LF characters removed and every % doubled, then the text is
		// wrapped in % on both sides; "50%" gives like '%50%%%' followed by two spaces.
		String ret = "";		
		//String型ならばシングルクオーテーションで囲む。シングルクォーテーションは2重化する。
		if(value instanceof String){	
			ret = value.toString();
			//シングルクオーテーションを'2重化にする。
			ret = ret.replace("'","''");
			//改行を除去する。
			ret = ret.replace("\n","");
			//%を2重化にする。
			ret = ret.replace("%","%%");
			ret = "like '%"+ret+"%'  ";
		}else{
			// Any non-String input, including null, throws 001000E.
			throw new AtareSysException("001000E", "関数likeに想定していない型が引数として渡されされました。");	
		}
		return ret;
	}

	/**
	 * 型に応じて文字列修飾する<br>
	 * ilikeの場合のクォーテーション修飾を行う。
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 * @throws AtareSysException 
	 */
	public static String ilike(Object value) throws AtareSysException{
		String ret = "";		
		//String型ならばシングルクオーテーションで囲む。シングルクォーテーションは2重化する。
		if(value instanceof String){	
			ret = value.toString();
			//シングルクオーテーションを'2重化にする。
			ret = ret.replace("'","''");
			//改行を除去する。
			ret = ret.replace("\n","");
			//%を2重化にする。
			ret = ret.replace("%","%%");
			// Same steps as like, but the ilike keyword is emitted, which only databases with that
			// operator, such as PostgreSQL, accept; the result ends in one space.
			ret = "ilike '%"+ret+"%' ";

		}else{
			throw new AtareSysException("001000E", "関数ilikeに想定していない型が引数として渡されされました。");	
		}
		return ret;
	}
	/**
	 * 型に応じて文字列修飾する<br>
	 * likeLeftの場合のクォーテーション修飾を行う。
	 * @param value　文字列、日付、数字、数値変更
	 * @return 修飾された文字列
	 * @throws AtareSysException 
	 */
	public static String likeLeft(Object value) throws AtareSysException{
		String ret = "";		
		//String型ならばシングルクオーテーションで囲む。シングルクォーテーションは2重化する。
		if(value instanceof String){	
			ret = value.toString();
			//シングルクオーテーションを'2重化にする。
			ret = ret.replace("'","''");
			//改行を除去する。
			ret = ret.replace("\n","");
			//%を2重化にする。
			ret = ret.replace("%","%%");
			// Only a trailing % is added, so the condition matches values that start with the
			// text: "ab" gives like 'ab%' followed by a space.
			ret = "like '"+ret+"%' ";
		}else{
			throw new AtareSysException("001000E", "関数likeLeftに想定していない型が引数として渡されされました。");	
		}
		return ret;
	}

	/**
	 * Date型を機械的に変更する。
	 * @param value　日付
	 * @return フォーマットされた文字列
	 * @throws AtareSysException 
	 */
	public static String ymdhms(Object value)throws AtareSysException{
		String ret= "";
		ret = StringUtil.toSimpleDateFormatString(value, "yyyy-MM-dd HH:mm:ss");
		// An empty result from StringUtil.toSimpleDateFormatString throws AtareSysException
		// carrying only a message and no code; other results are quoted with no trailing space.
		if("".equals(ret)){
			throw new AtareSysException("関数ymdhmsに想定していない型が引数として渡されされました。");
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}

	public static String ymdhm(Object value)throws AtareSysException{
		String ret= "";
		// HH:mm zero-pads both fields, so 9:05 is written 09:05.
		ret = StringUtil.toSimpleDateFormatString(value, "yyyy-MM-dd HH:mm");
		if("".equals(ret)){
			throw new AtareSysException("関数ymdhmに想定していない型が引数として渡されされました。");
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
	public static String ymd(Object value)throws AtareSysException{
		String ret= "";
		// Same rule as ymdhms, with a date-only pattern.
		ret = StringUtil.toSimpleDateFormatString(value, "yyyy-MM-dd");
		if("".equals(ret)){
			throw new AtareSysException("関数ymdに想定していない型が引数として渡されされました。");
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
	public static String hms(Object value)throws AtareSysException{
		String ret= "";
		ret = StringUtil.toSimpleDateFormatString(value, "HH:mm:ss");
		if("".equals(ret)){
			throw new AtareSysException("関数hmsに想定していない型が引数として渡されされました。");
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
	public static String hm(Object value)throws AtareSysException{
		String ret= "";
		ret = StringUtil.toSimpleDateFormatString(value, "HH:mm");
		if("".equals(ret)){
			throw new AtareSysException("関数hmに想定していない型が引数として渡されされました。");
		}
		else{
			ret = "'"+ret+"'";
		}
		return ret;
	}
}
