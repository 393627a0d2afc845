/*
 * Holds the settings and the pool of server connections for one named CGI connection. Settings
 * arrive one line at a time through processCfgLine and can be written back with writeConfig.
 * connect() then builds a JDBC URL and fills a fixed array of ZISConnection slots, one per allowed
 * connection; every checkout, count and stats method indexes that array, so connect() must run
 * first. Requests take a slot through the checkout methods: non-session, new session or existing
 * session. Disabled connections refuse every checkout, and dead slots are rebuilt on demand. The
 * failure counters are bumped by Agent and read for statistics.
 */
package zim.CGIServer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CGIConnection   
{

    private String name;

    /**
     * Session timeout passed to every ZISConnection this object creates; default 900, replaced
     * only by a positive numeric session_timeout value.
     */
    private int timeout;

    /**
     * Pool size used by connect(); default 5, replaced only by a positive numeric
     * max_server_connections value.
     */
    private int maxZSVConns;

    /**
     * Port reported by listeningPort; default 5002, replaced only by a positive numeric cgi_port
     * value.
     */
    private int myportnumber;

    private int ZSVportnumber;

    /**
     * Socket timeout kept as text, default "60", and passed unchanged to each ZISConnection; the
     * so_timeout option replaces it without any numeric check.
     */
    private String sotimeout = new String(String.valueOf(60));

    private String ZSVDatabase;

    /**
     * Text of the zim_server_port option; createURL puts it after the colon in the URL.
     */
    private String ZSVServer;

    private String ZSVDomain;

    private Security security;

    /**
     * Set by a bare captureno line and never cleared here; Agent then runs a file-copy statement
     * instead of streaming rows.
     */
    private boolean captureno = false;

    /**
     * When false, every checkout method returns null at once, which Agent reports as all sessions
     * busy.
     */
    private boolean enabled = true;
 
    /**
     * Pool slots created by connect(); restart methods replace dead entries in place, so a
     * ZISConnection reference held elsewhere may no longer be in the array.
     */
    private ZISConnection[] zis;

    /**
     * Number of slots built by connect(); the checkout, restart, reconnect and disconnect loops
     * run to this value.
     */
    private int size;

    private String url;

    /**
     * Empty by default; writeConfig writes the user and password only when they are non-empty.
     */
    private String userid = "";

    private String passwd = "";



    private int  toobusycnt = 0;

    private int  nopermissioncnt = 0; 

    private int timeoutcnt = 0;
    // File option names

    
    private final String domainopt   = new String("zim_server_domain");

    /**
     * Option names are matched as lowercase prefixes of a config line, and writeConfig writes the
     * same names back.
     */
    private final String cgiportopt  = new String("cgi_port");

    private final String timeoutopt  = new String("session_timeout");

    private final String maxconnopt  = new String("max_server_connections");

    private final String databaseopt = new String("zim_server_database");

    private final String servportopt = new String("zim_server_port");

    private final String securityopt = new String("security");

    private final String sotimeoutopt = new String("so_timeout");

    private final String capturenoopt = new String("captureno");

    private final String useropt = new String("zim_server_user");

    private final String passwordopt = new String("zim_server_password");


    /**
     * Sets the defaults; the server and database stay null until config lines set them, so valid()
     * is false for a fresh object.
     */
    public CGIConnection(String connname)
    {
        name        = new String(connname);
        timeout     = 900;
        maxZSVConns = 5;
        myportnumber = 5002;
        ZSVDatabase  = null;
        ZSVServer    = null;
        security     = new Security();
        ZSVportnumber = 0;
    }

    synchronized public  void addNoPermission()
    {
        nopermissioncnt++;
    }

    synchronized public void addTimeout()
    {
        timeoutcnt++;
    }

    synchronized public void addTooBusy()
    {
        toobusycnt++;
    }


    protected boolean captureNo()
    { 
        return(captureno);
    }


    /**
     * Builds the URL from domain, server and database, then opens one ZISConnection per configured
     * slot, named like "name#0". A failing constructor throws SQLException out of this method,
     * leaving the slots from that point on null and size unchanged.
     */
    protected void connect()
    throws SQLException, UnknownHostException
    {
        CGILog.logEvent("Creating connections",
            0, CGILog.CGI_INFORMATIONMSG, toString());  

        url = createURL(getDomain(),
                         getServer(),
                         getDatabase());
 
        zis = new ZISConnection[getMaxConnections()]; 

        for (int i = 0; i < getMaxConnections(); i++)
        {
            zis[i] = new ZISConnection(getTimeout(),
                                       url,
                                       this.userid,
                                       this.passwd,
                                       getSOTimeout(),
                                       this.name + "#" + i);  
            
        }

        size = getMaxConnections();

        CGILog.logEvent("Connections created", 
            0, CGILog.CGI_INFORMATIONMSG, toString());
    }



    private String createURL(String domain, String server, String database)
    throws UnknownHostException
    {
        if (domain == null)
        {
            InetAddress ina = InetAddress.getLocalHost();
            domain = ina.getHostAddress();
        }
        else if (!isRawIPAddress(domain)) {
            InetAddress ina = InetAddress.getByName(domain);
            domain = ina.getHostAddress();
        }

        return (new String("jdbc:zim://" + domain + ":" + server + "/" 
                                    + database));

    }


    /**
     * Disconnects and logs only the slots still connected; dead slots are skipped.
     */
    public void disconnect()
    {
        CGILog.logEvent("Disconnecting connections",
                0, CGILog.CGI_INFORMATIONMSG, toString()); 

        for (int i = 0; i < size; i++)
        {
            if (zis[i].isConnected())
            {
                CGILog.logEvent("Disconnecting " + url,
                    0, CGILog.CGI_INFORMATIONMSG, toString() + "#" + i);


                zis[i].disconnect();
            }
        }
        CGILog.logEvent("Connections disconnected",
                         0, CGILog.CGI_INFORMATIONMSG, toString());  
    }


    public int getAgents()
    {
       return (maxZSVConns);
    }


    /**
     * Counts slots that are both connected and busy; getAgentsConnected counts connected slots
     * over the same range.
     */
    public int getAgentsBusy()
    {
       int count = 0;

       for (int i = 0; i < maxZSVConns; i++)
        {
            if (zis[i].isConnected() && zis[i].isBusy())
                count++;
        }

        return (count);
    }


    
    public int getAgentsConnected()
    {
        int count = 0;
        for (int i = 0; i < maxZSVConns; i++)
        {
            if (zis[i].isConnected())
                count++;
        }

        return (count);

    }


    /**
     * One fresh session ID is drawn before the scan and offered to each connected slot in index
     * order; the first slot that accepts it is returned. If none accepts it, dead slots are
     * restarted with getRestartForSession, which draws its own IDs.
     */
    public ZISConnection getConnectionForSession
    ( boolean debug)
    {
	if( !isEnabled() ) {
	    return null;
	}
        int sid = CGIStart.nextSessionID();
        /* Starting from zero, traverse until we find a connection
         * that is free. Untill we check it out nobody else can.
         */
        for (int i = 0; i < size; i++)
        {
            if (zis[i].isConnected() && zis[i].checkOutNewSession(sid, debug))
                return(zis[i]);
        }
 
        // restart any dead connections and return
        // an id
        return( getRestartForSession(debug));
    }


    public int getConnPort() 
    {
        return (ZSVportnumber);
    }


    /**
     * Precondition: the database option must have been set (see valid()); an empty value yields
     * null.
     */
    public String getDatabase()
    {
        if(ZSVDatabase.length() <= 0)
            return null;
        return(ZSVDatabase); 
    }


    /**
     * Returns null for an unset or empty domain, which makes createURL use the local host.
     */
    public String getDomain()
    {

        if(ZSVDomain == null || ZSVDomain.length() <= 0)
            return null;

        return (new String(ZSVDomain)); 
    }



    /**
     * Scans connected slots from index 0 and returns the first that accepts a non-session
     * checkout; otherwise it tries to restart a dead slot, and null means none could be had.
     */
    public ZISConnection  getFreeConnection(boolean debug)
    {
        if( !isEnabled() ) {
            return null;
        }
        /* Starting from zero, traverse until we find a connection
         * that is free. Untill we check it out nobody else can.
         */
        for (int i = 0; i < size; i++)
        {
            if (zis[i].isConnected() && zis[i].checkOutNonSession(debug))
                return(zis[i]);
        }
 
        // returns connection if restarted, or null otherwise.
        return( getRestart( debug ));
    }

   
    /**
     * Combines both checkout modes; in new-session mode a fresh session ID is drawn for each slot
     * tried, so IDs are used up even by refused attempts.
     */
    public ZISConnection getFreeConnection(boolean newsession,
                                           boolean debug)
    { 
        if( !isEnabled() ) {
            return null;
        }
        /* Starting from zero, traverse until we find a connection
         * that is free. Untill we check it out nobody else can.
         */
        for (int i = 0; i < size; i++)
        {
	    if( zis[i].isConnected() ) {
		if( newsession ) {
		    if( zis[i].checkOutNewSession( CGIStart.nextSessionID(), debug)) {
			return zis[i];
		    }
		} else if( zis[i].checkOutNonSession( debug )) {
		    return(zis[i]);
		}
	    }
        }
 
        // no free connections,
        // returns connection if restarted, or null otherwise.
        return( newsession ? getRestartForSession( debug ) : getRestart( debug ));
    }

 

    public int getMaxConnections()
    {
        return(maxZSVConns);
    }


    public String getName()
    {
        return(name);
    }


    synchronized protected short getNoPermission()
    {
        return((short)nopermissioncnt);
    }



    /**
     * Synchronized so that two requests cannot rebuild the same dead slot at once. Each dead slot
     * in index order is replaced with a new ZISConnection; if it connects, its restart counter is
     * bumped and it is checked out for a non-session request. A SQLException is logged and the
     * scan moves on to the next slot, and null means no slot was restarted and checked out.
     */
    synchronized private ZISConnection getRestart( boolean debug )
    {
        // Go through the connections starting at zero
        // and restart the dead ones.
        // Synchronized, so that two requests do not both restart
        // the same dead one.

        for (int i = 0; i < size; i++)
        {
            if (!zis[i].isConnected())
            {
                // restart the server
                try
                {
                    CGILog.logEvent("Attempting to restart " + url,
                        (0), CGILog.CGI_INFORMATIONMSG, toString() + "#" + i);

                    zis[i] = new ZISConnection(getTimeout(),
                                                      url, userid, passwd, getSOTimeout(), toString() + "#" + i);
                                                              

                    if (zis[i].isConnected())
                    {
                        zis[i].getConnStats().addRestart();

                        if(zis[i].checkOutNonSession(debug))
                            return(zis[i]);
                    }

                }

                catch(SQLException e)
                {
                    CGILog.logEvent("Restart of "+ url +"failed: " + 
                                   e.getMessage(),
                                    (0), CGILog.CGI_INFORMATIONMSG, toString() + "#" + i);

                }


            }
        }
        return null;
    }


    /**
     * Same scan as getRestart, but a restarted slot is checked out for a new session with a
     * freshly drawn session ID.
     */
    synchronized private ZISConnection getRestartForSession
    (boolean debug)
    {
        // Go through the connections starting at zero
        // and restart the dead ones.
        // Synchronized, so that two requests do not both restart
        // the same dead one.

        for (int i = 0; i < size; i++)
        {
            if (!zis[i].isConnected())
            {
                // restart the server
                try
                {
                    CGILog.logEvent("Attempting to restart " + url, 
                        (0), CGILog.CGI_INFORMATIONMSG, toString() + "#" + i);

                    zis[i] = new ZISConnection(getTimeout(), 
                                                       url, userid, passwd, getSOTimeout(), toString() + "#" + i);
                                                        
                    if (zis[i].isConnected())
                    {
                        zis[i].getConnStats().addRestart();
 
                        if(zis[i].checkOutNewSession(
                            CGIStart.nextSessionID(), debug))
                            return(zis[i]);
                    }

                }

                catch(SQLException e)
                {
                    CGILog.logEvent("Restart of "+ url +"failed: " + 
                                   e.getMessage(),
                                    (0), CGILog.CGI_INFORMATIONMSG, toString() + "#" + i);

                }

            }
        }
        return null;
    }


    public Security getSecurity()
    {
        return(security);
    }


    /**
     * Precondition: the server option must have been set (see valid()); an empty value yields
     * null.
     */
    public String getServer()  
    {

        if(ZSVServer.length() <= 0)
            return null;
        return(new String(ZSVServer));
    }


    /**
     * Only a slot that accepts this session ID through checkOutSession is returned; null covers a
     * disabled connection, an unknown or expired ID, or a session whose slot is dead.
     */
    public ZISConnection  getSessionConnection(int sid,
                                               boolean debug) 
    {
        if( !isEnabled() ) {
            return null;
        }
        for (int i = 0; i < size; i++)
        {
            if (zis[i].isConnected() && zis[i].checkOutSession(sid, debug))
               return(zis[i]);
        }
        return (null);
    }


    public String getSOTimeout()
    {
        return(sotimeout);
    }

    public String getTemplate(String p)
    {
        if( security == null )
            return "";
        return security.getTemplate(p);
    }


    public String getUser()
    {
        return(userid);
    }


    public String getPassword()
    {
        return(passwd);
    }


    public int getTimeout() 
    {
        return(timeout);
    } 

    
    protected short getTimeoutCnt()
    {
        return ((short)timeoutcnt);
    }


    synchronized protected short getTooBusy()
    {
        return((short)toobusycnt);
    }


    protected String getURL()
    {
        return(url);
    }


    /**
     * Collects each slot's stats object, in slot order, into a new array sized to the configured
     * maximum.
     */
    protected ZISConnectionStats[] getZISStats()
    {
        ZISConnectionStats[] ziscs = new ZISConnectionStats[getMaxConnections()];

        for (int i = 0; i < getMaxConnections(); i++)
        {
            ziscs[i] = zis[i].getConnStats();
        }

        return(ziscs);
    }


    /**
     * Security counts as configured when at least one allowed program has been added.
     */
    public boolean hasSecurity()
    {
        if (security.getAllowedPrograms().size() != 0)
            return true;
        else
            return(false);
    }

    public boolean hasTemplate(String p)
    {
        if( security == null )
            return false;
        return security.hasTemplate(p);
    }

    public boolean isEnabled()
    {
        return enabled;
    }


    /**
     * True only for a non-empty string of digits, e.g. "5010" is true while "" and "50a" are
     * false. A digit string too large for an int, such as "99999999999", passes here but makes the
     * callers' Integer.parseInt throw NumberFormatException.
     */
    protected boolean isNumber(String s)
    {
       
        for (int i = 0; i < s.length(); i++)
        {
            if (!Character.isDigit(s.charAt(i)))
                return(false);
            else
                continue;
        }

        return(s.length() > 0);
    }

    private static boolean isRawIPAddress(String domain)
    {
        int c = 0;

        for( int i=0; i<domain.length(); i++ ) {
            if( domain.charAt(i)=='.' ) {
                c++;
            }
        }

        if( c == 3 )
            return true;

        return false;
    }


    /**
     * With no Security object every program is allowed; otherwise the decision is delegated to it.
     */
    public boolean isRunnable(String s)
    {

        if (security == null)
            return(true);
        else
            return(security.isRunnable(s));
    }


    public int listeningPort()
    {
        return(myportnumber);
    }


    /**
     * Precondition: the line is non-empty, since charAt(0) throws on an empty string. Lines
     * starting with % are comments. Options are matched case-insensitively by prefix, in the order
     * below, and the value is the rest of the line trimmed with its original case. For example
     * "CGI_PORT 5010" sets the port to 5010, while "cgi_port 0" or "cgi_port x" leaves it
     * unchanged.
     */
    public void processCfgLine(String cfgline)
    {
        if (cfgline.charAt(0) == '%') // comment
            return;
        
        if (cfgline.toLowerCase().startsWith(domainopt)) 
        {
            ZSVDomain = new String(cfgline.substring(domainopt.length()).trim());
        }
        else if (cfgline.toLowerCase().startsWith(cgiportopt)) 
        {
                String scgiport = new String(cfgline.substring(
                                                      cgiportopt.length()).trim());

                if (isNumber(scgiport) && Integer.parseInt(scgiport.trim()) > 0)
                    myportnumber = Integer.parseInt(scgiport.trim());
        }
        else if (cfgline.toLowerCase().startsWith(timeoutopt)) 
        {

                String stimeout = new String(cfgline.substring(
                                                timeoutopt.length()).trim());

                if (isNumber(stimeout) && Integer.parseInt(stimeout.trim()) > 0)
                    timeout = Integer.parseInt(stimeout.trim());
        }
        else if (cfgline.toLowerCase().startsWith(maxconnopt)) 
        {


                String smaxZSVConns = new String(cfgline.substring(
                                                     maxconnopt.length()).trim());

                if (isNumber(smaxZSVConns) && 
                    Integer.parseInt(smaxZSVConns.trim()) > 0)
                maxZSVConns = Integer.parseInt(smaxZSVConns.trim());

                }
        else if (cfgline.toLowerCase().startsWith(databaseopt)) 
        {
                ZSVDatabase = new String(cfgline.substring(
                                               databaseopt.length()).trim());
                
        }
        else if (cfgline.toLowerCase().startsWith(servportopt))
        {
                ZSVServer = new String(cfgline.substring(
                                           servportopt.length()).trim());
                
        }
        else if (cfgline.toLowerCase().startsWith(securityopt))
        {
                 security.add(cfgline.substring(securityopt.length()).trim()); 
        }
        else if (cfgline.toLowerCase().startsWith(sotimeoutopt))
        {
                 sotimeout = new String(cfgline.substring(
                                            sotimeoutopt.length()).trim());
        }
        else if (cfgline.toLowerCase().startsWith(capturenoopt))
        {
                 // The rest of the line is ignored; the option's presence alone turns capture on.
                 captureno = true;
        }
        else if (cfgline.toLowerCase().startsWith(useropt))
        {
                 userid = new String(cfgline.substring(useropt.length()).trim());
        }
        else if (cfgline.toLowerCase().startsWith(passwordopt))
        {
                 passwd = new String(cfgline.substring(passwordopt.length()).trim());
        }
        else 
        {
                 // Unmatched lines are logged as errors and otherwise ignored.
                 CGILog.logEvent("Unknown configuration option: " + cfgline,
                                   0, CGILog.CGI_ERRORMSG, 
                                   name);

        }
    }


    /**
     * Rebuilds every dead slot without checking it out; a failure is logged and the loop goes on
     * to the next slot.
     */
    public void reconnect()
    {
        CGILog.logEvent("Reconnecting connections",
            0, CGILog.CGI_INFORMATIONMSG, toString()); 

        for (int i = 0; i < size; i++)
        {
            if (!zis[i].isConnected())
            {
                // restart the server
                try
                {
                    zis[i] = new ZISConnection(getTimeout(), 
                       url, userid, passwd, getSOTimeout(), toString() + "#" + i);


                    if (zis[i].isConnected())
                        zis[i].getConnStats().addRestart();

                }

                catch(SQLException e)
                {
                    CGILog.logEvent("Reconnect of "+ url +"failed: " + 
                                   e.getMessage(),
                                    (0), CGILog.CGI_INFORMATIONMSG,  toString() + "#" + i);

                }


            }
        }

        CGILog.logEvent("Connections reconnected",
            0, CGILog.CGI_INFORMATIONMSG, toString());
    } 


    /**
     * Clears every slot's statistics and the three failure counters; unlike the increment methods,
     * this is not synchronized.
     */
    public void resetStats()
    {
        for (int i = 0; i < maxZSVConns; i++)
            zis[i].resetStats();

        toobusycnt = 0;
        nopermissioncnt = 0;
        timeoutcnt = 0;
    }


    /**
     * Changes take effect on the next checkout call; connections already checked out are not
     * affected.
     */
    public void setEnabled(boolean newEnabled)
    {
        enabled = newEnabled;

	if( enabled ) {
	    CGILog.logEvent("Connection enabled",
		    0, CGILog.CGI_INFORMATIONMSG, toString());  
	} else {
	    CGILog.logEvent("Connection disabled",
		    0, CGILog.CGI_INFORMATIONMSG, toString());
	}
    }


    public void setSecurity(Security newSecurity)
    {
        security = newSecurity;
    }


    public String toString()
    {
        return(getName());
    }


    /**
     * Server and database are required to build the URL; getServer and getDatabase rely on both
     * being non-null.
     */
    public boolean valid()
    {
        if (ZSVServer == null || ZSVDatabase == null)
            return(false);
        else
            return(true);
    }


    /**
     * Writes a bracketed section header followed by the option lines processCfgLine understands.
     * The domain, captureno, user and password lines appear only when set, and there is one
     * security line per allowed program.
     */
    public void writeConfig(PrintWriter out)
    throws IOException
    {
        out.println("[" + name + "]");
        if (getDomain() != null)
            out.println(domainopt + " " + ZSVDomain);
        out.println(cgiportopt + " " + myportnumber);
        out.println(servportopt + " " + ZSVServer);
        out.println(databaseopt + " " + ZSVDatabase);
        out.println(maxconnopt + " " + maxZSVConns);
        out.println(timeoutopt + " " + timeout);
        out.println(sotimeoutopt + " " + sotimeout);
        if (captureno)
            out.println(capturenoopt);
        if (userid.length() > 0)
            out.println(useropt + " " + userid);
        if (passwd.length() > 0)
            out.println(passwordopt + " " + passwd);


        Map allowedPrograms = security.getAllowedPrograms();

        Set s = allowedPrograms.entrySet();

        Iterator i = s.iterator();

        while (i.hasNext())
        {
            Map.Entry me = (Map.Entry) i.next();

            String programName = (String)me.getKey();
            String programTemplate = (String)me.getValue();

            // A non-empty template is appended directly after the program name, with no separator
            // added here.
            if(programTemplate.equals(""))
                out.println(securityopt + " " + programName);
            else
                out.println(securityopt + " " + programName + programTemplate);
        }
    }
}
// end of zim/CGIServer/CGIConnection.java
