/*
 * Holds one mail as plain public fields that callers fill and read directly.
 */
package jp.telroro.common.util;

import java.util.ArrayList;
import java.util.Date;

/**
 * MailReaderで読んだメール1通
 */
public class MailItem {
	/** メッセージ番号 */
	public int messageNo;
	/** 送信日時 */
	public Date sentDate;
	/** 受信日時 */
	public Date receivedDate;
	/** 件名 */
	public String subject;
	/** システムフラグ名 */
	public ArrayList<String> systemFlg = new ArrayList<String>();
	/** ユーザフラグ */
	public ArrayList<String> userFlg = new ArrayList<String>();
	/**
	 * Each address list is created empty along with the item, so code can add or iterate without a
	 * null check unless a caller replaces the list.
	 */
	public ArrayList<String> from = new ArrayList<String>();
	public ArrayList<String> replyTo = new ArrayList<String>();
	public ArrayList<String> to = new ArrayList<String>();
	public ArrayList<String> cc = new ArrayList<String>();
	public ArrayList<String> bcc = new ArrayList<String>();
	/** 本文と添付 */
	public ArrayList<MailContent> mailContents = new ArrayList<MailContent>();
}
