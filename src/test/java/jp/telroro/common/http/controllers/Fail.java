/*
 * Controller whose action always throws, to drive the base servlet's error path.
 */
package jp.telroro.common.http.controllers;

public class Fail extends OpenController {
	@Override
	public void doAction() throws Exception {
		throw new IllegalStateException("failed on purpose");
	}
}
