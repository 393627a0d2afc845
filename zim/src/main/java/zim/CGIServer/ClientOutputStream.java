package zim.CGIServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads what the client sends, in the framing that
 * <code>ClientInputStream</code> writes: an i32 length that counts its own
 * 4 bytes, then the body. In the body i16 and i32 are big-endian and strings
 * are an i16 length, the bytes and a NUL. Request 1002 carries the opcode,
 * the method type, the form input and the result file name in that order.
**/

public class ClientOutputStream {
	private DataInputStream dis;
	private Socket mysocket;
	private byte[] buffer = new byte[0];
	private int bpos = 0;
	private int HEADERLENGTH = 4;

	public ClientOutputStream(Socket socket) throws IOException {
		mysocket = socket;
		dis = new DataInputStream(socket.getInputStream());
	}

  /**
   * Reads the next packet.
  **/
	public void receive() throws IOException {
		int len = dis.readInt() - HEADERLENGTH;
		buffer = new byte[len];
		dis.readFully(buffer);
		bpos = 0;
	}

	public void clear() {
		buffer = new byte[0];
		bpos = 0;
	}

	public void close() throws IOException {
		mysocket.close();
	}

	public short getInt16() throws IOException {
		if (bpos + 2 > buffer.length)
			throw new IOException("Packet too short.");
		short s = (short) (((buffer[bpos] & 0xFF) << 8) | (buffer[bpos + 1] & 0xFF));
		bpos += 2;
		return s;
	}

	public String getLenString() throws IOException {
		int len = getInt16() & 0xFFFF;
		if (bpos + len > buffer.length)
			throw new IOException("Packet too short.");
		String s = new String(buffer, bpos, len, "ISO-8859-1");
		bpos += len + 1;	// skip the NUL
		return s;
	}

	public int getOpCode() throws IOException { return getInt16(); }

	public int getMethodType() throws IOException { return getInt16(); }

	public String getFormInput() throws IOException { return getLenString(); }

	public String getFileName() throws IOException { return getLenString(); }
}
