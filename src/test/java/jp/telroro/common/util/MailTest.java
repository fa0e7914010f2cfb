/*
 * Sends mail with SendMail through GreenMail's SMTP server and reads it back, and reads an IMAP
 * mailbox with MailReader, all on ServerSetupTest's localhost ports. The static GreenMail instance
 * is started once for the class and purged before each test. LogManagerTest also calls start, stop
 * and received, so start must run before received. The count given to received is a total since
 * the last purge, not a number of new arrivals.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

/** M3, M4: SendMail over SMTP and MailReader over IMAP, both against GreenMail on localhost. */
@Tag("alt-settings")
public class MailTest {

	static GreenMail mail;

	@BeforeAll
	public static void start() {
		// SMTP_IMAP starts both servers at once on the test ports that ServerSetupTest defines.
		mail = new GreenMail(ServerSetupTest.SMTP_IMAP);
		mail.start();
		// SendMail sets only mail.smtp.host
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
	}

	@AfterAll
	public static void stop() {
		mail.stop();
	}

	@BeforeEach
	void purge() throws Exception {
		// Purging makes the counts passed to received start from zero in each test.
		mail.purgeEmailFromAllMailboxes();
	}

	/** Waits for the asynchronous sends and returns what arrived. */
	public static MimeMessage[] received(int count) {
		// Waits up to ten seconds for at least count messages in total, fails otherwise, and
		// returns every message received.
		assertTrue(mail.waitForIncomingEmail(10000, count), "mails did not arrive");
		return mail.getReceivedMessages();
	}

	@Test
	void textAndHtmlMailArriveIntact() throws Exception {
		SendMail sm = new SendMail("localhost", "from@example.com", "送信者");
		// The fullwidth tilde in the body must come back as the wave dash U+301C, so the test pins
		// that conversion by SendMail's encoding.
		assertTrue(sm.sendMail("to@example.com", "宛先", "件名 テスト", "本文です～"));
		MimeMessage m = received(1)[0];
		assertEquals("件名 テスト", m.getSubject());
		assertEquals("本文です〜", ((String) m.getContent()).trim());
		assertEquals("送信者", ((InternetAddress) m.getFrom()[0]).getPersonal());
		assertEquals("宛先", ((InternetAddress) m.getRecipients(Message.RecipientType.TO)[0]).getPersonal());

		assertTrue(sm.sendHtmlMail("to@example.com", "", "HTML", "<p>こんにちは</p>"));
		// received(2) counts both mails, so index 1 is the HTML one.
		m = received(2)[1];
		assertTrue(m.isMimeType("text/html"), m.getContentType());
		assertEquals("<p>こんにちは</p>", ((String) m.getContent()).trim());
	}

	@Test
	void attachmentsArrive() throws Exception {
		SendMailAttachment a = new SendMailAttachment();
		a.setFileName("資料.bin");
		a.setFileType("application/octet-stream");
		a.setData(new byte[] { 0, 1, 2, (byte) 0xff });
		// The mail becomes multipart with the text body first and the attachment second.
		assertTrue(new SendMail("localhost", "from@example.com", "").sendMail("to@example.com", "", "添付", "添付します",
				new SendMailAttachment[] { a }));
		Multipart mp = (Multipart) received(1)[0].getContent();
		assertEquals(2, mp.getCount());
		assertEquals("添付します", ((String) mp.getBodyPart(0).getContent()).trim());
		Part file = mp.getBodyPart(1);
		// The non-ASCII file name arrives encoded, so decodeText restores it; the bytes include 0
		// and 0xff to show binary data passes unchanged.
		assertEquals("資料.bin", javax.mail.internet.MimeUtility.decodeText(file.getFileName()));
		assertArrayEquals(a.getData(), file.getInputStream().readAllBytes());
	}

