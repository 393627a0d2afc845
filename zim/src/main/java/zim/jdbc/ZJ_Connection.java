package zim.jdbc;

import java.io.IOException;
import java.net.SocketException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

/**
 * JDBC connection that owns one ZJ_Socket to the server and caches the system metadata loaded at
 * login. Statements made here share that socket.
 */
public final class ZJ_Connection implements Connection {
    
    //===========================================
    // Data 
    //===========================================
   
   /**
    * Socket connected to this Connection.
    */
    private ZJ_Socket theSocket = null; 
   
   /**
    * Driver of this Connection.
    */
    private ZJ_Driver theDriver = null;

   /**
    * The Statement used for gather Metadata.
    */    
    private ZJ_Statement theMetaStmt;
    
   /**
    * The connection URL.
    */
    private String url = null;   //jdbc:zim://host:port/database

   /**
    * Name of host the socket will connect to.
    */                                                                
    private String host = null;                                                                
   
   /**
    * Port the socket will connect to.
    */
    private int port = 5001;                                                   
   
   /**
    * Name of server logical database.
    */                                           
    private String database = null;                                                    
    
    /**
     * Name of user.
     */
    private String user = "";                                                                
   
    /**
     * List of TableEnt, used to hold table/view meta data.
     */
    private Vector tableEnts; 
    
    /**
     * List of TableCol, used to hold table/view column meta data.
     */
    private Vector tableCols;
    
    /**
     * List of ZJ_Procedure, used to hold procedure meta data.
     */
    private Vector procInfo;
    
    /**
     * List of ZJ_ProcCol, used to hold procedure parameter meta data.
     */
    private Vector procCols;
    
    /**
     * List of ZJ_SetEnt, used to hold procedure result set meta data.
     */
    private Vector setEnts;
    
    /**
     * List of ZJ_SetCol, used to hold procedure result set column meta data.
     */
    private Vector setCols;
    
    /**
     * Password of user.
     */
    private String password = "";
    
    /**
     * True if this is still a valid connection.
     */
    private boolean inConn = false;  
                                            
   /**
    * True if a transaction is in progress.
    */  
    private boolean inTransaction; 

    /**
     * True if autocommit handling.
     */
    private boolean autoCommit = true;
    
    /**
     * True if Transaction is readonly.
     */
    private boolean readOnly = false;
	
   
    //===========================================
    // Constructor
	//===========================================
	/**
	 * Create a new connection and attach to socket via JDBC Type-III driver.
	 */
    protected ZJ_Connection (String thost, int tport, String tdatabase, String tuser, String tpassword) throws SQLException {

        // Throws ClassCastException unless the driver registered for the jdbc:zim scheme is a
        // ZJ_Driver.
        theDriver = (ZJ_Driver) DriverManager.getDriver("jdbc:zim://");   
        host = thost;
        port = tport; 
        database = tdatabase;
        user = tuser;
        password = tpassword;
        
		try {
			theSocket = new ZJ_Socket(host, port, database, user, password);
		}
		catch (IOException e) {
            throw new SQLException("\nFailed to connect to ZIM Integrated Server [host:" + thost + " port:" + tport + "]: " + e.getMessage());
		}
		System.out.println("Socket established. Trying to login in...");
        // Must be true before login and zjInitSysMetaData, because setAutoCommit and commit there
        // call zjCheckConnection.
        inConn = true; //In a connection (but not in a transaction)                  
        try {
            zjDBLogin(user, password);
        }
        catch (SQLException e) {
            // The cause is not chained, so this message replaces the login error text.
            inConn = false; //Do not have a valid connection
            try { theSocket.close(); } catch (IOException ie) {} // nothing else can close it
            theSocket = null; 
            throw new SQLException ("Login failed using user: " + tuser);
        }  
        inTransaction = false; // no open transaction.
        autoCommit = true;
        readOnly = false;
        // Loads every metadata list once. Later zjMeta* lookups read only these cached lists.
        zjInitSysMetaData();
        System.out.println("Login successful. Ready to proceed.");		
    }
    
