/*
 * Runs a stored procedure over the ZIM server socket protocol as a JDBC CallableStatement, built
 * on the prepared-statement plumbing it extends. The constructor requires text starting with CALL,
 * takes the procedure name, looks up its full name and its result-set entities in connection
 * metadata, and keeps a copy of the rewritten text. registerOutParameter fills a separate vector
 * of output host variables and marks the matching '?' with '@'. executeUpdate swaps that vector
 * into outputHostVars to send and receive it, then puts the inherited vector back for result-set
 * binding. execute then builds either a capture result set or one SELECT per result-set entity,
 * and getMoreResults advances through those SELECTs.
 */
package zim.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* ZIM JDBC CallableStatement
*/
public final class ZJ_CallableStatement extends ZJ_PreparedStatement implements CallableStatement 
{
  private String        theSPName;                // the procedure name
  /**
   * Indexed by parameterIndex-1; registerOutParameter, clearParameters and executeUpdate swap it
   * into outputHostVars only for the length of their work, and getObject reads it directly.
   */
  private Vector       ParamOutputHostVars;      // output host variables when parameter register
  /**
   * Filled once from metadata in zjSetGeneralInfo; its size decides the path taken by execute and
   * bounds currentResult in zjPrepareForSetQuery.
   */
  private Vector     procResultSets;           // result sets in the procedure
  /**
   * Copy of pStmtText taken after the procedure rename and before any '@' mark, so zjRenewStmtText
   * can still find every '?'.
   */
  private String        backupStr;                // store pure pStmtText
  /**
   * The inherited outputHostVars vector used for result-set column binding; every swap to
   * ParamOutputHostVars ends by restoring this reference.
   */
  private Vector       backupHVRef;              // backup outputHostVars
  /**
   * Set only by executeCapture and read by getBytes, so getBytes needs a capture execution to have
   * run first.
   */
  private ResultSet     captureResult;            // the capture result set of executeCapture
  
  /**
   * Order matters: zjGetProcedureName sets theSPName and strips CALL before zjSetGeneralInfo uses
   * both, and backupHVRef is taken after super has set outputHostVars so later swaps can put it
   * back.
   */
  protected ZJ_CallableStatement(ZJ_Connection conn, ZJ_Socket sock, String sql) 
        throws SQLException 
  {
    super(conn, sock, sql);

    zjGetProcedureName();
    zjSetGeneralInfo();
    
    ParamOutputHostVars = new Vector();
    backupHVRef = outputHostVars;
  }

  // CallableStatement interface
  public void clearParameters() throws SQLException
  {
    // 1 = input host variables, 2 = output host variables
    zjClearHostVar(ZJ_Def.ZSVHVIN);
    
    // leave outputHostVars to register
    outputHostVars = ParamOutputHostVars;
    // Pointing outputHostVars at the registered vector for this call is what lets the output clear
    // reach the out parameters; backupHVRef is restored right after.
    zjClearHostVar(ZJ_Def.ZSVHVOUT);
    outputHostVars = backupHVRef;
  }
  
  public void close() throws SQLException
  {
    // Emptying the registered slots means a getObject after close finds no slot and
    // Vector.elementAt throws.
    if (ParamOutputHostVars != null)
      ParamOutputHostVars.removeAllElements();
    super.close();
  }
  
  public boolean execute() throws SQLException
  {
    // Returns true only on the result-set path; a capture call also leaves a result set in result
    // but reports false.
    boolean flag = false;

    if (isCapture())
      result = executeCapture();
    else if (procResultSets.size() != 0) {
      flag = true;
      result = executeQuery();
    } else
      executeUpdate();

    return flag;
  }
  
  /**
   * execute a stored procedure whose only result set is gotten by capture
   */
  protected ResultSet executeCapture() throws SQLException
  {
    // The procedure runs first with the registered parameters; both host variable sets are then
    // cleared before the capture result set is built on the same socket.
    executeUpdate();
    
    zjClearHostVar(ZJ_Def.ZSVHVIN);
    zjClearHostVar(ZJ_Def.ZSVHVOUT);
    
    currentResult = 0;        // just a pre-set, really
    result = captureResult = new ZJ_ResultSet(theConn, this, theSocket);
    return result;
  } 

