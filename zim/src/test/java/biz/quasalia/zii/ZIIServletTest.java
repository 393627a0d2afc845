/*
 * Exercises the program servlet through a shared ZIITestServer. Requests name a connection and a
 * program, parameters are passed in template order, and answers come back as HTML or as HTTP error
 * statuses. The server adds the connection tmpl, whose port 5001 ZIITestServer replaces with the
 * ZisServer port like the shipped ones, and turns allow-debug on. hello is the helper that other
 * test classes reuse to read the session id and greeting count from a hello page.
 */
package biz.quasalia.zii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs W1-W4 and W6 of ZIIServlet over HTTP (web app from the project's web.xml, allow-debug on), and its
 * request errors. The shipped config gets a connection "tmpl" whose security line gives hello a template.
 */
public class ZIIServletTest {
	/**
	 * ZIIAdminServletTest and ZIISessionSecurityTest reuse HELLO as the request that shows a
	 * connection is working.
	 */
	static final String HELLO = "/zii?connection=demo&program=hello&template=hello(name,sessionid)&name=Ann";
	/**
	 * This text is appended to the config copy. Its security line fixes hello's parameter order,
	 * and max_server_connections 1 limits tmpl to a single server connection.
	 */
	static final String TMPL = "\n[tmpl]\nzim_server_domain localhost\nzim_server_port 5001\nzim_server_database demo\n"
			+ "zim_server_user demo\nzim_server_password demopw\nmax_server_connections 1\nsecurity hello(name, sessionid)\n";
	static ZIITestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ZIITestServer("ziiservlet", TMPL, Collections.singletonMap("allow-debug", "true"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The session id and greeting count hello answers with. */
	static int[] hello(ZIITestServer.Response r) {
		assertEquals(r.body, 200, r.status);
		// The session number may be empty when hello runs outside a session.
		Matcher m = Pattern.compile("Session (\\d*), greeting (\\d+)").matcher(r.body);
		assertTrue(r.body, m.find());
		// An empty number is returned as 0. For example, "Session 123456, greeting 2" gives
		// {123456, 2}.
		return new int[] { m.group(1).isEmpty() ? 0 : Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) };
	}

	@Test
	public void w1InitParametersReadAndConnectionsStarted() {
		// config-file and log-file come from ZIITestServer's override, and allow-debug comes from
		// this class. The session-security flag and the 1800 s timeout are not overridden here.
		assertEquals(server.config.getPath(), ZIIServlet.configFile);
		assertEquals(new File(server.dir, "zimweb-{DATE}.log").getPath(), ZIIServlet.logFile);
		assertTrue(ZIIServlet.allowDebug);
		assertFalse(ZIIServlet.zimSessionSecurity);
		assertEquals(1800, ZIIServlet.defaultSessionTimeout);
		assertNotNull(ZIIServlet.conns);
		// There are three connections: the two of the shipped config plus tmpl.
		assertEquals(3, ZIIServlet.conns.size());
		assertEquals(2, ZIIServlet.conns.getConnection("demo").getAgentsConnected());
	}

	@Test
	public void w2RunProgramByGetAndPostWithTheSecurityTemplate() throws Exception {
		ZIITestServer.Response r = server.get(HELLO);
		assertTrue(r.body, r.body.contains("<h1>Hello, Ann!</h1>"));
		assertTrue(r.contentType.startsWith("text/html"));
		// The same request sent as a POSTed form body works the same way.
		r = server.request("/zii", null, "connection=demo&program=hello&template=hello(name,sessionid)&name=Bob");
		assertTrue(r.body, r.body.contains("Hello, Bob!"));
		// the connection's template hello(name, sessionid) replaces the request's
		r = server.get("/zii?connection=tmpl&program=hello&template=hello(sessionid,name)&name=Cy");
		// Cy arrives as name because the connection's own parameter order is used, not the
		// request's.
		assertTrue(r.body, r.body.contains("Hello, Cy!"));
	}

	@Test
	public void w2RequestErrorsAnswerWithHttpStatus() throws Exception {
		// A missing program or connection answers 400, an unknown connection 404, and a program
		// outside the connection's security list 403. Names in the messages are HTML-escaped.
		ZIITestServer.Response r = server.get("/zii?connection=demo");
		assertEquals(400, r.status);
		assertTrue(r.body, r.body.contains("Program name not specified."));
		assertEquals(400, server.get("/zii?program=hello").status);
		r = server.get("/zii?connection=nosuch&program=hello");
		assertEquals(404, r.status);
		assertTrue(r.body, r.body.contains("Connection &quot;nosuch&quot; not found."));
		r = server.get("/zii?connection=demo&program=custorders");
		assertEquals(403, r.status);
		assertTrue(r.body, r.body.contains("No permission to run program &quot;custorders&quot;."));
	}

	@Test
	public void w3SessionsContinueEndAndCancel() throws Exception {
		// An empty sessionid asks for a new session, and its first greeting is 1.
		int[] s = hello(server.get(HELLO + "&sessionid="));
		assertTrue(s[0] > 0);
		assertEquals(1, s[1]);
		// Reusing the id keeps the session at greeting 2. endsession=1 on the third request still
		// answers with greeting 3 and then ends the session, so a fourth use gets 400.
		assertEquals(s[0], hello(server.get(HELLO + "&sessionid=" + s[0]))[0]);
		assertEquals(3, hello(server.get(HELLO + "&sessionid=" + s[0] + "&endsession=1"))[1]);
		ZIITestServer.Response r = server.get(HELLO + "&sessionid=" + s[0]);
		assertEquals(400, r.status);
		assertTrue(r.body, r.body.contains("Session ID " + s[0] + " is not valid."));

		// cancelsession: CALL with the SMALLINT out value; 0 keeps the session, 1 ends it
		int id = hello(server.get(HELLO + "&sessionid="))[0];
		String finish = "/zii?connection=demo&program=finish&cancelsession=1&sessionid=" + id + "&answer=";
		r = server.get(finish + "no");
		assertTrue(r.body, r.body.contains("The session goes on."));
		// After answer=no the session still counts, and its next hello is greeting 2.
		assertEquals(2, hello(server.get(HELLO + "&sessionid=" + id))[1]);
		r = server.get(finish + "yes");
		assertTrue(r.body, r.body.contains("Goodbye"));
		assertEquals(400, server.get(HELLO + "&sessionid=" + id).status);
	}

	@Test
	public void w4DebugPageRunsNothing() throws Exception {
		// With debug=1 the page shows the CAPTURE command that would run, and the program itself
		// is not run.
		ZIITestServer.Response r = server.get("/zii?connection=tmpl&program=hello&name=Di&debug=1");
		assertEquals(200, r.status);
		assertTrue(r.body, r.body.contains("<h1>ZimWeb Debug Information</h1>"));
		// tmpl's template places name first and fills the absent sessionid with an empty string.
		assertTrue(r.body, r.body.contains("CAPTURE hello(&quot;Di&quot;, &quot;&quot;)"));
		assertFalse(r.body.contains("Hello, Di!"));
		// request data is shown as text; without a template, missing values (path info, credentials) pass as ""
		r = server.get("/zii?connection=demo&program=hello&note=%3Cb%3EDi%3C/b%3E&debug=1");
		assertTrue(r.body, r.body.contains("<td>&lt;b&gt;Di&lt;/b&gt;</td>"));
		assertFalse(r.body, r.body.contains("<b>") || r.body.contains("null&quot;"));
		// allowDebug is static, so it is turned back on in finally for later tests. While it is
		// off, debug=1 is ignored and the program runs.
		ZIIServlet.setAllowDebug(false);
		try {
			r = server.get("/zii?connection=tmpl&program=hello&name=Di&debug=1");
			assertTrue(r.body, r.body.contains("Hello, Di!"));
		} finally {
			ZIIServlet.setAllowDebug(true);
		}
	}

	@Test
	public void w6BasicAuthCredentialsReachTheProgram() throws Exception {
		// BASIC credentials split at the first colon: user joe and password se:cret reach hello as
		// its two template parameters.
		ZIITestServer.Response r = server.request("/zii?connection=demo&program=hello"
				+ "&template=hello(clientusername,clientpassword)", "joe:se:cret", null);
		assertTrue(r.body, r.body.contains("Hello, joe!"));
		assertTrue(r.body, r.body.contains("Session se:cret,"));
	}
}
