/*
 * Drives the admin servlet end to end through one ZIITestServer shared by the whole class. Each
 * test sends /admin requests with BASIC credentials, then checks both the returned page or plain
 * text and the servlet's static state: ZIIServlet.conns, the debug and verbose flags, and the
 * config file on disk. All tests work on the same connection set and config copy, so the tests
 * that stop, disable, disconnect or add restart, re-enable, reconnect or delete before they end,
 * leaving demo running with two agents. content=text asks for a plain-text answer instead of the
 * HTML page.
 */
package biz.quasalia.zii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zim.CGIServer.CGIConnection;
import zim.CGIServer.CGIConnectionSet;
import zim.CGIServer.CGIDef;

/**
 * Jobs A1-A6, A8 and A9 of ZIIAdminServlet over HTTP (web app from the project's web.xml, BASIC login of the
 * ZimWeb realm: "admin" holds the four roles, "guest" none), the role refusals, and conn-add/-update/-delete.
 */
public class ZIIAdminServletTest {
	/**
	 * These user:password pairs go unchanged to ZIITestServer.request, which Base64-encodes them
	 * into the Authorization header; GUEST is used only to show refusals.
	 */
	static final String ADMIN = "admin:adminpw", GUEST = "guest:guestpw";
	/**
	 * One server serves the whole class; it is made in start and stopped in stop, which JUnit
	 * requires to be static.
	 */
	static ZIITestServer server;