  /**
   * execute a stored procedure containing one or more query result sets
   */
  public ResultSet executeQuery() throws SQLException
  {
    executeUpdate();
    
    zjClearHostVar(ZJ_Def.ZSVHVIN);
    zjClearHostVar(ZJ_Def.ZSVHVOUT);
    // currentResult starts at 0 and zjPrepareForSetQuery raises it to 1 before indexing, so the
    // first entity is used; with no entities it returns null and so does this method.
    currentResult = 0;
    String newsql = zjPrepareForSetQuery();
    if (newsql == null)
      result = null;
    else {
      zjStmtOpen(newsql);
      result = new ZJ_ResultSet(theConn, this, theSocket);
    }
    return result;
  }

  public int executeUpdate() throws SQLException
  {
    int     temp;
    int     Opcode;
    nProcessed  = 0;
   
    // use the ParamOutputHostVars as outputHostVars for sending
    outputHostVars = ParamOutputHostVars;

    try
    {
      // prepare for Open:
      zjStmtOpen(pStmtText);
      // Open must come before the send so the request below carries the statement's sequence
      // number and text.
      theConn.zjSendToTransaction();
    
      // The return code is zeroed before the exchange so a code left by an earlier call is not
      // what gets read after the reply.
      theSocket.setReturnCode(0);
      theSocket.setErrorLevel(1);
    
      // determine the operation type: 25 = capture, 24 = procedure
      if ( isCapture() )
        Opcode = ZJ_Def.ZS_EXEC_SPROC_CAPTURE;
      else
        Opcode = ZJ_Def.ZS_EXEC_SPROC;

      // send the request:
      theSocket.clear();
      // Request layout: 16-bit opcode, 32-bit sequence number, 32-bit text length, the text,
      // 16-bit input and output counts, then the input and output host variables.
      theSocket.putZSVInt16(Opcode);
      theSocket.putZSVInt32(stmtSeqNo);
      // The length field is one more than the character count of stmtText.
      theSocket.putZSVInt32(stmtText.length()+1);
      theSocket.putZSVString(stmtText);
      // The counts are set just before being written, while outputHostVars still holds the
      // registered parameters.
      zjSetNumHVCount(ZJ_Def.ZSVHVIN);
      zjSetNumHVCount(ZJ_Def.ZSVHVOUT);
      theSocket.putZSVInt16(inHVCount);
      theSocket.putZSVInt16(outHVCount);
      zjSendHostVars(inputHostVars);
      zjSendHostVars(outputHostVars);
      // Marked ongoing so a later zjFetch sends ZS_NXFT with the sequence number instead of
      // resending the text.
      seenByServer = ZJ_Def.ZSV_SBS_ONGOING;
    
      // get results:
      theSocket.socketSendReceive();
      // The row count is read before the return code is checked, so nProcessed takes the reply's
      // value even when the call then fails.
      nProcessed = theSocket.getZSVInt32();
      temp = theSocket.getReturnCode();
      if (temp != 0)
        throw new SQLException("Server error in executeUpdate. " + 
            theSocket.getZSVErrorMsg(), "S1000", 
                        temp);
      // Output values come back as a single row and are read only when at least one output host
      // variable was counted.
      if (outHVCount > 0) 
      {
        zjReceiveHostVars(outputHostVars,1);
      }
    }
    catch (IOException e)
    {
      throw new SQLException("IOException in executeUpdate: " + 
               e.getMessage(), "S1000", 0);
    }
    
    // Restoring the inherited vector lets the SELECTs built afterwards bind their columns to it
    // rather than to the out parameters.
    outputHostVars = backupHVRef;
    
    return nProcessed;
  }

