/*
 * Runs the CGI server (CGIStart.main) in a background thread against a ZisServer and talks to it
 * over its socket protocol. Normal requests and statistics go through CgiFrontEnd and StatsClient,
 * while opcode sequences and error replies are built by hand with ClientInputStream for writing
 * and ClientOutputStream for reading. All tests share the server, its server connections and its
 * log file. Methods run in name order, so y_ (decoding) runs second to last and z_ (CGIEnd) last.
 * The log is read only from the length it had before the start, so lines from earlier runs are
 * ignored.
 */
package zim.CGIServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.CgiFrontEnd;
import stubs.StatsClient;
import stubs.ZisServer;

/**
 * Jobs C1-C8 of the CGI server: the shipped zimcgis.cfg (pointed at the database stand-in) plus a connection "one"
 * with one server connection and a 1 s session timeout; CGIStart runs in-process on a free port. Requests go through
 * the front-end stand-in's client code; the shutdown test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CGIServerTest {
	static final String CS = "ISO-8859-1";
	/**
	 * This suffix is appended after name and sessionid, so the template puts them into hello's
	 * parameter order.
	 */
	static final String HELLO = "&connection=demo&program=hello&template=hello(name,sessionid)";
	static ZisServer zis;
	static int port;
	static Thread server;
	/**
	 * The config copy and the result file live under target/.
	 */
	static File cfg = new File("target/cgitest.cfg");
	static File result = new File("target/cgitest-result.html").getAbsoluteFile();
	/**
	 * The server logs to zimcgisrv.log in the working directory, and that file keeps growing
	 * across runs.
	 */
	static File log = new File("zimcgisrv.log");
	/**
	 * This is the log's length before this run started; newLog reads only from this offset on.
	 */
	static long logStart;

	@BeforeClass
	public static void start() throws Exception {
		zis = new ZisServer(0, new File("../stubs/data"));
		zis.start();
		String text = new String(Files.readAllBytes(new File("zimcgis.cfg").toPath()), CS)
				+ "\n[one]\nzim_server_domain localhost\nzim_server_port 5001\nzim_server_database demo\n"
				+ "zim_server_user demo\nzim_server_password demopw\nmax_server_connections 1\nsession_timeout 1\n";
		cfg.getParentFile().mkdirs();
		Files.write(cfg.toPath(), text.replace("zim_server_port 5001", "zim_server_port " + zis.getPort()).getBytes(CS));
		// A free port is found by binding port 0 and closing the socket, then handed to CGIStart.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		logStart = log.length();
		server = new Thread(() -> CGIStart.main(new String[] { "-f", cfg.getPath(), "-p", String.valueOf(port) }));
		server.start();
		// The loop polls up to 200 times at 50 ms intervals, about 10 s, until a connect succeeds.
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("localhost", port)) {
				break;
			} catch (IOException e) {
				// A server thread that has already died fails the assertion at once instead of
				// waiting out the polls.
				assertTrue("CGIStart did not start listening", i < 200 && server.isAlive());
				Thread.sleep(50);
			}
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// CGIEnd is sent only if the shutdown test has not already ended the server.
		if (server.isAlive())
			CGIEnd.main(new String[] { "-p", String.valueOf(port) });
		zis.stop();
	}

	/** Runs a front-end request: the error code (0 when it ran), a space, and what the front end printed. */
	static String request(String method, String query, String body) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A GET gets an empty body stream. The return code is put in front of the output so tests
		// can match "0 " or an error number with startsWith.
		int rc = CgiFrontEnd.run("localhost", port, method, query,
				new ByteArrayInputStream(body == null ? new byte[0] : body.getBytes(CS)), result.getPath(),
				new PrintStream(out, true, CS));
		return rc + " " + out.toString(CS);
	}

	static String get(String query) throws IOException {
		return request("GET", query, null);
	}

	/** Statistics of one connection or "all", reset first when asked. */
	static String stats(String conn, boolean reset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StatsClient.run("localhost", port, conn, reset, new PrintStream(out, true, CS));
		return out.toString(CS);
	}

	static String newLog() throws IOException {
		// The file is read whole and then cut at logStart.
		byte[] b = Files.readAllBytes(log.toPath());
		// Decoding as ISO-8859-1 makes byte offsets equal character offsets. Every run of
		// whitespace, the log's CRLF and tab included, becomes one space, so phrases can be
		// matched across lines.
		return new String(b, (int) logStart, b.length - (int) logStart, CS).replaceAll("\\s+", " ");
	}

	static String newSession(String template) throws IOException {
		String r = get("sessionid=&name=Ann" + template);
		// The session id is taken as the first standalone six-digit number in the output, and the
		// request must also have answered 0.
		Matcher m = Pattern.compile("\\b\\d{6}\\b").matcher(r);
		assertTrue(r, r.startsWith("0 ") && m.find());
		return m.group();
	}

	static void assertReply(String code, String reply) {
		// Error replies print as the code, a space, "Error", the code again and a colon, for
		// example "-8003 Error -8003: ".
		assertTrue(reply, reply.startsWith(code + " Error " + code + ": "));
	}

	@Test
	public void c1_startConnectsEveryConnectionAndLogsIt() throws Exception {
		String l = newLog();
		assertTrue(l, l.contains("Accessing config file " + cfg.getPath() + "."));
		// Each connection logs its first non-session server connection by name and index along
		// with its URL; demo#1 is demo's second server connection.
		for (String c : new String[] { "demo#1", "democapno#0", "one#0" })
			assertTrue(l, l.contains(c + " non-session ") && l.contains("Connected to jdbc:zim://127.0.0.1:" + zis.getPort() + "/demo."));
		assertTrue(l, l.contains("CGI Server starting with args: " + cfg.getPath() + " " + port));
	}

	@Test
	public void c2_getAndPostRunTheProgramWithTheirParameters() throws Exception {
		// Without a template, parameters go in the query's order, so Ann Lee (with + decoded to a
		// space) comes before 777.
		String r = get("connection=demo&program=hello&name=Ann+Lee&id=777");
		assertTrue(r, r.startsWith("0 ") && r.indexOf("Ann Lee") > 0 && r.indexOf("Ann Lee") < r.indexOf("777"));
		// POST: the template puts the parameters in its order, not the form's
		r = request("POST", null, "id=4242&name=Bob&template=hello%28name%2Cid%29&connection=demo&program=hello");
		assertTrue(r, r.startsWith("0 ") && r.indexOf("Bob") > 0 && r.indexOf("Bob") < r.indexOf("4242"));
		// the output comes in blocks, each asked for with 1005, until -9276
		r = get("connection=demo&program=customersxml");
		assertTrue(r, r.startsWith("0 ") && r.contains("<customers>") && r.trim().endsWith("</customers>"));
	}

	@Test
	public void c2_clientGoneBeforeTheLastReplyFreesTheServerConnection() throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			ClientInputStream out = new ClientInputStream(s);
			// The request is opcode 1002, then 2, then two length-prefixed strings: the query with
			// its leading '?' and the result file path.
			out.putInt16((short) 1002);
			out.putInt16((short) 2);
			out.putLengthChar("?connection=one&program=hello&name=Gone&id=1");
			out.putLengthChar(result.getPath());
			out.send();
			ClientOutputStream in = new ClientOutputStream(s);
			in.receive();
			assertEquals(0, in.getInt16());
			out.putInt16((short) 1005);
			out.send();
			s.setSoLinger(true, 0);	// reset: the server's -9276 fails
		}
		String r;	// -8002 while the server connection is still checked out
		// The loop retries every 100 ms, up to 50 times or about 5 s, until the server has seen
		// the reset and released one's only server connection.
		for (int i = 0; (r = get("connection=one&program=hello&name=Back&id=2")).startsWith("-8002") && i < 50; i++)
			Thread.sleep(100);
		assertTrue(r, r.startsWith("0 ") && r.contains("Back"));
	}

	@Test
	public void c3_errorReplies() throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			ClientInputStream out = new ClientInputStream(s);
			out.putInt16((short) 9999);
			out.send();
			ClientOutputStream in = new ClientOutputStream(s);
			in.receive();
			// An unknown opcode gets -8001 and a length-prefixed message that names it.
			assertEquals(-8001, in.getInt16());
			assertEquals("Unknown opcode: 9999.", in.getLenString());
		}
		// a request holds the only server connection of "one" while it waits for the 1005
		try (Socket s = new Socket("localhost", port)) {
			ClientInputStream out = new ClientInputStream(s);
			out.putInt16((short) 1002);
			out.putInt16((short) 2);
			out.putLengthChar("?connection=one&program=hello&name=Held&id=1");
			out.putLengthChar(result.getPath());
			out.send();
			ClientOutputStream in = new ClientOutputStream(s);
			in.receive();
			assertEquals(0, in.getInt16());
			// While the first request holds it, a second request for one is refused with -8002.
			assertReply("-8002", get("connection=one&program=hello&name=X&id=2"));
			out.putInt16((short) 1005);
			out.send();
			in.receive();
			// The 1005 then gets -9276, the end of output.
			assertEquals(-9276, in.getInt16());
			assertEquals(-1, s.getInputStream().read());	// closed once the connection is checked in
		}
		// -8003 answers a session id that no session has.
		assertReply("-8003", get("sessionid=123456" + HELLO));
		// -8004 answers a program name that does not exist, -8005 one outside demo's security
		// list, -8006 a request with no connection, -8007 an unknown connection and -8008 a
		// request with no program.
		assertReply("-8004", get("connection=one&program=nosuchprogram&a=1"));
		assertReply("-8005", get("connection=demo&program=custorders&a=1"));
		assertReply("-8006", get("program=hello&name=X&id=1"));
		assertReply("-8007", get("connection=nosuchconn&program=hello"));
		assertReply("-8008", get("connection=demo&name=X"));
		// a template without '(' is refused, and the server connection it had is free again
		assertReply("-8008", get("connection=one&program=hello&template=hello&name=X"));
		// one has a single server connection, so this success shows that the refused template
		// request released it.
		assertTrue(get("connection=one&program=hello&name=Y&id=3").startsWith("0 "));
	}

	@Test
	public void c4_sessionsStartContinueEndAndCancel() throws Exception {
		String sid = newSession(HELLO);
		String r = get("sessionid=" + sid + "&name=Bo" + HELLO);
		assertTrue(r, r.startsWith("0 ") && r.contains(sid));
		// the server connection that holds the session ran the second request
		String st = stats("demo", false);
		// The statistics line for the session shows that its last command was the CAPTURE carrying
		// Bo's name.
		assertTrue(st, Pattern.compile("session " + sid + " restarts \\d+ last activity \"CAPTURE hello\\(\"Bo\"").matcher(st).find());
		// endsession=1 runs the request and then ends the session, so the id is refused
		// afterwards.
		assertTrue(get("sessionid=" + sid + "&endsession=1&name=Cy" + HELLO).startsWith("0 "));
		assertReply("-8003", get("sessionid=" + sid + "&name=Di" + HELLO));
		// cancelsession: the program's out value decides whether the session ends
		String fin = "&connection=demo&program=finish&template=finish(answer,cancelsession)&cancelsession=1";
		sid = newSession(HELLO);
		// answer=no leaves the session usable; answer=yes ends it, after which the id is refused.
		assertTrue(get("sessionid=" + sid + "&answer=no" + fin).startsWith("0 "));
		assertTrue(get("sessionid=" + sid + "&name=Ed" + HELLO).startsWith("0 "));
		assertTrue(get("sessionid=" + sid + "&answer=yes" + fin).startsWith("0 "));
		assertReply("-8003", get("sessionid=" + sid + "&name=Fa" + HELLO));
	}

	@Test
	public void c4_newSessionOnARestartedServerConnectionIsASession() throws Exception {
		// This connection is built from config lines alone, with one server connection, and is not
		// part of the running server.
		CGIConnection c = new CGIConnection("restart");
		for (String line : new String[] { "zim_server_domain localhost", "zim_server_port " + zis.getPort(),
				"zim_server_database demo", "zim_server_user demo", "zim_server_password demopw", "max_server_connections 1" })
			c.processCfgLine(line);
		c.connect();
		try {
			// toasted() is called on the only non-session server connection before a session is
			// asked for.
			c.getFreeConnection(false).toasted();
			// The session request must still return a server connection that is in a session and
			// has an id above 0.
			ZISConnection z = c.getFreeConnection(true, false);
			assertTrue(z.inSession() && z.sessionID() > 0);
		} finally {
			// disconnect runs in finally so this extra connection to the ZisServer closes even on
			// failure.
			c.disconnect();
		}
	}

	@Test
	public void c4_idleSessionIsReclaimedAfterSessionTimeout() throws Exception {
		String one = "&connection=one&program=hello&template=hello(name,sessionid)";
		String sid = newSession(one);
		// The session holds one's only server connection, so other requests on one get -8002.
		assertReply("-8002", get("connection=one&program=hello&name=X&id=1"));
		// one's session_timeout is 1 s, so after 1.3 s the idle session is reclaimed, the next
		// request runs, and the old id is no longer known.
		Thread.sleep(1300);
		assertTrue(get("connection=one&program=hello&name=X&id=1").startsWith("0 "));
		assertReply("-8003", get("sessionid=" + sid + "&name=Gu" + one));
	}

	@Test
	public void c5_captureNoCopiesTheOutputFileAndAnswersZero() throws Exception {
		// The result file is deleted first, so the comparison below shows that this request wrote
		// it.
		result.delete();
		String r = get("connection=democapno&program=hello&name=Capno&id=55");
		assertTrue(r, r.contains("Capno"));
		// On democapno the front end prints the result file, so the reply equals "0 " followed by
		// the file's bytes.
		assertEquals(r, "0 " + new String(Files.readAllBytes(result.toPath()), CS));
	}

	@Test
	public void c6_statisticsCountAndReset() throws Exception {
		// Resetting first makes the counts below cover only three requests: one unknown
		// connection, one refused program and one success.
		stats("all", true);
		get("connection=nosuchconn&program=hello");
		get("connection=demo&program=custorders");
		get("connection=demo&program=hello&name=St&id=9");
		String st = stats("all", false);
		assertTrue(st, st.contains("Server: ZimWeb\nConnection: demo\nConnection: democapno\nConnection: one\n"));
		assertTrue(st, st.contains("Connections not found: 1\n[demo]\n  server connections: 2\n  too busy: 0\n  no permission: 1\n"));
		assertTrue(st, st.contains("[democapno]") && st.contains("[one]") && st.contains("last activity \"CAPTURE hello(\"St\", \"9\")\""));
		// Resetting a single connection shows only that connection. The global not-found count
		// reads 0 as well.
		st = stats("demo", true);
		assertTrue(st, st.contains("Connections not found: 0\n[demo]\n  server connections: 2\n  too busy: 0\n  no permission: 0\n"));
		// No restart count or ms figure may start with a nonzero digit after the reset.
		assertFalse(st, st.contains("[one]") || Pattern.compile("(restarts|ms) [1-9]").matcher(st).find());
	}

	@Test
	public void c8_logWritesEventsToADatedFile() throws Exception {
		File dated = new File("target/cgilog-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt");
		dated.delete();
		// A {DATE} pattern turns on dated logs, which write to a file named for today; the file is
		// deleted first so it holds only this event.
		CGILog.init("target/cgilog-{DATE}.txt");
		try {
			assertTrue(CGILog.isDatedLogs());
			CGILog.logEvent("Test event written", 123456, CGILog.CGI_WARNINGMSG, "tester");
		} finally {
			// init() with no pattern runs in finally so later tests do not write into the dated
			// file.
			CGILog.init();
		}
		String l = new String(Files.readAllBytes(dated.toPath()), CS);
		// The entry starts with the source and number, its Warning line ends in CRLF, and the
		// message follows on a tab-indented line.
		assertTrue(l, l.startsWith("tester 123456 ") && l.contains(" Warning\r\n\tTest event written"));
	}

	@Test
	public void writeConfigLoadsBackAsItWas() throws Exception {
		CGIConnection c = new CGIConnection("x");
		for (String line : new String[] { "zim_server_port 5001", "zim_server_database demo", "captureno", "cgi_port 5003",
				"zim_server_user demo", "zim_server_password demopw", "security hello(name, sessionid)" })
			c.processCfgLine(line);
		StringWriter w = new StringWriter();
		c.writeConfig(new PrintWriter(w, true));
		CGIConnection back = new CGIConnection("x");
		// The first output line is the section header, and it is skipped because only setting
		// lines go through processCfgLine.
		String[] lines = w.toString().split("\\R");
		for (int i = 1; i < lines.length; i++)
			back.processCfgLine(lines[i]);
		assertNull(back.getDomain());
		assertTrue(back.captureNo());
		assertEquals(5003, back.listeningPort());
		assertEquals("demo", back.getUser());
		// The template is kept with its parentheses and spacing exactly as the security line gave
		// it.
		assertEquals("(name, sessionid)", back.getTemplate("hello"));
		StringWriter w2 = new StringWriter();
		back.writeConfig(new PrintWriter(w2, true));
		// Writing the reloaded connection must give identical text. Since no domain line was
		// given, none is written and getDomain reads null.
		assertEquals(w.toString(), w2.toString());
	}

	/** Runs just before the shutdown, as a form field that the server fails to decode would end the whole server. */
	@Test(timeout = 10000)
	public void y_c2_encodedCharactersAreDecodedOnce() throws Exception {
		// %25 and %2B give a percent and a plus sign that are not decoded again
		String r = get("connection=demo&program=hello&name=100%2541+C%2B%2B&id=1");
		// %25 decodes to '%' and %2B to '+'. The %41 this leaves behind is not decoded again, so
		// the name reads "100%41 C++".
		assertTrue(r, r.startsWith("0 ") && r.contains("Hello, 100%41 C++!"));
		// bytes of 80 or above reach the program unchanged, one character each (as the driver sends them)
		r = get("connection=demo&program=hello&name=Ren%C3%A9+100%25&id=2");
		// %C3%A9 arrives as the two characters U+00C3 and U+00A9, one for each byte.
		assertTrue(r, r.startsWith("0 ") && r.contains("Hello, Ren\u00c3\u00a9 100%!"));
		// a '%' that starts no escape stays as it is
		r = get("connection=demo&program=hello&name=50%off&id=3");
		// "%of" is not a valid escape, so the percent sign passes through unchanged.
		assertTrue(r, r.startsWith("0 ") && r.contains("Hello, 50%off!"));
	}

	@Test
	public void z_c7_cgiEndShutsTheServerDown() throws Exception {
		// CGIEnd sends the shutdown to the server's port.
		CGIEnd.main(new String[] { "-p", String.valueOf(port) });
		// The server thread must end within 10 s.
		server.join(10000);
		assertFalse(server.isAlive());
		String l = newLog();
		// The log must note the disconnect and end with the terminating message.
		assertTrue(l, l.contains("Connections disconnected") && l.endsWith("CGI Server terminating. "));
	}
}
