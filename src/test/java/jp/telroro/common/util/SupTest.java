/*
 * JUnit tests for Sup, each building its own data with no shared state: a serialize/deserialize
 * round trip, comparing a serialized string against a live map, rejecting an altered serialized
 * string, splitting a URL into parts, and reading a field by name.
 */
package jp.telroro.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import jp.telroro.common.AtareSysException;

/** U4 */
class SupTest {

	@Test
	void serializeRoundTripAndCompare() throws Exception {
		HashMap<String, String> map = new HashMap<>();
		map.put("key", "value-aaaa");
		String s = Sup.serialize(map);
		assertEquals(map, Sup.deserialize(s));
		assertTrue(Sup.serializeIsEquals(s, map));
		// Changing the map after serializing must make the comparison fail, so the check depends
		// on the map's current contents.
		map.put("key", "other");
		assertFalse(Sup.serializeIsEquals(s, map));
	}

	@Test
	void tamperedStringIsRejected() throws Exception {
		HashMap<String, String> map = new HashMap<>();
		map.put("key", "value-aaaa");
		byte[] raw = Base64.getDecoder().decode(Sup.serialize(map));
		// ISO-8859-1 maps every byte to one char and back, so only the edited value changes; the
		// replacement keeps the same length.
		String text = new String(raw, StandardCharsets.ISO_8859_1).replace("value-aaaa", "value-aaab");
		String tampered = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
		AtareSysException e = assertThrows(AtareSysException.class, () -> Sup.deserialize(tampered));
		assertTrue(e.getMessage().contains("tampered"));
	}

	@Test
	void urlSplitAndGetter() throws Exception {
		// Expected split: protocol https, host example.com without port 8443, directory /app/sub,
		// file Page.do.
		HashMap<String, String> url = Sup.urlSplit("https://example.com:8443/app/sub/Page.do?x=1");
		assertEquals("https", url.get("protocol"));
		assertEquals("example.com", url.get("host"));
		assertEquals("/app/sub", url.get("directory"));
		assertEquals("Page.do", url.get("file"));
		// Input that is not a URL yields an empty host rather than null.
		assertEquals("", Sup.urlSplit("no url").get("host"));
		SendMailAttachment a = new SendMailAttachment();
		a.setFileName("a.txt");
		assertEquals("a.txt", Sup.getFieldValueByName(a, "fileName"));
	}
}