  // Accessor methods
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
  {
    throw new SQLException("getBigDecimal is not supported");
  }
  
  public BigDecimal getBigDecimal(int parameterIndex,int scale) throws SQLException
  {
     // Needs the registered value to be a BigDecimal; setScale without a rounding mode throws
     // ArithmeticException when digits would be lost, e.g. 1.25 to scale 1, while 1.2 to scale 2
     // gives 1.20.
     BigDecimal b = (BigDecimal)getObject(parameterIndex);
     b = b.setScale(scale);
     return b;
  }
  
  public boolean getBoolean(int parameterIndex) throws SQLException
  {
     // getBoolean, getByte, getShort, getInt and getLong cast to the exact wrapper type, so a
     // value of another Number type raises ClassCastException and a null value
     // NullPointerException.
     return ((Boolean)(getObject(parameterIndex))).booleanValue();
  }
  
  public byte getByte(int parameterIndex) throws SQLException
  {
     return ((Byte)(getObject(parameterIndex))).byteValue();
  }
  
  public byte[] getBytes(int parameterIndex) throws SQLException
  {
    // This works only for capture procedures. The value comes from the capture result set (kept
    // even after getResultSet has handed it out), and parameterIndex is not used.
    if ( !isCapture() )
      throw new SQLException("getBytes is not supported by ZIM Integrated Server", "S1000", 0);
    
    return captureResult.getBytes(0);
  }
  
  public Date getDate(int parameterIndex) throws SQLException
  {
    Object tempObject = getObject(parameterIndex);
    if ( tempObject == null )
      return null;
    // A java.util.Date subtype, Timestamp included, is converted through its milliseconds, keeping
    // any time of day.
    if ( tempObject instanceof java.util.Date )
      return new Date(((java.util.Date) tempObject).getTime());
    
    String str = tempObject.toString();
    // Text values must be at least eight characters long: a four-digit year, then a two-digit month
    // and a two-digit day. Shorter or non-numeric text gives null.
    if (str.length() < 8) 
      return null;
    
    try {
      // Only the first eight characters are read; anything after them is ignored.
      Integer y = new Integer(str.substring(0, 4));
      Integer m = new Integer(str.substring(4, 6));
      Integer d = new Integer(str.substring(6, 8));
 
      Calendar c = Calendar.getInstance();
      // clear() zeroes the time fields, so the result is midnight of that day in the default time
      // zone.
      c.clear();
      c.set(Calendar.YEAR, y.intValue());
      // Text months run 1 to 12 while Calendar months start at 0: "01" gives JANUARY + 0. Calendar
      // is lenient by default, so "13" rolls into January of the next year rather than failing.
      c.set(Calendar.MONTH, Calendar.JANUARY + m.intValue() - 1 );
      c.set(Calendar.DATE, d.intValue());
      java.util.Date dt = c.getTime();
      return new Date(dt.getTime());
    } catch (NumberFormatException e) {
      // A non-numeric part, such as a letter in the month, lands here and yields null.
      return null;
    }
  }
  
  public double getDouble(int parameterIndex) throws SQLException
  {
    // getDouble and getFloat accept any Number, so an Integer 7 reads as 7.0.
    return ((Number)(getObject(parameterIndex))).doubleValue();
  }
  
  public float getFloat(int parameterIndex) throws SQLException
  {
     return ((Number)(getObject(parameterIndex))).floatValue();
  }
  
  public int getInt(int parameterIndex) throws SQLException
  {
     return ((Integer)(getObject(parameterIndex))).intValue();
  }
  
  public long getLong(int parameterIndex) throws SQLException
  {
     return ((Long)(getObject(parameterIndex))).longValue();
  }
  
