/*
 * Exercises the zim JDBC driver end to end through java.sql.DriverManager, against one ZisServer
 * started for the whole class on a free port and serving ../stubs/data. startServer builds the
 * jdbc:zim URL from the port the server actually got and loads ZJ_Driver by name before any test
 * connects. Each test opens its own connection through connect and closes it. Tests that change
 * ORDERS use their own order numbers or customer names and delete those rows again, because every
 * test shares the server's data and JUnit fixes no test order.
 */
package zim.jdbc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ZisServer;

/** The driver's jobs D1-D10 through DriverManager against the database stand-in's demo database. */
public class ZimJdbcDriverTest {

	/**
	 * Shared by all tests; created in startServer and stopped only once, in stopServer.
	 */
	private static ZisServer server;
	private static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server pick any free port, and the relative data path resolves against
		// the working directory, so the tests must run from the module directory.
		server = new ZisServer(0, new File("../stubs/data"));
		server.start();
		// The port is read after start because 0 was passed, so the real port is only known once
		// the server is running.
		url = "jdbc:zim://localhost:" + server.getPort() + "/demo";
		// Loads the driver class by name so it is initialized before the first getConnection;
		// every test relies on DriverManager then accepting jdbc:zim URLs.
		Class.forName("zim.jdbc.ZJ_Driver");
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static Connection connect() throws SQLException {
		// These credentials are the accepted login; d1 shows that the same user with another
		// password is refused.
		return DriverManager.getConnection(url, "demo", "demopw");
	}

	/** Reads a captured program's whole output, block by block. */
	private static String output(ResultSet rs) throws SQLException {
		// Column index 0 is used here for a capture stream: each getBytes(0) returns the next
		// block of program output, and null marks the end, so the blocks are concatenated in
		// arrival order.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b;
		while ((b = rs.getBytes(0)) != null)
			out.write(b, 0, b.length);
		return out.toString();
	}

	/**
	 * Expects exactly one row whose first column holds a count, and closes its own statement so
	 * callers need no cleanup.
	 */
	private static int count(Connection c, String sql) throws SQLException {
		Statement st = c.createStatement();
		ResultSet rs = st.executeQuery(sql);
		assertTrue(rs.next());
		int n = rs.getShort(1);
		st.close();
		return n;
	}

	@Test
	public void d1ConnectLogsInAndLoadsTheCatalog() throws Exception {
		Connection c = connect();
		assertFalse(c.isClosed());
		c.prepareCall("CALL custorders(?, ?)").close(); // the procedure is known from the catalog
		c.close();
		try {
			DriverManager.getConnection(url, "demo", "wrong");
			fail("wrong password accepted");
		} catch (SQLException e) {
			assertEquals("Login failed using user: demo", e.getMessage());
		}
		try {
			// Same server and valid login but a database name the server does not know, which must
			// fail during connect.
			DriverManager.getConnection("jdbc:zim://localhost:" + server.getPort() + "/nosuchdb", "demo", "demopw");
			fail("unknown database accepted");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Connect to Zim Server failed"));
		}
	}

	@Test
	public void d2QueryReadsEveryColumnType() throws Exception {
		Connection c = connect();
		Statement st = c.createStatement();
		ResultSet rs = st.executeQuery("SELECT NAME, CITY, AGE, VISITS, BALANCE, JOINED FROM CUSTOMERS WHERE NAME = 'Ann Archer'");
		assertTrue(rs.next());
		assertEquals("Ann Archer", rs.getString(1));
		assertEquals("Amsterdam", rs.getString("CITY"));
		assertEquals(34, rs.getShort(3));
		assertEquals(12, rs.getInt(4));
		// A delta of 0 demands the exact stored value 1250.75.
		assertEquals(1250.75, rs.getDouble(5), 0);
		assertEquals("2019-03-14", rs.getDate(6).toString());
		// Only the first ten characters are compared because Timestamp.toString also prints a time
		// part.
		assertEquals("2019-03-14", rs.getTimestamp(6).toString().substring(0, 10));
		assertFalse(rs.next());
		// The metadata is read after next() has returned false, so it must stay available once the
		// rows are used up.
		ResultSetMetaData md = rs.getMetaData();
		assertEquals(6, md.getColumnCount());
		assertEquals("BALANCE", md.getColumnName(5));
		assertEquals(Types.DOUBLE, md.getColumnType(5));
		assertEquals(Types.DATE, md.getColumnType(6));
		st.close();
		c.close();
	}

