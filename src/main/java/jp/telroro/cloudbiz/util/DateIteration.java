/*
 * Computes the next run time of a repeating schedule whose settings are all strings set through
 * the setters before a call. calcNextStartDateTime asks calcNextStartDate for the first occurrence
 * after a given moment, then drops it when it falls after endDatetime. calcNextStartDate restarts
 * from startDatetime on every call and steps by periodicValue units of periodicUnit, skipping
 * dates whose weekday checkDayOfWeek rejects. In the month and year modes a rejected date may
 * instead go to youbiShift. A null result means no run can be scheduled, and a caller can feed
 * each result back in as the next moment to list later runs.
 */
package jp.telroro.cloudbiz.util;

import java.util.Calendar;

import jp.telroro.common.util.StringUtil;
import jp.telroro.common.util.Validate;

public class DateIteration {
	
	/**
	 * Each result is fed back as the new moment, so every pass prints the run after the previous
	 * one until a null ends the loop.
	 */
	public static void main(String[] args){
		DateIteration ite = new DateIteration();
		
		ite.setStartDatetime("2016/11/2 11:23");
		ite.setEndDatetime("2017/06/31");
		
		ite.setPeriodicUnit("月");
		ite.setPeriodicValue("1");
		ite.setPeriodicMonday("1");
		ite.setPeriodicTuesday("1");
		ite.setPeriodicWednesday("1");
		ite.setPeriodicThursday("1");
		ite.setPeriodicFriday("1");
		ite.setPeriodicSunday("0");
		ite.setPeriodicSaturday("0");
		ite.setPeriodicNextDayOfWeek("2");
		ite.setPeriodicEndMonthFlg("0");
		
		Calendar cal = StringUtil.toCalendar("2016/11/2 1:00");
		do {
			cal = ite.calcNextStartDateTime(cal);
			System.out.println(StringUtil.toSimpleDateFormatString(cal, "yyyy/MM/dd HH:mm"));
		}while(cal != null);
		System.out.println("終了または設定できない値です\n");
   }

	/**
	 * Kept for callers and shown by infoValues; the calculation neither reads nor updates it.
	 */
	private String nextStartDatetime = "";
	/**
	 * Held only through its accessors; calcNextStartDateTime does not set it.
	 */
	private Calendar nextStartDatetimeCal = null;
	/**
	 * Parsed afresh on each call as the first candidate run; its time of day carries through the
	 * day, month and year steps.
	 */
	private String startDatetime="";
	/**
	 * Upper limit: a candidate later than this gives null, and one exactly equal is kept.
	 */
	private String endDatetime="";
	/**
	 * One of 週, 月, 年, 日, 時 or 分; any other text makes calcNextStartDate return null.
	 */
	private String periodicUnit="";
	/**
	 * Step count as integer text; text that Validate.isInteger rejects gives null.
	 */
	private String periodicValue="";
	/**
	 * Only "1" selects the month-end mode of the 月 unit.
	 */
	private String periodicEndMonthFlg="0";
	/**
	 * A weekday is allowed only when its flag is exactly "1", so the empty default blocks it,
	 * while checkDayOfWeekAllOff counts a day as off only when its flag is "0".
	 */
	private String periodicMonday="";
	private String periodicTuesday="";
	private String periodicWednesday="";
	private String periodicThursday="";
	private String periodicFriday="";
	private String periodicSaturday="";
	private String periodicSunday="";
	/**
	 * "0" keeps stepping past a blocked day, "1" moves forward to the next allowed day in
	 * youbiShift, and any other text moves backward.
	 */
	private String periodicNextDayOfWeek="";
	
	public String getNextStartDatetime() {
		return nextStartDatetime;
	}
	public void setNextStartDatetime(String nextStartDatetime) {
		this.nextStartDatetime = nextStartDatetime;
	}

	public Calendar getNextStartDatetimeCal() {
		return nextStartDatetimeCal;
	}
	public void setNextStartDatetimeCal(Calendar nextStartDatetimeCal) {
		this.nextStartDatetimeCal = nextStartDatetimeCal;
	}

