/*
 * Date helpers that parse slash- and colon-separated text into a Calendar, format SQL date values
 * and the current date, and compute age, whole-month differences and leftover days. Most
 * current-time helpers take their moment from AtareSysCalendar.getInstance(), while calcAge uses
 * new Date(). calcMonthDiff and calcRemainDays are instance methods that first cut both dates to
 * midnight by formatting and reparsing through StringUtil.
 */
package jp.telroro.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.telroro.common.AtareSysCalendar;

public class DateUtil {
   /**
    * toCalendar picks one of these patterns by the number of parts the text splits into.
    */
   private static final SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy/MM/dd");
   private static final SimpleDateFormat formatterHM = new SimpleDateFormat("HH:mm");
   private static final SimpleDateFormat formatterDatetime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
   private static final SimpleDateFormat formatterDateHM = new SimpleDateFormat("yyyy/MM/dd HH:mm");
   
   
   public static Calendar toCalendar(String date) throws ParseException {

      Calendar cal = AtareSysCalendar.getInstance();
      // Preset value returned only when the text splits into zero parts; Calendar month 1 is
      // February, so that result is 2000/02/01 00:00:00, with milliseconds left as getInstance
      // gave them.
      cal.set(2000, 1, 1, 0, 0, 0);
      // Spaces and colons become slashes so one split counts every part: "2016/11/2 11:23" gives 5
      // parts and the yyyy/MM/dd HH:mm pattern. The original text, not str, is what gets parsed.
      String str = date.replaceAll(" ", "/");
      str = str.replaceAll(":", "/");

      String[] splitDate = str.split("/");
      switch (splitDate.length) {
      // 年月日時分秒
      case 6: {
         cal.setTime(formatterDatetime.parse(date));
         break;
      }
      // 年月日時分
      case 5: {
         cal.setTime(formatterDateHM.parse(date));
         break;
      }
      // 年月日
      case 3: {
         cal.setTime(formatterDate.parse(date));
         break;
      }
      // 時分
      case 2: {
         cal.setTime(formatterHM.parse(date));
         break;
      }
      // Zero parts arise only for text made solely of spaces, colons and slashes; an empty string
      // splits into one part and throws below.
      case 0: {
         break;
      }
      // Counts of 1 and 4 and anything above 6 end here, while text whose count matches but which
      // does not fit the pattern throws ParseException from parse.
      default: {
         throw new IllegalArgumentException("引数の文字列[" + date + "]は日付文字列に変換できません");

      }
      }
      return cal;
   }
   
   /**
    * Age in whole years: the year difference, minus one when this year's month and day are still
    * before the birthday's. Example: born on May 10, checked on May 9 of a year 24 later, gives 24
    * − 1 = 23.
    */
   public static String calcAge(String birthday) {
      Date now = new Date();
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
      Date birthday1 = null;
      try {
         birthday1 = sdf.parse(birthday);
      } catch (ParseException e) {
      }

       Calendar calendarBirth = Calendar.getInstance();
       Calendar calendarNow = Calendar.getInstance();
       calendarBirth.setTime(birthday1);
       calendarNow.setTime(now);

       int age = calendarNow.get(Calendar.YEAR) - calendarBirth.get(Calendar.YEAR);

       if (calendarNow.get(Calendar.MONTH) < calendarBirth.get(Calendar.MONTH)) {
         age --;
       } else if (calendarNow.get(Calendar.MONTH) == calendarBirth.get(Calendar.MONTH)) {
           if (calendarNow.get(Calendar.DAY_OF_MONTH) < calendarBirth.get(Calendar.DAY_OF_MONTH)) {
             age --;
           }
       }
       return Integer.toString(age);
   }
   /**
    * DATE, TIME and TIMESTAMP columns as "yyyy/MM/dd", "HH:mm:ss" and "yyyy/MM/dd HH:mm:ss";
    * a NULL column gives null.
    */
   public static String formatDate(java.sql.Date date) {
      return date == null ? null : StringUtil.toSimpleDateFormatString(date, "yyyy/MM/dd");
   }
   public static String formatTime(java.sql.Time time) {
      return time == null ? null : StringUtil.toSimpleDateFormatString(time, "HH:mm:ss");
   }
   public static String formatDateTime(java.sql.Timestamp timestamp) {
      return timestamp == null ? null : StringUtil.toSimpleDateFormatString(timestamp, "yyyy/MM/dd HH:mm:ss");
   }

