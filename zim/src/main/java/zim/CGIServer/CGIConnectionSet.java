package zim.CGIServer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

/**
 * This class stores a set of <code>CGIConnection</code> objects. It reads
 * configuration data from a configuration file. It is primarily a support
 * class for the <code>CGIServer</code> class.
**/

public class CGIConnectionSet {

  /**
   * Default config file name.
  **/
	private String configFile = new String( "zimcgis.cfg" );

  /**
   * List of connection list objects.
  **/
	private Vector connlist;

  /**
   * Index. Used by  getFirstConnection() and getNextConnection(). This
   * index is the number of the connection in <code>connlist</code> that is
   * being returned when <code>getNextConnection()</code> is called.
  **/
	private int connindex;

  /**
   * Count of requests for non-existent connections.
  **/
	private short connnotfound = 0;

  /**
   * Statistics start date and time.
  **/
	private Date startstats;

  /**
   * Modification flag (config modified or not)
  **/
	private boolean modified = false;

  /**
   * Constructor.
   * @param cfgfile Name of configuration file. If null the default configFile
   * name is used.
  **/
	public CGIConnectionSet( String cfgfile ) throws ZimCGIGenException {
		CGIConnection cgiconn = null;
		String cfgline;
		String connname = null;
		boolean ignoreline = false;

		connlist = new Vector();
		
		try {
			if ( cfgfile != null )
				configFile = cfgfile;

			RandomAccessFile cfg = new RandomAccessFile( configFile, "r" );
			CGILog.logEvent(new StringBuffer("Accessing config file ").append(configFile).append(".").toString(),
									0,CGILog.CGI_INFORMATIONMSG,"ZimWeb");

			while ( cfg.getFilePointer() < cfg.length() ) {
				cfgline = cfg.readLine().trim();
				if ( cfgline.length() > 0 ) {
					if ( ignoreline == false  &&
						cfgline.charAt( 0 ) == '[' &&
						cfgline.charAt( cfgline.length() - 1 ) == ']' ) {
						addConnection( cgiconn );
						connname = new String( cfgline.substring( 1,
							cfgline.length() - 1 ).trim() );
						if ( connname.length() > 0 )
							cgiconn = new CGIConnection( connname );
					}
					else if ( cfgline.equals( "<<" ) ) {
						ignoreline = true;
					}
					else if ( cfgline.equals( ">>" ) ) {
						ignoreline = false;
					}
					else if ( ignoreline == false ) {
						// Lines starting with % are comments.
						if ( cfgline.charAt( 0 ) != '%' && cgiconn != null ) {
							cgiconn.processCfgLine( new String( cfgline ) );
						}
					}
				}
			}
			cfg.close();

			addConnection( cgiconn );
			resetStats();
		}
		catch ( UnknownHostException e ) {

			String failmsg = new String( new StringBuffer("Connection ").append(cgiconn.toString())
					.append(" failed: ").append(e.getMessage()).toString() );
			CGILog.logEvent( failmsg,0,CGILog.CGI_ERRORMSG,"ZimWeb");
			throw new ZimCGIGenException( failmsg );
		}
		catch ( IOException e ) {
			String failmsg = new String( new StringBuffer("Failed to open ").append(configFile).append(": ")
					.append(e.getMessage()).toString() );
			CGILog.logEvent( failmsg,0,CGILog.CGI_ERRORMSG,"ZimWeb");
			throw new ZimCGIGenException( failmsg );
		}
		catch ( SQLException e ) {
			String failmsg = new String( new StringBuffer("Connection ").append(cgiconn.toString())
					.append(" failed: ").append(e.getMessage()).toString() );
			CGILog.logEvent( failmsg, 0,CGILog.CGI_ERRORMSG,"ZimWeb" );
			throw new ZimCGIGenException( failmsg );
		}
	}

  /**
   * Adds a connection to the connlist vector.
   * @param cgiconn The <code>CGIConnection</code> object to add.
   * @throws SQLException, UnknownHostException
   * @return True if successful; false otherwise.
   */
	public boolean addConnection( CGIConnection cgiconn )
		throws SQLException, UnknownHostException {

		if ( cgiconn == null )
			return false;

		if ( cgiconn.valid() == false ) {
			CGILog.logEvent(new StringBuffer("Connection ").append(cgiconn.toString())
					.append(" invalid. Connection ignored.").toString(),0,CGILog.CGI_ERRORMSG,"ZimWeb");
			return false;
		}

		if ( onList( cgiconn ) ) {
			CGILog.logEvent(new StringBuffer("Connection ").append(cgiconn.toString())
					.append(" already on list. Connection ignored.").toString(),0,CGILog.CGI_ERRORMSG,"ZimWeb");
			return false;
		}

		cgiconn.connect();

		connlist.addElement( cgiconn );
		return true;
	}

  /**
   * Disconnects the connection named s and removes it from the list.
   * @param s Connection name.
   * @return True if it was on the list; false otherwise.
  **/
	public boolean removeConnection( String s ) {
		CGIConnection cgic = getConnection( s );
		if ( cgic == null )
			return false;
		cgic.disconnect();
		connlist.removeElement( cgic );
		return true;
	}

