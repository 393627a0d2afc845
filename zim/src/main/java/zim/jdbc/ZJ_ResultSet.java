/*
 * Presents the rows of a statement's result as a forward-only, read-only JDBC result set. next()
 * pulls rows from the statement in blocks and walks a cache index through each block, asking for
 * another block only when the current one is used up. Column values are then read from the
 * statement's shared output host variables at that index. Each typed getter goes through getObject
 * and the column's JDBC type from the metadata, converting the value or falling back to a default;
 * wasNull depends on the column recorded by the last getter. getBytes is a separate path that
 * reads raw buffers straight from the socket, and most remaining methods throw SQLException.
 */
package zim.jdbc;

import java.io.IOException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * Holds one block of fetched rows at a time; the cursor fields below must stay in step with the
 * statement's host variables, which hold that block's values.
 */
public final class ZJ_ResultSet implements ResultSet {


    /**
     * Connection, statement, socket and metadata references are all set to null by close.
     */
    private ZJ_Connection theConn;
    /**
     * Supplies the output host variables, fetches each block in next, decides in getBytes whether
     * raw buffers may be read, and is closed by close.
     */
    private ZJ_Statement theStmt;
    /**
     * Used only by getBytes, which reads buffers and sends continuation requests on it directly.
     */
    private ZJ_Socket theSocket;
    /**
     * Built lazily from the output host variables by getMetaData; the constructor calls it, so the
     * typed getters can use it without a null check until close.
     */
    private ZJ_ResultSetMetaData theMetaData;
    // reference point to statement's output vars vector;
    private java.util.Vector outputHostVars;
    /**
     * 1-based column of the last typed read, or -1 after construction and after each next; wasNull
     * uses it to pick the host variable. getObject itself does not set it, so wasNull after a bare
     * getObject refers to the previous typed getter's column.
     */
    private int last_read;
    /**
     * Set once a fetch returns no rows or getBytes meets the no-more-buffers code; after that next
     * never fetches again and getBytes returns null.
     */
    private boolean noRow;
    /**
     * Number of rows in the current block as returned by the statement's fetch; 0 before the first
     * fetch and after close.
     */
    private int fetchedRowCount;
    /**
     * 0-based row within the current block, or -1 when no row is current; it is handed to the host
     * variables to choose which fetched value to return.
     */
    private int cacheIndex;
    /**
     * Makes close run its cleanup only on the first call.
     */
    private boolean closed;
    /**
     * Scratch value for the getter that is running; its content only matters within that one call.
     */
    private Object tempObject;

    /** Creates a new instance of ZJ_ResultSet */
    protected ZJ_ResultSet (ZJ_Connection conn, ZJ_Statement stmt, ZJ_Socket sock) throws SQLException {
	theConn = conn;
	theStmt = stmt;
	theSocket = sock;
	closed = false;
	// -1 so wasNull reports false until a getter has read a column.
	last_read = -1;
	fetchedRowCount = 0;
	noRow = false;
	// -1 with fetchedRowCount 0 means no row is current, so the first next call goes straight to a
	// fetch.
	cacheIndex = -1;
	// Shares the statement's vector by reference; each fetch fills the host variables in it, and
	// this class reads them there.
	outputHostVars = theStmt.outputHostVars;
	// Called for its side effect of creating theMetaData, which the typed getters read without
	// checking for null.
	getMetaData();
    }

    /**
     * No warnings are recorded, which matches getWarnings returning null.
     */
    public void clearWarnings() throws SQLException {
	// no op
    };


    /**
     * Runs once: closes the statement side and drops references, but keeps the output host
     * variable vector.
     */
    public void close() throws SQLException {
	if (!closed) {
	    // The statement is closed first, while theStmt is still set.
	    theStmt.zjStmtClose();
	    theConn = null;
	    theStmt = null;
	    theSocket = null;
	    theMetaData = null;
	    // Cursor counters go back to their initial values; closed stays true, so a second close
	    // does nothing.
	    fetchedRowCount = 0;
	    cacheIndex = -1;
	    noRow = false;
	    closed = true;
	}
    }; 


    /**
     * Linear search over the output host variables in order, returning the first match as a
     * 1-based index; for example, a name matching the third variable gives 3. The name is trimmed
     * before comparison, so surrounding spaces do not matter.
     */
    public int findColumn(String name) throws SQLException {
	ZJ_HostVar tempHostVar;
	int count = outputHostVars.size();
	for (int index = 0; index < count; index++) {
	    tempHostVar = (ZJ_HostVar) outputHostVars.elementAt(index);
	    if (tempHostVar.zjEqualName(name.trim()))
		return index + 1;
	};
	// No match, including the case of an empty vector, ends in an SQLException with state S1000
	// and vendor code 0.
	throw new SQLException ("Could not find specified column", "S1000", 0);
    }; 


    public java.io.InputStream getAsciiStream(int column) throws SQLException {
	// Records the column for wasNull and returns null without reading the value.
	last_read = column;
	return null;
    }; 


    public java.io.InputStream getAsciiStream(String columnName) throws SQLException {
	// Each name overload resolves through findColumn, so an unknown name throws before the index
	// method runs.
	return getAsciiStream(findColumn(columnName));
    }; 


