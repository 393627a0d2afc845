package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

/**
 * STAND-IN for the statistics client of the CGI server (zim.CGIServer.CGIStart): sends 1003 and prints the
 * connection names, optionally resets the figures with 1006, then sends 1004 with "all" or a connection name and
 * prints the figures (too busy, no permission, connections not found, and per server connection its session id,
 * restarts, last activity and average times).
 * Usage: StatsClient [-h host] [-p port] [-c all|name] [-r]
 */
public class StatsClient {
	private final byte[] body;
	private int pos;

	private StatsClient(byte[] body) {
		this.body = body;
	}

	private short i16() {
		short s = (short) (((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF));
		pos += 2;
		return s;
	}

	private int i32() {
		return (i16() << 16) | (i16() & 0xFFFF);
	}

	private String str() {
		int len = i16() & 0xFFFF;
		String s = new String(body, pos, len, java.nio.charset.StandardCharsets.ISO_8859_1);
		pos += len + 1;
		return s;
	}

	private static StatsClient read(DataInputStream in) throws IOException {
		return new StatsClient(CgiFrontEnd.receive(in));
	}

	/** Prints the statistics of connection conn ("all" for every one); resets them first when reset is set. */
	public static void run(String host, int port, String conn, boolean reset, PrintStream out) throws IOException {
		try (Socket s = new Socket(host, port)) {
			DataOutputStream o = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			CgiFrontEnd.send(o, new byte[] { (byte) (1003 >> 8), (byte) (1003 & 0xFF) });
			StatsClient r = read(in);
			out.println("Server: " + r.str());
			for (int n = r.i16(); n > 0; n--)
				out.println("Connection: " + r.str());
			if (reset)
				CgiFrontEnd.send(o, new byte[] { (byte) (1006 >> 8), (byte) (1006 & 0xFF) });
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(req);
			d.writeShort(1004);
			CgiFrontEnd.putString(d, conn);
			CgiFrontEnd.send(o, req.toByteArray());
			r = read(in);
			out.println("Statistics since: " + r.str());
			out.println("Connections not found: " + r.i16());
			while (r.i16() == -8009) {
				out.println("[" + r.str() + "]");
				int max = r.i16();
				out.println("  server connections: " + max);
				out.println("  too busy: " + r.i16());
				out.println("  no permission: " + r.i16());
				for (int i = 0; i < max; i++)
					out.println("  " + r.str() + " session " + r.i32() + " restarts " + r.i16() + " last activity \""
							+ r.str() + "\" ave non-session ms " + r.i16() + " ave session ms " + r.i16());
			}
		}
	}

	public static void main(String[] args) throws IOException {
		String host = "localhost", conn = "all";
		int port = 5002;
		boolean reset = false;
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-r"))
				reset = true;
			else if (i + 1 < args.length && args[i].equals("-h"))
				host = args[++i];
			else if (i + 1 < args.length && args[i].equals("-p"))
				port = Integer.parseInt(args[++i]);
			else if (i + 1 < args.length && args[i].equals("-c"))
				conn = args[++i];
		}
		run(host, port, conn, reset, System.out);
	}
}