 	/**
 	 * Create a new connection and attach to socket, with a socket timeout given in seconds.
 	 */
    protected ZJ_Connection (String thost, int tport, String tdatabase, String tuser, String tpassword, String sotimeout) throws SQLException {

        theDriver = (ZJ_Driver) DriverManager.getDriver("jdbc:zim://");   
        host = thost;
        port = tport; 
        database = tdatabase;
        user = tuser;
        password = tpassword;
        
		try {
			theSocket = new ZJ_Socket(host, port, database, user, password);
		}
		catch (IOException e) {
            throw new SQLException("\nFailed to connect to ZIM Integrated Server [host:" + thost + " port:" + tport + "]: " + e);
		}
		System.out.println("Socket established. Trying to login in...");
        inConn = true; //In a connection (but not in a transaction)                  
        try {
            zjDBLogin(user, password);
        }
         catch (SQLException e) {
            inConn = false; //Do not have a valid connection
            try { theSocket.close(); } catch (IOException ie) {} // nothing else can close it
            theSocket = null;
            throw new SQLException ("Login failed using user: " + tuser);
        }
        inTransaction = false; // no open transaction.
        autoCommit = true;
        readOnly = false;
        zjInitSysMetaData();
        // The timeout is given in whole seconds and is set only after login and the metadata load,
        // so those steps run without it. For example, "30" becomes 30000 milliseconds. A
        // non-numeric value throws NumberFormatException.
        if (sotimeout != null)  {
            setSOTimeout(Integer.parseInt(sotimeout) * 1000);
        }
        System.out.println("Login successful.");		
    }
    
    
    //===========================================
    // Methods that do something
	//===========================================
   	/**
	 * Reset all warnings <code>currently</code> not implemented.
	 */
    public void clearWarnings() throws SQLException {}
    
	/**
	 * Close the connection and reset all resource.
	 */
    public void close() throws SQLException {
            
        // Throws on a closed connection, so a second close fails instead of doing nothing.
        zjCheckConnection(); 
                                                                                                                                  
        //remove all meta data                                             
		if (tableEnts != null) tableEnts.removeAllElements();
        if (setEnts   != null) setEnts.removeAllElements();
        if (tableCols != null) tableCols.removeAllElements();
        if (setCols   != null) setCols.removeAllElements();
        if (procInfo  != null) procInfo.removeAllElements();
        if (procCols  != null) procCols.removeAllElements();
        
        //Commit any activities so far.
        try {
            // Commit runs before the socket closes, so in manual mode the open transaction is
            // ended first. In autoCommit mode commit sends nothing. If either step throws, inConn
            // stays true.
            commit();
            theSocket.close();
        }
        catch (IOException e) {
            theSocket = null;
            throw new SQLException(e.getMessage() + "\nSocket failed to close on disconnect", "S1000", 0);
        }
        catch (SQLException e) {
            throw new SQLException(e.getMessage() + "\nCommit failed on disconnect", "S1000", 0);
        }                          
        inConn = false; 
        inTransaction = false;
        System.out.println("Disconnected and Socket closed.");     
    }     
    
	/**
	 * Transaction commit (ends the current transaction).
	 */
    public void commit() throws SQLException {
        zjCheckConnection();
        // In autoCommit mode each statement ends its own transaction, so there is nothing to
        // commit here.
        if (!autoCommit) {
            try {
                zjEndTransaction();
                // A new transaction begins straight after the end, so in manual mode one stays
                // open on the server. Its read mode follows the current readOnly flag.
                zjBeginTransaction(readOnly ? ZJ_Def.ZSVREADTRANS : ZJ_Def.ZSVRWTRANS);  //Begin Transaction
            }
            catch (IOException e) {
                throw new SQLException("Commit failed", "S1000", 0);
            }
        }
    }
    
	/**
	 * Create statement (version as per JDBC interface).
	 */
    public Statement createStatement() throws SQLException {
       return new  ZJ_Statement(this, theSocket);  
    }    
    
