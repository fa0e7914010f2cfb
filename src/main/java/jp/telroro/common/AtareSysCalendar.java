/*
 * Lets the application run on a shifted date. At class load, a "system_time" system parameter that
 * is non-blank and passes Validate.isYMD fixes a day offset from today. The no-argument
 * getInstance then returns the current moment moved by that offset, and getNowCalendarYMD builds
 * its date through getInstance, so it follows the same offset.
 */
package jp.telroro.common;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import jp.telroro.common.util.StringUtil;
import jp.telroro.common.util.Validate;

public class AtareSysCalendar extends Calendar{

	private static final long serialVersionUID = 1L;
	/**
	 * システム用タイマーパラメータ
	 */
	private static final String SYSTEM_TIMER = "system_time";

	/**
	 * staticブロック
	 * 画面表示の仮システム日付を設定する。
	 */
	private static Calendar now = null;
	private static Calendar real = null;
	private static int days = 0; //実際の日付と仮日付との差

	static {
		// パラメータから仮システム日付を取得
		String nowpara = ParameterManager.getSystemParameter(SYSTEM_TIMER);
		// ストリング文字列から日付を設定
		if ((nowpara != null) &&
				(nowpara.trim().length() != 0) &&
				Validate.isYMD(nowpara)) {
			real = getNowCalendarYMD();
			now = StringUtil.toCalendar(nowpara);
			// days is still 0 while this runs, so real is the unshifted today; a parameter three
			// days ahead gives 259200000 ms and so days = 3.
			days = (int)dateDiff(real,now);
			// 変更前の日付をコンソールに表示
			System.out.println("システム日付がパラメータにより変更されました。");
			System.out.println("変更前の日付　　：" + StringUtil.toSimpleDateFormatString(real,"yyyy/MM/dd"));
			System.out.println("変更後の日付　　：" + StringUtil.toSimpleDateFormatString(now,"yyyy/MM/dd"));
			System.out.println("実際の日付との差：" + days + "日");
		}
	}

	public static Calendar getInstance(){
		Calendar cal = Calendar.getInstance();
		// Without a valid parameter days stays 0 and the clock value is returned unchanged.
		if(days != 0)
			cal.add(Calendar.DATE,days);
		return cal;
	}

	public static long dateDiff(Calendar calBefore, Calendar calAfter){
		long difference = calAfter.getTime().getTime() - calBefore.getTime().getTime();
		// Integer division drops any partial day, so 36 hours gives 1 and minus 36 hours gives -1.
		return difference / 1000 / 60 / 60 / 24;
	}

	public static Calendar getInstance(TimeZone zone) {
		Calendar cal = Calendar.getInstance(zone);
		return cal;
	}

	public static Calendar getInstance(Locale aLocale) {
		Calendar cal = Calendar.getInstance(aLocale);
		return cal;
	}

	public static Calendar getInstance(TimeZone zone, Locale aLocale) {
		Calendar cal = Calendar.getInstance(zone,aLocale);
		return cal;
	}

	@Override
	protected void computeTime() {

	}

	@Override
	protected void computeFields() {

	}

	@Override
	public void add(int field, int amount) {

	}

	@Override
	public void roll(int field, boolean up) {

	}

	@Override
	public int getMinimum(int field) {
		return 0;
	}

	@Override
	public int getMaximum(int field) {
		return 0;
	}

	@Override
	public int getGreatestMinimum(int field) {
		return 0;
	}

	@Override
	public int getLeastMaximum(int field) {
		return 0;
	}

	/**
	 * ストリング文字列から現在のカレンダーを設定する。
	 * @return Calendar
	 */
	public static Calendar getNowCalendarYMD() {

		Calendar now = getInstance();
		int y = now.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so the +1 turns a value of 2 into 3 for the string.
		int m = now.get(Calendar.MONTH)+1;
		int d = now.get(Calendar.DATE);

		// The parts are not zero-padded, giving text such as y/3/5 for StringUtil.toCalendar to
		// parse.
		String ymd = String.valueOf(y) + "/" + m + "/" + d;

		return StringUtil.toCalendar(ymd);
	}
}
