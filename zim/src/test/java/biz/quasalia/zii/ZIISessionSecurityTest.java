package biz.quasalia.zii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job W3 with zim-session-security on: the session id lives in the HTTP session, not in the request.
 */
public class ZIISessionSecurityTest {
	static ZIITestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ZIITestServer("ziisecurity", "", Collections.singletonMap("zim-session-security", "true"));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void sessionIdKeptInTheHttpSession() throws Exception {
		// the template includes sessionid and the HTTP session has none: a session starts
		int[] s = ZIIServletTest.hello(server.get(ZIIServletTest.HELLO));
		assertNotNull(server.sessionCookie);
		// the request's sessionid and endsession are not taken; the HTTP session's id is
		int[] t = ZIIServletTest.hello(server.get(ZIIServletTest.HELLO + "&sessionid=&endsession=1"));
		assertEquals(s[0], t[0]);
		assertEquals(2, t[1]);
		// another browser gets a session of its own
		String cookie = server.sessionCookie;
		server.sessionCookie = null;
		assertNotEquals(s[0], ZIIServletTest.hello(server.get(ZIIServletTest.HELLO))[0]);
		// a session that is gone is removed from the HTTP session, and the next request starts a new one
		server.sessionCookie = cookie;
		ZIIServlet.restartConns();
		assertEquals(400, server.get(ZIIServletTest.HELLO).status);
		t = ZIIServletTest.hello(server.get(ZIIServletTest.HELLO));
		assertNotEquals(s[0], t[0]);
		assertEquals(1, t[1]);
	}
}
