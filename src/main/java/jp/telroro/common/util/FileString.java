/*
 * Splits a path string into drive, folder, file name and extension, treating slash, backslash and
 * comma as separators. The no-argument constructor and the setters only hold values.
 */
package jp.telroro.common.util;

public class FileString {
	private String filePath="";
	private String drive;
	private String folder;
	private String fileName;
	private String ext;

	public static void main(String[] argv){
		FileString fs;
		fs = new FileString("D:\\aaaa.bbbb\\ccc.ddd.ff.gg");
		fs = new FileString("/aaaa.bbbb/ccc.ddd.ff.gg");
	}
	
	public FileString(){
	}
	
	//パスをドライブ、フォルダ、ファイル名、拡張子に分解する
	public FileString(String filePath){
		this.filePath = filePath;
		// Example: "D:\aaaa.bbbb\ccc.ddd.ff.gg" gives drive "D:", folder "aaaa.bbbb", file
		// "ccc.ddd.ff.gg" and extension "gg"; the comma in the class also cuts names that contain
		// one.
		String[] strs = filePath.split("[/,\\\\]");
		// Only a path made solely of separators gives zero parts, leaving drive, folder, file name
		// and extension null.
		if( strs.length == 0 ) return;
		int six = 0;
		// A colon anywhere in the first part marks it as the drive; otherwise drive stays null.
		if( strs[0].indexOf(":") != -1 ){
			six = 1;
			this.drive = strs[0];
		}
		this.folder = "";
		for( int i=six; i<strs.length-1; i++ ){
			// Parts are rejoined with "/" whatever separator the input used; the empty first part
			// from a leading slash leaves folder empty and is dropped.
			if( this.folder.length() != 0 ){
				this.folder += "/" + strs[i];
			}else{
				this.folder = strs[i];
			}
		}
		this.fileName = strs[strs.length-1];
		int ip;
		// The extension is the text after the last dot, or empty when there is no dot or the dot
		// ends the name; ".profile" gives extension "profile".
		ip = this.fileName.lastIndexOf(".");
		if( ip == -1 ){
			this.ext = "";
		}else{
			if( ip+1 == this.fileName.length() ){
				this.ext = "";
			}else{
				this.ext = this.fileName.substring(ip+1);
			}
		}
	}

	public String getDrive() {
		return drive;
	}
	public void setDrive(String drive) {
		this.drive = drive;
	}
	public String getFolder() {
		return folder;
	}
	public void setFolder(String folder) {
		this.folder = folder;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
}
