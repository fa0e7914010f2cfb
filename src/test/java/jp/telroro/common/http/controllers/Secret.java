/*
 * Controller whose checks are chosen per request: doInit turns the login, notice, manager and
 * https requirements on or off from parameters, and checkAuthority refuses when deny=1.
 */
package jp.telroro.common.http.controllers;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.http.HttpServlet;

/** Needs login unless open=1; notice, manager, https and deny switch the other checks on. */
public class Secret extends HttpServlet {
	@Override
	public void doInit() {
		setLoginNeeds(!getWebBean().checkValue("open", "1"));
		setNoticeNeeds(getWebBean().checkValue("notice", "1"));
		setManagerNeeds(getWebBean().checkValue("manager", "1"));
		setHttpsNeeds(getWebBean().checkValue("https", "1"));
	}

	@Override
	protected boolean checkAuthority() throws AtareSysException {
		if (getWebBean().checkValue("deny", "1")) {
			// It prints "denied" itself before returning false, so a test can tell this refusal
			// from the other checks.
			getWriter().print("denied");
			return false;
		}
		return true;
	}

	@Override
	public void doAction() throws Exception {
		getWriter().print("action ran for " + getLoginUserId());
	}
}
