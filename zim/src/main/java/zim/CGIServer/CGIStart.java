/*
 * Runs the server: it reads options, opens the log and the connection set, then accepts sockets on
 * one port and reads one request from each. Opcode 1002 hands the socket to an Agent thread, and
 * 1003 hands it to a StatsAgent thread. Opcode 1001 shuts the connection set down and ends the
 * loop, and any other opcode gets an error reply with code -8001. On exit the connection set is
 * shut down and termination is logged.
 */
package zim.CGIServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class CGIStart {
	static int lastSessionID = 100000;
	static int portnum = 5002;	
   	static String filename = null;

	/**
	 * Counts upward and wraps so ids stay six digits: the first call returns 100001, and the call
	 * after 999999 yields 100000.
	 */
	protected static int nextSessionID() {
		lastSessionID++;
		if (lastSessionID > 999999)
			lastSessionID = 100000;
		return lastSessionID;
	}

	/**
	 * -f takes the next argument as the connection file and -p takes it as the port; a flag with
	 * no value after it is ignored.
	 */
	private static void handleProgramArgs(String[] args) {
		if (0 == args.length)
			return;
			
		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-f")) {
				if (++i < args.length)
					filename = args[i];
   			} else if (args[i].equalsIgnoreCase("-p")) {
   				if (++i < args.length)
   					portnum = Integer.parseInt(args[i]);   			
   			} else if (args[i].equalsIgnoreCase("-v")) {
				if (i < args.length)
					CGIDef.beVerbose();
   			}
   		}
   	}


	public static void main(String[] args) {
		CGIConnectionSet conns = null;
		Socket clientSock = null;
		
		try {
			handleProgramArgs(args);
			CGILog.init();
			conns = new CGIConnectionSet(filename);
			
			CGILog.logEvent("CGI Server starting with args: " + filename + " " + portnum,
				0, CGILog.CGI_INFORMATIONMSG, "ZimWeb");
					
			if (CGIDef.isVerbose())
				System.err.println("ZimWeb: Opening server socket with port number " + portnum);
			ServerSocket sSock = new ServerSocket(portnum);
			boolean done = false;
			while (!done) {
				try {
					// Cleared first so that a failed accept does not close the previous socket,
					// which now belongs to an agent thread.
					clientSock = null;
					clientSock = sSock.accept();
					ClientOutputStream cos = new ClientOutputStream(clientSock);
					cos.receive();
					int opcode = cos.getOpCode();
					
					switch(opcode) {
						case 1002:
							{
								Agent agent = new Agent(conns, clientSock, cos);
								agent.start();
							}
							break;
							
						case 1003:
							{
								StatsAgent sagt = new StatsAgent(conns, clientSock);
								sagt.start();
							}
							break;
							
						case 1001:
							conns.shutdown();
							done = true;
							break;
						
						default:
							{
								ClientInputStream cis = new ClientInputStream(clientSock);
								throw (new ZimCGIReplyException("Unknown opcode: " + opcode + ".", cis, (short) -8001));								
							}
					}
						
				} 
				catch (IOException e) {
					System.err.println("ZimWeb (Main): " + e);
					if (clientSock != null)
						clientSock.close();
				} 
				catch(ZimCGIReplyException e) {
					// The reply exception has already sent the error to the client, so only the
					// socket is closed here.
					clientSock.close();
				}
			}				
		}
		catch (IOException e) {
			CGILog.logEvent("IOExeception " + e.getMessage(),
				0, CGILog.CGI_ERRORMSG, "ZimWeb");
		}
		catch (ZimCGIGenException e) {
			CGILog.logEvent("General ZIMCGI Exception " + e.getMessage(),
				0, CGILog.CGI_ERRORMSG, "ZimWeb");
		}
		catch (NoClassDefFoundError e) {
			CGILog.logEvent("Failed to find class " + e.getMessage(),
				0, CGILog.CGI_ERRORMSG, "ZimWeb");
		}
		finally {
			if (conns != null)
				conns.shutdown();
			CGILog.logEvent("CGI Server terminating.",
				0, CGILog.CGI_INFORMATIONMSG, "ZimWeb");			
		}
   	}
}
