package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * STAND-IN for the CGI front-end program that a web server runs and that passes the request on to the CGI server
 * (zim.CGIServer.CGIStart). It reads a CGI request from the environment (REQUEST_METHOD, QUERY_STRING; for POST the
 * body on standard input, CONTENT_LENGTH bytes when set), sends request 1002 (method type 2 and "?"+query for GET,
 * 1 and the body for POST, and a result file name), prints each output block it gets, asking for the next with 1005,
 * until -9276; on an error reply it prints the code and message; on a bare 0 (captureno) it prints the result file.
 * Then it waits for the CGI server to close the connection.
 * Usage: CgiFrontEnd [-h host] [-p port] [-f resultfile]
 */
public class CgiFrontEnd {

	/** Sends one packet: an i32 length that counts its own 4 bytes, then the body. */
	static void send(DataOutputStream out, byte[] body) throws IOException {
		out.writeInt(body.length + 4);
		out.write(body);
		out.flush();
	}

	/** Reads one packet's body. */
	static byte[] receive(DataInputStream in) throws IOException {
		byte[] body = new byte[in.readInt() - 4];
		in.readFully(body);
		return body;
	}

	/** Writes a string as i16 length, the bytes and a NUL. */
	static void putString(DataOutputStream d, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		d.writeShort(b.length);
		d.write(b);
		d.write(0);
	}

	/** Reads an i16-length string from body at pos. */
	static String getString(byte[] body, int pos) {
		int len = ((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF);
		return new String(body, pos + 2, len, StandardCharsets.ISO_8859_1);
	}

	/** Runs one request; returns 0 when the program ran, else the error code received. */
	public static int run(String host, int port, String method, String query, InputStream body, String resultFile,
			PrintStream out) throws IOException {
		String formInput;
		int methodType;
		if ("POST".equalsIgnoreCase(method)) {
			String cl = System.getenv("CONTENT_LENGTH");
			byte[] b = body.readAllBytes();
			if (cl != null && !cl.isEmpty() && Integer.parseInt(cl.trim()) < b.length)
				b = java.util.Arrays.copyOf(b, Integer.parseInt(cl.trim()));
			formInput = new String(b, StandardCharsets.ISO_8859_1);
			methodType = 1;
		} else {
			formInput = "?" + (query == null ? "" : query);
			methodType = 2;
		}
		try (Socket s = new Socket(host, port)) {
			DataOutputStream out0 = new DataOutputStream(s.getOutputStream());
			DataInputStream in = new DataInputStream(s.getInputStream());
			ByteArrayOutputStream req = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(req);
			d.writeShort(1002);
			d.writeShort(methodType);
			putString(d, formInput);
			putString(d, resultFile);
			send(out0, req.toByteArray());
			int rc = 0;
			while (true) {
				byte[] reply = receive(in);
				short code = (short) (((reply[0] & 0xFF) << 8) | (reply[1] & 0xFF));
				if (code == -9276)
					break;
				if (code != 0) {
					out.println("Error " + code + ": " + getString(reply, 2));
					rc = code;
					break;
				}
				if (reply.length == 2) {	// captureno: the output is in the result file
					out.write(Files.readAllBytes(new File(resultFile).toPath()));
					out.flush();
					break;
				}
				out.write(reply, 2, reply.length - 2);
				out.flush();
				send(out0, new byte[] { (byte) (1005 >> 8), (byte) (1005 & 0xFF) });
			}
			// the CGI server closes the connection once it is done with the request
			while (in.read() != -1)
				;
			return rc;
		}
	}

	public static void main(String[] args) throws IOException {
		String host = "localhost";
		int port = 5002;
		String resultFile = null;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-h"))
				host = args[i + 1];
			else if (args[i].equals("-p"))
				port = Integer.parseInt(args[i + 1]);
			else if (args[i].equals("-f"))
				resultFile = args[i + 1];
		}
		if (resultFile == null) {
			File f = File.createTempFile("cgiresult", ".html");
			f.deleteOnExit();
			resultFile = f.getAbsolutePath();
		}
		System.out.print("Content-type: text/html\r\n\r\n");
		int rc = run(host, port, System.getenv("REQUEST_METHOD"), System.getenv("QUERY_STRING"), System.in,
				resultFile, System.out);
		System.exit(rc == 0 ? 0 : 1);
	}
}
