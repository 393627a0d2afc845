/*
 * Builds one reply packet in a 64 KB buffer and writes it to the socket: the first four bytes are
 * reserved for a big-endian length, values are appended after them, and send fills in the header
 * and flushes.
 */
package zim.CGIServer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

public class ClientInputStream {
	private DataOutputStream dos;
	private int bpos;
	private byte[] buffer;
	private Socket mysocket;
	private int HEADERLENGTH = 4;
	private int packetLength;
	private byte[] b4 = new byte[4];
	
	
	private ClientInputStream() {
	};

	
	public ClientInputStream(Socket socket) throws IOException {
		mysocket = socket;
		dos = new DataOutputStream(socket.getOutputStream());		
		buffer = new byte[65536];
		bpos =  HEADERLENGTH;
		// Linger is on, so close waits up to 10 seconds for unsent data.
		socket.setSoLinger(true, 10);
	}
	
	public void clear() {
		bpos =  HEADERLENGTH;		
	}

	public void close() throws IOException {
		 mysocket.close();
	}

	public void putBytes(byte[] bytes) {
		System.arraycopy(bytes, 0, buffer, bpos, bytes.length);
		bpos += bytes.length;
	}

	public void putInt16(short s) throws IOException	{
		buffer[bpos++] = (byte) ((s >> 8)  & 0xFF);   	// MSB
		buffer[bpos++] = (byte) (s  & 0xFF);		  	// LSB
	}

	public void putInt32(int i) throws IOException {
		buffer[bpos++] = (byte) ((i >> 24)  & 0xFF);
		buffer[bpos++] = (byte) ((i >> 16)  & 0xFF);
		buffer[bpos++] = (byte) ((i >> 8)  & 0xFF);
		buffer[bpos++] = (byte) (i  & 0xFF);
	}
	
	/**
	 * Writes a 16-bit char count, then the low byte of each char, then a 0, so "ZimWeb" takes
	 * 2+6+1 = 9 bytes.
	 */
	public void putLengthChar(String s) throws IOException {
		putInt16((short)s.length());
		for (int i = 0; i < s.length(); i++)
			buffer[bpos++] = (byte)s.charAt(i);
		buffer[bpos++] = 0;
	}
	
	public void send() throws IOException {
		int len = bpos - HEADERLENGTH;
		// If nothing was appended since the last clear or send, no packet is written at all.
		if (len == 0)
			return;

		try {
			// header holds the total packet length, most significant byte first
			buffer[0] = (byte) ((bpos >> 24)  & 0xFF);
			buffer[1] = (byte) ((bpos >> 16)  & 0xFF);
			buffer[2] = (byte) ((bpos >> 8)  & 0xFF);
			buffer[3] = (byte) (bpos  & 0xFF);
			// With one putInt16 appended, bpos is 6, so six bytes, header included, are written.
			dos.write(buffer, 0, bpos);  
			dos.flush();
			bpos = HEADERLENGTH;			
		}
		catch (InterruptedIOException e) 
		{
			// A timed-out write drops the pending packet so the next one starts fresh.
			clear();
			System.out.println(e.getMessage() +
				"\nFailed when sending data. Socket still valid but suggest you quit Connection");
		}
	}
}
