/*
 * Starts an embedded Jetty server on a free port, with HttpServletMain mapped to *.do under /app
 * and a plain servlet at /show, and drives it with an HttpClient. The client keeps cookies, so the
 * session and login persist across the requests of one test. It never follows redirects, so tests
 * read the Location header. The controllers answer with plain text that the tests match, covering
 * form decoding, multipart upload, login and authority redirects, errors and the base-class
 * helpers.
 */
package jp.telroro.common.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jp.telroro.common.util.Sup;

/** W1 to W4: HttpServletMain in embedded Jetty, with the controllers of jp.telroro.common.http.controllers. */
class HttpServletMainTest {

	/**
	 * Shared by all tests, started once before them and stopped after.
	 */
	private static Server server;
	private static String base;
	/**
	 * An instance field, so each test method gets a new client with an empty cookie store and no
	 * session.
	 */
	private final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.followRedirects(HttpClient.Redirect.NEVER).build();

	/** Forward and include target: shows the webBean value "shown". */
	public static class Show extends javax.servlet.http.HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// Reads the webBean request attribute that the controller set before forwarding or
			// including.
			resp.getWriter().print("show:" + ((WebBean) req.getAttribute("webBean")).value("shown"));
		}
	}

	@BeforeAll
	static void start() throws Exception {
		server = new Server();
		// No port is set, so the OS picks one, and base is built from the port actually bound
		// after start.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/app");
		context.addServlet(HttpServletMain.class, "*.do");
		context.addServlet(new ServletHolder(new Show()), "/show");
		server.setHandler(context);
		server.start();
		base = "http://localhost:" + connector.getLocalPort() + "/app/";
	}

	@AfterAll
	static void stop() throws Exception {
		server.stop();
	}

	private HttpResponse<String> get(String path) throws Exception {
		// Bodies are decoded as UTF-8 to match the Japanese text the controllers echo.
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	private HttpResponse<String> post(String path, String contentType, byte[] body) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", contentType)
				.POST(HttpRequest.BodyPublishers.ofByteArray(body)).build(),
				HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
	}

	private static String enc(String s) throws Exception {
		// Encodes as UTF-8 form data, so spaces become + and an & inside a value stays part of it.
		return URLEncoder.encode(s, "UTF-8");
	}

	@Test
	void getAndPostFormValuesReachTheWebBean() throws Exception {
		// Repeated tag parameters come back joined with |, and the decoded name keeps its space.
		String body = get("Echo.do?name=" + enc("山田 太郎") + "&tag=a&tag=b").body();
		assertTrue(body.startsWith("GET\n"), body);
		assertTrue(body.contains("name=山田 太郎\n"), body);
		assertTrue(body.contains("tag=a|b\n"), body);
		body = post("Echo.do", "application/x-www-form-urlencoded",
				("name=" + enc("鈴木") + "&amp=" + enc("a&b")).getBytes(StandardCharsets.UTF_8)).body();
		assertTrue(body.startsWith("POST\n"), body);
		assertTrue(body.contains("name=鈴木\n") && body.contains("amp=a&b\n"), body);
	}

	@Test
	void multipartGivesFileBytesTypeNameAndRepeatedFields() throws Exception {
		String b = "----telroroBoundary";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The multipart body is built by hand: three tags parts test repeated fields, and the file
		// part's filename carries a Windows path.
		String[][] fields = { { "note", "メモ" }, { "tags", "x" }, { "tags", "y" }, { "tags", "z" } };
		for (String[] f : fields) {
			out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"C:\\docs\\report.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nfile body 本文\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
		String body = post("Echo.do", "multipart/form-data; boundary=" + b, out.toByteArray()).body();
		assertTrue(body.contains("note=メモ\n"), body);
		assertTrue(body.contains("tags=x|y|z\n"), body);
		// The file's bytes, Content-Type and name appear under upload, upload_content and
		// upload_filename, with only the last path segment kept as the name.
		assertTrue(body.contains("upload=file body 本文\n"), body);
		assertTrue(body.contains("upload_content=text/plain\n"), body);
		assertTrue(body.contains("upload_filename=report.txt\n"), body);
	}

	@Test
	void loginNoticeManagerHttpsAndAuthorityChecks() throws Exception {
		HttpResponse<String> r = get("Secret.do?x=1");
		assertEquals(302, r.statusCode());
		// Without a login the protected page redirects to the login page with before_doc set to
		// the page name, and the query is dropped.
		assertEquals(base + "UserLogin.do?before_doc=Secret.do", r.headers().firstValue("Location").get());

		assertEquals("logged in true", get("Login.do?notice=1").body());
		assertEquals("action ran for u1", get("Secret.do").body());
		r = get("Secret.do?notice=1");
		// notice=1 redirects to UserLoginInfoView and manager=1 to SessionTimeout until a login
		// made with the matching flag.
		assertEquals(base + "UserLoginInfoView.do?before_doc=Secret.do", r.headers().firstValue("Location").get());
		r = get("Secret.do?manager=1");
		assertEquals(base + "SessionTimeout.do?before_doc=Secret.do", r.headers().firstValue("Location").get());
		assertEquals("logged in true", get("Login.do?manager=1").body());
		// After logging in with manager=1, both flags are satisfied and the action runs.
		assertEquals("action ran for u1", get("Secret.do?manager=1&notice=1").body());
		assertEquals("denied", get("Secret.do?deny=1").body());

		r = get("Secret.do?open=1&https=1");
		assertEquals(302, r.statusCode());
		// With these flags the plain HTTP request is redirected to the same path over https.
		assertEquals("https://localhost/app/Secret.do", r.headers().firstValue("Location").get());

		// Logging out ends the session login, so the page redirects again.
		assertEquals("logged out false", get("Login.do?logout=1").body());
		assertEquals(302, get("Secret.do").statusCode());
	}

	@Test
	void unknownControllerErrorsAndAuthorPage() throws Exception {
		// An unknown controller and a failing one both show the missing-content page, the failure
		// with status 200.
		assertTrue(get("NoSuchController.do").body().contains("存在しないコンテンツです"));
		HttpResponse<String> r = get("Fail.do");
		assertEquals(200, r.statusCode());
		assertTrue(r.body().contains("存在しないコンテンツです"), r.body());
		assertTrue(get("helloauthor.do").body().contains("All rights reserved"));
	}

	@Test
	void controllerBaseHelpers() throws Exception {
		HttpResponse<String> r = get("Tools.do?op=forward");
		assertEquals("show:from forward", r.body());
		assertEquals("no-cache", r.headers().firstValue("Pragma").get());
		// What was written before the include stays ahead of the included output.
		assertEquals("before|show:from include", get("Tools.do?op=include").body());
		assertEquals(base + "Echo.do?x=1", get("Tools.do?op=redirect").headers().firstValue("Location").get());
		assertEquals("true,false,true", get("Tools.do?op=f5").body());
		assertEquals("a+b%26%E3%81%82|a b&あ|http://localhost/app/|/app/", get("Tools.do?op=url").body());

		WebBean saved = new WebBean();
		saved.setValue("restored", "保存した値");
		// A serialised WebBean passed as data is restored with its value. Serialising null
		// restores no value, so the output ends at the equals sign.
		assertEquals("restored=保存した値", get("Tools.do?op=restore&data=" + enc(Sup.serialize(saved))).body());
		assertEquals("restored=", get("Tools.do?op=restore&data=" + enc(Sup.serialize(null))).body());
	}
}
