/*
 * Implements a JDBC prepared statement on top of ZJ_Statement. The SQL text is kept from
 * construction and passed to the inherited string-taking execute, executeQuery or executeUpdate on
 * every run. Each typed setter pairs its value with a java.sql.Types code and hands both to the
 * inherited zjBindInputHostVars. The setObject overloads pick a typed setter, either from the
 * value's exact class or from a requested Types code. Stream, LOB, array, calendar, batch and
 * national-character variants throw SQLException instead of binding.
 */
package zim.jdbc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Adds the stored text and parameter binding to the plain statement; connection and socket
 * handling stay in the superclass.
 */
public class ZJ_PreparedStatement

  extends ZJ_Statement
  implements PreparedStatement
{ 

  /**
   * Holds the SQL that every execute call sends, with any capture prefix already removed; close
   * sets it to null.
   */
  protected String pStmtText;

  //----------------------
  protected ZJ_PreparedStatement( ZJ_Connection Conn, ZJ_Socket sock, String sql)

    throws SQLException
  {
    super( Conn, sock);

    //check if capture mode - determine what kind of prepared stmt - is it an execute or query/update type? 
    
    if (sql.startsWith( "CAPTURE ")){
      
          // Only an exact, case-sensitive "CAPTURE " prefix (trailing space included) takes this
          // branch, and substring(8) drops those eight characters, so "CAPTURE SELECT a" keeps
          // "SELECT a". The remainder is not trimmed here, while " CAPTURE X" goes to the else
          // path and is stored as "CAPTURE X" with iscapture left unchanged.
          iscapture = true;
          pStmtText = sql.substring( 8);
    }
    else
          pStmtText = sql.trim();
  }
  
  //-------------------------
  public void clearParameters()

    throws SQLException
  {
    // Only the host variables selected by ZJ_Def.ZSVHVIN are cleared; pStmtText is untouched, so
    // the statement can be bound and run again.
    zjClearHostVar(ZJ_Def.ZSVHVIN);

  }

  //----------------------
  public void close()

    throws SQLException
  {
    // The text is dropped before the superclass closes, so a later execute call on this object
    // hands null to the inherited method.
    pStmtText = null;
    super.close();
  }

  //-----------------------
  public boolean execute()

    throws SQLException
  {
    // All three execute forms reuse the stored text through the string-taking superclass methods,
    // so prepared and plain statements share one execution path.
    return( super.execute( pStmtText));
  }

  //--------------------------
  public ResultSet executeQuery()

    throws SQLException
  {
    return( super.executeQuery( pStmtText));
  }

  //------------------------------
  public int executeUpdate()

    throws SQLException
  {
    return( super.executeUpdate( pStmtText));
  }

  //--------------------------------------------------------
  public void setAsciiStream( int parameterIndex,
                              InputStream inputStream, 
                              int length)

    throws SQLException
  {
    // A negative length throws NegativeArraySizeException here, before the try, so it is not
    // wrapped in SQLException.
    byte b[] = new byte[length];

    // readNBytes stops early at end of stream, leaving the rest of the array zero-filled. With
    // length 10 and a 6-byte stream, the last 4 bytes become NUL characters in the bound string. A
    // null stream or an I/O error is reported as the SQLException below.
    try { inputStream.readNBytes( b, 0, length); }
    catch (Exception e)
    { 
      throw( new SQLException( "inputStream.read failed in setAsciiStream", 
                               "XOPEN", 
                               0));
    }

    // Decodes with the platform default charset, so bytes outside ASCII depend on where the driver
    // runs.
    String string = new String( b);

    // The stream content ends up bound exactly as setString would bind it, tagged VARCHAR.
    setString( parameterIndex, string);
  }

  //--------------------------------------------------------
  public void setBigDecimal( int parameterIndex, BigDecimal bigDecimal)

    throws SQLException
  {
    // The value goes through at its own scale; only setObject with DECIMAL or NUMERIC rescales it
    // first.
    zjBindInputHostVars( parameterIndex, Types.DECIMAL, bigDecimal);
  }

  //---------------------------------------------------------
  public void setBinaryStream( int parameterIndex,
                               InputStream inputStream, 
                               int length)

    throws SQLException
  {
    // Always refused with SQLState "S1000"; setObject with BINARY, VARBINARY or LONGVARBINARY
    // reaches setBytes and is refused there instead.
    throw( new SQLException( "setBinaryStream is not supported by " +
                               "ZIM Integrated Server", 
                             "S1000", 
                             0));
  }

  //--------------------------------------------------
  public void setBoolean( int parameterIndex, boolean x)

    throws SQLException
  {
    String booleanValue;

    // A boolean is sent as the text "1" or "0" tagged BIT; for example setBoolean(1, true) binds
    // "1".
    if (x)
      booleanValue = "1";
    else
      booleanValue = "0";

    zjBindInputHostVars( parameterIndex, Types.BIT, booleanValue);
  }

  //----------------------------------------
  public void setByte( int parameterIndex, byte x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, 
                         Types.TINYINT, 
                         new Byte( x));
  }

  //-----------------------------------------
  public void setBytes( int parameterIndex, byte[] x)

    throws SQLException
  {
    // Always throws, and this is also where every binary target type in the four-argument
    // setObject ends.
    throw( new SQLException( "setBytes is not supported by " + 
                             "ZIM Integrated Server", 
                             "S1000", 
                             0));
  }

  //--------------------------------------------------
  public void setDate( int parameterIndex, Date x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, Types.DATE, x);
  }

  //------------------------------------------
  public void setDouble( int parameterIndex, double x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, 
                         Types.DOUBLE, 
                         new Double( x));
  }

  //-----------------------------------------
  public void setFloat( int parameterIndex, float x)

    throws SQLException
  {
    // The float is widened and boxed as a Double but tagged FLOAT. For example 0.1f arrives as
    // 0.10000000149011612, because the widening keeps the float's binary value.
    zjBindInputHostVars( parameterIndex, 
                         Types.FLOAT, 
                         new Double( x));
  }

  //----------------------------------
  public void setInt( int parameterIndex, int x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, 
                         Types.INTEGER, 
                         new Integer( x));
  }

  //---------------------------------------
  public void setLong( int parameterIndex, long x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, 
                         Types.BIGINT, 
                         new Long( x));
  }

  //--------------------------------------------
  public void setNull( int parameterIndex, int sqlType) 

    throws SQLException
  {
    // sqlType is ignored: every null is bound as Types.NULL with a null value, whatever column
    // type the caller named.
    zjBindInputHostVars( parameterIndex, 
                         Types.NULL, 
                         null);
  }

  //-----------------------------------
  public void setObject( int parameterIndex, Object x)

    throws SQLException
  {
    // A null x throws NullPointerException here. Matching is on the exact class name, so
    // subclasses of these types match no branch and are refused.
    String className = x.getClass().getName();

    // Each branch casts or unboxes and calls the typed setter, so setObject binds the same Types
    // code as the direct call. For example an Integer ends as INTEGER and a Float as FLOAT.
    if (className.equals( "java.lang.String"))
      setString( parameterIndex, (String)x);

    else if (className.equals( "java.math.BigDecimal"))
      setBigDecimal( parameterIndex, (BigDecimal)x);

    else if (className.equals( "java.lang.Boolean"))
      setBoolean( parameterIndex, ((Boolean)x).booleanValue());

    else if (className.equals( "java.lang.Integer"))
      setInt( parameterIndex, ((Integer)x).intValue());

    else if (className.equals( "java.lang.Long"))
      setLong( parameterIndex, ((Long)x).longValue());

    else if (className.equals( "java.lang.Float"))
      setFloat( parameterIndex, ((Float)x).floatValue());

    else if (className.equals( "java.lang.Double"))
      setDouble( parameterIndex, ((Double)x).doubleValue());

    else if (className.equals( "java.lang.Byte"))
      setByte( parameterIndex, ((Byte)x).byteValue());

    else if (className.equals( "java.lang.Short"))
      setShort( parameterIndex, ((Short)x).shortValue());

    else if (className.equals( "java.sql.Date"))
      setDate( parameterIndex, (Date)x);

    else if (className.equals( "java.sql.Time"))
      setTime( parameterIndex, (Time)x);

    else if (className.equals( "java.sql.Timestamp"))
      setTimestamp( parameterIndex, (Timestamp)x);

    //a value in none of the categories above is refused
    else
      throw( new SQLException( "The class " + className + " is not supported by " + 
                               "ZIM Integrated Server", 
                               "S1000", 
                               0));
  }

  //------------------------------------------------------------------
  public void setObject( int parameterIndex, Object x, int targetSqlType)

    throws SQLException
  {
    // Defaults the scale to 0. For DECIMAL or NUMERIC that means setScale(0): 2.00 binds as 2, but
    // 1.5 throws ArithmeticException because setScale without a rounding mode refuses to drop
    // digits.
    setObject( parameterIndex, x, targetSqlType, 0);
  }

  //-------------------  ----------------------------------------------------
  public void setObject( int parameterIndex, 
                         Object x, 
                         int targetSqlType, 
                         int scale)

    throws SQLException
  {
    // Chooses the setter by the requested type code, not by the value, and casts x to the class
    // that setter needs. A value of another class throws ClassCastException, and a null throws
    // NullPointerException wherever it must be unboxed.
    switch( targetSqlType)
    {
      case Types.BIGINT:    setLong( parameterIndex, ((Long)x).longValue());
                            break; 

      // All three binary codes share one branch that always ends in the SQLException from
      // setBytes.
      case Types.BINARY:
      case Types.LONGVARBINARY:
      case Types.VARBINARY: setBytes( parameterIndex, (byte[])x);
                            break; 

      case Types.BIT:       setBoolean( parameterIndex, ((Boolean)x).booleanValue());
                            break; 

      case Types.CHAR:
      case Types.LONGVARCHAR: 
      case Types.VARCHAR:   setString( parameterIndex, (String)x);
                            break; 

      case Types.DECIMAL:
      // setScale(scale) pads or trims without rounding: with scale 2, 1.5 becomes 1.50, while
      // 1.234 throws ArithmeticException.
      case Types.NUMERIC:   setBigDecimal( parameterIndex, 
                                           ((BigDecimal)x).setScale( scale));
                            break; 

      case Types.DOUBLE:    setDouble( parameterIndex, ((Double)x).doubleValue());
                            break; 

      // FLOAT here expects a Double and goes through setDouble, so it is tagged DOUBLE. REAL below
      // expects a Float and goes through setFloat, so it ends tagged FLOAT.
      case Types.FLOAT:     setDouble( parameterIndex, ((Double)x).doubleValue());
                            break; 

      case Types.REAL:      setFloat( parameterIndex, ((Float)x).floatValue());
                            break;

      case Types.TIME:      setTime( parameterIndex, (Time)x);
                            break;

      case Types.TIMESTAMP: setTimestamp( parameterIndex, (Timestamp)x); 
                            break; 

      case Types.TINYINT:   setByte( parameterIndex, ((Byte)x).byteValue());
                            break; 

      case Types.SMALLINT:  setShort( parameterIndex, ((Short)x).shortValue());
                            break; 

      case Types.INTEGER:   setInt( parameterIndex, ((Integer)x).intValue());
                            break; 

      case Types.DATE:      setDate( parameterIndex, (Date)x);
                            break;

      // Any code not listed, such as Types.NULL or Types.CLOB, is refused with SQLState "S1000".
      default: throw( new SQLException( ("The target SQL Type (" + 
                                          targetSqlType + 
                                          " is not supported by " + 
                                          "ZIM Integrated Server"), 
                                        "S1000", 
                                        0));
    } 
  }

  //--------------------------------------------------
  public void setShort( int parameterIndex, short x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, 
                         Types.SMALLINT, 
                         new Short( x));
  }

  //-------------------------------------------------------
  public void setString( int parameterIndex, String x)

    throws SQLException
  {
    // Every string is tagged VARCHAR, and a null x is passed on as the bound value.
    zjBindInputHostVars( parameterIndex, Types.VARCHAR, x);
  }

  //-------------------------------------------------------
  public void setTime( int parameterIndex, Time x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, Types.TIME, x);
  }
  
  //------------------------------------------------------------
  public void setTimestamp( int parameterIndex, Timestamp x)

    throws SQLException
  {
    zjBindInputHostVars( parameterIndex, Types.TIMESTAMP, x);
  }

  //-----------------------------------------------------------
  public void setUnicodeStream( int parameterIndex, 
                                InputStream inputStream, 
                                int length)

    throws SQLException
  {
    // Always throws; the int-length setAsciiStream is the only stream setter here that actually
    // binds data.
    throw( new SQLException( "UnicodeStream not supported by " + 
                             "ZIM JDBC Type-3 Driver", 
                             "S1000", 
                             0));
  }

  /**
   * Batching is not available, so each prepared statement runs once per execute call.
   */
  public void addBatch() throws java.sql.SQLException
  { throw new SQLException( "addbatch is not supported"); }   
 
  public ResultSetMetaData getMetaData() throws java.sql.SQLException
  { throw new SQLException( "getMetaData is not supported"); }   
 
  public void setArray(int parameterIndex, java.sql.Array x) throws java.sql.SQLException
  { throw new SQLException( "setArray is not supported"); }   
 
  public void setBlob(int parameterIndex, Blob x) throws java.sql.SQLException
  { throw new SQLException( "setBlob is not supported"); }   
 
  public void setCharacterStream(int parameterIndex, java.io.Reader reader, int length) throws java.sql.SQLException
  { throw new SQLException( "setCharacterStream is not supported"); }   
 
  /**
   * Unlike the two-argument setNull, which binds Types.NULL, this form always throws.
   */
  public void setNull (int paramIndex, int sqlType, String typeName) throws java.sql.SQLException
  { throw new SQLException( "setNull is not supported"); }
 
  /**
   * The Calendar forms of setTimestamp, setTime and setDate throw rather than ignoring the
   * calendar; only the forms without a Calendar bind a value.
   */
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws java.sql.SQLException
  { throw new SQLException( "setTimestamp is not supported"); }   
 
  public void setTime(int parameterIndex, Time x, Calendar cal) throws java.sql.SQLException
  { throw new SQLException( "setTime is not supported"); }   
 
  public void setDate(int parameterIndex, Date x, Calendar cal) throws java.sql.SQLException
  { throw new SQLException( "setDate is not supported"); }   
 
  public void setClob (int parameterIndex, Clob x) throws java.sql.SQLException
  { throw new SQLException( "setClob is not supported"); }

  public void setRef (int parameterIndex, Ref x) throws java.sql.SQLException
  { throw new SQLException( "setRef is not supported"); } 

  

  public ParameterMetaData getParameterMetaData () throws SQLException {
	return null;
  }

  
  public void setURL (int parameterIndex, URL x) throws SQLException {
	
  }
  

  /**
   * The long-length and unlengthed stream and reader forms all throw, unlike the int-length
   * setAsciiStream above.
   */
  public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("setAsciiStream is not supported.");
  }

  public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
    throw new SQLException("setAsciiStream is not supported.");
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("setBinaryStream is not supported.");
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
    throw new SQLException("setBinaryStream is not supported.");
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    throw new SQLException("setBlob is not supported.");
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    throw new SQLException("setBlob is not supported.");
  }

  public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    throw new SQLException("setCharacterStream is not supported.");
  }

  public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
    throw new SQLException("setCharacterStream is not supported.");
  }

  public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    throw new SQLException("setClob is not supported.");
  }

  public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
    throw new SQLException("setClob is not supported.");
  }

  public void setNCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    throw new SQLException("setNCharacterStream is not supported.");
  }

  public void setNCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
    throw new SQLException("setNCharacterStream is not supported.");
  }

  public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
    throw new SQLException("setNClob is not supported.");
  }

  public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
    throw new SQLException("setNClob is not supported.");
  }

  public void setNClob(int parameterIndex, java.sql.NClob nClob) throws SQLException {
    throw new SQLException("setNClob is not supported.");
  }

  /**
   * National-character strings are refused; plain setString is the way to bind text.
   */
  public void setNString(int parameterIndex, String value) throws SQLException {
    throw new SQLException("setNString is not supported.");
  }

  public void setRowId(int parameterIndex, java.sql.RowId rowId) throws SQLException {
    throw new SQLException("setRowId is not supported.");
  }

  public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
    throw new SQLException("setSQLXML is not supported.");
  }
}