   public static String getNowYMD(){
      Calendar now = AtareSysCalendar.getInstance();
      return StringUtil.toSimpleDateFormatString(now, "yyyy/MM/dd");
   }
   public static String getNowYMDHMS(){
      Calendar now = AtareSysCalendar.getInstance();
      return StringUtil.toSimpleDateFormatString(now, "yyyy/MM/dd HH:mm:ss");
   }
   public static String getNextYM(){
      Calendar now = AtareSysCalendar.getInstance();
      now.add(Calendar.MONTH, 1);
      return StringUtil.toSimpleDateFormatString(now, "yyyy/MM");
   }
   /**
    * Builds the y/m/d text of today and parses it back to get today at midnight; Calendar.MONTH is
    * zero-based, hence the + 1.
    */
   public static Calendar getNowCalendarYMD(){
      Calendar now = AtareSysCalendar.getInstance();
      int y,m,d;
      y = now.get(Calendar.YEAR);
      m = now.get(Calendar.MONTH) + 1;
      d = now.get(Calendar.DAY_OF_MONTH);
      String ymd = y + "/" + m + "/" + d;
      return StringUtil.toCalendar(ymd);
   }
   
   /**
    * Whole months between the two dates: twelve per year of difference plus the month difference,
    * minus one when the later date's day of month is lower, and negated when from is later.
    * Example: Jan 31 to Mar 15 of one year gives 2, less one since 15 < 31, so 1; swapped, it
    * gives −1.
    */
   public int calcMonthDiff(Calendar from,Calendar to){
      Calendar wFrom = null;
      Calendar wTo = null;
      int sign = 1;

      // Putting the earlier date first makes the day-of-month correction work the same in both
      // directions.
      if( from.compareTo(to) >0 ){
         wFrom = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(to, "yyyy/MM/dd"));
         wTo = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(from, "yyyy/MM/dd"));
         sign = -1;
      }else{
         wFrom = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(from, "yyyy/MM/dd"));
         wTo = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(to, "yyyy/MM/dd"));
      }
      
      int ret=0;
      ret = (wTo.get(Calendar.YEAR) - wFrom.get(Calendar.YEAR)) * 12;
      ret += wTo.get(Calendar.MONTH) - wFrom.get(Calendar.MONTH);
      int days;
      days = wTo.get(Calendar.DATE) - wFrom.get(Calendar.DATE);
      if( days < 0 ){
         ret = ret - 1 ;
      }
      
      ret = ret * sign;
      return ret;
   }
   /**
    * Days left after moving from forward by the whole months counted as in calcMonthDiff, with the
    * same sign rule. Example: Jan 31 to Mar 15 of a non-leap year counts 1 month, Jan 31 plus one
    * month clamps to Feb 28, and 15 days remain.
    */
   public int calcRemainDays(Calendar from,Calendar to){
      Calendar wFrom = null;
      Calendar wTo = null;
      int sign = 1;

      if( from.compareTo(to) >0 ){
         wFrom = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(to, "yyyy/MM/dd"));
         wTo = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(from, "yyyy/MM/dd"));
         sign = -1;
      }else{
         wFrom = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(from, "yyyy/MM/dd"));
         wTo = StringUtil.toCalendar(StringUtil.toSimpleDateFormatString(to, "yyyy/MM/dd"));
      }
      
      int ret=0;
      ret = (wTo.get(Calendar.YEAR) - wFrom.get(Calendar.YEAR)) * 12;
      ret += wTo.get(Calendar.MONTH) - wFrom.get(Calendar.MONTH);
      int days;
      days = wTo.get(Calendar.DATE) - wFrom.get(Calendar.DATE);
      if( days < 0 ){
         ret = ret - 1 ;
      }
      
      //ret：年月の差
      wFrom.add(Calendar.MONTH, ret);
      
      //月の差を加えた日付からの残り日数
      ret = (int) ((wTo.getTimeInMillis() - wFrom.getTimeInMillis()) / (1000 * 60 * 60 * 24));
      
      ret = ret * sign;
      return ret;
   }

}