	@Test
	public void d3UpdateReturnsTheRowCount() throws Exception {
		Connection c = connect();
		Statement st = c.createStatement();
		assertEquals(1, st.executeUpdate("INSERT INTO ORDERS (ORDERNO, CUSTNAME, AMOUNT, ORDERED) VALUES (9001, 'Nobody', 1.50, DATE '2024-01-02')"));
		assertEquals(1, st.executeUpdate("INSERT INTO ORDERS (ORDERNO, CUSTNAME, AMOUNT, ORDERED) VALUES (9002, 'Nobody', 2.50, DATE '2024-01-03')"));
		// Both rows inserted above for 'Nobody' match, so the update and the delete each report 2.
		assertEquals(2, st.executeUpdate("UPDATE ORDERS SET AMOUNT = 3 WHERE CUSTNAME = 'Nobody'"));
		assertEquals(2, st.executeUpdate("DELETE FROM ORDERS WHERE CUSTNAME = 'Nobody'"));
		st.close();
		c.close();
	}

	@Test
	public void d4PreparedStatementSendsEachParameterType() throws Exception {
		Connection c = connect();
		// The parameters use setLong, setString, setBigDecimal and setDate; the later statements
		// cover setDouble, setInt and setShort.
		PreparedStatement ins = c.prepareStatement("INSERT INTO ORDERS (ORDERNO, CUSTNAME, AMOUNT, ORDERED) VALUES (?, ?, ?, ?)");
		ins.setLong(1, 9101L);
		ins.setString(2, "Prepared");
		ins.setBigDecimal(3, new BigDecimal("12.34"));
		ins.setDate(4, Date.valueOf("2024-02-29"));
		assertEquals(1, ins.executeUpdate());
		ins.close();
		PreparedStatement upd = c.prepareStatement("UPDATE ORDERS SET AMOUNT = ? WHERE ORDERNO = ? AND CUSTNAME = ?");
		upd.setDouble(1, 7.25);
		upd.setInt(2, 9101);
		upd.setString(3, "Prepared");
		assertEquals(1, upd.executeUpdate());
		upd.close();
		PreparedStatement sel = c.prepareStatement("SELECT ORDERNO, AMOUNT, ORDERED FROM ORDERS WHERE ORDERNO = ? AND ORDERNO > ?");
		sel.setInt(1, 9101);
		// Order 9101 is greater than 9000, so both conditions hold and exactly one row comes back.
		sel.setShort(2, (short) 9000);
		ResultSet rs = sel.executeQuery();
		assertTrue(rs.next());
		assertEquals(9101, rs.getInt(1));
		assertEquals(7.25, rs.getDouble(2), 0);
		assertEquals("2024-02-29", rs.getDate(3).toString());
		sel.close();
		// Removes the test row through a new statement; closing the connection ends it.
		c.createStatement().executeUpdate("DELETE FROM ORDERS WHERE ORDERNO = 9101");
		c.close();
	}

	@Test
	public void d5CallableStatementGivesOutValueAndResultSet() throws Exception {
		Connection c = connect();
		// Ann Archer has two orders in the demo data; the procedure's out value and the rows of
		// its result set are both checked against this count.
		int orders = count(c, "SELECT COUNT(*) FROM ORDERS WHERE CUSTNAME = 'Ann Archer'");
		assertEquals(2, orders);
		CallableStatement cs = c.prepareCall("CALL custorders(?, ?)");
		cs.setString(1, "Ann Archer");
		cs.registerOutParameter(2, Types.INTEGER);
		// true means execute produced a result set along with the out parameter.
		assertTrue(cs.execute());
		assertEquals(orders, cs.getInt(2));
		ResultSet rs = cs.getResultSet();
		int rows = 0;
		while (rs.next()) {
			// Column 2 of the procedure's rows holds the customer name.
			assertEquals("Ann Archer", rs.getString(2));
			rows++;
		}
		assertEquals(orders, rows);
		cs.close();
		c.close();
	}

