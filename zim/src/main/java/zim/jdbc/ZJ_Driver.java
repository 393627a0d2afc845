package zim.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <B>zJDBC Type-3 Java Driver for ZIMDB
 */
public final class ZJ_Driver implements Driver {

    /**
     * Static initialization of the driver.  This method creates an instance of 
     * the driver and registers it with the DriverManager class.
     */
    static {
        // Registering in the static initializer means loading this class, for example with
        // Class.forName, is enough to make the driver known to DriverManager.
        try {
            ZJ_Driver z = new ZJ_Driver();
            DriverManager.registerDriver(z);
        } catch (Exception e) {
        	System.out.println("Report from ZJ_Driver static: Exception occurred when loading ZIM JDBC Type-3 Driver.");
        	System.out.println(e.getMessage());
        	e.printStackTrace();
        	DriverManager.println("Failed to load ZIM JDBC Type-3 Driver.");
        }
        System.out.println("Report from ZJ_Driver static: ZIM JDBC Type-3 Driver loaded.");
        DriverManager.println("ZIM JDBC Type-3 Driver loaded.");        
        
    }

    /**
     * Prefix expected at the start of the supplied zJDBC URL
     */
    protected final static String ZIMURLPrefix = "jdbc:zim://";
    protected final static String ZIMURLPrefix2 = "jdbc:zim:\\\\";

    /**
     * Construct and initialize ZJ_Driver
     */
    public ZJ_Driver() throws SQLException {
    }

    /**
     * Returns true if the driver thinks that it can open a connection to the
     * given URL.  Typically drivers will return true if they understand the
     * subprotocol specified in the URL and false if they do not.  This driver
     * returns true if URL starts with "jdbc:zim://" (case insensitive).
     *
     * @param url             The URL of the database to connect to
     * @return                True if the driver can connect to the specified
     *                        database.  The current version returns true if
     *                        the URL passed starts with "jdbc:zim://"
     */
    public boolean acceptsURL(String url) throws SQLException {
        // Trimming and lowercasing make the prefix test ignore surrounding blanks and letter case.
        // A null url throws NullPointerException here.
        url = url.trim();
        url = url.toLowerCase();
        if (url.startsWith(ZIMURLPrefix)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Connects to the specified database, using the specified properties.
     *
     * @params url          Database URL
     * @params info         List of arbitrary property information
     *
     * @return              An object that represents a zJDBC connection
     */
    public Connection connect(String url, Properties info) throws SQLException {
        String host, user, password, db, sotimeout;
        int port;
        String temp1;
        // Returning null for a foreign URL, rather than throwing, lets DriverManager go on to
        // other registered drivers.
        if (!acceptsURL(url)) return null;
        StringTokenizer tokened = new StringTokenizer(url.trim().substring(ZIMURLPrefix.length()), ":/\\");
        if (tokened.hasMoreTokens()) {
            host = tokened.nextToken();
        } else {
            throw new SQLException("Host name not found for ZIM JDBC Type-3 Driver", "08001", 0);
        }
        if (tokened.hasMoreTokens()) {
            temp1 = tokened.nextToken();
            // With three tokens the middle one is the port, otherwise the default port is used
            if (tokened.hasMoreTokens()) {
	            // A middle token that is not a decimal integer fails as SQLException, as connect declares.
	            try {
	                port = Integer.valueOf(temp1).intValue();
	            } catch (NumberFormatException e) {
	                throw new SQLException("Port number " + temp1 + " is not a number for ZIM JDBC Type-3 Driver", "01S00", 0);
	            }
	            db = tokened.nextToken();
            }
            else {
            		port = 5001;
	            db = temp1;
            }
        } else {
            throw new SQLException("Expecting a port number and/or database name for ZIM JDBC Type-3 Driver", "01S00", 0);
        }
        
        // Properties.get is a plain table lookup, so defaults chained into info are not consulted.
        // A non-String value under these keys fails the cast.
        user = (String) info.get("user");
        password = (String) info.get("password");
        sotimeout = (String) info.get("SOTimeout");
        // A missing or empty user falls back to "super" and a missing password becomes empty, but
        // a missing SOTimeout stays null.
        if (null == user || user.length() == 0) {
        	user="super";
        }
        if (null == password) {
        	password = "";
        }
        
        return new ZJ_Connection(host, port, db, user, password, sotimeout);
    }

    /**
     * Gets the driver's major version number.
     *
     * @return              This driver's major version number
     */
    public int getMajorVersion() {
        return ZJ_Def.DriverMajorVersion;
    }

    /**
     * Gets the driver's minor version number.
     *
     * @return              This driver's minor version number
     */

    public int getMinorVersion() {
        return ZJ_Def.DriverMinorVersion;
    }

    /**
     * Gets information about the possible properties for this driver.
     *
     * @params url          Database URL
     * @params info         List of arbitrary property information
     *
     * @return              An array of DriverPropertyInfo objects describing 
     *                      possible properties
     */
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        // Lists the three keys that connect reads, each with an empty value. The url and info
        // arguments are not consulted.
        DriverPropertyInfo tempdriverPropertyInfo[] = new DriverPropertyInfo[3];
        tempdriverPropertyInfo[0] = new DriverPropertyInfo("user", "");
        tempdriverPropertyInfo[1] = new DriverPropertyInfo("password", "");
        tempdriverPropertyInfo[2] = new DriverPropertyInfo("SOTimeout", "");
        return tempdriverPropertyInfo;
    }

    /**
     * Reports whether this driver is a genuine zJDBC Compliant driver.
     *
     * @return              False
     */

    public boolean jdbcCompliant() {
        return false;
    }

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
        throw new java.sql.SQLFeatureNotSupportedException("getParentLogger is not supported.");
    }
}