	/**
	 * Create statement. Note: Not supported.
	 */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        throw new SQLException("createStatement is not supported");
    }   
    
	/**
	 * Is the connection in a autoCommit mode.
	 * <b>@return</b> <code>boolean</code> True if in autoCommit mode.
	 * False otherwise.
	 */
    public boolean getAutoCommit() throws SQLException {
        zjCheckConnection();
        return autoCommit;
    }
    
    /**
     * Get Catalog. Not supported.
     */
    public String getCatalog() throws SQLException {
        throw new SQLException("Catalog operation not supported by " + ZJ_Def.DriverName, "IM001", 0);
    }
    
    /**
     * Get the database meta data. 
     * <b>@return</b> <code>zim.jdbc.ZJ_DatabaseMetaData</code>.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        zjCheckConnection();
        return new ZJ_DatabaseMetaData(this, theDriver);
    }
 
	/**
	 * Get the Transaction mode. Note: Not supported.
	 */	
    public int getTransactionIsolation() throws SQLException {
        zjCheckConnection();
        // Always reports serializable. setTransactionIsolation never changes it.
        return Connection.TRANSACTION_SERIALIZABLE;
    }
        
	/**
	 * Get warnings. Note: Not supported.
 * @return null 
	 */	
  public SQLWarning getWarnings() throws SQLException {
    return null;
  }
     
    /**
     * Get Connection state.
	 * <b>@return</b> <code>boolean</code> True if connection closed.
     */
    public boolean isClosed() throws SQLException {
        // Not guarded by zjCheckConnection, so it never throws.
        if (inConn == false) return true;
        return false;
    }
    
    /**
     * Get Transaction state.
	 * <b>@return</b> <code>boolean</code> True if in Transaction.
     */
    public boolean isInTransaction() throws SQLException {
        zjCheckConnection();
        return(inTransaction);
    }
    
	/**
	 * Is connection read only?
	 * <b>@return</b> <code>boolean</code> True if connection read only.
	 */
    public boolean isReadOnly() throws SQLException {
        zjCheckConnection();
        return readOnly;
    }
    

    
    /**
     * Rewrites each ? outside double-quoted strings as !n, numbered from 1 in order of appearance.
     * For example, a = ? and b = "x?" and c = ? becomes a = !1 and b = "x?" and c = !2.
     */
    public String nativeSQL(String sql) throws SQLException {        
        StringBuffer cmdline = new StringBuffer(sql);
        boolean insideString = false;
        int k = 1;
        //Convert ? outside of strings to !n; skip escaped characters inside strings.      
        for (int i = 0; i < cmdline.length(); i++) {
            switch (cmdline.charAt(i)) {
                case '"':
                    // Only double quotes delimit strings here, so a ? between single quotes is
                    // still replaced.
                    insideString = !insideString;
                    break;
                case '?':
                    if (!insideString) {
                        cmdline.replace(i, i + 1, "!" + k);
                        k++;
                        // Steps past the inserted '!' so the scan resumes inside the number.
                        // Digits are not special, so rescanning numbers above 9 is harmless.
                        i++;
                    }
                    break;
                case '\\':
                    // Inside a string a backslash skips the next character, so an escaped quote
                    // does not end the string. Outside strings a backslash is left alone.
                    if (insideString) {
                        i++;
                    }
            }
        }
        return cmdline.toString();
    }
    
    /**
     * Give return a CallableStatement.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        return new ZJ_CallableStatement(this, theSocket, sql);
    }

    /**
     * Note: Not supported.
     */ 
    public CallableStatement prepareCall(String sql, int ResultSetType, int resultSetConcurrency) throws SQLException {
        throw new SQLException("prepareStatement is not supported") ;
    }
    
    /**
     * Give a PreparedStatemnt.
     */
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new ZJ_PreparedStatement(this, theSocket, sql);

    }
    
    /**
     * Note: Not supported.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException{
        throw new SQLException("prepareStatement is not supported");
    }

    /**
     * In autoCommit mode this does nothing.
     */
    public void rollback() throws SQLException {
        zjCheckConnection();       
        if (!autoCommit) {  //Rollback cancels the transaction and begins a new one. 
            try {
                zjCancelTransaction();
                zjBeginTransaction(readOnly ? ZJ_Def.ZSVREADTRANS : ZJ_Def.ZSVRWTRANS);    //Begin Transaction
            } 
            catch (IOException e) {
                throw new SQLException("Rollback failed!" + e.getMessage(), "S1000", 0);
            }
        }
    }
    
    public void setAutoCommit(boolean flag) throws SQLException {     
        zjCheckConnection(); 
        // Turning autoCommit on from manual mode ends, and so commits, the open transaction.
        // Turning it off sends nothing to the server.
        if (!autoCommit && flag) {
            try {
                zjEndTransaction();
            } catch (IOException e) {
                throw new SQLException ((e.getMessage()), "S1000", 0);
            }
        }
        autoCommit = flag;       
    }
    
    public void setCatalog(String catalog) throws SQLException {
        throw new SQLException("Catalog operation not supported by " + ZJ_Def.DriverName, "S1C00", 0);
    }
    
    public void setReadOnly(boolean flag) throws SQLException{
        zjCheckConnection();
        // readOnly is read only when a transaction begins, so a change takes effect at the next
        // commit or rollback in manual mode.
        if (!inTransaction) {
            readOnly = flag;
        } else {
            throw new SQLException("Transaction flag cannot be set to ReadOnly while in a transaction.", "S1000", 0);
        }
    }
    

    /**
     * Takes milliseconds. The six-argument constructor converts its seconds value before calling.
     */
    public void setSOTimeout (int sotimeout) {
        try {
            theSocket.setSoTimeout(sotimeout);
        }
        catch (SocketException e) {;}
    }

    
    public void setTransactionIsolation(int x) throws SQLException {
        zjCheckConnection();
        // Only the in-transaction check is enforced. Any level is accepted and then ignored.
        if (inTransaction) {
            throw new SQLException("TransactionIsolation flag cannot be set while in a transaction", "S1010", 0);
        }
        //dummy: do not do anything
    }
    
    /**
     * Each request clears the shared send buffer first, so no bytes from an earlier request go
     * with it. The opcode and the transaction type are written as 16-bit values.
     */
    private void zjBeginTransaction(int TransType) throws IOException, SQLException {
        zjCheckConnection();
        theSocket.clear();                        // clear the contents of the current send-receive buffer.
        theSocket.putZSVInt16(ZJ_Def.ZS_BGTR); // add ZS_BGTR code to the socket buffer.
        theSocket.putZSVInt16(TransType);    // add trans type (ZSVRWTRANS or ZSVREADTRANS) to buffer.
        // The flag is set before the send, so it stays true if socketSendReceive throws.
        inTransaction = true;
        theSocket.socketSendReceive();
    }    
   
    private void zjCancelTransaction() throws IOException, SQLException {
        zjCheckConnection();
        theSocket.clear();
        theSocket.putZSVInt16(ZJ_Def.ZS_CNTR);
        inTransaction = false;  
        theSocket.socketSendReceive(); 
    }
    
    /**
     * Reads only the local inConn flag. It does not probe the socket.
     */
    protected void zjCheckConnection() throws SQLException {
        if (inConn != true) {          
            throw new SQLException("Not in a valid connection", "XOPEN/StateCode", 0);
        }
    }
    
    /**
     * An empty user logs in as "super". An empty password leaves out the password operand. A null
     * user or password throws NullPointerException.
     */
    private void zjDBLogin(String user, String password) throws SQLException {
        Statement loginSession = createStatement();
        if (user.length() == 0) user = "super";
        if (password.length() == 0) {
            loginSession.executeUpdate("login " + zjQuoteLiteral(user));                             
        }
        else {
            loginSession.executeUpdate("login " + zjQuoteLiteral(user) + " " + zjQuoteLiteral(password));                             
        }
        loginSession.close();
    }
    
    /**
     * Wraps the value in single quotes and doubles each embedded quote. For example, O'Neil
     * becomes 'O''Neil'.
     */
    private static String zjQuoteLiteral(String value) {
        StringBuffer quoted = new StringBuffer(value.length() + 2);
        quoted.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                quoted.append('\'');
            }
            quoted.append(c);
        }
        quoted.append('\'');
        return quoted.toString();
    }
    
    private void zjEndTransaction() throws IOException, SQLException {
        zjCheckConnection();
        theSocket.clear();
        theSocket.putZSVInt16(ZJ_Def.ZS_ENTR);
        inTransaction = false;             
        theSocket.socketSendReceive();
    }
    
    protected String zjGetURL() {
        return "jdbc:zim://" + host + ":" + port + "/" + database;
    }

    protected String zjGetUserName() {
        return user;
    }
    
    /**
     * Loads every list inside one manual transaction. setAutoCommit(false) sends nothing, commit
     * ends the work and begins a new transaction, and setAutoCommit(true) ends that one.
     */
    private void zjInitSysMetaData() throws SQLException {
        try {
            setAutoCommit(false);
            theMetaStmt = (ZJ_Statement) createStatement();
            tableEnts = theMetaStmt.zjGetTableEnts();
            procInfo = theMetaStmt.zjGetProcedureInfo();
            setEnts = theMetaStmt.zjGetSetEnts();
            tableCols = theMetaStmt.zjGetTableCols("");
            procCols = theMetaStmt.zjGetProcCols("");
            setCols = theMetaStmt.zjGetSetCols("");
            commit();
            setAutoCommit(true);
        } catch (SQLException e) {
            // The constructors are the only callers, so the connection is never handed out and its
            // socket is closed here. The rethrown exception has no SQLState, and the cause is not chained.
            try { theSocket.close(); } catch (IOException ie) {}
            throw new SQLException(e.getMessage() + "\nError accessing System Metadata\n");
        }
    }
    
    /**
     * Called after a statement runs. It ends the server transaction only in autoCommit mode; in
     * manual mode the transaction stays open until commit or rollback.
     */
    protected void zjLeaveTransaction() throws SQLException {
        zjCheckConnection();
        try {
            if (autoCommit) {
                inTransaction = false;
                zjEndTransaction();
            }
        } catch (IOException e) {
            throw new SQLException("End Transaction Failed. " + e.getMessage(), "S1000", 0);
        }
    }
    
    /**
     * index is 1-based and counts only entries that zjLocateCol matches for procName, in list
     * order. Index 2 returns the second such parameter. An index of 0 or less, or beyond that
     * count, throws.
     */
    protected ZJ_ProcCol zjMetaOneProcCol(String procName, int index) throws SQLException {                                
        ZJ_ProcCol t;
        int paramCount = 0; // number of parameters of procName found so far
        int j = 0;
        for (j = 0; j <  procCols.size(); j++) {
            t = (ZJ_ProcCol) procCols.elementAt(j);
            if (t.zjLocateCol(procName)) {
                if (++paramCount == index) {
                    return t;
                }
            }
        }
        throw new SQLException("Could not find metadata for parameter #" + index + " in " + procName);
    }
    
    /**
     * Matches case-insensitively, and the first match in list order wins.
     */
    protected ZJ_Procedure zjMetaOneProcedure(String procName) throws SQLException {
        ZJ_Procedure t;
        int j = 0;
        for (j = 0; j <  procInfo.size(); j++) {
            t = (ZJ_Procedure) procInfo.elementAt(j);
            if (procName.equalsIgnoreCase(t.zjGetProcName())) {
                return t;
            }
        }
        throw new SQLException("Procedure " + procName + " not found");
    }
    
    /**
     * Assumes all columns of one result set sit together in setCols. Scanning stops at the first
     * non-matching entry after a match. An unknown id gives an empty Vector.
     */
    protected Vector zjMetaOneSetCols(short id) throws SQLException {
        Vector v = new Vector();
        ZJ_SetCol tCol;
        boolean runEnded = false;
        boolean runFound = false;
        for (int j = 0; j < setCols.size() && !runEnded; j++){
            tCol = (ZJ_SetCol) setCols.elementAt(j);
            if ( id == tCol.zjGetResultSetSeqNo()) {
                v.addElement(tCol);
                runFound = true;
            }
            else if (runFound) {
                runEnded = true;
            }           
        }
        return v;
    }
    
    /**
     * Follows the same contiguous-run rule as zjMetaOneSetCols, keyed by owner table file number.
     */
    protected Vector zjMetaOneTableCols(short id) throws SQLException {
        Vector v = new Vector();
        ZJ_TableCol tCol;
        boolean runEnded = false;
        boolean runFound = false;
        for (int j = 0; j < tableCols.size() && !runEnded; j++){
            tCol = (ZJ_TableCol) tableCols.elementAt(j);
            if ( id == tCol.zjGetOwnerTableFileNum()) {
                v.addElement(tCol);
                runFound = true;
            }
            else if (runFound) {
                runEnded = true;
            }           
        }
        return v;
    }
   
    /**
     * Returns the first entry that zjEqualName accepts, and throws if none does.
     */
    protected ZJ_TableEnt zjMetaOneTableEnt(String tabName) throws SQLException {
        ZJ_TableEnt tt;
        for (int j = 0; j <  tableEnts.size(); j++) {
            tt = (ZJ_TableEnt) tableEnts.elementAt(j);
            if (tt.zjEqualName(tabName)) {
                return tt;
            }
        }
        throw new SQLException("Table " + tabName + " not found");
    }
    
    
    /**
     * Collects every matching entry case-insensitively. No match gives an empty Vector, not an
     * exception.
     */
    protected Vector zjMetaProcSetEnts(String procName) throws SQLException {
        Vector v = new Vector();
        ZJ_SetEnt t;
        for (int j = 0; j <  setEnts.size(); j++) {
            t = (ZJ_SetEnt) setEnts.elementAt(j);
            if (procName.equalsIgnoreCase(t.procName)) {
                v.addElement(t);
            }
        } 
        return v;
    }
    
   /**
    * Place connection into a transaction when executing a statement.
    */
    protected void zjSendToTransaction() throws SQLException {
        // Only autoCommit mode marks the transaction here. In manual mode inTransaction is driven
        // by begin, end and cancel.
        zjCheckConnection();
        if(autoCommit) inTransaction = true;
    }    

  /**
   *getTypeMap
   * not supported
   * @throws SQLException
   */
  public Map getTypeMap() throws SQLException {
    throw new SQLException("getTypeMap is not supported");
  }

  /**
   *setTypeMap
   * @param map Map
   * @throws SQLException
   */
  public void setTypeMap(Map map) throws SQLException {
    throw new SQLException("setTypeMap is not supported");
  }

  /**
   *setHoldability
   * @param holdability int
   * not support, just return.
   */
  public void setHoldability(int holdability) throws SQLException {
  }

  /**
   *getHoldability
   * @return 0
   * @throws SQLException
   */
  public int getHoldability() throws SQLException {
    return 0;
  }

  /**
   *setSavepoint
   *not support jdbc3.0
   * @return null
   * @throws SQLException
   */
  public Savepoint setSavepoint() throws SQLException {
    return null;
  }

  /**
   *setSavepoint
   * @param name String
   *not support jdbc3.0
   * @return null
   * @throws SQLException
   */
  public Savepoint setSavepoint(String name) throws SQLException {
     return null;
  }

  /**
   *rollback
   * @param savepoint Savepoint
   *  not support jdbc3.0
   * @throws SQLException
   */
  public void rollback(Savepoint savepoint) throws SQLException {
  }

  /**
   *releaseSavepoint
   * @param savepoint Savepoint
   * not support jdbc3.0
   * @throws SQLException
   */
  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
  }

  /**
   * not support jdbc3.0
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @param resultSetHoldability int
   * @return null
   * @throws SQLException
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws
      SQLException {
     return null;
  }

  /**
   *prepareStatement
   * not support jdbc3.0
   * @param sql String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @param resultSetHoldability int
   * @return null
   * @throws SQLException
   */
  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int
                                            resultSetHoldability) throws SQLException {
    return null;
  }

  /**
   *prepareCall
   * not support jdbc3.0
   * @param sql String
   * @param resultSetType int
   * @param resultSetConcurrency int
   * @param resultSetHoldability int
   * @return null
   * @throws SQLException
   */
  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws
      SQLException {
    return null;
  }

  /**
   *prepareStatement
   * not support jdbc3.0
   * @param sql String
   * @param autoGeneratedKeys int
   * @return null
   * @throws SQLException
   */
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return null;
  }

  /**
   *prepareStatement
   * not support jdbc3.0
   * @param sql String
   * @param columnIndexes int[]
   * @return null
   * @throws SQLException
   */
  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
   return null;
  }

  /**
   *prepareStatement
   * not support jdbc3.0
   * @param sql String
   * @param columnNames String[]
   * @return null
   * @throws SQLException
   */
  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
     return null;
  }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        throw new SQLException("abort is not supported.");
    }

    public java.sql.Array createArrayOf(String name, Object[] objects) throws SQLException {
        throw new SQLException("createArrayOf is not supported.");
    }

    public java.sql.Blob createBlob() throws SQLException {
        throw new SQLException("createBlob is not supported.");
    }

    public java.sql.Clob createClob() throws SQLException {
        throw new SQLException("createClob is not supported.");
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw new SQLException("createNClob is not supported.");
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new SQLException("createSQLXML is not supported.");
    }

    public java.sql.Struct createStruct(String name, Object[] objects) throws SQLException {
        throw new SQLException("createStruct is not supported.");
    }

    public java.util.Properties getClientInfo() throws SQLException {
        throw new SQLException("getClientInfo is not supported.");
    }

    public String getClientInfo(String name) throws SQLException {
        throw new SQLException("getClientInfo is not supported.");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new SQLException("getNetworkTimeout is not supported.");
    }

    public String getSchema() throws SQLException {
        throw new SQLException("getSchema is not supported.");
    }

    public boolean isValid(int timeout) throws SQLException {
        throw new SQLException("isValid is not supported.");
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException("setClientInfo is not supported.", null);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        throw new java.sql.SQLClientInfoException("setClientInfo is not supported.", null);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        throw new SQLException("setNetworkTimeout is not supported.");
    }

    public void setSchema(String name) throws SQLException {
        throw new SQLException("setSchema is not supported.");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }
}