  public boolean getMoreResults() throws SQLException
  {
    // put the outputHostVars back to built one
    outputHostVars = backupHVRef;
    // The output clear now works on the inherited vector, dropping the previous entity's column
    // bindings before new ones are bound.
    zjClearHostVar(ZJ_Def.ZSVHVOUT);
    
    // The previous result set is closed before the next entity's SELECT replaces it.
    if (result != null)
      result.close();
    
    // Each call moves currentResult on by one; past the last entity this returns false, and later
    // calls stay false because the counter keeps growing.
    String newsql = zjPrepareForSetQuery();
    if (newsql == null)
      result = null;
    else {
      zjStmtOpen(newsql);
      result = new ZJ_ResultSet(theConn, this, theSocket);
    }
    if ( result != null )
      return true;
    else
      return false;
  }
  
  public Object getObject(int parameterIndex) throws SQLException
  {
    // parameterIndex is 1-based; reading from the registered vector rather than outputHostVars
    // means the values survive executeUpdate's swap back.
    ZJ_HostVar tempHostVar = (ZJ_HostVar)ParamOutputHostVars.elementAt(parameterIndex-1);
    // Reads index 0 of the host variable, matching the single row executeUpdate receives.
    return tempHostVar.zjGetValue((short) 0);
  }
  
  public Object getObject(int parameterIndex, Map map) throws SQLException
  {
    throw new SQLException("getObject is not supported");
  }
  
  public short getShort(int parameterIndex) throws SQLException
  {
     return ((Short)(getObject(parameterIndex))).shortValue();
  }
  
  public String getString(int parameterIndex) throws SQLException
  {
    // A null value stays null; any other object is turned to text through its own toString.
    Object tempObject = getObject(parameterIndex);
    if (tempObject == null)
        return null;
    return tempObject.toString();
  }
  
  public Time getTime(int parameterIndex) throws SQLException
  {
    return (Time)getObject(parameterIndex);
  }
  
  public Timestamp getTimestamp(int parameterIndex) throws SQLException
  {
    return (Timestamp)getObject(parameterIndex);
  }

  // Mutator methods
  public void registerOutParameter(int parameterIndex,int sqlType) throws SQLException
  {
    // Scale 0 is used when none is given.
    registerOutParameter(parameterIndex, sqlType, 0);
  }
  
  /**
   * The parameterIndex is 1-based and is stored at slot parameterIndex-1 of ParamOutputHostVars.
   * Registering an existing slot (a gap filler included) updates its attributes, a new slot is
   * appended, and either way its '?' in the statement text is marked.
   */
  public void registerOutParameter(int parameterIndex,int sqlType,int scale) throws SQLException
  {
    // argument check
    if  ( parameterIndex-1 < 0  )
    {
      // Index 0 or below returns here with nothing registered and outputHostVars left unchanged.
      return;
    }

    // choose appropriate variable container
    outputHostVars  = ParamOutputHostVars;
    // ii is the current slot count; slot parameterIndex-1 exists only when ii exceeds it.
    int ii = outputHostVars.size();

    if ( ii > parameterIndex-1 ) // resize needs not
    {
      ZJ_HostVar      hostVar = (ZJ_HostVar)outputHostVars.elementAt(parameterIndex-1);
      // The procedure's column metadata for this parameter position is passed with sqlType and
      // scale to set up the host variable.
      ZJ_ProcCol tCol = theConn.zjMetaOneProcCol( theSPName ,parameterIndex);

      hostVar.zjSetAttrForJavaOutputValue(sqlType, scale, tCol );

      // put the output back (undo the trick just done...)
      outputHostVars = backupHVRef;

      // renew the pStmtText: a gap filler has no mark yet, a marked slot stays as it is
      zjRenewStmtText(parameterIndex);
      return;
    }
    else   // resize should be done
    {
      // Pads with empty host variables: with 0 slots and parameterIndex 3, the loop adds slots 0
      // and 1, and the append below fills slot 2.
      while ( ii < parameterIndex-1 ) // not enough vector room
      {
        ZJ_HostVar hostVar = new ZJ_HostVar();
        outputHostVars.addElement(hostVar);
        ii++;
      }

      ZJ_HostVar hostVar = new ZJ_HostVar();

      ZJ_ProcCol tCol = theConn.zjMetaOneProcCol( theSPName ,parameterIndex);
      hostVar.zjSetAttrForJavaOutputValue(sqlType, scale, tCol );
      outputHostVars.addElement(hostVar);

      // put the output back (undo the trick just done...)
      outputHostVars = backupHVRef;

      // renew the pStmtText
      zjRenewStmtText(parameterIndex);
      return;
    }
  }

