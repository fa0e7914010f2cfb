/*
 * Exercises the display helpers of WebBean, WebUtil and HtmlParts by feeding fixed inputs and
 * comparing the exact strings returned, so these expectations pin down escaping, formatting and
 * markup. WebBean holds named values set with setValue. Its accessors read them back escaped for
 * HTML, URLs or scripts, formatted as dates or money, or picked from an array. Messages, errors
 * and breadcrumbs collect on the same bean and are rendered by its disp methods. The WebUtil and
 * HtmlParts checks are static calls with no shared state.
 */
package jp.telroro.common.http;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.junit.jupiter.api.Test;

import jp.telroro.common.util.SendMailAttachment;

/** W6, W7: WebBean, WebUtil and HtmlParts display helpers. */
class WebHelpersTest {

	@Test
	void webBeanValuesAndEscapes() throws Exception {
		// One bean carries every value of this test, so each accessor below reads the map filled
		// by these setValue calls.
		WebBean bean = new WebBean();
		bean.setValue("name", "<b>A&B</b> 'x'");
		bean.setValue("multi", new String[] { "1", "x", "4" });
		bean.setValue("num", 12);
		bean.setValue("day", "2024/3/5 6:07");
		bean.setValue("price", "1234567");
		// html turns the space into &nbsp; while txt on the next line keeps it, and a missing key
		// gives &nbsp; rather than an empty string.
		assertEquals("&lt;b&gt;A&amp;B&lt;/b&gt;&nbsp;&#39;x&#39;", bean.html("name"));
		assertEquals("&lt;b&gt;A&amp;B&lt;/b&gt; &#39;x&#39;", bean.txt("name"));
		assertEquals("&nbsp;", bean.html("missing"));
		// Index 1 of the three-element array returns "x"; index 3 is past the end and yields ""
		// instead of throwing.
		assertEquals("x", bean.value("multi", 1));
		assertEquals("", bean.value("multi", 3));
		// The array {"1", "x", "4"} must yield 5, which is 1 + 4 with "x" contributing nothing.
		assertEquals(5, bean.valueInt("multi"));
		assertEquals(12, bean.valueInt("num"));
		assertEquals("%3Cb%3EA%26B%3C%2Fb%3E+%27x%27", bean.url("name"));
		assertEquals("\\x3cb\\x3eA&B\\x3c\\/b\\x3e \\'x\\'", bean.quote("name"));
		assertTrue(bean.equalsValue("multi", "4"));
		// checked matches "1" but selected with "4" returns "", so these helpers do not match
		// every element the way equalsValue above did.
		assertEquals("checked='checked'", bean.checked("multi", "1"));
		assertEquals("", bean.selected("multi", "4"));
		// Single-digit month, day and hour in the stored value come out padded to two digits by
		// the pattern.
		assertEquals("2024年03月05日 06:07", bean.date("day", "yyyy年MM月dd日 HH:mm"));
		assertEquals("1,234,567", bean.money("price"));
		// A missing key formats as "0", and the two-argument form applies its own pattern, here
		// without grouping and with two decimals.
		assertEquals("0", bean.money("missing"));
		assertEquals("1234567.00", bean.money("price", "0.00"));
		assertArrayEquals(new String[] { "12" }, bean.arrayString("num"));
	}

	@Test
	void messagesErrorsBreadcrumbsAndTrim() {
		WebBean bean = new WebBean();
		// A fresh bean reports no error until setError or an item error is added.
		assertFalse(bean.isError());
		bean.setMessage("saved");
		bean.setMessage("other", "");
		bean.setMessage("third", "done");
		// The message stored with an empty text is left out of the joined output, which separates
		// the others with <br>.
		assertEquals("saved<br>done", bean.dispMessages());
		bean.setError("bad");
		// Item errors go straight into the map from getItemErrors; dispError escapes the text
		// inside a span, and a key with no entry gives "".
		bean.getItemErrors().put("mail", "<wrong>");
		assertTrue(bean.isError());
		assertEquals("bad", bean.dispErrorMessages());
		assertEquals("error", bean.dispErrorCSS("mail"));
		assertEquals("<br /><span class=\"errors\">&lt;wrong&gt;</span>", bean.dispError("mail"));
		assertEquals("", bean.dispError("name"));
		bean.setBreadCrumb("Home", "/");
		// A crumb with an empty URL is rendered as plain text without a link.
		bean.setBreadCrumb("List", "");
		assertEquals("<a href=\"/\">Home</a> > List", bean.dispBreadCrumbs());
		// The value has ASCII spaces, a tab and the ideographic space U+3000 at its ends;
		// rtrimAllItem strips only the right end, trimAllItem both, and both also work on each
		// element of array values.
		bean.setValue("a", " \u3000 text \t\u3000");
		bean.setValue("b", new String[] { "x  ", " y" });
		bean.rtrimAllItem();
		assertEquals(" \u3000 text", bean.value("a"));
		bean.trimAllItem();
		assertEquals("text", bean.value("a"));
		assertEquals("y", bean.value("b", 1));
	}

