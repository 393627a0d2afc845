// Stand-in for the database server that the zim.jdbc driver talks to (the real server cannot be had here).
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.h2.tools.RunScript;

/**
 * Stand-in for the database server that the zim.jdbc driver talks to over TCP (the real server
 * can't be had here). It speaks the driver's wire protocol and hands the SQL to embedded H2.
 * <p>
 * {@code jdbc:zim://localhost:PORT/NAME} opens database NAME: an H2 in-memory database made from
 * {@code NAME.sql} in the data folder on first use and kept while the stand-in runs. Each client
 * connection is served by its own thread ({@link ZisSession}) with its own H2 session and its own
 * work folder. See the top of {@code stubs/data/demo.sql} for how programs are written.
 * <p>
 * Start: {@code ZisServer [-p port] [-d dataDir]} (defaults 5001 and stubs/data), or in-process:
 * {@code new ZisServer(0, dir).start()} on a free port, {@link #getPort()}, {@link #stop()}.
 */
public class ZisServer {

	private static final AtomicInteger SERIAL = new AtomicInteger();

	private final int serial = SERIAL.incrementAndGet();	// keeps the H2 names of two servers apart
	private final int port;
	private final File dataDir;
	private ServerSocket server;
	private Thread acceptor;
	private final Map<String, Connection> databases = new HashMap<>();	// one open session keeps each one
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	public ZisServer(int port, File dataDir) {
		this.port = port;
		this.dataDir = dataDir;
	}

	/** Listens on localhost and accepts clients in a background daemon thread. */
	public void start() throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		acceptor = new Thread(this::accept, "ZisServer-" + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Closes the listener and every client connection and drops the databases. */
	public void stop() {
		try {
			server.close();
			acceptor.join(5000);	// the port only stops taking connections once accept() has returned
		} catch (IOException | InterruptedException e) {
		}
		for (Socket s : clients) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		synchronized (this) {
			for (Connection c : databases.values()) {
				try (Statement st = c.createStatement()) {
					st.execute("SHUTDOWN");
				} catch (SQLException e) {
				}
			}
			databases.clear();
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				if (server.isClosed()) {
					s.close();
					return;
				}
				clients.add(s);
				Thread t = new Thread(new ZisSession(this, s), "ZisSession-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop(), or a failed accept: the loop condition decides
			}
		}
	}

	void ended(Socket s) {
		clients.remove(s);
	}

	File getDataDir() {
		return dataDir;
	}

	/**
	 * The H2 URL of database {@code name}, made from {@code name.sql} on first use; null when there is
	 * no such database.
	 */
	synchronized String database(String name) throws SQLException, IOException {
		String url = "jdbc:h2:mem:zis" + serial + "_" + name;
		if (databases.containsKey(name))
			return url;
		File script = new File(dataDir, name + ".sql");
		if (!name.matches("\\w+") || !script.isFile())
			return null;
		Connection keeper = DriverManager.getConnection(url + ";DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000");
		try (Reader r = new InputStreamReader(new FileInputStream(script), StandardCharsets.ISO_8859_1)) {
			RunScript.execute(keeper, r);
			keeper.commit();
		} catch (SQLException | IOException e) {
			try (Statement st = keeper.createStatement()) {
				st.execute("SHUTDOWN");	// drop what the script made, so the next try starts afresh
			}
			throw e;
		}
		databases.put(name, keeper);
		return url;
	}

	public static void main(String[] args) throws Exception {
		int port = 5001;
		File dir = new File("stubs/data");
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-p"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-d"))
				dir = new File(args[i + 1]);
			else
				throw new IllegalArgumentException("usage: ZisServer [-p port] [-d dataDir]");
		}
		ZisServer s = new ZisServer(port, dir);
		s.start();
		System.out.println("Database stand-in listening on localhost:" + s.getPort() + ", data folder "
			+ dir.getAbsolutePath());
		Thread.currentThread().join();
	}
}
