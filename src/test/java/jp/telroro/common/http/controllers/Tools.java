/*
 * Runs one base-class helper chosen by op and prints what it returns; an op matching no branch
 * writes nothing.
 */
package jp.telroro.common.http.controllers;

/** The base class helpers, chosen by op. */
public class Tools extends OpenController {
	@Override
	public void doAction() throws Exception {
		String op = getWebBean().value("op");
		getResponse().setContentType("text/plain;charset=UTF-8");
		if (op.equals("forward") || op.equals("include")) {
			// The value set here is read by /show after forward or include; include prints
			// "before|" first so both outputs show in order.
			getWebBean().setValue("shown", "from " + op);
			if (op.equals("forward")) {
				forward("/show");
			} else {
				getWriter().print("before|");
				include("/show");
			}
		} else if (op.equals("redirect")) {
			redirect("Echo.do?x=1");
		} else if (op.equals("f5")) {
			String key = setF5Key();
			// Prints whether setF5Key stored its key as updatable_key, then two checkF5 results on
			// the same key, so reuse of one key can be observed.
			getWriter().print(getWebBean().value("updatable_key").equals(key) + "," + checkF5(key) + "," + checkF5(key));
		} else if (op.equals("restore")) {
			setWebBeanFromSerialize(getWebBean().value("data"));
			getWriter().print("restored=" + getWebBean().value("restored"));
		} else if (op.equals("url")) {
			String enc = urlEncode("a b&あ");
			getWriter().print(enc + "|" + urlDecode(enc) + "|" + getServerPath() + "|" + getServerDirectory());
		}
	}
}
