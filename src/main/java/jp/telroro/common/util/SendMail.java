package jp.telroro.common.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

import jp.telroro.common.ParameterManager;

/**
 * メール送信クラスです。日本語対応しています。
 */
public class SendMail{
	/** メール本文文字コード */
	private String MAIL_ENCODING = "UTF-8";
	public String getMailEncoding(){
		return MAIL_ENCODING;
	}
	public void setMailEncoding(String pMailEncoding){
		MAIL_ENCODING = pMailEncoding;
	}

	/** メール本文タイプ：テキスト */
	private final String MAIL_TYPE_TEXT = "plain";
	/** メール本文タイプ：HTML */
	private final String MAIL_TYPE_HTML = "html";

	/** 変換元全角文字 */
	private final String[] src = {"－","～","￠","￡","￢","―","∥"};

	/** 変換先文字 */
	private final String[] dst = {"−","〜","¢","£","¬","—","‖"};

	/** 送信元SMTPサーバ */
	private String smtpHost = "";
	/** 送信元メールアドレス */
	private String mailFromAddress = "";
	/** 送信元名 */
	private String mailFromName = "";

	/**
	 * コンストラクタ
	 */
	public SendMail(){
		smtpHost = ParameterManager.getSystemParameter("mail_smtp");
		mailFromAddress = ParameterManager.getSystemParameter("error_mail_from");
	}
	/**
	 * コンストラクタ
	 * @param smtpHost 送信元SMTPサーバ
	 */
	public SendMail(String smtpHost){
		this.smtpHost = smtpHost;
	}
	/**
	 * コンストラクタ
	 * @param mailFromAddress 送信元メールアドレス
	 * @param mailFromName 送信元名
	 */
	public SendMail(String mailFromAddress, String mailFromName){
		smtpHost = ParameterManager.getSystemParameter("mail_smtp");
		this.mailFromName = mailFromName;
		this.mailFromAddress = mailFromAddress;
	}
	/**
	 * コンストラクタ
	 * @param smtpHost 送信元SMTPサーバ
	 * @param mailFromAddress 送信元メールアドレス
	 * @param mailFromName 送信元名
	 */
	public SendMail(String smtpHost, String mailFromAddress, String mailFromName){
		this.smtpHost = smtpHost;
		this.mailFromName = mailFromName;
		this.mailFromAddress = mailFromAddress;
	}
	/**
	 * 送信元SMTPサーバを取得します。
	 */
	public String getSmtpHost(){
		return smtpHost;
	}
	/**
	 * 送信元SMTPサーバを設定します。
	 * @param smtpHost 送信元SMTPサーバ
	 */
	public void setSmtpHost(String smtpHost){
		this.smtpHost = smtpHost;
	}
	/**
	 * 送信元メールアドレスを取得します。
	 */
	public String getMailFromAddress(){
		return mailFromAddress;
	}
	/**
	 * 送信元メールアドレスを設定します。
	 * @param mailFromAddress 送信元メールアドレス
	 */
	public void setMailFromAddress(String mailFromAddress){
		this.mailFromAddress = mailFromAddress;
	}
	/**
	 * 送信元名を取得します。
	 */
	public String getMailFromName(){
		return mailFromName;
	}
	/**
	 * 送信元名を設定します。
	 * @param mailFromName 送信元名
	 */
	public void setMailFromName(String mailFromName){
		this.mailFromName = mailFromName;
	}