	@Test
	public void d6CaptureGivesTheProgramOutputAndTheCancelSessionValue() throws Exception {
		Connection c = connect();
		// CAPTURE runs the program with double-quoted string arguments and returns its output as a
		// byte stream rather than rows.
		PreparedStatement ps = c.prepareStatement("CAPTURE hello(\"World\", \"4711\")");
		assertTrue(ps.execute());
		String out = output(ps.getResultSet());
		assertTrue(out, out.contains("World") && out.contains("4711"));
		// The collected output must contain no NUL characters.
		assertFalse(out, out.contains("\0"));
		ps.close();
		for (String answer : new String[] { "yes", "no" }) {
			// Runs the finish program with cancelsession as its second argument; the value it ends
			// with is read back as out parameter 1.
			CallableStatement cs = c.prepareCall("CAPTURE CALL finish(\"" + answer + "\", cancelsession)");
			cs.registerOutParameter(1, Types.SMALLINT, 0);
			cs.execute();
			ResultSet rs = cs.getResultSet();
			// At least one output block must arrive before the rest is drained through the
			// statement.
			byte[] first = rs.getBytes(0);
			assertNotNull(first);
			while (cs.getBytes(1) != null) // the CallableStatement's own getBytes goes on after getResultSet
				;
			// The answer decides the value: "yes" must give 1 and "no" must give 0.
			assertEquals(answer.equals("yes") ? 1 : 0, cs.getShort(1));
			cs.close();
		}
		c.close();
	}

	@Test
	public void d7FileCopyWritesTheServerFileLines() throws Exception {
		// A local temporary file receives the copy and is deleted once the contents have been
		// compared.
		File dst = File.createTempFile("zimcopy", ".txt");
		Connection c = connect();
		Statement st = c.createStatement();
		// A statement beginning with ! is a driver command: this one copies the server file
		// demo.txt to the given local path.
		st.execute("!COPYFROMSERVER demo.txt " + dst.getPath());
		st.close();
		c.close();
		// readAllLines drops line terminators, so the comparison checks line contents only, not
		// line-ending style.
		assertEquals(Files.readAllLines(new File("../stubs/data/demo.txt").toPath()), Files.readAllLines(dst.toPath()));
		dst.delete();
	}

	@Test
	public void d8CommitKeepsAndRollbackUndoes() throws Exception {
		Connection c = connect();
		// Read-only is switched on and off again before the transaction, so the inserts below run
		// on a writable connection.
		c.setReadOnly(true);
		assertTrue(c.isReadOnly());
		c.setReadOnly(false);
		// With auto-commit off, each insert stays pending until rollback or commit.
		c.setAutoCommit(false);
		Statement st = c.createStatement();
		st.executeUpdate("INSERT INTO ORDERS (ORDERNO, CUSTNAME, AMOUNT, ORDERED) VALUES (9201, 'Tx', 1, DATE '2024-01-01')");
		c.rollback();
		// The rolled-back insert must be gone when counted on the same connection.
		assertEquals(0, count(c, "SELECT COUNT(*) FROM ORDERS WHERE CUSTNAME = 'Tx'"));
		st.executeUpdate("INSERT INTO ORDERS (ORDERNO, CUSTNAME, AMOUNT, ORDERED) VALUES (9202, 'Tx', 1, DATE '2024-01-01')");
		c.commit();
		c.close();
		// A second connection proves the committed row is visible outside the session that wrote
		// it.
		Connection other = connect();
		assertEquals(1, count(other, "SELECT COUNT(*) FROM ORDERS WHERE CUSTNAME = 'Tx'"));
		other.createStatement().executeUpdate("DELETE FROM ORDERS WHERE CUSTNAME = 'Tx'");
		other.close();
	}

