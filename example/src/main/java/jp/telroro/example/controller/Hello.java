package jp.telroro.example.controller;

import jp.telroro.common.http.HttpServlet;

/**
 * /Hello.do: takes the form value "name" and shows it on hello.jsp.
 */
public class Hello extends HttpServlet {

	@Override
	public void doInit() {
		// ログインなしで使える画面
		setLoginNeeds(false);
	}

	@Override
	protected boolean checkAuthority() {
		return true;
	}

	@Override
	public void doAction() throws Exception {
		getWebBean().trimAllItem();
		if (getWebBean().value("name").length() == 0) {
			getWebBean().setMessage("名前を入力してください。");
		}
		forward("/WEB-INF/jsp/hello.jsp");
	}
}