	@Test
	void severalRecipientsEachGetOneAndBlanksAreSkipped() throws Exception {
		SendMail sm = new SendMail("localhost", "from@example.com", "");
		// The blank second address is skipped along with its name, so only two mails arrive, one
		// for each remaining address.
		assertTrue(sm.sendMail(new String[] { "a@example.com", " ", "b@example.com" }, new String[] { "A", "", "B" }, "同報", "本文"));
		received(2);
		assertEquals(1, mail.getReceivedMessagesForDomain("a@example.com").length);
		assertEquals(1, mail.getReceivedMessagesForDomain("b@example.com").length);
		assertTrue(sm.sendMail(new String[] { "c@example.com" }, "C", "同報", "本文"));
		// One more single-address send brings the total since the purge to three.
		received(3);

		// An empty SMTP host, an empty recipient or an empty sender address each make sendMail
		// return false.
		assertFalse(new SendMail("", "from@example.com", "").sendMail("to@example.com", "", "s", "m"));
		assertFalse(sm.sendMail("", "", "s", "m"));
		assertFalse(new SendMail("localhost", "", "").sendMail("to@example.com", "", "s", "m"));
	}

	/**
	 * Builds a message and puts it into an existing GreenMail user's mailbox without SMTP, so the
	 * sent date can be chosen; with an attachment the body is text plus that part. setUser must
	 * run first, since getUserByEmail is used directly.
	 */
	private static void deliver(String to, String subject, long sent, MimeBodyPart attachment) throws Exception {
		MimeMessage m = new MimeMessage(Session.getInstance(new java.util.Properties()));
		m.setFrom(new InternetAddress("sender@example.com"));
		m.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
		m.setSubject(subject, "UTF-8");
		m.setSentDate(new Date(sent));
		if (attachment == null) {
			m.setText("本文 " + subject, "UTF-8");
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText("添付あり", "UTF-8");
			mp.addBodyPart(text);
			mp.addBodyPart(attachment);
			m.setContent(mp);
		}
		mail.getUserManager().getUserByEmail(to).deliver(m);
	}

	@Test
	void readerPagesTheInboxNewestFirstAndReadsParts() throws Exception {
		mail.setUser("reader@example.com", "reader", "secret");
		// Sent dates one second apart set the newest-first order independently of delivery, which
		// goes second, third, first, fourth.
		long t = 1_700_000_000_000L;
		deliver("reader@example.com", "second", t + 2000, null);
		deliver("reader@example.com", "third", t + 3000, null);
		deliver("reader@example.com", "first", t + 1000, null);
		MimeBodyPart file = new MimeBodyPart();
		file.setDataHandler(new javax.activation.DataHandler(new ByteArrayDataSource(new byte[] { 9, 8, 7, 0 }, "application/octet-stream")));
		file.setFileName(javax.mail.internet.MimeUtility.encodeWord("データ.bin"));
		deliver("reader@example.com", "fourth", t + 4000, file);

		MailReader reader = new MailReader("localhost", ServerSetupTest.IMAP.getPort(), "reader", "secret");
		MailPageInfo page = new MailPageInfo();
		page.lineCount = 3;
		page.pageNo = 1;
		// With 3 lines per page and 4 mails, recordCount is 4 and maxPageNo is 2; page 1 holds the
		// three newest by sent date.
		ArrayList<MailItem> items = reader.mailList(page);
		assertEquals(4, page.recordCount);
		assertEquals(2, page.maxPageNo);
		assertEquals("fourth,third,second", items.get(0).subject + "," + items.get(1).subject + "," + items.get(2).subject);
		// A page past the end is clamped to page 2, which holds the one remaining, oldest mail.
		page.pageNo = 9;
		items = reader.mailList(page);
		assertEquals(2, page.pageNo);
		assertEquals(1, items.size());
		assertEquals("first", items.get(0).subject);
		assertEquals("sender@example.com", items.get(0).from.get(0));

		// getMail takes a number in delivery order: 4 is the last delivered, "fourth", and 2 is
		// "third"; a multipart mail gives a text entry and a binary attachment entry.
		MailItem one = reader.getMail(4);
		assertEquals("fourth", one.subject);
		assertEquals(2, one.mailContents.size());
		assertEquals("添付あり", one.mailContents.get(0).content);
		MailContent attached = one.mailContents.get(1);
		assertTrue(attached.attachmentFlg && attached.contentBinaryFlg);
		assertEquals("データ.bin", attached.fileName);
		assertArrayEquals(new byte[] { 9, 8, 7, 0 }, attached.content_binary);
		assertEquals("本文 third", reader.getMail(2).mailContents.get(0).content);
		// A wrong password makes getMail return null instead of throwing.
		assertNull(new MailReader("localhost", ServerSetupTest.IMAP.getPort(), "reader", "wrong").getMail(1));
	}
}
