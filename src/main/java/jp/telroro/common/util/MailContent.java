package jp.telroro.common.util;

import java.util.Enumeration;

/**
 * メールの本文または添付の1パート
 */
public class MailContent {
	/** ヘッダ */
	public Enumeration<?> header;
	/** Content-Type */
	public String contentType;
	/** テキストの内容 */
	public String content;
	/** バイナリの場合true */
	public boolean contentBinaryFlg;
	/** ファイル名 */
	public String fileName;
	/** バイナリの内容 */
	public byte[] content_binary;
	/** 添付の場合true */
	public boolean attachmentFlg;
}
