/*
 * Logs in a fixed user through setLoginInfo, or logs out when logout=1, and prints the resulting
 * isLogin state. The notice and manager flags are read first and captured by the anonymous
 * LoginInfo, whose getters return them.
 */
package jp.telroro.common.http.controllers;

import jp.telroro.common.http.LoginInfo;

/** Logs in a test user (notice=1: unread notices, manager=1: system manager); logout=1 logs out. */
public class Login extends OpenController {
	@Override
	public void doAction() throws Exception {
		if (getWebBean().checkValue("logout", "1")) {
			logout();
			getWriter().print("logged out " + isLogin());
			return;
		}
		final boolean notice = getWebBean().checkValue("notice", "1");
		final boolean manager = getWebBean().checkValue("manager", "1");
		setLoginInfo(new LoginInfo() {
			// Every credential and function check passes, so only the two flags differ between
			// logins.
			public boolean login(String usrId, String ps) { return true; }
			public boolean limitation(String funcName) { return true; }
			public String getUserId() { return "u1"; }
			public String getLoginId() { return "user1"; }
			public boolean isSystemManager() { return manager; }
			public String getUserName() { return "User One"; }
			public boolean isNoticeArrive() { return notice; }
		});
		getWriter().print("logged in " + isLogin());
	}
}
