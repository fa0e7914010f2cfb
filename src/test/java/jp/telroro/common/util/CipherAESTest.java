/*
 * Round-trips text and a file through CipherAES with a 16-character key, using a new instance for
 * each step, so any instance with the same key must read what another wrote.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** U3 */
class CipherAESTest {

	private static final String KEY = "0123456789abcdef";

	@Test
	void stringRoundTrip() throws Exception {
		CipherAES ci = new CipherAES(KEY);
		String enc = ci.encrypt("2018020400001 日本語");
		assertNotEquals("2018020400001 日本語", enc);
		assertEquals("2018020400001 日本語", new CipherAES(KEY).decrypt(enc));
	}

	@Test
	void fileRoundTripOnNewInstances(@TempDir File dir) throws Exception {
		byte[] data = "ファイルの中身 0123456789".getBytes(StandardCharsets.UTF_8);
		String path = new File(dir, "enc.bin").getPath();
		assertTrue(new CipherAES(KEY).outputEncryptFile("", path, data));
		byte[] stored = Files.readAllBytes(new File(path).toPath());
		// ISO-8859-1 maps each byte to one char, so the digits would be found here if they had
		// been stored in clear.
		assertFalse(new String(stored, StandardCharsets.ISO_8859_1).contains("0123456789"));

		assertArrayEquals(data, new CipherAES(KEY).inputEncryptFile("", path));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CipherAES reader = new CipherAES(KEY);
		// The reader encrypts once before reading the file, and the file must still decrypt to the
		// original bytes after that earlier use.
		reader.encrypt("any");
		reader.inputOutputEncryptFile("", path, out);
		assertArrayEquals(data, out.toByteArray());
	}
}
