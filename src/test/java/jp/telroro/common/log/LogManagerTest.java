/*
 * Logs through LogManager at four levels and checks the log file and the error mail under the
 * alternate settings. GreenMail from MailTest is started before the test and stopped after it,
 * because an error-level entry sends a mail.
 */
package jp.telroro.common.log;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import jp.telroro.common.SystemProperties;
import jp.telroro.common.util.MailTest;

/** M5 with the alt-settings: log_output=true, log_level=INFO, mail_smtp and error_mail_from set. */
@Tag("alt-settings")
class LogManagerTest {

	@BeforeAll
	static void start() {
		MailTest.start();
	}

	@AfterAll
	static void stop() {
		MailTest.stop();
	}

	@Test
	void linesReachTheFileAtTheLevelAndErrorsAreMailed() throws Exception {
		// The nanoTime id tells this run's lines apart from earlier content of the same log file.
		String id = String.valueOf(System.nanoTime());
		LogManager log = LogManager.getInstance();
		log.info(this, "info " + id);
		log.debug(this, "debug " + id);
		log.warn(LogManagerTest.class, "warn " + id);
		log.error(LogManagerTest.class, "error " + id, new IllegalStateException("cause " + id));

		// FileHandler numbers the files of its rotation: log_file_name + ".0"
		String text = new String(Files.readAllBytes(Paths.get(SystemProperties.getLogFileName() + ".0")), StandardCharsets.UTF_8);
		// Each entry is a date and time to milliseconds, the level, the class name in angle
		// brackets and a dash, then a line break before the message; (?s) lets .* span the other
		// lines.
		assertTrue(text.matches("(?s).*\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3} INFO <jp\\.telroro\\.common\\.log\\.LogManagerTest> - \\Rinfo " + id + "\\R.*"), text);
		assertTrue(text.contains("WARNING <jp.telroro.common.log.LogManagerTest> - "));
		assertTrue(text.contains("java.lang.IllegalStateException: cause " + id));
		// With log_level=INFO the debug line must be absent.
		assertFalse(text.contains("debug " + id));

		// Only the error call mails, so exactly one message arrives, addressed to the configured
		// error recipient.
		MimeMessage[] mails = MailTest.received(1);
		assertEquals(1, mails.length);
		assertEquals(SystemProperties.getErrorMailTo(), mails[0].getAllRecipients()[0].toString());
		assertEquals("エラーが発生しました", mails[0].getSubject());
		assertTrue(((String) mails[0].getContent()).contains("error " + id));
	}
}
