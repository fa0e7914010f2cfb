/*
 * Connects to an IMAP server with the stored credentials, reads the INBOX read-only and turns
 * messages into MailItem objects. Each public read sets up a new session and store through open()
 * and closes the store with close() before returning. getMail copies one message's header data
 * with messageEdit and then walks its MIME tree with partSet, collecting text bodies and binary
 * attachments as MailContent entries. mailList loads every message's header data, sorts it newest
 * first and returns only the slice for the page described by MailPageInfo, writing record and page
 * counts back into it.
 */
package jp.telroro.common.util;

import com.sun.mail.util.QPDecoderStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

/**
 * Holds connection settings plus the session, store and folder of the current call; open()
 * replaces the session and store each time.
 */
public class MailReader implements Serializable {

	private static final long serialVersionUID = -8161055025994457665L;
	private	String		server;
	private	String		protocol;
	private	int			port;
	private	String		userId;
	private	String		password;
	private	Session		session;
	private	Store		store;
	private	Folder		folder;

	public MailReader(String server,int port,String userId,String password){
		this.protocol = "imap";
		this.port = 143;

		this.server = server;
		this.protocol = "imap";
		this.port = port;
		this.userId = userId;
		this.password = password;
	}

	/**
	 * msgnum is the folder's 1-based message number as used by Folder.getMessage. Returns null
	 * when connecting fails, when INBOX does not exist, or when reading throws a
	 * MessagingException or IOException.
	 */
	public MailItem getMail(int msgnum){
		MailItem mailItem = new MailItem();
		Message m;
		Part p;

		if(!open()){
			return null;
		}
		try {
			folder = store.getFolder("INBOX");
			folder.open(Folder.READ_ONLY);
				if(!folder.exists()){
					close();
					return null;
				}
			m = folder.getMessage(msgnum);
			// Header fields are copied first, then the message itself serves as the root Part for
			// the body walk.
			messageEdit(m,mailItem);
			p = (Part)m;
			partSet(p,mailItem);
		}
		catch(MessagingException ex){
        	mailItem = null;
			ex.printStackTrace();
		}
		catch(java.io.IOException ex){
        	mailItem = null;
			ex.printStackTrace();
		}
		close();
		return mailItem;
	}

