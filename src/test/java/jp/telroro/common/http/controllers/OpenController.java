package jp.telroro.common.http.controllers;

import jp.telroro.common.http.HttpServlet;

/** Base of the test controllers that need no login and allow every request. */
public abstract class OpenController extends HttpServlet {
	@Override
	public void doInit() {
		setLoginNeeds(false);
	}

	@Override
	protected boolean checkAuthority() {
		return true;
	}
}