	public String getStartDatetime() {
		return startDatetime;
	}
	public void setEndDatetime(String endDatetime) {
		this.endDatetime = endDatetime;
	}
	public void setStartDatetime(String startDatetime) {
		this.startDatetime = startDatetime;
	}
	public String getEndDatetime() {
		return endDatetime;
	}
	public String getPeriodicValue() {
		return periodicValue;
	}
	public void setPeriodicValue(String periodicValue) {
		this.periodicValue = periodicValue;
	}
	public String getPeriodicUnit() {
		return periodicUnit;
	}
	public void setPeriodicUnit(String periodicUnit) {
		this.periodicUnit = periodicUnit;
	}
	public String getPeriodicEndMonthFlg() {
		return periodicEndMonthFlg;
	}
	public void setPeriodicEndMonthFlg(String periodicEndMonthFlg) {
		this.periodicEndMonthFlg = periodicEndMonthFlg;
	}
	public String getPeriodicMonday() {
		return periodicMonday;
	}
	public void setPeriodicMonday(String periodicMonday) {
		this.periodicMonday = periodicMonday;
	}
	public String getPeriodicTuesday() {
		return periodicTuesday;
	}
	public void setPeriodicTuesday(String periodicTuesday) {
		this.periodicTuesday = periodicTuesday;
	}
	public String getPeriodicWednesday() {
		return periodicWednesday;
	}
	public void setPeriodicWednesday(String periodicWednesday) {
		this.periodicWednesday = periodicWednesday;
	}
	public String getPeriodicThursday() {
		return periodicThursday;
	}
	public void setPeriodicThursday(String periodicThursday) {
		this.periodicThursday = periodicThursday;
	}
	public String getPeriodicFriday() {
		return periodicFriday;
	}
	public void setPeriodicFriday(String periodicFriday) {
		this.periodicFriday = periodicFriday;
	}
	public String getPeriodicSaturday() {
		return periodicSaturday;
	}
	public void setPeriodicSaturday(String periodicSaturday) {
		this.periodicSaturday = periodicSaturday;
	}
	public String getPeriodicSunday() {
		return periodicSunday;
	}
	public void setPeriodicSunday(String periodicSunday) {
		this.periodicSunday = periodicSunday;
	}
	public String getPeriodicNextDayOfWeek() {
		return periodicNextDayOfWeek;
	}
	public void setPeriodicNextDayOfWeek(String periodicNextDayOfWeek) {
		this.periodicNextDayOfWeek = periodicNextDayOfWeek;
	}

	//---------------------------------------------------------
	//次の起動時刻を計算
	//---------------------------------------------------------
	public Calendar calcNextStartDateTime(Calendar now){
		Calendar wcal;
		wcal = calcNextStartDate(now);
		if( wcal == null ){
			return wcal;
		}
		// End text that toCalendar cannot turn into a Calendar leaves the schedule without an end
		// limit.
		Calendar ecal = StringUtil.toCalendar(this.endDatetime);
		if( ecal == null ){
			return wcal;
		}
		if( wcal.getTimeInMillis() > ecal.getTimeInMillis() ){
			return null;
		}
		return wcal;
	}

	//---------------------------------------------------------
	//次の起動日を計算
	//---------------------------------------------------------
	private Calendar calcNextStartDate(Calendar now){
		// A new Calendar is parsed on each call, so nothing carries over between calls and the
		// loops below walk every interval from the start.
		Calendar wcal = StringUtil.toCalendar(this.startDatetime);
		if( wcal == null ) return null;
		if( !Validate.isInteger(this.periodicValue) ) return null;

		//曜日について全てオフ
		if( checkDayOfWeekAllOff() ) return null;
		
		int value = Integer.parseInt(this.periodicValue);
		if( "週".equals(this.periodicUnit) ){
			// Whole-week steps never change the weekday, so a blocked start weekday could never
			// become allowed and is rejected at once. Example: a Wednesday start of 2016/11/2 with
			// value 2 steps to 11/16, then 11/30.
			if( !checkDayOfWeek(wcal) ) return null;
			while(true){
				if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
					if( checkDayOfWeek(wcal) ) break;
				}
				// Adding to DAY_OF_WEEK moves the date by whole days, here 7 × value.
				wcal.add(Calendar.DAY_OF_WEEK, 7 *value);	
			}
		}
		
