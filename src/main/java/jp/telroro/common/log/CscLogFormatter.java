/*
 * Turns each java.util.logging record into one line of a log file.
 */
package jp.telroro.common.log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import jp.telroro.common.util.StringUtil;

/**
 * ログファイル1行の書式：日時 レベル メッセージ
 */
public class CscLogFormatter extends Formatter {

	@Override
	public String format(LogRecord record) {
		// formatMessage fills in the record's parameters, and the time comes from the record's own
		// millis rather than from when it is formatted.
		return StringUtil.toSimpleDateFormatString(new java.util.Date(record.getMillis()), "yyyy/MM/dd HH:mm:ss.SSS")
				+ " " + record.getLevel().getName() + " " + formatMessage(record) + System.lineSeparator();
	}
}