	/**
	 * <p>送信元メールアドレス、送信元名は、SendMailに登録されているデータをデフォルト値
	 * として、テキストメールを送信します。</p>
	 * @param aMailToAddress 送信先アドレス
	 * @param aMailToName 送信先名
	 * @param subject タイトル
	 * @param msg 本文
	 * @return 成功した場合true
	 */
	public boolean sendMail(String aMailToAddress, String aMailToName, String subject, String msg){
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, MAIL_TYPE_TEXT);
	}

	/**
	 * <p>送信元メールアドレス、送信元名は、SendMailに登録されているデータをデフォルト値
	 * として送信します。</p>
	 * 複数の送信先へのメールアドレスを指定して、同じメールを同時に送信することができます。
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String[] aMailToAddress, String[] aMailToName, String subject, String msg){
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg);
	}

	/**
	 * <p>送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として送信します。</p>
	 * 複数の送信先へ同一文字列(名前)及び、同一メールを送信することができます。
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String[] aMailToAddress, String aMailToName, String subject, String msg){
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg);
	}

	/**
	 * <p>複数の送信先へ、同一メールを送信することができます。</p>
	 * 空の送信先アドレスは飛ばします。
	 * @param aMailFromAddress メール送信元
	 * @param aMailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(
			String aMailFromAddress,
			String aMailFromName,
			String[] aMailToAddress,
			String[] aMailToName,
			String subject,
			String msg){
		boolean ret = true;
		for(int i=0; i<aMailToAddress.length; i++){
			if(aMailToAddress[i].trim().length() !=0){
				if(!sendMail(
						aMailFromAddress,
						aMailFromName,
						aMailToAddress[i],
						aMailToName[i],
						subject,
						msg,
						MAIL_TYPE_TEXT)){
		            ret = false;
		        }
			}
		}
		return ret;
	}

	/**
	 * <p>複数の送信先へ、同一文字列(名前)及び、同一メールを送信することができます。</p>
	 * 空の送信先アドレスは飛ばします。
	 * @param aMailFromAddress メール送信元
	 * @param aMailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(
			String aMailFromAddress,
			String aMailFromName,
			String[] aMailToAddress,
			String aMailToName,
			String subject,
			String msg){
		boolean ret = true;
		for(int i=0; i<aMailToAddress.length; i++){
			if(aMailToAddress[i].trim().length() !=0){
				if(!sendMail(
						aMailFromAddress,
						aMailFromName,
						aMailToAddress[i],
						aMailToName,
						subject,
						msg,
						MAIL_TYPE_TEXT)){
		            ret = false;
		        }
			}
		}
		return ret;
	}



	/**
	 * <p>送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として、添付ファイル付きメールを送信します。</p>
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param aMimeType 本文タイプ
	 * @param attachments 添付
	 * @return 成功した場合true
	 */
	public boolean sendMail(String aMailToAddress, String aMailToName,
			String subject, String msg, String aMimeType, SendMailAttachment[] attachments) {
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, aMimeType, attachments);
	}

	/**
	 * <p>送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として送信します。</p>
	 * 複数の送信先へ同一文字列(名前)及び、同一メールを送信することができます。
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param aMimeType 本文タイプ
	 * @param attachments 添付
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String[] aMailToAddress, String aMailToName,
			String subject, String msg, String aMimeType, SendMailAttachment[] attachments) {
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, aMimeType, attachments);
	}

	/**
	 * <p>送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として、添付ファイル付きテキストメールを送信します。</p>
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param attachments 添付
	 * @return 成功した場合true
	 */
	public boolean sendMail(String aMailToAddress, String aMailToName,
			String subject, String msg, SendMailAttachment[] attachments) {
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, MAIL_TYPE_TEXT, attachments);
	}

	/**
	 * <p>送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として送信します。</p>
	 * 複数の送信先へ同一メールを送信することができます。
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param attachments 添付
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String[] aMailToAddress, String[] aMailToName, String subject, String msg, SendMailAttachment[] attachments){
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, attachments);
	}

	/**
	 * <p>送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として送信します。</p>
	 * 複数の送信先へ同一文字列(名前)及び、同一メールを送信することができます。
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param attachments 添付
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String[] aMailToAddress, String aMailToName, String subject, String msg, SendMailAttachment[] attachments){
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, attachments);
	}


	/**
	 * <p>複数の送信先へ、同一メールを送信することができます。</p>
	 * 空の送信先アドレスは飛ばします。
	 * @param mailFromAddress メール送信元
	 * @param mailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param attachments 添付
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String mailFromAddress, String mailFromName, String[] aMailToAddress, String[] aMailToName, String subject, String msg, SendMailAttachment[] attachments){
		boolean ret = true;
		for(int i=0; i<aMailToAddress.length; i++){
			if(aMailToAddress[i].trim().length() !=0){
				if(!sendMail(mailFromAddress, mailFromName, aMailToAddress[i], aMailToName[i], subject, msg, MAIL_TYPE_TEXT, attachments)){
		            ret = false;
		        }
			}
		}
		return ret;
	}


	/**
	 * <p>複数の送信先へ、同一文字列(名前)及び、同一メールを送信することができます。</p>
	 * 空の送信先アドレスは飛ばします。
	 * @param mailFromAddress メール送信元
	 * @param mailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param aMimeType 本文タイプ
	 * @param attachments  添付ファイルオブジェクト
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String mailFromAddress, String mailFromName, String[] aMailToAddress, String aMailToName,
				String subject, String msg, String aMimeType, SendMailAttachment[] attachments) {
		boolean ret = true;
		for(int i=0; i<aMailToAddress.length; i++){
			if(aMailToAddress[i].trim().length() !=0){
				if(!sendMail(mailFromAddress, mailFromName, aMailToAddress[i], aMailToName, subject, msg, aMimeType, attachments)){
		            ret = false;
		        }
			}
		}
		return ret;
	}

	/**
	 * <p>複数の送信先へ、同一文字列(名前)及び、同一の添付ファイル付きテキストメールを送信することができます。</p>
	 * 空の送信先アドレスは飛ばします。
	 * @param mailFromAddress メール送信元
	 * @param mailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param attachments  添付ファイルオブジェクト
	 * @return 全て成功した場合true
	 */
	public boolean sendMail(String mailFromAddress, String mailFromName, String[] aMailToAddress, String aMailToName,
				String subject, String msg, SendMailAttachment[] attachments) {
		boolean ret = true;
		for(int i=0; i<aMailToAddress.length; i++){
			if(aMailToAddress[i].trim().length() !=0){
				if(!sendMail(mailFromAddress, mailFromName, aMailToAddress[i], aMailToName, subject, msg, MAIL_TYPE_TEXT, attachments)){
		            ret = false;
		        }
			}
		}
		return ret;
	}

	/**
	 * <p>HTMLメールを送信します。</p>
	 * 送信元メールアドレス(mailFromAddress)、送信元名(mailFromName)は、SendMailに登録された
	 * データをデフォルト値として送信します。
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文(HTML)
	 * @return 成功した場合true
	 */
	public boolean sendHtmlMail(String aMailToAddress, String aMailToName, String subject, String msg){
		return sendMail(mailFromAddress, mailFromName, aMailToAddress, aMailToName, subject, msg, MAIL_TYPE_HTML);
	}

	/**
	 * <p>メールを送信します。</p>
	 * <p>最低限必要なものが揃っていないと、メール送信は無視されます。<br>
	 * 最低限必要なのは、SMTPホスト、メール送信元、メール送信先</p>
	 * @param aMailFromAddress メール送信元
	 * @param aMailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param aMimeType 本文タイプ
	 * @return 成功した場合true
	 */
	public boolean sendMail(
			String aMailFromAddress,
			String aMailFromName,
			String aMailToAddress,
			String aMailToName,
			String subject,
			String msg,
			String aMimeType){
		if(smtpHost.trim().length() == 0){return false;}
		if(aMailFromAddress.trim().length() == 0){return false;}
		if(aMailToAddress.trim().length() == 0){return false;}

		msg     = convertUTF8(msg);
		subject = convertUTF8(subject);
		aMailFromName = convertUTF8(aMailFromName);
		aMailToName = convertUTF8(aMailToName);

		try{
			/* プロパティの設定 */
			Properties props = System.getProperties();
			props.put("mail.smtp.host", smtpHost);

			/* セションの初期化 */
			Session session = Session.getDefaultInstance(props, null);
			MimeMessage mimeMessage = new MimeMessage(session);
			mimeMessage.setFrom(new InternetAddress(aMailFromAddress, aMailFromName, getMailEncoding()));

			// 送信先
			ArrayList<Address> addArray = new ArrayList<Address>();
            addArray.add(new InternetAddress(aMailToAddress, aMailToName, getMailEncoding()));
            mimeMessage.setRecipients(
                    Message.RecipientType.TO, addArray.toArray(new Address[addArray.size()]));

            //件名と本文
            mimeMessage.setSubject(subject, getMailEncoding());
            mimeMessage.setText(msg, getMailEncoding(), aMimeType);		//第2引数、第3引数に注意
            mimeMessage.setHeader("Content-Type", "text/"+  aMimeType + "; charset=" + getMailEncoding());

            mimeMessage.setHeader("Content-Transfer-Encoding", "7bit");
            //送信日
            mimeMessage.setSentDate(new Date());

			/* 送信 */
			transportMail(mimeMessage);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * <p>添付ファイル付きメールを送信します。</p>
	 * <p>最低限必要なものが揃っていないと、メール送信は無視されます。<br>
	 * 最低限必要なのは、SMTPホスト、メール送信元、メール送信先</p>
	 * @param aMailFromAddress メール送信元
	 * @param aMailFromName メール送信元の名前
	 * @param aMailToAddress メール送信先
	 * @param aMailToName メール送信先の名前
	 * @param subject タイトル
	 * @param msg 本文
	 * @param aMimeType 本文タイプ
	 * @param attachments 添付
	 * @return 成功した場合true
	 */
	public boolean sendMail(
			String aMailFromAddress,
			String aMailFromName,
			String aMailToAddress,
			String aMailToName,
			String subject,
			String msg,
			String aMimeType,
			SendMailAttachment[] attachments){
		if(smtpHost.trim().length() == 0){return false;}
		if(aMailFromAddress.trim().length() == 0){return false;}
		if(aMailToAddress.trim().length() == 0){return false;}

		msg = convertUTF8(msg);
		subject = convertUTF8(subject);
		aMailFromName = convertUTF8(aMailFromName);
		aMailToName = convertUTF8(aMailToName);

		try {
			/* プロパティの設定 */
			Properties props = System.getProperties();
			props.put("mail.smtp.host", smtpHost);

			/* セションの初期化 */
			Session session = Session.getDefaultInstance(props, null);
			MimeMessage mimeMessage = new MimeMessage(session);
			mimeMessage.setFrom(new InternetAddress(aMailFromAddress, aMailFromName, getMailEncoding()));

			// 送信先
			ArrayList<Address> addArray = new ArrayList<Address>();
			addArray.add(new InternetAddress(aMailToAddress, aMailToName, getMailEncoding()));
			mimeMessage.setRecipients(
					Message.RecipientType.TO, addArray.toArray(new Address[addArray.size()]));

			//件名
			mimeMessage.setSubject(subject, getMailEncoding());
			mimeMessage.setHeader("Content-Transfer-Encoding", "7bit");
			//送信日
			mimeMessage.setSentDate(new Date());
			Multipart mp = new MimeMultipart();
			//本文部分
			MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setText(msg, getMailEncoding(), aMimeType);
            mbp1.setHeader("Content-Transfer-Encoding", "base64");
            mp.addBodyPart(mbp1);
			//ファイル添付部分
			if(attachments != null){
				for (int i=0;i<attachments.length;i++) {
					MimeBodyPart mbp2 = new MimeBodyPart();
					DataHandler imgdh = new DataHandler(
							new ByteArrayDataSource(
									attachments[i].getData(),
									attachments[i].getFileType()));
					mbp2.setDataHandler(imgdh);
					mbp2.setFileName(MimeUtility.encodeWord(attachments[i].getFileName()));
					mp.addBodyPart(mbp2);
				}
			}
			mimeMessage.setContent(mp);

			/* 送信 */
			transportMail(mimeMessage);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * メールの送信処理 <BR>
	 * @param mimeMessage メッセージ
	 * @throws MessagingException MessagingException
	 */
	protected void transportMail(MimeMessage mimeMessage) throws MessagingException {
		// メールを送信（非同期・デフォルト）
		transportMail(mimeMessage, true);
	}

	/**
	 * メールの送信処理 <BR>
	 * @param mimeMessage メッセージ
	 * @param async 非同期フラグ
	 * @throws MessagingException MessagingException
	 */
	protected void transportMail(MimeMessage mimeMessage, boolean async) throws MessagingException {
		if (async) {
			// メールを送信（非同期）
			Runnable runnable = new SendMailAsync(mimeMessage);
			(new Thread(runnable)).start();
		} else {
			// メールを送信（同期）
			Transport.send(mimeMessage);
		}
	}

	/**
	 * メールの送信（非同期） <BR>
	 * メールの送信をバックグランドで実行します <BR>
	 */
	public class SendMailAsync implements Runnable {

		/** メッセージ */
		MimeMessage mimeMessage = null;

		/**
		 * メールの送信（非同期）コンストラクタ <BR>
		 * @param mimeMessage メッセージ
		 */
		SendMailAsync(MimeMessage mimeMessage) {
			this.mimeMessage = mimeMessage;
		}

		/**
		 * メールを送信 <BR>
		 */
		@Override
		public void run() {
			try {
				// メール送信
				Transport.send(mimeMessage);
			} catch (MessagingException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 一部の全角記号を対応する別の文字に置き換えます。
	 * @param text 対象文字列
	 * @return 変換後の文字列
	 */
	public String convertUTF8(String text) {
		for(int i=0; i<src.length; i++){
			text = text.replace(src[i], dst[i]);
		}
		return text;
	}
}
