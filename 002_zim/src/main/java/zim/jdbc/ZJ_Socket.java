/*
 * Carries a binary request/reply protocol over a TCP connection, after a text handshake run by the
 * constructor. A single 65536-byte buffer and the cursor bpos serve both directions. To send,
 * clear() leaves room for a 4-byte header, the put methods append big-endian fields, and send()
 * fills the header with the total length before writing. receive() reads one length-prefixed reply
 * into the buffer from offset 0 and takes a 16-bit return code and error level from it. The get
 * methods then consume fields from bpos in order, so reads must follow the reply's field order.
 */
package zim.jdbc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * 
 * ZJ Socket layer that implements the tcp/ip protocol between ZIM Server and ZIM JDBC
 */

public final class ZJ_Socket extends Socket 
{
  /**
   * Bytes reserved at the front of each outgoing packet for its 32-bit length. An incoming header
   * is read into b4 and is not kept in the buffer.
   */
  private int HEADERLENGTH = 4;
  
  private DataInputStream sin;
  private DataOutputStream sout;
  
  /**
   * Shared cursor: the next byte to write when building a request, or the next byte to read after
   * receive().
   */
  private int bpos;
  /**
   * Length from the last reply's header, which counts the 4 header bytes themselves.
   */
  private int packetLength;
  private byte[]   buffer;
  private byte[]   b4 = new byte[4];
  
  private boolean tracing = false;
  private boolean connected;
  
  /**
   * Status of the last reply, or a local code such as 9262 or 9264 set when the transfer itself
   * fails.
   */
  private int ZSVRC;
  private int ZSVErrorLevel;
  
  /**
   * Starts a new outgoing request. It resets the cursor to just past the header and sets the
   * status to code 0, level 1.
   */
  protected void clear()
  {
    bpos = HEADERLENGTH;
    
    ZSVRC = 0;
    ZSVErrorLevel = 1;
  }
  