	@Test
	void webUtilDisplays() {
		// Both CRLF and LF become <br />; htmlEscapeLine stops after the given number of lines, so
		// with 2 the third line is dropped.
		assertEquals("a<br />b<br />c", WebUtil.htmlEscape("a\r\nb\nc"));
		assertEquals("a<br />b", WebUtil.htmlEscapeLine("a\r\nb\r\nc", 2));
		// With limit 5 and suffix "...", "abcdefg" is cut to four characters plus the suffix.
		assertEquals("abcd...", WebUtil.htmlEscape("abcdefg", 5, "..."));
		assertEquals("\\x3c\\/script\\x3e\\n", WebUtil.jsEscape("</script>\n"));
		// The script tags are dropped despite their case and inner spaces, and their body is kept.
		assertEquals("alert(1)", WebUtil.scriptEscape("< SCRIPT type='x'>alert(1)</script >"));
		assertEquals("disabled='disabled'", WebUtil.dispDisabled("1", "2"));
		assertEquals("はい", WebUtil.dispFlgName("true", "はい", "いいえ"));
		assertEquals("-", WebUtil.dateFormat(null, "yyyy", "-"));
		assertEquals("2024", WebUtil.dateFormat(new String[] { "2024/01/02" }, "yyyy"));
		// The commas in "1,000" are parsed away, and 1000 - 1005 gives -5.
		assertEquals("-5", WebUtil.moneySubtract("1,000", 1005, null));
		// -75 minutes renders as -1:15, with the sign ahead of the hours.
		assertEquals("-1:15", WebUtil.minutes2dispHM(-75));
		assertEquals("", WebUtil.encodeUrl(null));
	}

	@Test
	void selectAndOptionMarkup() throws Exception {
		// Value and label are escaped, the shown text also turns the space into &nbsp;, and
		// selected appears because the value equals the current one.
		assertEquals("<option value=\"a&amp;b\" label=\"A &lt;\" selected>A&nbsp;&lt;</option>\n",
				HtmlParts.htmlOption("a&b", "A <", "a&b"));
		assertEquals("<option value=\"\" label=\"none\">none</option>\n", HtmlParts.htmlOption("", "none", ""));
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		map.put("1", "one");
		map.put("2", "two");
		assertTrue(HtmlParts.htmlOptions(map, "2").endsWith("<option value=\"2\" label=\"two\" selected>two</option>\n"));

		// Each inner array is label then value; the trailing true adds an empty first option, and
		// the empty id argument leaves the id attribute out.
		String select = HtmlParts.htmlSelect(new String[][] { { "One", "1" }, { "Two", "2" } }, "2", "n", "", "c", true);
		assertTrue(select.startsWith("<select name=\"n\" class=\"c\">\n\t<option></option>\n\t<option value=\"1\""), select);
		assertTrue(select.contains("value=\"2\" label=\"Two\" selected>"));

		SendMailAttachment a = new SendMailAttachment();
		a.setFileName("f.txt");
		a.setFileType("text/plain");
		ArrayList<Object> items = new ArrayList<>(Arrays.asList(a));
		// The list form reads each item's value and label through the two given names; here they
		// yield the attachment's file name and type.
		assertTrue(HtmlParts.htmlSelect(items, "fileName_", "fileType_", "f.txt", "s", "sid", "", false)
				.contains("<select name=\"s\" id=\"sid\">\n\t<option value=\"f.txt\" label=\"text/plain\" selected>"));
		assertTrue(HtmlParts.htmlOptions(items, "fileName", "fileType", "").contains("value=\"f.txt\""));

		assertTrue(HtmlParts.selectPrefecture("pref", "東京都", "").contains("<option value=\"東京都\" selected>"));
		assertEquals("女", HtmlParts.putSex("female"));
		// Counting "<option" gives 24 hour options with no blank entry, and 31 day options on the
		// later line.
		assertEquals(24, HtmlParts.hHISelect(false, "", "h", "", null, "5").split("<option").length - 1);
		assertTrue(HtmlParts.hMISelect(true, "c", "m", "", "disabled", "59").contains(" disabled><option></option>"));
		// With the range 2000 to 2003 the last option emitted is 2002.
		assertTrue(HtmlParts.dYSelect(false, "", "y", "", null, "2001", true, "2000", "2003")
				.endsWith("<option value=\"2002\">2002</option></select>"));
		assertTrue(HtmlParts.dMSelect(false, "", "m", "", null, "12").contains("value=\"12\" selected"));
		assertEquals(31, HtmlParts.dDSelect(false, "", "d", "", null, "").split("<option").length - 1);
	}
}