	/**
	 * Builds a session from the JVM system properties and connects to server:port as userId; if
	 * getStore or connect fails it prints the trace and returns false.
	 */
	private boolean open(){
		Properties properties = System.getProperties();
		Session make_session = Session.getInstance(properties, null);
		this.session = make_session;
		try{
			this.store = (Store) session.getStore(protocol);
			store.connect(server,port,userId,password);
		}
		catch(MessagingException ex){
			ex.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Only the store is closed here; a failure is printed and swallowed.
	 */
	private void close(){
		if(store != null){
			try {
				store.close();
			}
			catch (MessagingException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Recursively walks a MIME part and appends one MailContent per kept leaf to m.mailContents,
	 * in document order. Multipart containers recurse into each body part and embedded messages
	 * into their content, adding nothing themselves. Text leaves are stored as strings; other
	 * leaves are stored as bytes only when they have no disposition or an attachment one.
	 */
	public void partSet(Part p, MailItem m)
	   			throws MessagingException, IOException {
		MailContent mailContent = new MailContent();
		String disp = p.getDisposition();

		if (p.isMimeType("multipart/*")) {
			Multipart mp = (Multipart)p.getContent();
			int count = mp.getCount();
			for (int i = 0; i < count; i++){
				partSet(mp.getBodyPart(i),m);
			}
			return;
		}
		if (p.isMimeType("message/rfc822")) {
			partSet((Part)p.getContent(),m);
			return;
		}
		if(p.isMimeType("text/*")){
			// A text part is marked as an attachment only when its disposition says so; its
			// content is still stored as a string.
			if(disp != null){
				if (disp.equalsIgnoreCase(Part.ATTACHMENT)){
					mailContent.attachmentFlg = true;
				}
			}
			mailContent.header = p.getAllHeaders();
			Object o = p.getContent();
			mailContent.contentType = p.getContentType();
			mailContent.content = content2string(o);
			m.mailContents.add(mailContent);
			return;
		}
		// For example, an image with an inline disposition adds nothing, while one with no
		// Content-Disposition header is stored as binary.
		if(disp == null || disp.equalsIgnoreCase(Part.ATTACHMENT)){
			mailContent.contentBinaryFlg = true;
			mailContent.fileName = p.getFileName();
			// Encoded-word file names are decoded; a missing name becomes the empty string.
			if(mailContent.fileName != null){
				mailContent.fileName = MimeUtility.decodeText(mailContent.fileName);
			}else{
				mailContent.fileName = "";
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				// content_binary holds the part's decoded content, the bytes of the attached file.
				p.getDataHandler().writeTo(os);
				mailContent.content_binary = os.toByteArray();
			}
			catch(java.io.IOException e){
				e.printStackTrace();
			}
			mailContent.header = p.getAllHeaders();
			mailContent.contentType = p.getContentType();
			mailContent.attachmentFlg = true;
			m.mailContents.add(mailContent);
		}
	}

	/**
	 * Converts the getContent value of a text part. A String is returned as is. A QPDecoderStream
	 * is read to its end, and its bytes become a string in the platform default charset, or the
	 * empty string if reading fails. Any other type raises MessagingException, which makes getMail
	 * return null.
	 */
	private String content2string(Object obj) throws MessagingException {
		String ret = "";
		if(obj instanceof String){
			return (String)obj;
		}
		if(obj instanceof QPDecoderStream){
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			QPDecoderStream qps = (QPDecoderStream)obj;
			int c;
			try {
				for(;(c = qps.read()) != -1;){
					os.write(c);
				}
			}
			catch (IOException ex) {
		    	return ret;
			}
			ret = os.toString();
			return ret;
		}
		throw new MessagingException("textのコンテンツファイルに未定義のものがあります");
	}

	/**
	 * Sets recordCount and maxPageNo from the INBOX message count, clamps pageNo into 1..maxPageNo
	 * and returns that page's messages after sorting all of them by sent date. lineCount is the
	 * page size and must be positive.
	 */
	public ArrayList<MailItem> mailList(MailPageInfo mailPageInfo){

		mailPageInfo.recordCount = 0;
		mailPageInfo.maxPageNo = 0;
		ArrayList<MailItem> list = null;
		open();
		int cnt = 0;
		int start = 0;
		int end = 0;
		int pos = 0;
		try {
			folder = store.getFolder("INBOX");
				if(!folder.exists()){
					close();
					return list;
				}
			folder.open(Folder.READ_ONLY);
			cnt = folder.getMessageCount();
			if(cnt == 0){
				close();
				return list;
			}
			mailPageInfo.recordCount = cnt;
			// Example: 23 messages with lineCount 10 give ceil(2.3) = 3 pages.
			mailPageInfo.maxPageNo =
				(int)Math.ceil((double)cnt / (double)mailPageInfo.lineCount);
				if(mailPageInfo.pageNo < 1){
					mailPageInfo.pageNo = 1;
				}
				if(mailPageInfo.pageNo > mailPageInfo.maxPageNo){
					mailPageInfo.pageNo = mailPageInfo.maxPageNo;
				}
			list = new ArrayList<MailItem>(cnt);
			// Every message is read, not just the page, because the date sort needs all of them.
			Message[] mes = folder.getMessages();
			for(Message m : mes){
				MailItem mailItem = new MailItem();
				messageEdit(m,mailItem);
				list.add(mailItem);
			}
			folder.close(false);
		}
		catch(MessagingException ex){
			ex.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		close();
		// newest sent date first
		Collections.sort(list, new Comparator<MailItem>(){
		 	public int compare(MailItem o1, MailItem o2) {
		 		return o1.sentDate.compareTo(o2.sentDate)*-1;
		 	}
		 });

		// start and end are inclusive 0-based indexes into the sorted list. With 23 messages and
		// lineCount 10, page 3 gives start 20 and end 20 + (22 % 10) = 22, which are the last
		// three messages, and page 2 gives 10 to 19.
		start = (mailPageInfo.pageNo - 1) * mailPageInfo.lineCount;
		if(mailPageInfo.pageNo == mailPageInfo.maxPageNo){
			end = start + ((cnt - 1) % mailPageInfo.lineCount);
		}else{
			end = start + mailPageInfo.lineCount - 1;
		}
		pos = -1;
		ArrayList<MailItem> retList = new ArrayList<MailItem>(end - start + 1);
		// Skips entries before start and stops after end, so the result holds at most lineCount
		// items.
		for (MailItem m : list) {
			pos++;
			if(pos < start){
				continue;
			}
			if(pos > end){
				break;
			}
			retList.add(m);
		}

		return retList;
	}

	/**
	 * Copies the message number, dates, subject, flags and address lists into mailItem, decoding
	 * each address's string form with MimeUtility.decodeText. An encoding or messaging error is
	 * printed and stops the copy, so the item may be only partly filled.
	 */
	private void messageEdit(Message m, MailItem mailItem){
		Address[] a;
		Flags flags;
		String[] flgList;
		try {
			mailItem.messageNo = m.getMessageNumber();
			mailItem.sentDate = m.getSentDate();
			mailItem.receivedDate = m.getReceivedDate();

			mailItem.subject = m.getSubject();

			flags = m.getFlags();
			flgList = flags.getUserFlags();
			// Each system flag that is set is added by name, in this fixed order.
			if(m.isSet(Flags.Flag.ANSWERED	)){
				mailItem.systemFlg.add("ANSWERED");
			}
			if(m.isSet(Flags.Flag.DELETED	)){
				mailItem.systemFlg.add("DELETED");
			}
			if(m.isSet(Flags.Flag.DRAFT	)){
				mailItem.systemFlg.add("DRAFT");
			}
			if(m.isSet(Flags.Flag.FLAGGED	)){
				mailItem.systemFlg.add("FLAGGED");
			}
			if(m.isSet(Flags.Flag.RECENT	)){
				mailItem.systemFlg.add("RECENT");
			}
			if(m.isSet(Flags.Flag.SEEN	)){
				mailItem.systemFlg.add("SEEN");
			}
			if(m.isSet(Flags.Flag.USER	)){
				mailItem.systemFlg.add("USER");
			}
			// User-defined flag names are appended unchanged.
			if(flgList != null){
				for (int i = 0; i < flgList.length; i++) {
					mailItem.userFlg.add(flgList[i]);
				}
			}
			if(m.getFrom() != null){
				a = m.getFrom ();
				for (Address address : a) {
					mailItem.from.add(MimeUtility.decodeText(address.toString()));
				}
			}
			if(m.getReplyTo() != null){
				a = m.getReplyTo();
				for (Address address : a) {
					mailItem.replyTo.add(MimeUtility.decodeText(address.toString()));
				}
			}
			if(m.getRecipients(Message.RecipientType.TO) != null){
				a = m.getRecipients(Message.RecipientType.TO);
				for (Address address : a) {
					mailItem.to.add(MimeUtility.decodeText(address.toString()));
				}
			}
			if(m.getRecipients(Message.RecipientType.CC) != null){
				a = m.getRecipients(Message.RecipientType.CC);
				for (Address address : a) {
					mailItem.cc.add(MimeUtility.decodeText(address.toString()));
				}
			}
			if(m.getRecipients(Message.RecipientType.BCC) != null){
				a = m.getRecipients(Message.RecipientType.BCC);
				for (Address address : a) {
					mailItem.bcc.add(MimeUtility.decodeText(address.toString()));
				}
			}
		}
		catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		catch (MessagingException ex) {
			ex.printStackTrace();
		}
	}
}