  /**
   * Adds one to the count of connections not found.
  **/
	protected void addNoConn() { connnotfound++; }

  /**
   * Returns connection number i.
   * @param i index  Connection index.
   * @return The CGIConnection or null if not found.
  **/
	public CGIConnection getConnection( int i ) {
		if (connlist != null && i >= 0 && i < connlist.size()) { 
			return (CGIConnection) connlist.elementAt(i);
		}
		return null;
	}

  /**
   * Returns connection named s.
   * @param s Connection name or key.
   * @return The CGIConnection or null if not found.
  **/
	public CGIConnection getConnection( String s ) {
		for ( int i = 0; i < connlist.size(); i++ ) {
			CGIConnection cgic = ( CGIConnection ) connlist.elementAt( i );
			if (s.equalsIgnoreCase( cgic.toString() )) {
				return cgic;
			}
		}
		return null;
	}

  /**
   * Gets the number of connections not found so far; i.e. since the last
   * call to <code>resetStats()</code>.
   * @return Number of connection lookups that went unmatched.
  **/
	protected short getConnNotFound() { return connnotfound; }

  /**
   * Returns the first connection in the list. This method along
   * with getNextConnection() permits looping through all connection handles
   * in the list.
   * @return First connection handle in list or null if not found.
  **/
	protected CGIConnection getFirstConnection() {
		connindex = 0;
		return getNextConnection();
	}

  /**
   * Returns next connection in the list. This method along with getFirstConnection()
   * permits looping through all connection handles in the list.
   * @return Next connection handle in list or null if not found.
  **/
	protected CGIConnection getNextConnection() {
		if ( connindex < connlist.size() ) {
			CGIConnection c;
			c = (CGIConnection) connlist.elementAt( connindex );
			connindex++;
			return c;
		}
		else
			return null;
	}

  /**
   * Gets the date/time for when the statistics were started.
   * @return Date/time formatted string.
   * @see java.util.Date#toString
  **/
	public String getStatsStart() { return startstats.toString(); }

  /**
   * Gets the current configuration modification flag. If the configuration has been
   * changed, but not saved, this method returns true; otherwise false.
   * @see #setModified
   */
	public boolean isModified() { return modified; }

  /**
   * Indicates if the connection is already on the list or not.
   * @param c <code>CGIConnection</code>object to check for.
   * @return True if onl ist; false otherwise.
  **/
	private boolean onList( CGIConnection c ) {
		if (getConnection( c.toString() ) != null) { 
			return true;
		}
		return false;
	}

  /**
   * Resets statistics including the connections-not-found count, the start date
   * and the statistics of each connection.
  **/
	public void resetStats() {
		connnotfound = 0;
		startstats = new Date();

		for ( int i = 0; i < connlist.size(); i++ ) {
			CGIConnection cgic = ( CGIConnection ) connlist.elementAt( i );
			cgic.resetStats();
		}
	}

  /**
   * Saves the current connection configuration (params) to the default config file.
   * (<code>zimcgis.cfg</code> or whatever the value of configFile).
   * The existing configuration file is backed up and saved first
   * with a *.backup extension before saving a new configuration file.
   */
	public void saveConfig() throws IOException {
		File cfgFile = new File( configFile );
		File backupFile= new File(new StringBuffer(String.valueOf(configFile)).append(".backup").toString());

		// backup first (.backup file extension)

		if (cfgFile.exists()) {
			FileReader cfg = new FileReader(cfgFile);
			FileWriter backupCfg = new FileWriter(backupFile);
			int c;
			while ((c=cfg.read()) != -1) {
				backupCfg.write(c);
			}
			(cfg).close();
			(backupCfg).close();
		}

		PrintWriter cfg = new PrintWriter(new FileWriter(cfgFile));
		writeConfig( cfg );
	  (cfg).close();
		setModified( false );
	}

  /**
   * Specifies whether the configuration has been
   * changed, but not saved.
   * When the configuration is saved
   * to disk, this flag is automatically reset.
   * @param newModified <code>true</code> if the configuration has been
   * modified; <code>false</code> otherwise.
   * @see #isModified
   * @see #saveConfig()
   */
	public void setModified( boolean newModified ) { modified = newModified; }

  /**
   * Shuts down connection set.
  **/
	public void shutdown() {
		for ( int i = 0; i < connlist.size(); i++ ) {
			CGIConnection cgic = ( CGIConnection ) connlist.elementAt( i );
			cgic.disconnect();
		}
	}

  /**
   * Gets the size of the connection list.
   * @return Number in the list; generally not zero.
  **/
	public int size() {
		if (connlist == null) { 
			return 0;
		}
		return connlist.size();
	}

  /**
   * Writes out the connection configuration (to a <code>PrintWriter</code>).
   * @param out The <code>PrintWriter</code> to write to.
   */
	public void writeConfig( PrintWriter out ) throws IOException {
		for ( int i = 0; i < connlist.size(); i++ ) {
			CGIConnection cgic = ( CGIConnection ) connlist.elementAt( i );
			cgic.writeConfig( out );
		}
	}
}