	@BeforeClass
	public static void start() throws Exception {
		// The server uses folder target/ziiadmin, no extra config text and no init parameters
		// beyond the config-file and log-file that ZIITestServer always sets, so the servlet reads
		// the shipped zimcgis.cfg repointed at the ZisServer port.
		server = new ZIITestServer("ziiadmin", "", Collections.<String, String>emptyMap());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static ZIITestServer.Response admin(String query) throws Exception {
		// This is a GET of /admin?query as admin. Passing r.body as the assertion message puts the
		// page into the failure report whenever the status is not 200.
		ZIITestServer.Response r = server.request("/admin?" + query, ADMIN, null);
		assertEquals(r.body, 200, r.status);
		return r;
	}

	/** Each connection's configuration lines, sorted (the security lines come in no fixed order). */
	static List<List<String>> configLines(CGIConnectionSet set) throws Exception {
		// The result holds one list per connection, in index order, so two sets compare equal only
		// if their connections come in the same order as well.
		List<List<String>> conns = new ArrayList<>();
		for (int i = 0; i < set.size(); i++) {
			StringWriter sw = new StringWriter();
			set.getConnection(i).writeConfig(new PrintWriter(sw, true));
			// Splitting on an optional CR before LF makes the comparison ignore the line-end style
			// that writeConfig uses.
			List<String> lines = new ArrayList<>(Arrays.asList(sw.toString().split("\r?\n")));
			Collections.sort(lines);
			conns.add(lines);
		}
		return conns;
	}

	@Test
	public void a1StatusPageInHtmlAndText() throws Exception {
		// The status page shows RUNNING and links each connection to its conn-view page. It also
		// shows the ZisServer port and the config path, which come from ZIITestServer rather than
		// from the shipped file.
		String page = admin("action=conn-status").body;
		assertTrue(page, page.contains("<td>RUNNING</td>"));
		assertTrue(page, page.contains("<a href=\"/admin?action=conn-view&connection=democapno\">democapno</a>"));
		assertTrue(page, page.contains("<td>" + server.zis.getPort() + "</td>"));
		assertTrue(page, page.contains("<td>" + server.config.getPath() + "</td>"));
		// With no action and content=text, the answer is the bare status line, the same one
		// conn-stop and conn-restart return.
		ZIITestServer.Response r = admin("content=text");
		assertTrue(r.contentType.startsWith("text/plain"));
		assertEquals("Database connections are running", r.body.trim());
	}

	@Test
	public void a2StopStartRestart() throws Exception {
		// conn-stop answers with the state after the stop and sets ZIIServlet.conns to null; a
		// program request then gets 503 while no connection set exists.
		assertEquals("Database connections are not running", admin("action=conn-stop&content=text").body.trim());
		assertNull(ZIIServlet.conns);
		assertEquals(503, server.get(ZIIServletTest.HELLO).status);
		assertTrue(admin("action=conn-start").body.contains("<td>RUNNING</td>"));
		// The old set is kept to show that conn-restart builds a new CGIConnectionSet rather than
		// reusing the one conn-start made.
		CGIConnectionSet before = ZIIServlet.conns;
		assertEquals("Database connections are running", admin("action=conn-restart&content=text").body.trim());
		assertNotSame(before, ZIIServlet.conns);
		// The first program request after the restart succeeds, so the new set is usable as soon
		// as the admin answer has come back.
		assertTrue(server.get(ZIIServletTest.HELLO).body.contains("Hello, Ann!"));
	}

	@Test
	public void a3ViewAndNewForms() throws Exception {
		String page = admin("action=conn-view&connection=demo").body;
		assertTrue(page, page.contains("name=\"domain\" value=\"localhost\""));
		assertTrue(page, page.contains("name=\"user\" value=\"demo\""));
		// The password field comes back empty and demopw appears nowhere in the page.
		// connAddUpdateDeleteAndSave shows that sending this blank field back with conn-update
		// keeps the stored password.
		assertTrue(page, page.contains("name=\"password\" value=\"\""));
		assertFalse(page, page.contains("demopw"));
		// The form carries demo's configured template finish(answer, cancelsession) and a delete
		// button.
		assertTrue(page, page.contains("finish(answer, cancelsession)"));
		assertTrue(page, page.contains("Delete Connection"));
		// conn-new shows the same form with every field empty, including port.
		page = admin("action=conn-new").body;
		assertTrue(page, page.contains("<h1>ZimWeb - New Connection Configuration</h1>"));
		assertTrue(page, page.contains("name=\"port\" value=\"\""));
		// An unknown connection name still answers 200 (admin asserts it) with a not-found
		// paragraph instead of an error status.
		assertTrue(admin("action=conn-view&connection=nosuch").body.contains("<p>Connection nosuch not found</p>"));
	}

	@Test
	public void a4ConnectDisconnectEnableDisable() throws Exception {
		// The CGIConnection object is kept so its state can be read after each action; enable,
		// disable, connect and disconnect act on this same object instead of replacing it.
		CGIConnection demo = ZIIServlet.conns.getConnection("demo");
		admin("action=conn-disable&connection=demo");
		assertFalse(demo.isEnabled());
		// A disabled connection makes a program request answer 503, the same as when no
		// connections run at all.
		assertEquals(503, server.get(ZIIServletTest.HELLO).status);
		assertEquals("Done", admin("action=conn-enable&connection=demo&content=text").body.trim());
		assertTrue(demo.isEnabled());
		admin("action=conn-disconnect&connection=demo");
		// Disconnect drops every agent to 0, and connect brings back the 2 that demo had at start,
		// the same count w1InitParametersReadAndConnectionsStarted expects.
		assertEquals(0, demo.getAgentsConnected());
		admin("action=conn-connect&connection=demo");
		assertEquals(2, demo.getAgentsConnected());
		assertTrue(server.get(ZIIServletTest.HELLO).body.contains("Hello, Ann!"));
	}

	@Test
	public void a6WriteAndSaveConfig() throws Exception {
		// The text form of write-config is the running configuration as save-config would write
		// it. It starts with the demo section and carries the live ZisServer port, not the 5001
		// that ZIITestServer replaced.
		String text = admin("action=write-config&content=text").body;
		assertTrue(text, text.startsWith("[demo]"));
		assertTrue(text, text.contains("zim_server_port " + server.zis.getPort()));
		// The HTML form wraps that same text in a pre element.
		assertTrue(admin("action=write-config").body.contains("<pre>\n[demo]"));
		// The file is read as ISO-8859-1, the charset ZIITestServer wrote it in, so that it can be
		// compared byte for byte with the backup.
		String before = new String(Files.readAllBytes(server.config.toPath()), ZIITestServer.CS);
		admin("action=save-config");
		// save-config first keeps the old contents as the config path plus .backup, then writes
		// exactly the text that write-config showed.
		assertEquals(before, new String(Files.readAllBytes(new File(server.config.getPath() + ".backup").toPath()),
				ZIITestServer.CS));
		assertEquals(text, new String(Files.readAllBytes(server.config.toPath()), ZIITestServer.CS));
	}

	@Test
	public void a8DebugAndVerbose() throws Exception {
		// Each toggle answers with the resulting state. The static flags ZIIServlet.isAllowDebug
		// and CGIDef.isVerbose are checked as well, since every request shares them.
		assertEquals("Debugging enabled", admin("action=debug-enable&content=text").body.trim());
		assertTrue(ZIIServlet.isAllowDebug());
		// While debugging is allowed, debug=1 on a program request returns the debug page instead
		// of the program's output.
		assertTrue(server.get(ZIIServletTest.HELLO + "&debug=1").body.contains("ZimWeb Debug Information"));
		assertEquals("Debugging disabled", admin("action=debug-disable&content=text").body.trim());
		// The status actions only report and change nothing, so they read disabled right after the
		// disable actions.
		assertEquals("Debugging disabled", admin("action=debug-status&content=text").body.trim());
		assertEquals("Verbose Logging enabled", admin("action=verbose-enable&content=text").body.trim());
		assertTrue(CGIDef.isVerbose());
		assertEquals("Verbose Logging disabled", admin("action=verbose-disable&content=text").body.trim());
		assertEquals("Verbose Logging disabled", admin("action=verbose-status&content=text").body.trim());
	}

	@Test
	public void a9LogOfADateWithPreviousAndNextLinks() throws Exception {
		// Dates use the same yyyy-MM-dd form as the date parameter and the default time zone; day
		// is 24 * 60 * 60 * 1000 = 86 400 000 ms.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		long day = 24L * 60 * 60 * 1000;
		String today = df.format(new Date());
		String page = admin("action=write-log&date=" + today).body;
		assertTrue(page, page.contains("<h1>ZimWeb Log for " + today + "</h1>"));
		assertTrue(page, page.contains("Database connections started"));
		// The previous and next links carry the dates one day before and after the date shown.
		assertTrue(page, page.contains("date=" + df.format(new Date(System.currentTimeMillis() - day)) + "\">&lt;Previous Day"));
		assertTrue(page, page.contains("date=" + df.format(new Date(System.currentTimeMillis() + day)) + "\">Next Day"));
		// With no date given, the text answer still holds the start event, so it shows the current
		// day's log.
		assertTrue(admin("action=write-log&content=text").body.contains("Database connections started"));
		// A day with no log gives an empty text body with status 200 rather than an error.
		assertEquals("", admin("action=write-log&date=2001-01-01&content=text").body);
	}

	@Test
	public void roleGuardedActionsRefusedWithoutTheirRole() throws Exception {
		// Without credentials, the container's BASIC login refuses /admin itself with 401, before
		// the servlet runs.
		assertEquals(401, server.get("/admin").status);
		// A guest without any admin role may still view the status page.
		assertEquals(200, server.request("/admin", GUEST, null).status);
		// Every state-changing action is listed here. Each is POSTed together with the connection,
		// domain, port and database fields that conn-add and conn-update read, so a refusal comes
		// from the role check and not from missing form data.
		String[] actions = { "conn-start", "conn-stop", "conn-restart", "conn-connect", "conn-disconnect", "conn-enable",
				"conn-disable", "save-config", "conn-add", "conn-update", "conn-delete", "debug-enable", "debug-disable",
				"verbose-enable", "verbose-disable", "clear-style-cache", "clear-page-template-cache",
				"reset-xslfo-driver-pool" };
		// The same set, its size, demo's enabled flag and its 2 agents are checked afterwards, to
		// show that no refused action ran even in part.
		CGIConnectionSet set = ZIIServlet.conns;
		int size = set.size();
		for (String action : actions)
			assertEquals(action, 401, server.request("/admin", GUEST, "action=" + action + "&connection=demo"
					+ "&domain=localhost&port=1&database=demo").status);
		assertSame(set, ZIIServlet.conns);
		assertEquals(size, set.size());
		assertTrue(set.getConnection("demo").isEnabled());
		assertEquals(2, set.getConnection("demo").getAgentsConnected());
	}

	@Test
	public void connAddUpdateDeleteAndSave() throws Exception {
		// The security value is CR LF, URL-encoded, between hello and customersxml, so both
		// programs are permitted. finish is not among them, which the 403 below checks.
		String form = "connection=extra&domain=localhost&port=" + server.zis.getPort() + "&database=demo&user=demo"
				+ "&password=demopw&timeout=900&sotimeout=60&agents=1&security=hello%0D%0Acustomersxml";
		// conn-add builds and connects the new connection at once, marks the running configuration
		// modified and offers a link to save it.
		String page = server.request("/admin", ADMIN, "action=conn-add&" + form).body;
		CGIConnection extra = ZIIServlet.conns.getConnection("extra");
		assertNotNull(extra);
		assertTrue(page, page.contains("Running Configuration Modified"));
		assertTrue(page, page.contains("<a href=\"/admin?action=save-config\">Save Configuration</a>"));
		assertTrue(server.get("/zii?connection=extra&program=hello&template=hello(name)&name=Ed").body.contains("Hello, Ed!"));
		assertEquals(403, server.get("/zii?connection=extra&program=finish").status);

		// adding a name that exists leaves the set as it was
		int size = ZIIServlet.conns.size();
		// agents=3 differs from the existing entry, so the same object and the same size
		// afterwards show that the duplicate was ignored rather than replacing the first.
		server.request("/admin", ADMIN, "action=conn-add&" + form.replace("agents=1", "agents=3"));
		assertSame(extra, ZIIServlet.conns.getConnection("extra"));
		assertEquals(size, ZIIServlet.conns.size());

		// update: a blank password keeps the old one
		page = server.request("/admin", ADMIN, "action=conn-update&"
				+ form.replace("timeout=900", "timeout=321").replace("password=demopw", "password=")).body;
		// After the update, the status page lists extra with its new timeout of 321.
		assertTrue(page, page.contains(">extra</a></td>"));
		assertTrue(page, page.contains("<td>321</td>"));
		// The update replaces the CGIConnection with a new object and disconnects the old one down
		// to 0 agents. The new one keeps demopw because the password sent was blank.
		assertNotSame(extra, ZIIServlet.conns.getConnection("extra"));
		assertEquals(0, extra.getAgentsConnected());
		assertEquals("demopw", ZIIServlet.conns.getConnection("extra").getPassword());
		assertTrue(server.get("/zii?connection=extra&program=hello&template=hello(name)&name=Ed").body.contains("Hello, Ed!"));

		// save-config writes what a new connection set loads back the same
		admin("action=save-config");
		// save-config clears the modified flag of the running set.
		assertFalse(ZIIServlet.conns.isModified());
		// Loading the saved file into a fresh CGIConnectionSet and comparing the sorted config
		// lines shows that everything written reads back the same, the kept password included.
		CGIConnectionSet loaded = new CGIConnectionSet(server.config.getPath());
		try {
			assertEquals(configLines(ZIIServlet.conns), configLines(loaded));
			assertEquals("demopw", loaded.getConnection("extra").getPassword());
		} finally {
			// shutdown runs in finally so the extra set is closed even when an assertion fails.
			loaded.shutdown();
		}

		// delete
		CGIConnection updated = ZIIServlet.conns.getConnection("extra");
		page = server.request("/admin", ADMIN, "action=conn-delete&connection=extra").body;
		assertNull(ZIIServlet.conns.getConnection("extra"));
		assertEquals(0, updated.getAgentsConnected());
		// The status page after the delete no longer links to extra but still reports unsaved
		// changes.
		assertFalse(page, page.contains("connection=extra"));
		assertTrue(page, page.contains("Running Configuration Modified"));
		// A program request on the deleted name answers 404, the status for an unknown connection.
		assertEquals(404, server.get("/zii?connection=extra&program=hello").status);
	}
}