    /**
     * A null value gives null. Binary, date, time and OTHER columns also give null. DECIMAL and
     * NUMERIC values are taken as stored. Any other type is parsed from its string form, and a
     * value that does not parse gives null. The value is returned at the given scale, rounded half up.
     */
    public java.math.BigDecimal getBigDecimal(int column, int scale) throws SQLException {
	last_read = column;
	// getObject reads the host variable at the current cacheIndex; column must be in 1..column
	// count because it indexes the vector at column-1.
	tempObject = getObject(column);
	if (tempObject==null) return null;
	// The metadata type decides the conversion, not the runtime class of the value.
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return null;
	case Types.DECIMAL :
	case Types.NUMERIC :
	    {
		    // The cast needs the host variable to hold a BigDecimal for DECIMAL and NUMERIC
		    // columns; any other class raises ClassCastException.
		    java.math.BigDecimal b = (java.math.BigDecimal) getObject(column);
		    // Example: 12.345 at scale 2 gives 12.35, and at scale 4 gives 12.3450.
		    b = b.setScale(scale, java.math.RoundingMode.HALF_UP);
		    return b;
	    }
	default:
	    // if error raised, returns null
	    try {
		String str = tempObject.toString();
		// A string such as "7.5" at scale 0 becomes 8, since half up rounds a 5 away from zero;
		// text such as "abc" throws NumberFormatException and gives null.
		return new java.math.BigDecimal(str).setScale(scale, java.math.RoundingMode.HALF_UP);
	    }
	    catch (NumberFormatException e) {
		    return null;
	    }
	}
    }


    public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
	return getBigDecimal(findColumn(columnName), scale);
    };


    public java.io.InputStream getBinaryStream(int column) throws SQLException {
	last_read = column;
	return null;
    }; 


    public java.io.InputStream getBinaryStream(String columnName) throws SQLException {
	return getBinaryStream(findColumn(columnName));
    }; 


    /**
     * Returns false for a null value and for binary, date, time and OTHER columns. BIT values are
     * cast from Boolean, and every other type goes through Boolean's string constructor.
     */
    public boolean getBoolean(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject == null) return false;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	// BIT columns must hold a Boolean or the cast fails.
	case Types.BIT : return ((Boolean) getObject(column)).booleanValue();
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return false;
	default:
	    // if error raised, returns false
	    try {
		String str = tempObject.toString();
		// Boolean's constructor is true only for "true" in any letter case: "TRUE" gives true,
		// while "1", "yes" or "T" give false.
		return new Boolean(str).booleanValue();
	    }
	    catch (NumberFormatException e) {
		    return false;
	    }
	}
    }

    public boolean getBoolean(String columnName) throws SQLException {
	return getBoolean(findColumn(columnName));
    }; 


    /**
     * A null value gives 0. TINYINT is cast from Byte; binary, date, time and OTHER give 0; the
     * rest are parsed from text.
     */
    public byte getByte(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return 0;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	// TINYINT columns must hold a Byte or the cast fails.
	case Types.TINYINT : return ((Byte) getObject(column)).byteValue();
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return 0;
	default:
	    // if error raised, returns 0
	    try {
		String str = tempObject.toString();
		// Byte parses base 10 within -128..127; "200" and "1.5" both throw NumberFormatException
		// and so give 0.
		return new Byte(str).byteValue();
	    }
	    catch (NumberFormatException e) {
		    return 0;
	    }
	}
    }

    public byte getByte(String columnName) throws SQLException {
	return getByte(findColumn(columnName));
    }; 


    public byte[] getBytes(int column) throws SQLException {
	// Reads whatever buffer the socket currently holds and, unless it was the last, requests the
	// next one, so repeated calls return the stream chunk by chunk. Only statements in capture
	// mode allow this; others throw at once.
	if (!theStmt.isCapture()) 
	    throw new SQLException ("getBytes is not supported by ZIM Integrated Server", "S1000", 0);

	// Once the final buffer has been handed out, later calls return null without touching the
	// socket.
	if (noRow) return null;

	try {
	    byte[] b = theSocket.getReadBuffer();

	    int returnCode = theSocket.getReturnCode();

	    // The no-more-send-buffers code marks this buffer as the last: the stream is flagged
	    // finished, ZS_NO_MORE_BUFFERS is sent back, and the buffer is still returned.
	    if (returnCode == ZJ_Def.ZSV_NOMORESENDBUFFERS) {
		noRow = true;
		// The reply uses the same sequence as the continuation request below: clear the socket,
		// put the 16-bit request code, then send and wait for the answer.
		theSocket.clear();
		theSocket.putZSVInt16(ZJ_Def.ZS_NO_MORE_BUFFERS);
		theSocket.socketSendReceive();
		return b;
	    }

	    // Any other nonzero code becomes an SQLException carrying the server's message, with the
	    // return code as vendor code.
	    if (returnCode != 0)
		throw new SQLException(theSocket.getZSVErrorMsg(), "S1000", returnCode);

	    // A non-null buffer prompts a request for the next one, and the reply is what the
	    // following call reads; a null buffer sends nothing.
	    if (b!=null) {
		theSocket.clear();
		theSocket.putZSVInt16(ZJ_Def.ZS_GET_MORE_BUFFERS);
		theSocket.socketSendReceive();
	    }

	    return b;
	}
	catch (IOException e) {
	    // I/O failures reach the caller as SQLException with the same message.
	    throw new SQLException(e.getMessage());
	}
    };


    public byte[] getBytes(String columnName) throws SQLException {
	return getBytes(findColumn(columnName));
    }; 


    public String getCursorName() throws SQLException {
	return "";
    };


    /**
     * Reads a date from the first eight characters of the string form, laid out as four digits of
     * year, two of month and two of day. Strings shorter than 8 characters, and digits that do not
     * parse, give null instead of an exception. A date value is returned as a date.
     */
    public java.sql.Date getDate(int column) throws SQLException {
	last_read = column;
	// A null value gives null. DATE, TIMESTAMP and the three character types are converted; all
	// other types give null.
	tempObject = getObject(column);
	if (tempObject==null) return null;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.DATE:
	case Types.TIMESTAMP:
	case Types.LONGVARCHAR: 
	case Types.CHAR:
	case Types.VARCHAR:
	    // A value already held as a java.util.Date is converted by its millisecond time, so any
	    // time of day it carries is kept.
	    if (tempObject instanceof java.util.Date) return new java.sql.Date(((java.util.Date) tempObject).getTime());
	    // if error raised, returns null
	    try {
		String str = tempObject.toString();
	
		// Characters 0-3 are the year, 4-5 the month and 6-7 the day; anything after the eighth
		// character is ignored, so a longer timestamp text also yields its date.
		if (str.length() < 8) return null;

		Integer y = new Integer(str.substring(0, 4));
		Integer m = new Integer(str.substring(4, 6));
		Integer d = new Integer(str.substring(6, 8));
 
		// The other fields are cleared, so the date falls on midnight.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(java.util.Calendar.YEAR,y.intValue());
		// Calendar months are 0-based, so month text 01 becomes 0; the default calendar is
		// lenient, so month 13 rolls into January of the next year instead of failing.
		c.set(java.util.Calendar.MONTH,0+ m.intValue()-1);
		c.set(java.util.Calendar.DAY_OF_MONTH, d.intValue());

		java.util.Date dt = c.getTime();
		// The midnight is in the JVM default time zone, since getInstance uses that zone.
		return new java.sql.Date(dt.getTime()); 
	    }
	    catch (NumberFormatException e) {
		    return null;
	    }
	// Numeric, binary and other types give null rather than being parsed.
	default: return null;
	}
    }; 


    public java.sql.Date getDate(String columnName) throws SQLException {
	return getDate(findColumn(columnName));
    }; 


    /**
     * A null value gives 0. DOUBLE and FLOAT values are taken as numbers. Binary, date, time and OTHER
     * columns give 0. Any other type is parsed from its string form, with unparsable text giving
     * 0.
     */
    public double getDouble(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return 0;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return 0;
	case Types.DOUBLE :
	// FLOAT and DOUBLE values only need to be a Number, so either a Float or a Double passes the
	// cast.
	case Types.FLOAT :  return ((Number) getObject(column)).doubleValue();
	default:
	    // if error raised, returns 0
	    try {
		String str = tempObject.toString();
		// Double accepts forms such as "1e3" (giving 1000.0) and "NaN", and trims surrounding
		// whitespace before parsing.
		return new Double(str).doubleValue();
	    }
	    catch (NumberFormatException e) {
		    return 0;
	    }
	}
    }

    public double getDouble(String columnName) throws SQLException {
	return getDouble(findColumn(columnName));
    }; 


    /**
     * Follows the same fallback scheme as getDouble, but only REAL is read directly and must hold
     * a Float; FLOAT and DOUBLE columns go through their string form.
     */
    public float getFloat(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return (float) 0;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return 0;
	case Types.REAL :  return ((Float) getObject(column)).floatValue();
	default:
	    // if error raised, returns 0
	    try {
		String str = tempObject.toString();
		// Text is rounded to the nearest float: "3.14159265358979" gives 3.1415927.
		return new Float(str).floatValue();
	    }
	    catch (NumberFormatException e) {
		    return 0;
	    }
	}
    }

    public float getFloat(String columnName) throws SQLException {
	return getFloat(findColumn(columnName));
    }; 


    /**
     * A null value gives 0. INTEGER must hold an Integer, binary, date, time and OTHER give 0, and
     * other numeric types are parsed from text.
     */
    public int getInt(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return 0;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return 0;
	case Types.INTEGER : return ((Integer) getObject(column)).intValue();
	default:
	    // if error raised, returns 0
	    try {
		String str = tempObject.toString();
		// Integer takes only whole decimal numbers in int range with no spaces: "42" gives 42,
		// while "42.0", " 42" or "3000000000" give 0 through the catch.
		return new Integer(str).intValue();
	    }
	    catch (NumberFormatException e) {
		    return 0;
	    }
	}
    }

    public int getInt(String columnName) throws SQLException {
	return getInt(findColumn(columnName));
    }; 


    /**
     * A null value gives 0. BIGINT must hold a Long; other types fall back to 0 or to parsing as
     * in getInt.
     */
    public long getLong(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return (long) 0;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.BIGINT : return ((Long) getObject(column)).longValue();
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return (long) 0;
	default:
	    // if error raised, returns 0
	    try {
		String str = tempObject.toString();
		// A fraction does not parse as a long, so a DECIMAL value printing as "12.50" gives 0
		// instead of 12.
		return new Long(str).longValue();
	    }
	    catch (NumberFormatException e) {
		    return (long) 0;
	    }
	}
    }

    public long getLong(String columnName) throws SQLException {
	return getLong(findColumn(columnName));
    }; 


    /**
     * Creates the metadata from the output host variables on first use and caches it; close clears
     * it, so a later call builds a new instance from the retained vector.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	if (theMetaData==null)
	    theMetaData = new ZJ_ResultSetMetaData(outputHostVars);

	return theMetaData;
    };


    /**
     * Central read used by every typed getter: column is 1-based and maps to vector element
     * column-1, so an index outside 1..size throws the Vector's ArrayIndexOutOfBoundsException
     * rather than SQLException. Before the first next the row index is -1.
     */
    public Object getObject(int column) throws SQLException {
	ZJ_HostVar tempHostVar = 
	    (ZJ_HostVar) outputHostVars.elementAt(column-1);
	// cacheIndex is passed as a short, which holds row positions up to 32767.
	return tempHostVar.zjGetValue((short) cacheIndex);
    }

    public Object getObject(String columnName) throws SQLException {
	return getObject(findColumn(columnName));
    }; 


    /**
     * A null value gives 0. SMALLINT must hold a Short; other types fall back to 0 or to parsing
     * as in getInt.
     */
    public short getShort(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return (short) 0;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.LONGVARBINARY :
	case Types.VARBINARY :
	case Types.BINARY :
	case Types.DATE :
	case Types.TIME :
	case Types.TIMESTAMP :
	case Types.OTHER : return (short) 0;
	case Types.SMALLINT : return ((Short) getObject(column)).shortValue();
	default:
	    // if error raised, returns 0
	    try {
		String str = tempObject.toString();
		// Values outside -32768..32767, such as "40000", throw while parsing and give 0.
		return new Short(str).shortValue();
	    }
	    catch (NumberFormatException e) {
		    return (short)0;
	    }
	}
    }

    public short getShort(String columnName) throws SQLException {
	return getShort(findColumn(columnName));
    }; 


    /**
     * No type dispatch: any value, including numbers and dates, is returned as its class's
     * toString text, and a null value stays null.
     */
    public String getString(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return null;
	return tempObject.toString();
    } 


    public String getString(String name) throws SQLException {
	return getString(findColumn(name));
    }; 


    /**
     * A TIME column is cast directly and a TIMESTAMP value gives its time of day. Text columns are
     * read from their first six characters as two digits each of hour, minute and second. Anything
     * shorter than 6 characters, or not numeric, gives null.
     */
    public java.sql.Time getTime(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return null;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.TIME:
	    // The TIME case casts straight to java.sql.Time, so the host variable must hold that
	    // class.
	    return (java.sql.Time) getObject(column);
	case Types.CHAR:
	case Types.VARCHAR:
	case Types.LONGVARCHAR:
	case Types.TIMESTAMP: 
	    // A Date value is copied with its full millisecond time, so the date part stays inside the
	    // Time object.
	    if (tempObject instanceof java.util.Date) return new java.sql.Time(((java.util.Date) tempObject).getTime());
	    // if error raised, returns null
	    try {
		String str = tempObject.toString();
	
		// Characters 0-1 are the hour, 2-3 the minute and 4-5 the second; for example "143005"
		// gives 14:30:05, and anything after the sixth character is ignored.
		if (str.length() < 6) return null;

		Integer h = new Integer(str.substring(0, 2));
		Integer m = new Integer(str.substring(2, 4));
		Integer s = new Integer(str.substring(4, 6));
 
		// The other fields are cleared, so the time falls on 1 January 1970 with no milliseconds.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		// HOUR_OF_DAY counts 0-23; the lenient calendar rolls an hour of 24 into the next day
		// instead of rejecting it.
		c.set(java.util.Calendar.HOUR_OF_DAY,h.intValue());
		c.set(java.util.Calendar.MINUTE, m.intValue());
		c.set(java.util.Calendar.SECOND, s.intValue());

		java.util.Date dt = c.getTime();
		return new java.sql.Time(dt.getTime()); 
	    }
	    catch (NumberFormatException e) {
		    return null;
	    }
	// Numeric, DATE, binary and other types give null.
	default: return null;
	}
    }; 


    public java.sql.Time getTime(String columnName) throws SQLException {
	return getTime(findColumn(columnName));
    }; 


    /**
     * A TIMESTAMP column is cast directly and a DATE value converted. Text values need at least 14
     * characters: year(4) month(2) day(2) hour(2) minute(2) second(2).
     */
    public java.sql.Timestamp getTimestamp(int column) throws SQLException {
	last_read = column;
	tempObject = getObject(column);
	if (tempObject==null) return null;
	int type = theMetaData.getColumnType(column);
	switch (type) {
	case Types.TIMESTAMP:
	    // The TIMESTAMP case casts straight to java.sql.Timestamp, so the host variable must hold
	    // that class.
	    return (java.sql.Timestamp) getObject(column);
	case Types.LONGVARCHAR:
	case Types.CHAR:
	case Types.VARCHAR:
	case Types.DATE: 
	    // A Date value is copied with its full millisecond time.
	    if (tempObject instanceof java.util.Date) return new java.sql.Timestamp(((java.util.Date) tempObject).getTime());
	    // if error raised, returns null
	    try {
		String str = tempObject.toString();
	
		if (str==null) return null;

		// All six fields are needed, so a plain 8-digit date text gives null here even though
		// getDate accepts it.
		if (str.length() < 14) return null;

		// Positions 0-3 year, 4-5 month, 6-7 day, 8-9 hour, 10-11 minute, 12-13 second; any
		// character after the fourteenth is ignored.
		Integer y = new Integer(str.substring(0, 4));
		Integer m = new Integer(str.substring(4, 6));
		Integer d = new Integer(str.substring(6, 8));
		Integer hr = new Integer(str.substring(8, 10));
		Integer mi = new Integer(str.substring(10, 12));
		Integer se = new Integer(str.substring(12, 14));
 
		// Milliseconds are cleared, not taken from the moment of the call.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.clear();
		c.set(java.util.Calendar.YEAR,y.intValue());
		// Months are 0-based, so the parsed month is reduced by one, as in getDate.
		c.set(java.util.Calendar.MONTH,0+ m.intValue()-1);
		c.set(java.util.Calendar.DAY_OF_MONTH, d.intValue());
		c.set(java.util.Calendar.HOUR_OF_DAY,hr.intValue());
		c.set(java.util.Calendar.MINUTE, mi.intValue());
		c.set(java.util.Calendar.SECOND, se.intValue());

		java.util.Date dt = c.getTime();
		// Because the calendar's milliseconds were cleared, the Timestamp's nanosecond field
		// starts at zero.
		return new java.sql.Timestamp(dt.getTime()); 
	    }
	    catch (NumberFormatException e) {
		    return null;
	    }
	default: return null;
	}
    }; 

    public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
	return getTimestamp(findColumn(columnName));
    }; 


    public java.io.InputStream getUnicodeStream(int column) throws SQLException {
	// Always throws, with state S1000 and vendor code 0.
	throw new SQLException ("getUnicodeStream is not supported by ZIM Integrated Server", "S1000", 0);
    }; 


    public java.io.InputStream getUnicodeStream(String columnName) throws SQLException
    {
	return getUnicodeStream(findColumn(columnName));
    };


    public SQLWarning getWarnings() throws SQLException {
	return null;
    };


    /**
     * Serves rows from the current block by advancing cacheIndex, and asks the statement for up to
     * BlockFactor more rows only once the block is used up. With a block of 3, the first call
     * fetches and sets index 0, the next two move to 1 and 2, and the fourth fetches again.
     */
    public boolean next() throws SQLException {
	// Cleared so that wasNull after next reports false until a getter reads the new row.
	last_read = -1;

	// Still inside the block: with 3 rows fetched, indexes 0 and 1 advance, while index 2 falls
	// through to a new fetch.
	if (fetchedRowCount > 0 &&
	    cacheIndex < (fetchedRowCount - 1)) {
	    cacheIndex++;
	    return true;
	}

	// A short block does not end the result set by itself; the next fetch after it is what reports
	// zero rows and sets noRow.
	if (!noRow) {
	    // Reset before the fetch so that, if zjFetch throws, no stale row stays current.
	    fetchedRowCount = 0;
	    cacheIndex = -1;
	    fetchedRowCount = theStmt.zjFetch(ZJ_Def.BlockFactor);
	    // A zero or negative count ends the result set; cacheIndex stays -1, so no row is current.
	    if (fetchedRowCount <= 0) {
		noRow = true;
		return false;
	    }
	    else {
		cacheIndex = 0;
		return true;
	    }
	}
	// After the end, every call returns false without contacting the statement.
	return false;
    };


    /**
     * Checks the null flag of the last column read, at the current row; -1 means nothing has been
     * read since next or construction, which gives false.
     */
    public boolean wasNull() throws SQLException {
	if (last_read==-1) return false;
	ZJ_HostVar tempHostVar = 
	    (ZJ_HostVar) outputHostVars.elementAt(last_read-1);
	return tempHostVar.zjWasNull(cacheIndex);
    };