  public boolean wasNull() throws SQLException
  {
    return true;
  }

  /**
   *  zjFetch
   */
  protected int zjFetch(int fetchCount) throws SQLException
  {
    int nFetched = 0;
    // The count comes from outputHostVars, which outside executeUpdate and registerOutParameter is
    // the inherited vector.
    zjSetNumHVCount(ZJ_Def.ZSVHVOUT);

    // A first fetch needs at least one output host variable to describe the rows.
    if ( seenByServer == ZJ_Def.ZSV_SBS_NEVER &&  outHVCount <= 0 )
      throw new SQLException("Fetch failed", "S1000", 0);

    theSocket.setReturnCode(0);
    theSocket.setErrorLevel(1);

    try
    {
      theConn.zjSendToTransaction();
      theSocket.clear();

      switch (seenByServer)
      {
        case ZJ_Def.ZSV_SBS_NEVER:
        case ZJ_Def.ZSV_SBS_REOPENED:
          // ZS_NWFT is sent for a statement the server has not seen and also carries its text;
          // ZS_REFT is sent for a reopened one, identified by sequence number alone.
          theSocket.putZSVInt16((seenByServer == ZJ_Def.ZSV_SBS_NEVER) ? ZJ_Def.ZS_NWFT : ZJ_Def.ZS_REFT);
          theSocket.putZSVInt32(stmtSeqNo);
          if (seenByServer == ZJ_Def.ZSV_SBS_NEVER)
          {
            theSocket.putZSVInt32(stmtText.length() + 1);
            theSocket.putZSVString(stmtText);
          }
          theSocket.putZSVInt32(fetchCount);
          // Zero fills the 16-bit field before the output count; no input host variables are sent
          // with a fetch.
          theSocket.putZSVInt16(0);
          theSocket.putZSVInt16(outHVCount);
          // The state turns ongoing before the host variables are written, so the next call sends
          // only ZS_NXFT with the sequence number and count.
          seenByServer = ZJ_Def.ZSV_SBS_ONGOING;
          zjSendHostVars(outputHostVars);
          break;
    
        case ZJ_Def.ZSV_SBS_ONGOING:
          theSocket.putZSVInt16(ZJ_Def.ZS_NXFT);
          theSocket.putZSVInt32(stmtSeqNo);
          theSocket.putZSVInt32(fetchCount);
          break;
      }

      // get results
      theSocket.socketSendReceive();
      int temp = theSocket.getReturnCode();

      if (temp != 0)
      {
        // ZSV_NOROWS marks the end of the rows and is returned as 0 fetched rather than as an
        // error.
        if(temp == ZJ_Def.ZSV_NOROWS) 
          // up to tail
          nFetched = 0;
        else
          throw new SQLException(theSocket.getZSVErrorMsg(), "S1000", temp);
      } 
      else
      {
        // Host variables are filled for as many rows as the server reports.
        nFetched = theSocket.getZSVInt32();
        zjReceiveHostVars(outputHostVars, nFetched);
      } 
    }
    catch (IOException e)
    {
      throw new SQLException( e.getMessage() + "\nI/O Error in Fetch." , "S1000", 0);
    }

    return nFetched;
  }
  