	@Test
	public void d9DatabaseMetaData() throws Exception {
		Connection c = connect();
		DatabaseMetaData md = c.getMetaData();
		// getURL must return exactly the URL string passed to DriverManager.
		assertEquals(url, md.getURL());
		assertEquals("demo", md.getUserName());
		assertSame(c, md.getConnection());
		assertEquals("ZIM Integrated Server", md.getDatabaseProductName());
		assertEquals("5.6", md.getDatabaseProductVersion());
		assertEquals("ZIM JDBC Type-3 Driver", md.getDriverName());
		assertEquals("2.1", md.getDriverVersion());
		assertEquals(2, md.getDriverMajorVersion());
		assertEquals(1, md.getDriverMinorVersion());
		assertTrue(md.supportsStoredProcedures());
		c.close();
	}

	@Test
	public void d10CloseEndsTheConnection() throws Exception {
		Connection c = connect();
		c.close(); // one disconnect, no error from a re-entered socket close
		assertTrue(c.isClosed());
	}

	@Test
	public void unknownTableFailsBeforeAnythingIsSent() throws Exception {
		Connection c = connect();
		try {
			c.createStatement().executeQuery("SELECT NAME FROM NOSUCH");
			fail("unknown table accepted");
		} catch (SQLException e) {
			assertEquals("Table NOSUCH not found", e.getMessage());
		}
		c.close();
	}

	@Test
	public void serverErrorOnUpdateReachesTheCallerWithItsCode() throws Exception {
		Connection c = connect();
		Statement st = c.createStatement();
		try {
			st.executeUpdate("UPDATE NOSUCH SET A = 1");
			fail("update of an unknown table accepted");
		} catch (SQLException e) {
			// The driver's prefix names the failing method and must be followed by the server's
			// own text.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Server error in executeUpdate. "));
			assertTrue(e.getMessage().length() > "Server error in executeUpdate. ".length());
			assertEquals(-1, e.getErrorCode()); // the stand-in's code for an SQL error
		}
		assertEquals(1, count(c, "SELECT COUNT(*) FROM CUSTOMERS WHERE NAME = 'Ann Archer'")); // the connection goes on
		c.close();
	}

