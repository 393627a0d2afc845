package zim.jdbc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * This class handles the socket communications with the ZIM server.  It does socket open/close, converts data to the
 * proper machine formats and handles the send/receive functions.  This class is for internal ZJ use only and not for
 * public use.
 */
public final class ZJ_Socket extends Socket
{
	private int HEADERLENGTH = 4;
	private DataInputStream sin;	
	private DataOutputStream sout;
	private int bpos;				// Use to position within Send/Receive Buffer
	private int packetLength;		// Use for holding packet length

	private byte b4[] = new byte[4];
	private boolean tracing = false;
	private boolean connected;
	private int ZSVRC;
	private int ZSVErrorLevel;
	private byte[] buffer;

	protected ZJ_Socket(String host, int port, String database) throws IOException, SQLException
	{
		this(host, port, database, "ZIM", "");
	}
	protected ZJ_Socket(String host, int port, String database, String user, String password) throws IOException, SQLException
	{
		// The socket is opened by the superclass before the connect handshake uses its streams, so a
		// failed handshake closes it here: close() does nothing before the connect succeeds.
		super(host, port);
		try {
			connect(host, port, database, user, password);
		} catch (IOException | SQLException e) {
			super.close();
			throw e;
		}
	}
	/*
	 * Move the buffer position past the packet header and reset the return code and error level
	 */
	protected void clear(){
		bpos=HEADERLENGTH;
		ZSVRC=0;
		ZSVErrorLevel=1;
	}
	public void close() throws IOException {
		// Only close if open

		if (connected)
		{
			clear();	
			putZSVInt16(ZJ_Def.ZS_DISC);
			try {
				// The linger of 60 seconds lets super.close() wait up to a minute for the
				// disconnect message to be delivered.
				setSoLinger(true, 60);
				send();
			} catch (SQLException | IOException e) {
				// A peer that has gone fails the write; the streams and the socket are closed all the same.
				System.out.println("Disconnect to Zim Server failed.");
			}
			// Cleared first: closing a stream closes this socket, which calls close() again.
			connected = false;
			if (sin != null) 
				sin.close();
			sin = null;
			if (sout != null)
				sout.close();
			sout = null;
			// This will close the socket
			super.close();
		}
	}	
	private void connect (String host, int port, String database, String user, String password) throws IOException, SQLException
	{
		int MaxBytes = 1000;
		int i;
		sin = new DataInputStream(this.getInputStream());
		sout = new DataOutputStream(this.getOutputStream());
		packetLength = 0;
		buffer = new byte[ZJ_Def.MAXBUFFER];
		tracing = false;
	    // The connect message starts at index 0, so send() would recognise it by its leading "CON"
	    // and leave it unchanged.
	    bpos = 0; 
		putZSVStringNoNull("CONNECT ");
		putZSVStringNoNull(database);
		putZSVStringNoNull(",zimcpi.c/8.00,");
		putZSVStringNoNull(host);
		putZSVStringNoNull(",3,");
		putZSVStringNoNull("8000");
		putZSVStringNoNull(",");
		putZSVStringNoNull(user);
		putZSVStringNoNull(",");
		putZSVStringNoNull(password);
		putZSVStringNoNull("\n\r");
		try {
			if (tracing) {
				System.out.println("Now See the messages received:");
				for (int j=0; j < bpos; j++) {
					if (buffer[j] > 30)
						System.out.print((char) buffer[j]);
					else
						System.out.print("<"+buffer[j]+">");
				}
				System.out.println();
			}
			sout.write(buffer, 0, bpos);
			sout.flush();
		} catch (InterruptedIOException e) {
			clear();
			throw new SQLException(e.getMessage() + "\nFailed when sending data. Socket still valid but suggest you quit Connection", "S1000", 0);
		}						
		if (tracing)
			System.out.println("Now See the messages received:");
		bpos = 0; 
		byte[] buf = new byte[1];
		// Read the reply byte by byte; a byte of 8 marks the end of line, after which the 4 status bytes (RC, error level) follow
		for (i = 0; i < MaxBytes; i++) {
			try {
				buf[0] = sin.readByte();
				if (tracing) {
					System.out.println("Byte "+ i + "from "+MaxBytes+":");
					if (buf[0] > 30)
						System.out.print((char) buf[0]);
					else
						System.out.print("<"+buf[0]+">");
					System.out.println();
				}
				buffer[i] = buf[0];
				// bpos doubles as a flag here, so only the first byte 8 sets the limit. A byte 8
				// at index 20 makes MaxBytes 25, so bytes 21 to 24 are still read.
				if (buf[0] == 8 && bpos == 0) {
					MaxBytes = i + 5;
					bpos = i + 1;
				}
			} catch (InterruptedIOException e) {
				ZSVRC = ZJ_Def.ZSV_MSGFAIL;
				ZSVErrorLevel = 0;
				clear();
				throw new SQLException("Failed to receive reply. Possible loss of connection: " + e.getMessage(), "S1000", ZJ_Def.ZSV_MSGFAIL);
			}
		}
		ZSVRC = getZSVInt16();
		ZSVErrorLevel = getZSVInt16();
		int rc = getReturnCode();
		if (rc != 0)
			throw new SQLException("Connect to Zim Server failed: " + getZSVErrorMsg(), "S1000", rc);
		connected = true;
	}
	private void delay() {
		for (int i = 0; i < 20000000; i++) {
		}
	}
	private int getErrorLevel() {
		// A non-zero return code with error level 1 forces the error level to 0
		
		ZSVErrorLevel =  ZSVRC != 0 && ZSVErrorLevel == 1 ? 0 : ZSVErrorLevel; 
		return ZSVErrorLevel;
	}
	protected byte[] getReadBuffer() throws IOException {
		
		int rc = getZSVInt16();
		
		// Any reply whose leading 16-bit value is not ZS_BUFFERS yields null.
		if (rc != ZJ_Def.ZS_BUFFERS)
			return null;
		
		// packetLength counts the 4 header bytes, which are not in buffer.
		return getZSVBytes(packetLength-HEADERLENGTH-bpos);
	}
	protected int getReturnCode() {
		
		// A non-zero return code with error level 1 forces the error level to 0
		ZSVErrorLevel   = ZSVRC != 0 && ZSVErrorLevel == 1? 0 : ZSVErrorLevel;		
		return ZSVRC;
	}
	protected byte[] getZSVBytes (int len) {
		byte[] b = new byte[len];
		int i = bpos;
		for (int j = 0; j < len; j++)
			b[j] = buffer[i++];
		bpos = i;
		return b;
	}
	protected double getZSVDouble() throws IOException {
		return Double.longBitsToDouble(getZSVLong());
	}
	protected String getZSVErrorMsg() throws IOException, SQLException {
		
		// clear() and receive() below reset the return code and error level. They are saved here
		// and restored after the server reply, so asking for a message keeps the original error.
		int LocalRC         = ZSVRC;
		int LocalErrorLevel = ZSVErrorLevel;	
		
		ZSVRC = getReturnCode();
		
		if (ZSVRC == 0)
			return null;
		
		// If we have a socket error, emulate information
		
		if (!connected && (ZSVRC < ZJ_Def.ZSV_FIRSTERROR || ZSVRC > ZJ_Def.ZSV_LASTERROR)) {
			setReturnCode(ZJ_Def.ZSV_CONNECTFAIL);
			setErrorLevel(0);
		}
		
		// Client-side error codes have built-in messages
		if (ZSVRC >= ZJ_Def.ZSV_FIRSTERROR && ZSVRC <= ZJ_Def.ZSV_LASTERROR) {
			switch (ZSVRC) {
			case ZJ_Def.ZSV_CPNOFILE:
				return ZJ_Def.NOCOPYFILE;
			case ZJ_Def.ZSV_NOSYSCMDERROR:
				return ZJ_Def.NOSYSCMDMSG;
			case ZJ_Def.ZSV_ENGINEINITERROR:
				return ZJ_Def.ENGINITMSG;
			case ZJ_Def.ZSV_INVALIDDBPATH:
				return ZJ_Def.INVALIDMSG;
			case ZJ_Def.ZSV_NOTRANS:
				return ZJ_Def.TRANSMSG;
			case ZJ_Def.ZSV_MEMFAIL:
				return ZJ_Def.MEMMSG;
			case ZJ_Def.ZSV_MSGFAIL:
				return ZJ_Def.MSGMSG;
			case ZJ_Def.ZSV_UNKNOWNDB:
				return ZJ_Def.UNKNOWNMSG;
			case ZJ_Def.ZSV_READFAIL:
				return ZJ_Def.READMSG;
			case ZJ_Def.ZSV_WRITEFAIL:
				return ZJ_Def.WRITEMSG;
			case ZJ_Def.ZSV_CONNECTFAIL:
				return ZJ_Def.CONNECTMSG;
			case ZJ_Def.ZSV_HVERROR:
				return ZJ_Def.INTERNAL2MSG;
			case ZJ_Def.ZSV_PUTERROR:
				return ZJ_Def.MEMMSG;
			case ZJ_Def.ZSV_NOOPCODE:
				return ZJ_Def.INTERNALMSG;
			case ZJ_Def.ZSV_ACKFAILURE:
				return ZJ_Def.ACKMSG;
			default:
				return "Error code " + ZSVRC + ": No message found.";
			}
		}
		
		// Ask the Server
		
		clear();
		putZSVInt16(ZJ_Def.ZS_EMSG);
		send(); receive();
		int MsgLen = getZSVInt16();
		
		ZSVRC        = LocalRC;
		ZSVErrorLevel = LocalErrorLevel;
		
		// At most 499 characters are taken from the reply.
		MsgLen = MsgLen > 499 ? 499 : MsgLen;
		return getZSVString(MsgLen).trim();
	}
	protected short getZSVInt16 () throws IOException
	{
		// The result is signed. Bytes FF FE give -2, and any value above 32767 comes back
		// negative.
		short i = (short) ((buffer[bpos++] & 0xff) << 8);
		i |= buffer[bpos++] & 0xff;
		return i;
	}
	protected int getZSVInt32 () throws IOException	{
		int i = (buffer[bpos++] & 0xff) << 24;
		i |= ((buffer[bpos++] & 0xff) << 16);
		i |= (buffer[bpos++] & 0xff) << 8;
		i |= buffer[bpos++] & 0xff;

		return i;
	}
	protected String getZSVLenString () throws IOException
	{	
		int len = getZSVInt16();
		if (len == 0) {
			return "";
		} else {
			StringBuffer b = new StringBuffer(len);
			// Reading stops early at a zero byte. In that case bpos stays on the zero, not len
			// bytes further on.
			for (int i = 0; i < len && buffer[bpos] != 0; i++) {
				b.append((char) buffer[bpos++]);
			}
			return b.toString();
		}
	}
	protected long getZSVLong () throws IOException {
		long i = (buffer[bpos++] & 0xffL) << 56;
		i |= (buffer[bpos++] & 0xffL) << 48;
		i |= (buffer[bpos++] & 0xffL) << 40;
		i |= (buffer[bpos++] & 0xffL) << 32;
		i |= (buffer[bpos++] & 0xffL) << 24;
		i |= (buffer[bpos++] & 0xffL) << 16;
		i |= (buffer[bpos++] & 0xffL) << 8;
		i |= buffer[bpos++] & 0xffL;

		return i;
	}
	/**
	 * This reads exactly len bytes, zeros included, unlike getZSVLenString.
	 */
	protected String getZSVString (int len) {
		StringBuffer b = new StringBuffer();
		int i = bpos;
		for (int j = 0; j < len; j++)
			b.append((char) buffer[i++]);
		bpos = i;
		return b.toString(); 
	}
	protected void putZSVDouble (double d) throws IOException {
		putZSVLong(Double.doubleToLongBits(d));
	}
	protected void putZSVFloat (float f) throws IOException {
		putZSVInt32(Float.floatToIntBits(f));
	}
	protected void putZSVInt16 (int i) throws IOException {
		buffer[bpos++] = (byte) ((i >> 8) & 0xff);
		buffer[bpos++] = (byte) (i & 0xff);
	}
	protected void putZSVInt32(int i) throws IOException {
		buffer[bpos++] = (byte) ((i >> 24) & 0xff);
		buffer[bpos++] = (byte) ((i >> 16) & 0xff);
		buffer[bpos++] = (byte) ((i >> 8) & 0xff);
		buffer[bpos++] = (byte) (i & 0xff);
	}
	protected void putZSVLenStringNoNull (String s) throws IOException {
		int l = s.length();
		// The length is sent as 16 bits, so strings longer than 65535 characters lose the high
		// bits of their length.
		putZSVInt16(l);
		for (int i = 0; i < l; i++)
			buffer[bpos++] = (byte) s.charAt(i); 
	}
	protected void putZSVLong(long i) throws IOException {
		buffer[bpos++] = (byte) ((i >> 56) & 0xff);
		buffer[bpos++] = (byte) ((i >> 48) & 0xff);
		buffer[bpos++] = (byte) ((i >> 40) & 0xff);
		buffer[bpos++] = (byte) ((i >> 32) & 0xff);
		buffer[bpos++] = (byte) ((i >> 24) & 0xff);
		buffer[bpos++] = (byte) ((i >> 16) & 0xff);
		buffer[bpos++] = (byte) ((i >> 8) & 0xff);
		buffer[bpos++] = (byte) (i & 0xff);
	}
	protected void putZSVString (String s) throws IOException {
		int l = s.length();
		// Only the low 8 bits of each char are sent. Nothing checks the 65536-byte buffer, so an
		// overlong message throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < l; i++)
			buffer[bpos++] = (byte) s.charAt(i);
		buffer[bpos++] = '\00';
	}
	protected void putZSVStringNoNull (String s) throws IOException {
		int l = s.length();
		for (int i = 0; i < l; i++)
			buffer[bpos++] = (byte) s.charAt(i);
	}
	private synchronized void receive() throws IOException, SQLException
	{
		ZSVRC   = 0;
		ZSVErrorLevel = 1;		

		int i=0;
		
		try {
			for (; i < 4; i++) {
				b4[i] = sin.readByte();
			}
			packetLength =  (b4[0] & 0xff) << 24;
			packetLength |=  ((b4[1] & 0xff) << 16);
			packetLength |= (b4[2] & 0xff) << 8;
			packetLength |= b4[3] & 0xff;
			// packetLength counts its own 4 header bytes but only the body lands in buffer, from
			// index 0. The check leaves room for the zero written after the body. For example, a
			// length of 10 reads 6 bytes into buffer[0..5] and puts a zero at buffer[6]. Values
			// below 4, including lengths with the top bit set, are rejected.
			if (packetLength < 4 || packetLength - 4 >= buffer.length) {
				ZSVRC = ZJ_Def.ZSV_MSGFAIL;
				ZSVErrorLevel = 0;
				int badLength = packetLength;
				packetLength = 0;
				clear();
				throw new SQLException("Invalid packet length received from Zim Integrated Server: " + badLength, "S1000", ZJ_Def.ZSV_MSGFAIL);
			}
			sin.readFully(buffer, 0, packetLength - 4);
			// This trailing zero stops getZSVLenString at the end of the received data.
			buffer[packetLength - 4] = 0;
			bpos = 0;
			if (tracing) {
				System.out.println("Now See the messages received:");
				for (int j=0; j < packetLength - 4; j++) {
					System.out.print(j+":");
					if (buffer[j] > 30) 
						System.out.print((char) buffer[j]+"  ");
					else
						System.out.print(buffer[j]+" ");
				}
				System.out.println();
			}
			ZSVRC = getZSVInt16();
			ZSVErrorLevel = getZSVInt16();
			// A non-zero return code is left to the caller (getReturnCode, getZSVErrorMsg)
		} catch (InterruptedIOException e) {
			ZSVRC = ZJ_Def.ZSV_MSGFAIL;
			ZSVErrorLevel = 0;
			clear();
			throw new SQLException("Failed to receive reply. Possible loss of connection: " + e.getMessage(), "S1000", ZJ_Def.ZSV_MSGFAIL);
		}
	}
	private void reConnect (String host, int port, String database, String user, String password) throws IOException, SQLException
	{
		close();
		connect(host, port, database, user, password);
		System.out.println("Socket reopened.");
	}
	protected synchronized void send() throws IOException, SQLException {
		boolean IsConnect = false;
		
		//If bpos == 0, there is no data to send
		if (bpos == 0)
			return;
		
		if (buffer[0] == 'C' && buffer[1] == 'O' && buffer[2] == 'N')
			IsConnect = true;
		
		try {
			// Write the packet length into the header, except for the connect message
			if (!IsConnect) {
				buffer[0] = (byte) ((bpos >> 24) & 0xff);
				buffer[1] = (byte) ((bpos >> 16) & 0xff);
				buffer[2] = (byte) ((bpos >> 8) & 0xff);
				buffer[3] = (byte) (bpos & 0xff);
			}
			
			if (tracing) {
				System.out.println("Now See the message to be sent:");
				for (int j=0; j < bpos; j++){
					System.out.print(j+":");
					if (buffer[j] > 30)
						System.out.print((char) buffer[j]+"  ");
					else
						System.out.print(buffer[j]+" ");
				}
				System.out.println();
			}
			sout.write(buffer, 0, bpos);
			sout.flush();
			if (tracing)
				System.out.println("Socket send: "+sout.size()+",bpos="+bpos);
			
			// The next putZSV call appends after the reserved header, so callers need not call
			// clear() between messages.
			bpos =  HEADERLENGTH;			//Reset, leaving first 4 spaces
		} catch (InterruptedIOException e) {
			clear();
			throw new SQLException(e.getMessage() + "\nFailed when sending data. Socket still valid but suggest you quit Connection", "S1000", 0);
		}		
	}
	protected void setErrorLevel(int err) {
		ZSVErrorLevel = err;
	}
	protected void setReturnCode(int ret) {
		ZSVRC = ret;
	}
	protected void setTracingOff() {
		tracing = false;
	}
	protected void setTracingOn() {
		tracing = true;
	}
	protected void socketSendReceive() throws IOException, SQLException {
		try {
			send(); receive();
		} catch (SQLException e) {
			if (e.getErrorCode() == 1000) {
				System.out.println("Disconnected and Socket Closed because of " + e);
				throw e;
			} else {
				throw e;
			}
		}
	}
}
