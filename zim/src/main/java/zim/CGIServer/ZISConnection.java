/*
 * Wraps one JDBC connection obtained through ZJ_Driver and decides which request may use it. A
 * caller checks the connection out in one of three ways: for a new session, for a non-session job,
 * or for the session already bound to it. It later calls checkIn, which records the elapsed time
 * in the connection's stats and wakes a thread waiting in checkOutSession. A session stays bound
 * after check-in, so other callers can take the connection only once that session has been idle
 * for the timeout; CGIReset is then run on it. toasted and disconnect close the underlying
 * connection and mark it not connected.
 */
package zim.CGIServer;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Properties;

import zim.jdbc.ZJ_Driver;

public class ZISConnection
{
	private Connection zisconnection = null;		// JDBC connecton object

	private int sessionid;							// SessionID associated with connection, or 0 if none
	private boolean inSession;						// in session	
	private boolean CheckedOut;						// Connection checked out		
	private boolean connected;						// is this connection connected?
	private int previoussid;						// Previous session that used this connection
	
	private long checkintime;						// Time of last check in
	private long checkouttime;						// Time of last check out
	private boolean fDebug;							// Debug activities surrounding this connection
	private int timeoutmills;						// Session timeout in milliseconds	
	private String logID;							// Used for logging
	private ZISConnectionStats ziscs;				// stats for this connection

	
	public ZISConnection(int timeout, String url, String userid, String password, String sotimeout, String logid) throws SQLException
	{
		Driver driver = new ZJ_Driver();
		
        // The timeout arrives in seconds, so 300 becomes 300000 ms.
        timeoutmills = timeout * 1000;

		long tBeforeConnect;
		long tAfterConnect;			
		CGILog.logEvent("Attempting to access " + url + ".", 0, CGILog.CGI_INFORMATIONMSG, logid);
		tBeforeConnect = System.currentTimeMillis();

		Properties properties = new Properties();
 		properties.put("user",userid);
	    properties.put("password",password);
	    properties.put("SOTimeout", sotimeout);	    
	    
		// A null connection makes the constructor return early, leaving connected false and the
		// session fields at their defaults.
		zisconnection = driver.connect(url,properties);
		if (zisconnection == null)
		{
			CGILog.logEvent("Connect to " + url + " failed.", 0, CGILog.CGI_ERRORMSG, logid);		
			return;
		}

		tAfterConnect = System.currentTimeMillis();
		DatabaseMetaData dma = null;
		displayWarning(zisconnection.getWarnings());
		zisconnection.clearWarnings();

        dma = zisconnection.getMetaData();
		CGILog.logEvent("Connected to " + dma.getURL() + ".", 0, CGILog.CGI_INFORMATIONMSG, logid);
		CGILog.logEvent("Connect time(ms): " + (tAfterConnect - tBeforeConnect), 0, CGILog.CGI_INFORMATIONMSG, logid);

		connected = true;
		sessionid = 0;
		previoussid = 0;
		fDebug = false;
		CheckedOut = false;
		inSession = false;
		checkintime = 0;
		logID = new String(logid);
		ziscs = new ZISConnectionStats(logid, this);
	}
	
	
	public synchronized void checkIn() {
		checkintime = System.currentTimeMillis();

		// Time elapsed since check-out is booked as session or non-session time; the ms value is
		// cast to int.
		if (inSession()) 
			ziscs.addSessionTime((int)(checkintime - checkouttime));
		else
			ziscs.addNonSessionTime((int)(checkintime - checkouttime));				 
		CheckedOut = false;

		if (debugOn())
			System.out.println("ZIS Connection " + getLogID() +
				" checked in at " + checkintime + " (" + CheckedOut + ").");
		fDebug = false;
		// Wakes one thread waiting in checkOutSession for this connection.
		notify();

	}

	public synchronized boolean checkOutNewSession(int sid, boolean fdebug) {
		
		if (CheckedOut == false) {			// not valid if connection is checked out		
			if (inSession == true) {
				// A bound session keeps the connection until it has been idle for the timeout.
				// With 300000 ms, a check-in 120000 ms ago returns false, while one 300001 ms ago
				// resets the old session and takes over.
				long timesince = System.currentTimeMillis() - checkintime;
				if (timesince < timeoutmills) 
					return false;

				doCGIReset();
			}
				
			if (fdebug) {
				System.out.println("ZIS Connection " + getLogID() +
					" checked out new session " + sid + "(old session " + sessionID() + ").");
				setDebugOn();
			}

			// Remembers the previous owner before rebinding to sid.
			previoussid = sessionid;
			inSession(sid);
			CheckedOut = true;
			checkouttime = System.currentTimeMillis(); 
			return true; 
		}
		return false;
	}	