	@Test
	public void socketIsReleasedWhenTheConnectIsRefusedOrTheServerHasGone() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) { // refuses the connect with RC -9263, then waits for the client's close
			FutureTask<Boolean> refused = new FutureTask<>(() -> {
				try (Socket s = peer.accept()) {
					// The five-second timeout makes the read loop below fail instead of hanging
					// when the client never closes its socket.
					s.setSoTimeout(5000);
					// These six fixed bytes are the peer's whole reply to the connect.
					s.getOutputStream().write(new byte[] { 'Z', 8, (byte) 0xDB, (byte) 0xD1, 0, 0 });
					while (s.getInputStream().read() != -1) // the connect text, then its end once the client closes
						;
					return true;
				}
			});
			// The peer runs on its own thread because accept blocks while this thread connects.
			new Thread(refused).start();
			try {
				DriverManager.getConnection("jdbc:zim://localhost:" + peer.getLocalPort() + "/demo", "demo", "demopw");
				fail("refused connect accepted");
			} catch (SQLException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Connect to Zim Server failed"));
			}
			assertTrue(refused.get()); // a socket left open times out here
		}
		// Second case: a real server is stopped after the login, so the connection outlives its
		// peer.
		ZisServer gone = new ZisServer(0, new File("../stubs/data"));
		gone.start();
		Connection c = DriverManager.getConnection("jdbc:zim://localhost:" + gone.getPort() + "/demo", "demo", "demopw");
		// Stopping the server here makes the next request fail on the wire.
		gone.stop();
		try {
			c.createStatement().executeUpdate("DELETE FROM ORDERS WHERE ORDERNO = 0");
			fail("update without a server accepted");
		} catch (SQLException e) {
		}
		// close must still mark the connection closed without throwing.
		c.close(); // the disconnect can no longer be written
		assertTrue(c.isClosed());
	}

	@Test
	public void updateAfterAnUnreadQueryReportsItsCount() throws Exception {
		Connection c = connect();
		Statement st = c.createStatement();
		assertTrue(st.execute("SELECT NAME FROM CUSTOMERS")); // its result set is never fetched
		// false means this execution produced an update count, even though the earlier query's
		// rows were never read.
		assertFalse(st.execute("UPDATE CUSTOMERS SET VISITS = VISITS WHERE NAME = 'Ann Archer'"));
		assertEquals(1, st.getUpdateCount());
		// After the update count there are no further results.
		assertFalse(st.getMoreResults());
		st.close();
		c.close();
	}

	@Test
	public void datesAndTimestampsCarryNoTimeOfTheFetch() throws Exception {
		Connection c = connect();
		ResultSet rs = c.createStatement().executeQuery("SELECT JOINED FROM CUSTOMERS WHERE NAME = 'Ann Archer'");
		assertTrue(rs.next());
		// The fetched date must equal midnight of that day, with no time left over from the moment
		// of the fetch.
		assertEquals(Date.valueOf("2019-03-14"), rs.getDate(1));
		// The third argument is a literal, so only the first two parameters are registered as out
		// values.
		CallableStatement cs = c.prepareCall("CALL orderdates(?, ?, \"Ann Archer\")");
		cs.registerOutParameter(2, Types.TIMESTAMP); // the one below it is still sent as an out value
		cs.registerOutParameter(1, Types.DATE);
		cs.execute();
		assertEquals(Date.valueOf("2024-01-15"), cs.getDate(1));
		// The timestamp must carry a zero time of day.
		assertEquals(Timestamp.valueOf("2024-03-21 00:00:00"), cs.getTimestamp(2));
		cs.close();
		c.close();
	}

	@Test
	public void decimalsKeepTheirDecimalFormAndTakeTheAskedScale() throws Exception {
		Connection c = connect();
		Statement st = c.createStatement();
		ResultSet rs = st.executeQuery("SELECT SUM(BALANCE) FROM CUSTOMERS");
		assertTrue(rs.next());
		// The sum is returned in its decimal form: 1250.75 plus the other balances gives
		// "1250.74"-style text with exactly two places, 1350.74.
		assertEquals("1350.74", rs.getString(1));
		rs = st.executeQuery("SELECT BALANCE FROM CUSTOMERS WHERE NAME = 'Ann Archer'");
		assertTrue(rs.next());
		// Asking for scale 3 pads 1250.75 to 1250.750; BigDecimal.equals also compares scale, so
		// the scale must match exactly.
		assertEquals(new BigDecimal("1250.750"), rs.getBigDecimal(1, 3));
		// Asking for scale 1 by column name rounds 1250.75 to 1250.8.
		assertEquals(new BigDecimal("1250.8"), rs.getBigDecimal("BALANCE", 1));
		st.close();
		c.close();
	}

	@Test
	public void ordinaryColumnsAreNotAutoIncremented() throws Exception {
		Connection c = connect();
		// NAME and AGE are ordinary columns, so neither may be reported as auto-incremented.
		ResultSetMetaData md = c.createStatement().executeQuery("SELECT NAME, AGE FROM CUSTOMERS").getMetaData();
		assertFalse(md.isAutoIncrement(1) || md.isAutoIncrement(2));
		c.close();
	}

	@Test
	public void preparedParametersFromObjectsAndStreams() throws Exception {
		Connection c = connect();
		PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM ORDERS WHERE ORDERNO > ? AND CUSTNAME = ?");
		// setObject with a Short binds a short value, like setShort.
		ps.setObject(1, Short.valueOf((short) 1001));
		// a stream that hands out its bytes in two reads
		ps.setAsciiStream(2, new java.io.SequenceInputStream(new java.io.ByteArrayInputStream("Ann ".getBytes()),
				new java.io.ByteArrayInputStream("Archer".getBytes())), 10);
		// Only orders numbered above 1001 for "Ann Archer" are counted; the stream supplies the
		// name in two reads.
		ResultSet rs = ps.executeQuery();
		assertTrue(rs.next());
		// One of Ann Archer's two orders has a number above 1001.
		assertEquals(1, rs.getShort(1));
		try {
			// A class the driver does not map to a parameter type must be rejected with an
			// SQLException when it is set.
			ps.setObject(1, new StringBuilder("1001"));
			fail("a value of an unknown class accepted");
		} catch (SQLException e) {
		}
		ps.close();
		c.close();
	}
}
