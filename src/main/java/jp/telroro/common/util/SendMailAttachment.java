/*
 * Holds one mail attachment's file name, content type and raw bytes. SendMail's attachment sender
 * wraps the data and type in a data source and encodes the name as the part's file name.
 */
package jp.telroro.common.util;

/**
 * メールに添付するファイルの置き場です。
 */
public class SendMailAttachment {
	/** ファイル名 */
	private String fileName_ = "";
	/** ファイル名 */
	public String getFileName(){
		return fileName_;
	}
	/** ファイル名 */
	public void setFileName(String aFileName){
		fileName_ = aFileName;
	}

	/** ファイルタイプ */
	private String fileType_ = "";
	/** ファイルタイプ */
	public String getFileType(){
		return fileType_;
	}
	/** ファイルタイプ */
	public void setFileType(String aFileType){
		fileType_ = aFileType;
	}

	/** データ */
	private byte[] data_ = null;
	/** データ */
	public byte[] getData(){
		return data_;
	}
	/** データ */
	public void setData(byte[] aData){
		// Stores the caller's array reference itself, so later changes to that array show in the
		// attachment.
		data_ = aData;
	}
}