  // zim proprietory functions
  // get procedure name
  private void zjGetProcedureName() throws SQLException
  {
    theSPName = null;
    // Example: "  call proc (?, ?)" becomes "proc (?, ?)" after the trim, the strip and the second
    // trim, and the name token is "proc".
    pStmtText = pStmtText.trim();
    
    // The match ignores case and compares only the first four characters, so no separator is
    // required after CALL.
    if ( !pStmtText.regionMatches(true, 0, "CALL", 0, 4) )
      throw new SQLException("Syntax error: Remote procedure call must begin with 'CALL'", "StateCode", 0);
    
    pStmtText = pStmtText.substring(4);
    pStmtText = pStmtText.trim();

    // The name ends at whitespace or '(', so "proc(?)" also gives "proc"; pStmtText keeps the name
    // at its start, which zjSetGeneralInfo relies on.
    StringTokenizer tokened = new StringTokenizer(pStmtText, " \t\r\n(");
    if ( tokened.hasMoreTokens() )
      theSPName = tokened.nextToken();
    else 
      throw new SQLException("Syntax error in Remote procedure statement", "StateCode", 0);
  }
  
  // prepare a query to send to server
  private String zjPrepareForSetQuery() throws SQLException
  {
    ZJ_SetCol tCol;
    Vector v;
    ZJ_SetEnt s;
    String newsql = new String();
    newsql += "SELECT ";
    // currentResult counts from 1 after this increment, and it is raised even when null is
    // returned.
    currentResult ++;
    
    // Past the entity count the method returns null, which callers treat as no more result sets.
    if ( currentResult > procResultSets.size() )
      return null;
  
    s = (ZJ_SetEnt)procResultSets.elementAt(currentResult-1);
    v = theConn.zjMetaOneSetCols(s.entSeqNo);
  
    for ( int j = 0 ; j < v.size() ; j++ )
    {
      tCol = (ZJ_SetCol)v.elementAt(j);
      newsql += tCol.zjGetFullColumnName() + ',';
      // Output host variable j+1 is bound to column j, in the select-list order, with the column's
      // type, length and scale.
      zjBindOutputHostVars(j+1 , tCol.zjGetDataType(), tCol.zjGetLength() , tCol.zjGetScale() );
      zjSetOutputHostVarsInfo(j+1 , tCol.zjGetOwnerTableName() , tCol.zjGetColumnName() );
    }
    
    // cut the last ',':
    if ( newsql.endsWith(",") )
      newsql = newsql.substring( 0 , newsql.length() - 1);
    
    // Example: an entity with columns a and b, entDir d and entName e yields "SELECT a,b from
    // d.e", with column names as zjGetFullColumnName returns them.
    newsql += " from " + s.entDir + "." + s.entName;
    
    return newsql;
  }
  
  // renew the pStmtText
  private void zjRenewStmtText(int index) throws SQLException
  {
    // k and n track the previous and current '?' positions in backupStr; each '@' replaces one
    // character, so a position found in backupStr is the same position in pStmtText.
    int k = -1, n = -1, m = -1;
    
    // Example with backupStr "p(?,?)": index 1 ends with n at 2, index 2 ends with k at 2 and n at
    // 4.
    for ( int i = 0 ; i < index ; i++ )
    {
      k = n;
      n = backupStr.indexOf('?', k + 1); // find no'?'
    }
    
    // n is -1 when there are fewer than index marks; with no '?' at all k is -1 too and nothing
    // changes, and with index one past the count, as index 3 in "p(?,?)", k holds the last '?' at
    // 4, which gets the mark.
    if ( n == -1 )
    {
      if ( k == -1)
        return;
      else
        pStmtText =   pStmtText.substring(0, k ) + 
                      '@' + 
                      pStmtText.substring(k + 1);
    }
    else
    {
      // Marking an already marked position again leaves pStmtText unchanged.
      pStmtText =   pStmtText.substring(0, n ) + 
                    '@' + 
                    pStmtText.substring(n + 1);
    }
  }
  
  // save the registered parameter to the ParamOutputHostVars
  private void zjSaveRegisteredParms()
  {
    // Vector.clone copies the list but shares the ZJ_HostVar objects with outputHostVars.
    ParamOutputHostVars = (Vector)outputHostVars.clone();
  }
  