	public synchronized boolean checkOutNonSession(boolean fdebug) {
		
		if (CheckedOut == false) {			// not valid if connection is checked out		
			if (inSession == true) {
				long timesince = System.currentTimeMillis() - checkintime;
				if (timesince < timeoutmills) 
					return false;

				doCGIReset();
			}
				
			if (fdebug) {
				System.out.println("ZIS Connection " + getLogID() +
					" checked out non-session (old session " + sessionID() + ").");
				setDebugOn();
			}

			previoussid = sessionid;
			// Unbinds any session, so later session check-outs for the old id fail.
			sessionid = 0;
			inSession = false;
			
			CheckedOut = true;
			checkouttime = System.currentTimeMillis(); 			
			return true; 
		}
		
		return false;
	}	

	public synchronized boolean checkOutSession(int sid, boolean fdebug) {
		
		// no timeout on old session, just make sure the session matches
		// and wait until the connection is free
		
		if (sessionID() == sid) {
			
			// wait releases the monitor until checkIn notifies; an interrupt is ignored and the
			// wait resumes.
			while (isBusy()) {
				try 
				{
					wait();
				}
				catch  (InterruptedException ex) {}
			}	
			
			if (sessionID() != sid)		// the session ended while we waited
				return false;

			CheckedOut = true;
			if (fdebug) {
				System.out.println("ZIS Connection " + getLogID() +
					" checked out session " + sid + ".");
				setDebugOn();
			}
			
			checkouttime = System.currentTimeMillis(); 			
			return true;
		}
			
		return false;
	}	

	private boolean debugOn() {
		return fDebug;
	}



	public void disconnect()
	{
		

		if (zisconnection == null)
			return;

		try {
			zisconnection.close();
			zisconnection = null;
			connected = false;
		    if (debugOn()) System.out.println("You have disconnected!");			
		}
		catch (SQLException e) {
			SQLException ex = e;
			System.out.println("\n*** SQLException caught ***\n");
			// Prints every exception in the chain; the connection reference and the connected flag
			// are left unchanged when close fails.
			while (ex != null) {
				System.out.println("SQLState: " + ex.getSQLState ());
				System.out.println("Message:  " + ex.getMessage ());
				System.out.println("Vendor:   " + ex.getErrorCode ());
				ex = ex.getNextException ();
				System.out.println("");
			}
		}
		catch (Exception x) {
			x.printStackTrace ();
		}
	}

	/**
	 * Prints each warning in the chain and returns true if there was at least one.
	 */
	public boolean displayWarning(SQLWarning sqlWarning) throws SQLException
	{
		boolean warning = false;
		if (sqlWarning!= null)
		{
			System.out.println("\n *** Warning ***\n");
			warning = true;
			while (sqlWarning != null) {
				System.out.println("SQLState: " + sqlWarning.getSQLState ());
				System.out.println("Message:  " + sqlWarning.getMessage ());
				System.out.println("Vendor:   " + sqlWarning.getErrorCode ());
				System.out.println("");
				sqlWarning = sqlWarning.getNextWarning ();
			}
		}
		return warning;
	}
	
		public void doCGIReset() {
		
		PreparedStatement pstatement = null;
		
		Connection conn = getZISConnection();
		if (null == conn)
			return;

		if (debugOn())
			System.out.println("Calling CGIReset on session " + sessionID());			
		try {
			// Executes the CGIReset() call as a prepared statement; any SQLException is ignored,
			// so callers go on as if it succeeded.
			pstatement = conn.prepareStatement("CGIReset()");
			pstatement.execute();	
			pstatement.close();
		}						
		catch (SQLException e) {}			
	} 	
	
	
	
	/**
	 * Unbinds the session without checking in, so a checked-out connection stays busy.
	 */
	public synchronized void endSession() {
		inSession = false;
		sessionid = 0;
	}
	
	public ZISConnectionStats getConnStats() {
		return ziscs;
	}
	
	
	public String getLogID() {
		// Returns a copy of the log id, or "ZIS Connection" if none was set.
		if (logID == null)
			return new String("ZIS Connection");
		else
			return new String(logID);
	}
	

	public Connection getZISConnection() {
		return zisconnection;
	}

	protected boolean inSession() {
		return inSession;
	}

	public synchronized void inSession(int sid) {
		inSession = true;
		sessionid = sid;
	}
	
  	/**
  	 * Busy means checked out; a bound session that has been checked in does not count.
  	 */
  	protected boolean isBusy() {
		return CheckedOut;
	}
	
	
	public boolean isConnected() {
		return connected;		
	}
	
	public void resetStats() {
		ziscs.resetAll();
	}
	
	public int sessionID() {
		return sessionid;
	}
	
	public void setDebugOn() {
		fDebug = true;
	}
	
	/**
	 * Marks the connection as failed: it logs the failure and closes the JDBC connection if
	 * present. It drops the reference even if close fails, and sets the activity shown in stats to
	 * "not connected".
	 */
	public void toasted() {
		CGILog.logEvent("Connection has failed.",
			sessionID(), CGILog.CGI_ERRORMSG, logID);
			
		if (zisconnection != null) {
			try {
				zisconnection.close();
			}
			catch (SQLException ex) {
				CGILog.logEvent("Failed to disconnect connection.",
					sessionID(), CGILog.CGI_WARNINGMSG, logID);				
			}
			zisconnection = null;
		}	
		connected = false;
		ziscs.setActivity("not connected");
	}
}
