package jp.telroro.common.util;

/**
 * MailReader.mailListのページ情報
 */
public class MailPageInfo {
	/** メール件数 */
	public int recordCount;
	/** 最大ページ数 */
	public int maxPageNo;
	/** ページNo */
	public int pageNo;
	/** 1ページの件数 */
	public int lineCount;
}
