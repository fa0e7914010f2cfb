/*
 * Echoes the request as plain text: the method, then each WebBean value as a key=value line,
 * sorted by key through the TreeMap so tests get a fixed order.
 */
package jp.telroro.common.http.controllers;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/** Writes every WebBean value as key=value lines (String[] joined with '|', byte[] as UTF-8). */
public class Echo extends OpenController {
	@Override
	public void doAction() throws Exception {
		StringBuilder sb = new StringBuilder(isPost() ? "POST\n" : "GET\n");
		for (Map.Entry<String, Object> e : new TreeMap<>(getWebBean().getWebValues()).entrySet()) {
			Object v = e.getValue();
			// Values that are neither String[] nor byte[] go through String.valueOf, so a null
			// prints as "null".
			String s = v instanceof String[] ? String.join("|", (String[]) v)
					: v instanceof byte[] ? new String((byte[]) v, StandardCharsets.UTF_8) : String.valueOf(v);
			sb.append(e.getKey()).append('=').append(s).append('\n');
		}
		getResponse().setContentType("text/plain;charset=UTF-8");
		getWriter().print(sb);
	}
}