  // set general info
  private void zjSetGeneralInfo() throws SQLException
  {
    ZJ_Procedure tp = theConn.zjMetaOneProcedure(theSPName);
    // pStmtText still begins with theSPName, so dropping that many characters keeps the rest:
    // "proc (?)" becomes the full name followed by " (?)".
    pStmtText =   tp.zjGetProcDocFullName() + 
                  pStmtText.substring(theSPName.length());
    // Taken before any '@' marking, so zjRenewStmtText finds every '?' at its place in pStmtText.
    backupStr = new String(pStmtText);
    
    // In execute, a non-empty list selects the result-set path over the plain update path.
    procResultSets = theConn.zjMetaProcSetEnts(theSPName);
  }
  
  //
  // The methods below are not supported by this driver.
  public void registerOutParameter(int parameterIndex,int sqlType,String TypeName) throws SQLException
  {
    throw new SQLException("registerOutParameter is not supported");
  }
  
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
  {
    throw new SQLException("getTimeStamp is not supported");
  }
  
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException
  {
    throw new SQLException("getTime is not supported");
  }
  
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException
  {
    throw new SQLException("getDate is not supported");
  }
  
  public Array getArray(int parameterIndex) throws SQLException
  {
    throw new SQLException("getArray is not supported");
  }
  
  public Clob getClob(int parameterIndex) throws SQLException
  {
    throw new SQLException("getClob is not supported");
  }
  
  public Blob getBlob(int parameterIndex) throws SQLException
  {
    throw new SQLException("getBlob is not supported");
  }
  
  public Ref getRef(int parameterIndex) throws SQLException
  {
    throw new SQLException("getRef is not supported");
  }

	/**
	 * The name-based methods from here, plus getURL, setURL and getParameterMetaData by index, do
	 * nothing or return null, zero or false, and raise no error.
	 */
	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {

	}

	public void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {

	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {

	}

	public URL getURL(int parameterIndex) throws SQLException {
		return null;
	}

	public void setURL(String parameterName, URL value) throws SQLException {

	}

	public void setNull(String parameterName, int sqlType) throws SQLException {

	}

	public void setBoolean(String parameterName, boolean value)
			throws SQLException {

	}

	public void setByte(String parameterName, byte value) throws SQLException {

	}

	public void setShort(String parameterName, short value) throws SQLException {

	}

	public void setInt(String parameterName, int value) throws SQLException {

	}

	public void setLong(String parameterName, long value) throws SQLException {

	}

	public void setFloat(String parameterName, float value) throws SQLException {

	}

	public void setDouble(String parameterName, double value)
			throws SQLException {

	}

	public void setBigDecimal(String parameterName, BigDecimal value)
			throws SQLException {

	}

	public void setString(String parameterName, String value)
			throws SQLException {

	}

	public void setBytes(String parameterName, byte[] value)
			throws SQLException {

	}

	public void setDate(String parameterName, Date value) throws SQLException {

	}

	public void setTime(String parameterName, Time value) throws SQLException {

	}

	public void setTimestamp(String parameterName, Timestamp value)
			throws SQLException {

	}

	public void setAsciiStream(String parameterName, InputStream stream,
			int length) throws SQLException {

	}

	public void setBinaryStream(String parameterName, InputStream stream,
			int length) throws SQLException {

	}

	public void setObject(String parameterName, Object value, int targetSqlType,
			int scale) throws SQLException {

	}

	public void setObject(String parameterName, Object value, int targetSqlType)
			throws SQLException {

	}

	public void setObject(String parameterName, Object value)
			throws SQLException {

	}

	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {

	}

	public void setDate(String parameterName, Date value, Calendar cal)
			throws SQLException {

	}

	public void setTime(String parameterName, Time value, Calendar cal)
			throws SQLException {

	}

	public void setTimestamp(String parameterName, Timestamp value, Calendar cal)
			throws SQLException {

	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {

	}

	public String getString(String parameterName) throws SQLException {
		return null;
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return false;
	}

	public byte getByte(String parameterName) throws SQLException {
		return 0;
	}

	public short getShort(String parameterName) throws SQLException {
		return 0;
	}

	public int getInt(String parameterName) throws SQLException {
		return 0;
	}

	public long getLong(String parameterName) throws SQLException {
		return 0;
	}

	public float getFloat(String parameterName) throws SQLException {
		return 0;
	}

	public double getDouble(String parameterName) throws SQLException {
		return 0;
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return null;
	}

	public Date getDate(String parameterName) throws SQLException {
		return null;
	}

	public Time getTime(String parameterName) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return null;
	}

	public Object getObject(String parameterName) throws SQLException {
		return null;
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return null;
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return null;
	}

	public Ref getRef(String parameterName) throws SQLException {
		return null;
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return null;
	}

	public Clob getClob(String parameterName) throws SQLException {
		return null;
	}

	public Array getArray(String parameterName) throws SQLException {
		return null;
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return null;
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return null;
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return null;
	}

	public URL getURL(String parameterName) throws SQLException {
		return null;
	}

	public void setURL(int parameterIndex, URL value) throws SQLException {

	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		return null;
	}

	/**
	 * From here every method throws SQLException with a not-supported message.
	 */
	public Reader getCharacterStream(String parameterName) throws SQLException {
		throw new SQLException("getCharacterStream is not supported.");
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		throw new SQLException("getCharacterStream is not supported.");
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		throw new SQLException("getNCharacterStream is not supported.");
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		throw new SQLException("getNCharacterStream is not supported.");
	}

	public java.sql.NClob getNClob(String parameterName) throws SQLException {
		throw new SQLException("getNClob is not supported.");
	}

	public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
		throw new SQLException("getNClob is not supported.");
	}