  public void close() throws IOException 
  {
    if (connected)
    {
      clear();
      // The whole body of the disconnect request is the 16-bit value 2.
      putZSVInt16(2); 
      try 
      {
        // With linger on, the later close blocks for up to 60 seconds while unsent data is
        // delivered.
        setSoLinger(true, 60);
        send();
      }
      catch (SQLException | IOException e)
      {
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
      
      super.close();
   }
  }

  
  private void delay()
  {
    for (int i=0; i<20000000; i++) {}
  }
    
  private int getErrorLevel()
  {
    // A nonzero code whose level is still the default 1 is recorded as level 0. For example, code
    // 9262 with level 1 becomes level 0, while level 2 stays 2.
    ZSVErrorLevel = (ZSVRC != 0 && ZSVErrorLevel == 1) ? 0 : ZSVErrorLevel;
    return ZSVErrorLevel;
  }
  
  protected byte[] getReadBuffer() throws IOException
  {
    // Only tag 52 yields data. Any other tag returns null, and the 2 tag bytes stay consumed.
    int rc = getZSVInt16();
    if (rc != 52)
      return null;
    // packetLength counts the 4 header bytes, which are not in buffer.
    byte[] b = getZSVBytes(packetLength-HEADERLENGTH-bpos);
    return b;
  }
  
  protected int getReturnCode()
  {
    // Applies the same level rule as getErrorLevel, but returns the code.
    ZSVErrorLevel = (ZSVRC != 0 && ZSVErrorLevel == 1) ? 0 : ZSVErrorLevel;
    return ZSVRC;
  }
  
  protected byte[] getZSVBytes(int len)
  {
    // Copies len bytes from the cursor. A len that runs past the buffer throws
    // ArrayIndexOutOfBoundsException.
    byte[] b = new byte[len];
    int i = bpos;
    
    for (int j=0; j<len; j++)
      b[j] = buffer[i++];
    
    bpos = i;    
    return b;
  }
  
  protected double getZSVDouble() throws IOException
  {
    return Double.longBitsToDouble (getZSVLong());
  }

  /**
   * Code 0 gives null. Codes 9255 to 9276 get a fixed local text without any network traffic. Any
   * other code is sent to the server to fetch its text.
   */
  protected String getZSVErrorMsg() throws IOException ,SQLException
  {
    int LocalRC;
    int LocalErrorLevel;
    int MsgLen;
    
    LocalRC = ZSVRC;
    LocalErrorLevel = ZSVErrorLevel;
    
    ZSVRC = getReturnCode();
    
    if (ZSVRC == 0) 
    {
      return null;
    }
    else if (!connected && (ZSVRC < 9255 || ZSVRC > 9276)) 
    {
      setReturnCode(9260); 
      setErrorLevel(0);
    }
    
    // client-side error codes have local messages
    if (ZSVRC >= 9255 && ZSVRC <= 9276) 
    {
      MsgLen = 0;
      
      switch (ZSVRC) 
      {
        case 9255:
          MsgLen = "Connection acknowledgement failed.".length();
          return new String("Connection acknowledgement failed.");
        case 9256:
          MsgLen = "Server internal error. No Opcode.".length();
          return new String("Server internal error. No Opcode.");
        case 9257:
          MsgLen = "Out of memory.".length();
          return new String("Out of memory.");
        case 9258: 
          MsgLen = "Server internal error. Unequal host variable count.".length();
          return new String("Server internal error. Unequal host variable count.");
        case 9260:
          MsgLen = "Connect to server failed.".length();
          return new String("Connect to server failed.");
        case 9261:
          MsgLen = "Write to server failed.".length();
          return new String("Write to server failed.");
        case 9262:
          MsgLen = "Read from server failed.".length();
          return new String("Read from server failed.");
        case 9263:
          MsgLen = "Unknown logical database name in connect.".length();
          return new String("Unknown logical database name in connect.");
        case 9264:
          MsgLen = "Message creation failure. Probably out of memory.".length();
          return new String("Message creation failure. Probably out of memory.");
        case 9265:
          MsgLen = "Out of memory.".length();
          return new String("Out of memory.");
        case 9266: 
          MsgLen = "API request outside transaction.".length();
          return  new String("API request outside transaction.");
        case 9267:
          MsgLen = "Database path name not found.".length();
          return new String("Database path name not found.");
        case 9268:
          MsgLen = "The ZIM Engine has not initialized properly.".length();
          return new String("The ZIM Engine has not initialized properly."
                           );
        case 9269:
          MsgLen = "The SYSTEM command is not supported by ZIM Server.".length();
          return new String("The SYSTEM command is not supported by ZIM Server.");
        case 9270:
          MsgLen = "The copy file not found.".length();
          return new String("The copy file not found.");
        // Codes in the local range with no text, such as 9259, give "Error code 9259: No message
        // found.".
        default:
          return new String("Error code ".concat(String.valueOf(ZSVRC)).concat(": No message found."));
      }
    }
    
    // clear() and receive() overwrite the status, which is why the caller's code and level were
    // saved above.
    clear();
    
    // ask the server for the message text
    putZSVInt16(15); 
    send();
    receive();
    // The reply body is a 16-bit length followed by that many bytes of text.
    MsgLen = getZSVInt16();
    
    // Restores the status being explained, so the message request does not replace it.
    ZSVRC = LocalRC;
    ZSVErrorLevel = LocalErrorLevel;
    
    // The length is capped at 499, so a reported length of 800 reads only 499 bytes.
    if (MsgLen > 499)
      MsgLen = 499;
    
    return new String(getZSVString(MsgLen)).trim();
 }

 protected short getZSVInt16() throws IOException 
 {
    short i=0;
    // Big-endian and signed: bytes 0x01 0x02 give 258, and 0xFF 0xFE give -2.
    i = (short) ((buffer[bpos++] & 0xff) << 8);
    i = (short) (i |(buffer[bpos++] & 0xff));
    return i;
 }

 protected int getZSVInt32() throws IOException 
 {
    int i=0;
    i = (buffer[bpos++] & 0xff) << 24;
    i |= (buffer[bpos++] & 0xff) << 16;
    i |= (buffer[bpos++] & 0xff) << 8;
    i |= buffer[bpos++] & 0xff;
    return i;
 }
 
 protected String getZSVLenString() throws IOException
 {
   // A 16-bit length is followed by at most that many bytes. Reading stops early at a zero byte
   // and leaves the cursor on it.
   int len = getZSVInt16();
   if (len == 0)
     return  new String("");
   
   StringBuffer b = new StringBuffer(len);
   
   int i;
   
   // The zero byte that receive() writes after the payload stops this loop at the end of the
   // packet.
   for (i=0; (i < len && buffer[bpos] != 0); i++)
     b.append((char) buffer[bpos++]);
   
   return b.toString();
 }
 
 protected long getZSVLong() throws IOException 
 {
    long i=0;
    i = (buffer[bpos++] &0xFFL) << 56;
    i |= (buffer[bpos++] &0xFFL) << 48;
    i |= (buffer[bpos++] &0xFFL) << 40;
    i |= (buffer[bpos++] &0xFFL) << 32;
    i |= (buffer[bpos++] &0xFFL) << 24;
    i |=(buffer[bpos++] &0xFFL) << 16;
    i |= (buffer[bpos++] &0xFFL) << 8;
    i |=buffer[bpos++] &0xFFL;
    return i;
 }
 
 
 /**
  * Reads exactly len bytes with no terminator check, casting each byte to a char.
  */
 protected String getZSVString(int len) 
 {
   StringBuffer b = new StringBuffer();
   int i = bpos;
   
   for (int j=0; j<len; j++)
     b.append((char) buffer[i++]);
   
   bpos = i;    
   return b.toString();
 }

 protected void putZSVDouble(double d) throws IOException
 {
    putZSVLong(Double.doubleToLongBits(d));
 }
 
 protected void putZSVFloat(float f) throws IOException
 {
    putZSVInt32(Float.floatToIntBits(f));
 }
 
 protected void putZSVInt16(int i) throws IOException 
 {
    // Writes the low 16 bits big-endian, so 258 becomes 0x01 0x02 and higher bits are dropped.
    buffer[bpos++] = (byte) (i >> 8 & 0xFF);
    buffer[bpos++] = (byte) (i & 0xFF);
 }
 
 protected void putZSVInt32(int i) throws IOException 
 {
    buffer[bpos++] = (byte) (i >> 24 & 0xFF);
    buffer[bpos++] = (byte) (i >> 16 & 0xFF);
    buffer[bpos++] = (byte) (i >> 8 & 0xFF);
    buffer[bpos++] = (byte) (i & 0xFF);
 }
 
 protected void putZSVLenStringNoNull(String st) throws IOException
 {
   // A 16-bit length is followed by the characters, with no terminator. Each char is cut to its
   // low byte.
   int l = st.length();
   putZSVInt16(l);
   for (int i=0; i<l; i++)
       buffer[bpos++] = (byte) st.charAt(i);
 }
 
 protected void putZSVLong(long i) throws IOException 
 {
    buffer[bpos++] = (byte) ((i >> 56) & 0xFFL);
    buffer[bpos++] = (byte) ((i >> 48) & 0xFFL);
    buffer[bpos++] = (byte) ((i >> 40) & 0xFFL);
    buffer[bpos++] = (byte) ((i >> 32) & 0xFFL);
    
    buffer[bpos++] = (byte) ((i >> 24) & 0xFFL);
    buffer[bpos++] = (byte) ((i >> 16) & 0xFFL);
    buffer[bpos++] = (byte) ((i >> 8) & 0xFFL);
    buffer[bpos++] = (byte) (i & 0xFFL);
 }
 
 protected void putZSVString(String st) throws IOException 
 {
   int l = st.length();
   for (int i=0; i<l; i++)
       buffer[bpos++] = (byte) st.charAt(i);
   // Unlike putZSVStringNoNull, this writes a zero terminator after the text.
   buffer[bpos++] = 0;
 }

 protected void putZSVStringNoNull(String st) throws IOException 
 {
   int l = st.length();
   for (int i=0; i<l; i++)
       buffer[bpos++] = (byte) st.charAt(i);
 }

 /**
  * Reads one reply. The status is reset first, so a failure leaves the codes set below rather than
  * stale ones.
  */
 private synchronized void receive() throws  IOException ,SQLException
 {
   ZSVRC = 0;
   ZSVErrorLevel = 1;
   
   int i=0;
   
   try 
   {
      for (i=0; i<4; i++)
        b4[i] = sin.readByte();
    
      packetLength = (b4[0]&0xff)<<24;
      packetLength |= (b4[1]&0xff)<<16;
      packetLength |= (b4[2]&0xff)<<8;
      packetLength |= b4[3]&0xff;
    
      // The payload must leave one spare byte for the terminator, so a length of 65540 (65536
      // payload bytes) is rejected.
      if (packetLength < 4 || packetLength - 4 >= buffer.length)
      {
        ZSVRC = 9262;
        ZSVErrorLevel = 0;
        clear();
        throw new SQLException("Read from server failed. Invalid packet length: " + packetLength,
                               "S1000", 9262);
      }
    
      // readFully blocks until every payload byte arrives. If the stream ends first, it throws
      // EOFException, which propagates unchanged.
      sin.readFully(buffer, 0, packetLength-4);
    
      // For example, packetLength 10 puts 6 bytes at offsets 0 to 5 and a zero at offset 6.
      buffer[packetLength-4] = 0;
    
      // Incoming data has no header in the buffer, so reading starts at 0, while outgoing data
      // starts at 4.
      bpos = 0;
    
      if (tracing == true) 
      {
        System.out.print("<---- ");
      
        for (int j=0; j < (packetLength - 4); j++) 
        {
          // Bytes above 30 are shown as characters and the rest as their number in angle brackets.
          if (buffer[j] > 30)
            System.out.print((char) buffer[j]);
          else
              System.out.print("<"+buffer[j]+">");
      }
      System.out.println();
    }
   
    // Every reply begins with a 16-bit return code and a 16-bit error level.
    ZSVRC = getZSVInt16();
    ZSVErrorLevel = getZSVInt16();
    
    if (tracing == true)
      System.out.println("RC="+ZSVRC+" Error="+ZSVErrorLevel);
 }
 catch (InterruptedIOException e)
    {
      // Only a timeout is mapped to 9264. Other I/O errors propagate as they are.
      ZSVRC = 9264;
      ZSVErrorLevel = 0;
      clear();
      throw new SQLException("Failed to receive reply. Possible loss of connection: " + e.getMessage(),
                             "S1000", 9264);
   }
 }

 protected synchronized void send() throws IOException ,SQLException 
 {
   boolean IsConnect = false;
   
   // A cursor of 0 means nothing has been built, so no packet is sent.
   if (bpos== 0)
     return;
   
   // The handshake text begins "CON" and carries no length header, so its first bytes must not be
   // overwritten.
   if (buffer[0] == 'C' && buffer[1] == 'O' && buffer[2] == 'N')
     IsConnect = true;
 
   try
   {
      if (!IsConnect)
      {
        // The header holds the total length including itself. After clear() and putZSVInt16(2),
        // bpos is 6 and the header is 0,0,0,6.
        buffer[0] = (byte) (bpos >> 24 & 0xFF);
        buffer[1] = (byte) (bpos >> 16 & 0xFF);
        buffer[2] = (byte) (bpos >> 8 & 0xFF);
        buffer[3] = (byte) (bpos & 0xFF);
      }
    
      // output trace
      if (tracing)
      {
        System.out.print("----> ");
      
        for (int j=0; j < bpos; j++)
        {
          if (buffer[j] > 30)
            System.out.print((char) buffer[j]);
          else
              System.out.print("<"+buffer[j]+">");
        }
        System.out.println();
      }
    
    sout.write(buffer, 0, bpos);
    sout.flush();
    // This readies the buffer for the next request, but the status is not reset.
    bpos = HEADERLENGTH;
   }
    catch (InterruptedIOException e) {
     clear();
     throw new SQLException(e.getMessage() + "\nFailed when sending data. Socket still valid but suggest you quit Connection"
                            , "S1000", 0);
    }
 }
 
 protected void setErrorLevel(int err)
 {
    ZSVErrorLevel = err;
 }
 
 protected void setReturnCode(int ret)
 {
    ZSVRC = ret;
 }
 
 protected void setTracingOff()
 {
   tracing = false;
 }
 
 protected void setTracingOn()
 {
   tracing = true;
 }
 
 /**
  * Every SQLException is rethrown; code 1000 is also reported on the console.
  */
 protected void socketSendReceive() throws IOException ,SQLException
 {
   try 
   {
      send();
      receive();
   }
   catch (SQLException e) 
   {
      if (e.getErrorCode() == 1000)
      {
          System.out.println("Disconnected and Socket Closed because of " + e);
          throw e;
      }
      throw e;
   }
 }
 
 protected ZJ_Socket(String host, int port, String database, String user, String password) throws IOException,SQLException
 {
    // The superclass constructor opens the TCP connection before the handshake runs, so a failed
    // handshake closes it here: close() does nothing before the connect succeeds.
    super(host, port);
    try
    {
      connect(host, port, database, user, password);
    }
    catch (IOException | SQLException e)
    {
      super.close();
      throw e;
    }
 }
 
 /**
  * Opens the streams and sends a comma-separated text line with the database, host, user and
  * password. It then reads the reply until a byte 8 marker and the 4 status bytes after it. The
  * session counts as connected only when the return code is 0.
  */
 private void connect(String host, int port, String database, String user, String password) throws IOException,SQLException
 {
    int MaxBytes = 1000;
    int i;
    byte buf;
    int j;
    
    sin = new DataInputStream(getInputStream());
    sout = new DataOutputStream(getOutputStream());
    packetLength    = 0;
    // The buffer is allocated here, so the put and get methods need a completed constructor call.
    buffer   = new byte[65536];
    tracing  = false;
    // The handshake is written from offset 0 because it has no length header.
    bpos        = 0;
    
    // create data for connect to server
    
    putZSVStringNoNull("CONNECT ");
    putZSVStringNoNull(database);
    putZSVStringNoNull(",zimcpi.c/8.00,");
    putZSVStringNoNull(host);
    putZSVStringNoNull(",3,8000,");
    putZSVStringNoNull(user);
    putZSVStringNoNull(",");
    putZSVStringNoNull(password);
    putZSVStringNoNull("\n\r");
    
   try 
  {
     if (tracing) {
      System.out.print("----> ");
      for (j=0; j < bpos; j++) 
      {
        if (buffer[j] > 30)
          System.out.print((char) buffer[j]);
        else
            System.out.print("<"+buffer[j]+">");
       }
      System.out.println();
    }
    // end of output
    
    sout.write(buffer,0,bpos);
    sout.flush();
  }
  catch (InterruptedIOException e) {
    clear();
    throw new SQLException(e.getMessage() + "\nFailed when sending data. Socket still valid but suggest you quit Connection"
                           , "S1000", 0);
  }
    if (tracing)
      System.out.print("<---- ");
     // The reply is stored from offset 0, and bpos 0 means no marker has been seen yet.
     bpos = 0;
    // read the reply byte by byte; after the first byte 8, read the 4 status bytes that follow
    for (i=0; i<MaxBytes; i++) 
    {
      try 
      {
        buf = (byte) sin.readByte();
        
        if (tracing) 
        {
          if (buf > 30)
            System.out.print((char) buf);   
          else
              System.out.print("<"+buf+">");
        }
        
        buffer[i] = buf;
        
        // Only the first 8 counts, since bpos is nonzero afterwards. With the marker at index 12,
        // MaxBytes becomes 17 and indexes 13 to 16 are read.
        if (buf == 8 && bpos == 0) 
        {
          MaxBytes = i+5; 
          bpos = i+1;
        }
      }
      catch (InterruptedIOException e) 
      {
        ZSVRC = 9264;
        ZSVErrorLevel = 0;
        clear();
        throw new SQLException("Failed to receive reply. Possible loss of connection: " + e.getMessage(),
                               "S1000", 9264);
      }
    }
    
    if (tracing)
      System.out.println();
    
    // If no marker came within 1000 bytes, bpos is still 0 and the status is read from the first
    // four bytes.
    ZSVRC = getZSVInt16();
    ZSVErrorLevel = getZSVInt16();
    
    if (tracing)
      System.out.print("RC="+ZSVRC+" Error="+ZSVErrorLevel);
    
    int rc = getReturnCode();
    
    if (rc != 0)
      throw new SQLException("Connect to Zim Server failed: " + getZSVErrorMsg(), "S1000", rc);
    
    // close() sends the disconnect request and closes the streams only when this flag is set.
    connected = true;
  }
  
  private void reConnect(String host, int port, String database, String user, String password) throws IOException,SQLException
  {
    // close() sends the disconnect request and drops the streams, then connect() rebuilds the
    // buffer and streams and repeats the handshake.
    close();
    connect(host, port, database, user, password);
    System.out.println("Socket reopened.");
  }

}