//*****************************************************************************;

//  UNSUPPORTED FUNCTIONS

//*****************************************************************************;

    public java.sql.Timestamp getTimestamp(String columnName,
					   java.util.Calendar cal) 
	throws SQLException {
	// The Calendar overloads throw instead of falling back to the one-argument forms, so passing a
	// calendar fails even for values the plain getters convert.
	throw new SQLException ("getTimestamp is not supported");
    }; 

    public java.sql.Timestamp getTimestamp(int column, 
					   java.util.Calendar cal) 
	throws SQLException {
	throw new SQLException ("getTimestamp is not supported");
    }; 

    public java.sql.Time getTime(String columnName, 
				 java.util.Calendar cal) 
	throws SQLException {
	throw new SQLException ("getTime is not supported");
    }; 

    public java.sql.Time getTime(int column, 
				 java.util.Calendar cal) 
	throws SQLException {
	throw new SQLException ("getTime is not supported");
    }; 

    public java.sql.Date getDate(String columnName, 
				 java.util.Calendar cal) 
	throws SQLException {
	throw new SQLException ("getDate is not supported");
    }; 

    public java.sql.Date getDate(int column, 
				 java.util.Calendar cal) 
	throws SQLException {
	throw new SQLException ("getDate is not supported");
    }; 

    /**
     * Array, Clob, Blob and Ref reads all throw; values of any column can be read only through the
     * plain getters.
     */
    public java.sql.Array getArray(String columnName) 
	throws SQLException {
	throw new SQLException ("getArray is not supported");
    }; 

    public java.sql.Array getArray(int column) 
	throws SQLException {
	throw new SQLException ("getArray is not supported");
    }; 

    public java.sql.Clob getClob(String columnName) 
	throws SQLException {
	throw new SQLException ("getClob is not supported");
    }; 

    public java.sql.Clob getClob(int column) 
	throws SQLException {
	throw new SQLException ("getClob is not supported");
    }; 

    public java.sql.Blob getBlob(String columnName) 
	throws SQLException {
	throw new SQLException ("getBlob is not supported");
    }; 

    public java.sql.Blob getBlob(int column) 
	throws SQLException {
	throw new SQLException ("getBlob is not supported");
    }; 

    public java.sql.Ref getRef(String columnName) 
	throws SQLException {
	throw new SQLException ("getRef is not supported");
    }; 

    public java.sql.Ref getRef(int column) 
	throws SQLException {
	throw new SQLException ("getRef is not supported");
    }; 

    /**
     * Reading with a type map throws; only the one-argument getObject returns values.
     */
    public Object getObject(String columnName, 
			    java.util.Map map) 
	throws SQLException {
	throw new SQLException ("getObject is not supported");
    }; 

    public Object getObject(int column, 
			    java.util.Map map) 
	throws SQLException {
	throw new SQLException ("getObject is not supported");
    };


    /**
     * Always throws; callers cannot reach the statement through the result set.
     */
    public java.sql.Statement getStatement() throws SQLException {
	throw new SQLException ("getStatement is not supported");
    }; 


    /**
     * Insert-row positioning throws, as do all the update methods below.
     */
    public void moveToCurrentRow() throws SQLException {
	throw new SQLException ("moveToCurrentRow is not supported");
    }; 


    public void moveToInsertRow() throws SQLException {
	throw new SQLException ("moveToInsertRow is not supported");
    }; 


    /**
     * Cursor movement other than next throws, which keeps the result set forward-only.
     */
    public boolean absolute(int row) throws SQLException {
	throw new SQLException ("absolute is not supported");
    }; 


    public void afterLast() throws SQLException {
	throw new SQLException ("afterLast is not supported");
    }; 


    public void beforeFirst() throws SQLException {
	throw new SQLException ("beforeFirst is not supported");
    }; 


    public void cancelRowUpdates() throws SQLException {
	throw new SQLException ("cancelRowUpdates is not supported");
    }; 


    public void refreshRow() throws SQLException {
	throw new SQLException ("refreshRow is not supported");
    }; 


    public void deleteRow() throws SQLException {
	throw new SQLException ("deleteRow is not supported");
    }; 


    public void updateRow() throws SQLException {
	throw new SQLException ("updateRow is not supported");
    }; 


    public void insertRow() throws SQLException {
	throw new SQLException ("insertRow is not supported");
    }; 


    /**
     * Every update method in this group throws, whatever the argument types; the result set cannot
     * change rows.
     */
    public void updateObject(int column, Object value) throws SQLException {
	throw new SQLException ("updateObject is not supported");
    }; 


    public void updateObject(String columnName, Object value) throws SQLException {
	throw new SQLException ("updateObject is not supported");
    }; 


    public void updateObject(int column, Object value, int scale) throws SQLException {
	throw new SQLException ("updateObject is not supported");
    }; 


    public void updateObject(String columnName, Object value, int scale) throws SQLException {
	throw new SQLException ("updateObject is not supported");
    }; 


    public void updateCharacterStream(int column, java.io.Reader reader, int length) throws SQLException {
	throw new SQLException ("updateCharacterStream is not supported");
    }; 


    public void updateCharacterStream(String columnName, java.io.Reader reader, int length) throws SQLException {
	throw new SQLException ("updateCharacterStream is not supported");
    }; 


    public void updateBinaryStream(int column, java.io.InputStream stream, int length) throws SQLException {
	throw new SQLException ("updateBinaryStream is not supported");
    }; 


    public void updateBinaryStream(String columnName, java.io.InputStream stream, int length) throws SQLException {
	throw new SQLException ("updateBinaryStream is not supported");
    }; 


    public void updateAsciiStream(int column, java.io.InputStream stream, int length) throws SQLException {
	throw new SQLException ("updateAsciiStream is not supported");
    }; 


    public void updateAsciiStream(String columnName, java.io.InputStream stream, int length) throws SQLException {
	throw new SQLException ("updateAsciiStream is not supported");
    }; 


    public void updateTimestamp(int column, java.sql.Timestamp value) throws SQLException {
	throw new SQLException ("updateTimestamp is not supported");
    }; 


    public void updateTimestamp(String columnName, java.sql.Timestamp value) throws SQLException {
	throw new SQLException ("updateTimestamp is not supported");
    }; 


    public void updateTime(int column, java.sql.Time value) throws SQLException {
	throw new SQLException ("updateTime is not supported");
    }; 


    public void updateTime(String columnName, java.sql.Time value) throws SQLException {
	throw new SQLException ("updateTime is not supported");
    }; 


    public void updateDate(int column, java.sql.Date value) throws SQLException {
	throw new SQLException ("updateDate is not supported");
    }; 


    public void updateDate(String columnName, java.sql.Date value) throws SQLException {
	throw new SQLException ("updateDate is not supported");
    }; 


    public void updateByte(int column, byte value) throws SQLException {
	throw new SQLException ("updateByte is not supported");
    }; 


    public void updateByte(String columnName, byte value) throws SQLException {
	throw new SQLException ("updateByte is not supported");
    }; 


    public void updateBytes(int column, byte[] value) throws SQLException {
	throw new SQLException ("updateBytes is not supported");
    }; 


    public void updateBytes(String columnName, byte[] value) throws SQLException {
	throw new SQLException ("updateBytes is not supported");
    }; 


    public void updateBoolean(int column, boolean value) throws SQLException {
	throw new SQLException ("updateBoolean is not supported");
    }; 


    public void updateBoolean(String columnName, boolean value) throws SQLException {
	throw new SQLException ("updateBoolean is not supported");
    }; 


    public void updateString(int column, String value) throws SQLException {
	throw new SQLException ("updateString is not supported");
    }; 


    public void updateString(String columnName, String value) throws SQLException {
	throw new SQLException ("updateString is not supported");
    }; 


    public void updateBigDecimal(int column, java.math.BigDecimal value) throws SQLException {
	throw new SQLException ("updateBigDecimal is not supported");
    }; 


    public void updateBigDecimal(String columnName, java.math.BigDecimal value) throws SQLException {
	throw new SQLException ("updateBigDecimal is not supported");
    }; 


    public void updateDouble(int column, double value) throws SQLException {
	throw new SQLException ("updateDouble is not supported");
    }; 


    public void updateDouble(String columnName, double value) throws SQLException {
	throw new SQLException ("updateDouble is not supported");
    }; 


    public void updateFloat(int column, float value) throws SQLException {
	throw new SQLException ("updateFloat is not supported");
    }; 


    public void updateFloat(String columnName, float value) throws SQLException {
	throw new SQLException ("updateFloat is not supported");
    }; 


    public void updateInt(int column, int value) throws SQLException {
	throw new SQLException ("updateInt is not supported");
    }; 


    public void updateInt(String columnName, int value) throws SQLException {
	throw new SQLException ("updateInt is not supported");
    }; 


    public void updateLong(int column, long value) throws SQLException {
	throw new SQLException ("updateLong is not supported");
    }; 


    public void updateLong(String columnName, long value) throws SQLException {
	throw new SQLException ("updateLong is not supported");
    }; 


    public void updateNull(int column) throws SQLException {
	throw new SQLException ("updateNull is not supported");
    }; 


    public void updateNull(String columnName) throws SQLException {
	throw new SQLException ("updateNull is not supported");
    }; 


    public void updateShort(int column, short value) throws SQLException {
	throw new SQLException ("updateShort is not supported");
    }; 


    public void updateShort(String columnName, short value) throws SQLException {
	throw new SQLException ("updateShort is not supported");
    }; 


    /**
     * The row status queries throw rather than report false.
     */
    public boolean rowDeleted() throws SQLException {
	throw new SQLException ("rowDeleted is not supported");
    }; 


    public boolean rowInserted() throws SQLException {
	throw new SQLException ("rowInserted is not supported");
    }; 


    public boolean rowUpdated() throws SQLException {
	throw new SQLException ("rowUpdated is not supported");
    }; 


    /**
     * Concurrency and type are not reported; both calls throw.
     */
    public int getConcurrency() throws SQLException {
	throw new SQLException ("getConcurrency is not supported");
    }; 

 
    public int getType() throws SQLException {
	throw new SQLException ("getType is not supported");
    }; 


    /**
     * The block size comes from ZJ_Def.BlockFactor inside next, so fetch size and direction can be
     * neither read nor set; these throw.
     */
    public int getFetchSize() throws SQLException {
	throw new SQLException ("getFetchSize is not supported");
    }; 


    public int getFetchDirection() throws SQLException {
	throw new SQLException ("getFetchDirection is not supported");
    }; 


    public void setFetchSize(int rows) throws SQLException {
	throw new SQLException ("setFetchSize is not supported");
    }; 

 
    public void setFetchDirection(int direction) throws SQLException {
	throw new SQLException ("setFetchDirection is not supported");
    }; 

 
    /**
     * Backward and relative moves and position queries throw; only next moves the cursor.
     */
    public boolean previous() throws SQLException {
	throw new SQLException ("previous is not supported");
    }; 

 
    public boolean relative(int rows) throws SQLException {
	throw new SQLException ("relative is not supported");
    }; 

 
    public int getRow() throws SQLException {
	throw new SQLException ("getRow is not supported");
    }; 


    public boolean isAfterLast() throws SQLException {
	throw new SQLException ("isAfterLast is not supported");
    };


    public boolean isBeforeFirst() throws SQLException {
	throw new SQLException ("isBeforeFirst is not supported");
    };


    public boolean isFirst() throws SQLException {
	throw new SQLException ("isFirst is not supported");
    };


    public boolean isLast() throws SQLException {
	throw new SQLException ("isLast is not supported");
    };


    public boolean last() throws SQLException {
	throw new SQLException ("last is not supported");
    };


    public boolean first() throws SQLException {
	throw new SQLException ("first is not supported");
    };


    /**
     * The unscaled getBigDecimal overloads throw; only the overloads with a scale convert values.
     */
    public java.math.BigDecimal getBigDecimal(String columnName)
	throws SQLException {
	throw new SQLException ("getBigDecimal is not supported");
    }; 


    public java.math.BigDecimal getBigDecimal(int column) 
	throws SQLException {
	throw new SQLException ("getBigDecimal is not supported");
    }; 


    /**
     * Character stream reads throw for every column.
     */
    public java.io.Reader getCharacterStream(int column) 
	throws SQLException {
	throw new SQLException ("getCharacterStream is not supported");
    }; 


    public java.io.Reader getCharacterStream(String columnName) 
	throws SQLException {
	throw new SQLException ("getCharacterStream is not supported");
    }; 


    /**
     * Both URL getters return null for any column without reading it.
     */
    public java.net.URL getURL(int column)
	throws SQLException {
	return null; 
    }; 


    public java.net.URL getURL(String columnName)
	throws SQLException {
	return null; 
    }; 

    /**
     * The Ref, Blob, Clob and Array update methods here return without doing anything, unlike the
     * other update methods, which throw.
     */
    public void updateRef(int column, Ref ref)
	throws SQLException {
	return; 
    }

    public void updateRef(String columnName, Ref ref)
	throws SQLException {
	return; 
    }

    public void updateBlob(int column, Blob blob)
	throws SQLException {
	return; 
    }

    public void updateBlob(String columnName, Blob blob)
	throws SQLException {
	return; 
    }

    public void updateClob(int column, Clob clob)
	throws SQLException {
	return; 
    }

    public void updateClob(String columnName, Clob clob)
	throws SQLException {
	return; 
    }

    public void updateArray(int column, Array array)
	throws SQLException {
	return;
    }

    public void updateArray(String columnName, Array array)
	throws SQLException {
	return;
    }

    /**
     * Holdability is not reported; the call throws.
     */
    public int getHoldability() throws SQLException {
        throw new SQLException("getHoldability is not supported.");
    }

    /**
     * The national character reads, NClob, RowId, SQLXML and typed getObject all throw for every
     * column.
     */
    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        throw new SQLException("getNCharacterStream is not supported.");
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        throw new SQLException("getNCharacterStream is not supported.");
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        throw new SQLException("getNClob is not supported.");
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw new SQLException("getNClob is not supported.");
    }

    public String getNString(String columnLabel) throws SQLException {
        throw new SQLException("getNString is not supported.");
    }

    public String getNString(int columnIndex) throws SQLException {
        throw new SQLException("getNString is not supported.");
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        throw new SQLException("getObject is not supported.");
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        throw new SQLException("getObject is not supported.");
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        throw new SQLException("getRowId is not supported.");
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw new SQLException("getRowId is not supported.");
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new SQLException("getSQLXML is not supported.");
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new SQLException("getSQLXML is not supported.");
    }

    /**
     * Always throws, even after close.
     */
    public boolean isClosed() throws SQLException {
        throw new SQLException("isClosed is not supported.");
    }

    /**
     * No wrapping is offered: isWrapperFor is false for every interface and unwrap returns null.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    /**
     * The stream and long-length update overloads throw like the earlier update methods, for names
     * and indexes alike.
     */
    public void updateAsciiStream(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLException("updateAsciiStream is not supported.");
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("updateAsciiStream is not supported.");
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLException("updateAsciiStream is not supported.");
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("updateAsciiStream is not supported.");
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLException("updateBinaryStream is not supported.");
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("updateBinaryStream is not supported.");
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLException("updateBinaryStream is not supported.");
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("updateBinaryStream is not supported.");
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLException("updateBlob is not supported.");
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("updateBlob is not supported.");
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        throw new SQLException("updateBlob is not supported.");
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        throw new SQLException("updateBlob is not supported.");
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateCharacterStream is not supported.");
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateCharacterStream is not supported.");
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateCharacterStream is not supported.");
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateCharacterStream is not supported.");
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateClob is not supported.");
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateClob is not supported.");
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateClob is not supported.");
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateClob is not supported.");
    }

    /**
     * National character stream, NClob and NString updates throw for every column.
     */
    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateNCharacterStream is not supported.");
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateNCharacterStream is not supported.");
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateNCharacterStream is not supported.");
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateNCharacterStream is not supported.");
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateNClob is not supported.");
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateNClob is not supported.");
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        throw new SQLException("updateNClob is not supported.");
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        throw new SQLException("updateNClob is not supported.");
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        throw new SQLException("updateNClob is not supported.");
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        throw new SQLException("updateNClob is not supported.");
    }

    public void updateNString(String columnLabel, String value) throws SQLException {
        throw new SQLException("updateNString is not supported.");
    }

    public void updateNString(int columnIndex, String value) throws SQLException {
        throw new SQLException("updateNString is not supported.");
    }

    /**
     * RowId and SQLXML updates also throw, so no update path in the class changes data.
     */
    public void updateRowId(String columnLabel, java.sql.RowId rowId) throws SQLException {
        throw new SQLException("updateRowId is not supported.");
    }

    public void updateRowId(int columnIndex, java.sql.RowId rowId) throws SQLException {
        throw new SQLException("updateRowId is not supported.");
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLException("updateSQLXML is not supported.");
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new SQLException("updateSQLXML is not supported.");
    }
}