	public String getNString(String parameterName) throws SQLException {
		throw new SQLException("getNString is not supported.");
	}

	public String getNString(int parameterIndex) throws SQLException {
		throw new SQLException("getNString is not supported.");
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		throw new SQLException("getObject is not supported.");
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		throw new SQLException("getObject is not supported.");
	}

	public java.sql.RowId getRowId(String parameterName) throws SQLException {
		throw new SQLException("getRowId is not supported.");
	}

	public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
		throw new SQLException("getRowId is not supported.");
	}

	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
		throw new SQLException("getSQLXML is not supported.");
	}

	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw new SQLException("getSQLXML is not supported.");
	}

	public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("setAsciiStream is not supported.");
	}

	public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
		throw new SQLException("setAsciiStream is not supported.");
	}

	public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("setBinaryStream is not supported.");
	}

	public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
		throw new SQLException("setBinaryStream is not supported.");
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		throw new SQLException("setBlob is not supported.");
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		throw new SQLException("setBlob is not supported.");
	}

	public void setBlob(String parameterName, Blob blob) throws SQLException {
		throw new SQLException("setBlob is not supported.");
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLException("setCharacterStream is not supported.");
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		throw new SQLException("setCharacterStream is not supported.");
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLException("setClob is not supported.");
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		throw new SQLException("setClob is not supported.");
	}

	public void setClob(String parameterName, Clob clob) throws SQLException {
		throw new SQLException("setClob is not supported.");
	}

	public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLException("setNCharacterStream is not supported.");
	}

	public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
		throw new SQLException("setNCharacterStream is not supported.");
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		throw new SQLException("setNClob is not supported.");
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		throw new SQLException("setNClob is not supported.");
	}

	public void setNClob(String parameterName, java.sql.NClob nClob) throws SQLException {
		throw new SQLException("setNClob is not supported.");
	}

	public void setNString(String parameterName, String value) throws SQLException {
		throw new SQLException("setNString is not supported.");
	}

	public void setRowId(String parameterName, java.sql.RowId rowId) throws SQLException {
		throw new SQLException("setRowId is not supported.");
	}

	public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
		throw new SQLException("setSQLXML is not supported.");
	}
}