		else if( "月".equals(this.periodicUnit) ){
			if( this.getPeriodicEndMonthFlg().equals("1") ){
				//月末フラグ　当月の月末を探す
				wcal.set(Calendar.DATE, 1);
				// With the lines just above and below, turns the date into the last day of its
				// month: 2016/11/2 goes to 11/1, then 12/1, then 11/30, keeping the time of day.
				wcal.add(Calendar.MONTH,1);
				wcal.add(Calendar.DATE,-1);
				//当月の月末度現在より後で、その曜日が実行しない場合、次の月に移動（繰り返し）
				while(true){					
					if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
						if( checkDayOfWeek(wcal) ){
							break;
						}
						if( this.getPeriodicNextDayOfWeek().equals("0") ){
							// The month end is rebuilt after each step because adding months to a
							// month end can fall short of the next end: Nov 30 plus one month is
							// Dec 30, which the following lines turn into Dec 31.
							wcal.add(Calendar.MONTH, value);
							wcal.set(Calendar.DATE, 1);
							wcal.add(Calendar.MONTH,1);
							wcal.add(Calendar.DATE,-1);
						}else{
							// A blocked month end with a shift mode set stops here and is moved to
							// an allowed day below.
							break;
						}
					}else{
						wcal.add(Calendar.MONTH, value);
						wcal.set(Calendar.DATE, 1);
						wcal.add(Calendar.MONTH,1);
						wcal.add(Calendar.DATE,-1);
					}
				}
				// Also reached when the loop ended on an allowed day; youbiShift then returns that
				// day unchanged.
				if( !this.getPeriodicNextDayOfWeek().equals("0")){
					wcal = youbiShift(wcal);
				}
			}else{
				// Each step adds to the already moved date, so a day clamped by a short month
				// stays clamped: Jan 31 plus one month is Feb 28 or 29, and later steps keep that
				// day.
				while(true){
					if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
						if( checkDayOfWeek(wcal) ){
							break;
						}
						if( !this.getPeriodicNextDayOfWeek().equals("0")){
							// youbiShift gives null when no weekday within seven days is allowed,
							// and that null becomes the result.
							wcal = youbiShift(wcal);
							break;
						}
					}
					wcal.add(Calendar.MONTH, value);
				}
			}
		}
		
		else if( "年".equals(this.periodicUnit) ){
			// Same walk as the plain month mode but with year steps; a Feb 29 start becomes Feb 28
			// in the next non-leap year and stays there.
			while(true){
				if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
					if( checkDayOfWeek(wcal) ){
						break;
					}
					if( !this.getPeriodicNextDayOfWeek().equals("0")){
						wcal = youbiShift(wcal);
						break;
					}
				}
				wcal.add(Calendar.YEAR, value);
			}
		}
		
		else if( "日".equals(this.periodicUnit) ){
			while(true){
				if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
					if( checkDayOfWeek(wcal) ){
						break;
					}
					//7の倍数か？
					if( Integer.parseInt(this.periodicValue) % 7 == 0 ){
						return null;
					}
				}
				// Unlike the month and year modes, a blocked day is stepped past rather than
				// shifted, and periodicNextDayOfWeek is not consulted.
				wcal.add(Calendar.DAY_OF_WEEK, value);
			}
		}

		else if( "時".equals(this.periodicUnit) ){
			while(true){
				if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
					if( checkDayOfWeek(wcal) ){
						break;
					}
					//1週間の倍数か？
					if( Integer.parseInt(this.periodicValue) % 168 == 0 ){
						return null;
					}
				}
				wcal.add(Calendar.HOUR_OF_DAY, value);
			}
		}

		else if( "分".equals(this.periodicUnit) ){
			while(true){
				if( wcal.getTimeInMillis() > now.getTimeInMillis() ){
					if( checkDayOfWeek(wcal) ){
						break;
					}
					//1週間（分）の倍数か？
					if( Integer.parseInt(this.periodicValue) % (60*24*7) == 0 ){
						return null;
					}
				}
				wcal.add(Calendar.MINUTE, value);
			}
		}
		
		else{
			return null;
		}
		
		//次回起動日時を返す
		return wcal;
	}
	
	//実行しない曜日の場合、前後の実行可能な日にずらす（見つからなければnull）
	private Calendar youbiShift(Calendar cal) {
		// Works on a copy, so the caller's Calendar keeps its value.
		Calendar ret = (Calendar) cal.clone();
		int add = 0;
		// Only "1" searches forward; every other value, including "2", searches backward.
		if( this.getPeriodicNextDayOfWeek().equals("1")){
			add = 1;
		}else{
			add = -1;
		}
		if( checkDayOfWeek(ret) ) return ret;
		ret.add(Calendar.DATE, add);
		int i = 0;
		// Checks the seven days reached by stepping from the blocked date. The last of them has
		// the blocked date's weekday again, so i reaches 7 only when none of the other six
		// weekdays is allowed.
		for( i=0; i<7; i++){
			if( checkDayOfWeek(ret) ){
				break;
			}
			ret.add(Calendar.DATE, add);
		}
		if( i == 7 ){
			return null;
		}
		return ret;
	}

	//----------------------------------------
	//情報を得る
	//----------------------------------------
	public String infoValues(){
		// Builds a readable dump of every setting, one labelled line each, with the three date
		// texts reformatted to show the weekday.
		String str = "";
		str += "次回起動時刻：" + StringUtil.toSimpleDateFormatString(nextStartDatetime, "yyyy/MM/dd HH:mm:ss E") + "\n";
		str += "開始日時：" + StringUtil.toSimpleDateFormatString(startDatetime, "yyyy/MM/dd HH:mm:ss E") + "\n";
		str += "終了日時：" + StringUtil.toSimpleDateFormatString(endDatetime, "yyyy/MM/dd HH:mm:ss E") + "\n";
		str +="起動_値：" + this.periodicValue + "\n";
		str +="起動_単位：" + this.periodicUnit + "\n";
		str +="繰り返しに月毎が選択された場合、月末に実行するかどうかのフラグ：" + this.periodicEndMonthFlg + "\n";
		str +="月曜日に実行する：" + this.periodicMonday + "\n";
		str +="火曜日に実行する：" + this.periodicTuesday + "\n";
		str +="水曜日に実行する：" + this.periodicWednesday + "\n";
		str +="木曜日に実行する：" + this.periodicThursday + "\n";
		str +="金曜日に実行する：" + this.periodicFriday + "\n";
		str +="土曜日に実行する：" + this.periodicSaturday + "\n";
		str +="日曜日に実行する：" + this.periodicSunday + "\n";
		str +="0:期間を加えて次の可能日にする 1:日を探して次の可能日にする 2:日をさかのぼって前の可能日にする。：" + this.periodicNextDayOfWeek + "\n";
		return str;
	}
	

	//---------------------------------------------
	//曜日のチェック
	//---------------------------------------------
	public boolean checkDayOfWeek(Calendar now){
		// Returns false as soon as the date's weekday has a flag other than "1"; a null flag
		// throws NullPointerException from the getter's equals call.
		boolean ret = true;
		if( !this.getPeriodicMonday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ){
				ret = false;
				return ret;
			}
		}
		if( !this.getPeriodicTuesday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY ){
				ret = false;
				return ret;
			}
		}
		if( !this.getPeriodicWednesday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY ){
				ret = false;
				return ret;
			}
		}
		if( !this.getPeriodicThursday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY ){
				ret = false;
				return ret;
			}
		}
		if( !this.getPeriodicFriday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY ){
				ret = false;
				return ret;
			}
		}
		if( !this.getPeriodicSaturday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ){
				ret = false;
				return ret;
			}
		}
		if( !this.getPeriodicSunday().equals("1") ){
			if( now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ){
				ret = false;
				return ret;
			}
		}
		return ret;
	}
	
	//--------------------------------------------------
	//曜日についてはすべてオフ
	//--------------------------------------------------
	public boolean checkDayOfWeekAllOff() {
		// True only when all seven flags are exactly "0"; an empty or any other value on a single
		// day gives false.
		if( this.getPeriodicMonday().equals("0") ){
			if( this.getPeriodicTuesday().equals("0") ){
				if( this.getPeriodicWednesday().equals("0") ){
					if( this.getPeriodicThursday().equals("0") ){
						if( this.getPeriodicFriday().equals("0") ){
							if( this.getPeriodicSaturday().equals("0") ){
								if( this.getPeriodicSunday().equals("0") ){
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
}
