package zim.jdbc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class ZJ_Statement implements Statement
{
   private int max_field_size = 32768;
   private int max_rows = 5000000;
   private int timeout = 0;
   private static final AtomicInteger lastSeqNo = new AtomicInteger((int) System.currentTimeMillis());
   
   protected ZJ_Socket theSocket = null;
   protected ZJ_Connection theConn = null;
   protected ResultSet result = null;

   protected String stmtText;
   protected int stmtSeqNo;
   protected int seenByServer; /* 1 text not yet sent to server, 3 sent to server */

   /**
    * This holds the ZJ_TableEnt entries of the current SELECT's FROM list, in FROM order.
    */
   private Vector CurrentUserEntList;
   protected Vector inputHostVars;
   protected Vector outputHostVars;
   protected int inHVCount;
   protected int outHVCount;

   protected int nProcessed;
   protected short currentResult;
   protected boolean iscapture = false;


   protected ZJ_Statement(ZJ_Connection conn, ZJ_Socket sock)
   {
      theConn = conn;
      theSocket = sock;
      result = null;
      stmtText = null;
      stmtSeqNo = 0;
      seenByServer = ZJ_Def.ZSV_SBS_NEVER;
      inHVCount = 0;
      outHVCount = 0;
      CurrentUserEntList = new Vector();
      inputHostVars = new Vector();
      outputHostVars = new Vector();
      currentResult = 0;
      nProcessed = 0;
   }


   /**
    * Cancels any pending operation such as a query or update.
    * Not supported by ZIM Type-3 JDBC Driver.
    * @exception SQLException if used.
    */
   public void cancel() throws SQLException
   {
      throw new SQLException("This version of the ZIM JDBC Type-3 Driver does not support multi-threading.", "S1000");
   }

   /**
    * Clear the warnings now attached to the Statement.
    * The warning chain is simply cleared.
    */
   public void clearWarnings() throws SQLException
   {} // no warnings implemented -- nothing to clear


   /**
    * Clear present statement and host variables.
    * Get ready for a new execution.
    */
   public void close() throws SQLException
   {
      // The server close request is sent even when no statement is open, using sequence number 0.
      zjStmtClose();
      zjClearHostVar(ZJ_Def.ZSVHVIN);
      zjClearHostVar(ZJ_Def.ZSVHVOUT);
   }


   /**
    * Execute a statement that may return multiple results.
    * The zjdbc driver seems to only accept ONE result allowed at a time.
    * If a select is given, it must be processed first.
    * If there is a result, call getMoreResults() for it.
    * A return value of true indicates a ResultSet object follows.
    * Use getResultSet() to get it. Call getMoreResults() again.
    * If the return is false there are no more ResultSets.
    * Use getUpdateCount() to get values for this query.
    */
   public boolean execute(String sql) throws SQLException
   {
      boolean flag = false;
      sql = sql.trim();
// Capture mode is checked first, so while it is on, SELECT and "!" commands also go through
// executeCapture.
if (isCapture())
{  flag = true;
   result = executeCapture(sql);
}
else if (sql.regionMatches(true, 0, "SELECT", 0, 6))
      {
         flag = true;
         result = executeQuery(sql);
      }
else if (sql.regionMatches(true, 0, "!", 0, 1))
      {
         result = null; // a file copy gives no result set
         executeFileCopy(sql);
      }
   else executeUpdate(sql);
      return flag;
   }


   /**
    * Execute a statement in capture mode and return a result set over its output.
    */
   public ResultSet executeCapture(String sql) throws SQLException
   {
      // executeUpdate leaves the capture reply pending. The ZJ_ResultSet created next reads it
      // from the same socket.
      executeUpdate(sql);
      result = new ZJ_ResultSet(theConn, this, theSocket);
      return result;
   }


   /**
    * Use to execute a ZJS command including COPYFROMSERVER.
    * @param sql  commandstring starting with ! and then ZJS command.
    * executeFileCopy() will read the returned result, copy it to a file, and close the statement.
    */
   public void executeFileCopy(String sql) throws SQLException
   {
try {
      zjStmtOpen(sql);
   theConn.zjSendToTransaction();
   theSocket.setReturnCode(0);
theSocket.setErrorLevel(1);
      // Unlike the "!" test in execute, this match is case-sensitive. The rest of the text, e.g. "
      // src dst", is passed on with its leading space.
      if (sql.regionMatches(0, "!COPYFROMSERVER", 0, 15))
      {
	 retrieveResultFile(sql.substring(15));
      }
} catch(IOException e) { throw new SQLException("IOException in file copy execute: " + e.getMessage(), "S1000"); }
      zjStmtClose();
   }


   /**
    * Executes the given SQL statement, which returns a single ResultSet
    * object.
    *
    * @param sql typically a static SQL SELECT statement
    * @return a ResultSet that contains the data produced by the
    * query; never null
    * @exception SQLException thrown on errors or if a result set
    * cannot be generated
    */
   public ResultSet executeQuery(String sql) throws SQLException
   {
      // zjSetupSelectSql appends to the table list, so it is emptied here for each new query.
      CurrentUserEntList.removeAllElements();
      zjSetupSelectSql(sql);
      result = new ZJ_ResultSet(theConn, this, theSocket);
      return result;
   }


   /**
    * Execute a statement update, insert or alter.
    * Return row number that was affected.
    */
   public int executeUpdate(String sql) throws SQLException
   {
      nProcessed = 0;
      result = null; // an earlier query's result set, fetched or not, is no longer the current result
try {
      zjStmtOpen(sql);
   theConn.zjSendToTransaction();
   theSocket.setReturnCode(0);
theSocket.setErrorLevel(1);
      int Opcode;
      if (isCapture())
	 Opcode = ZJ_Def.ZS_EXEC_CAPTURE;
      else
	 Opcode = ZJ_Def.ZS_EXEC;
      // Opcode 16 replaces 9 only when the text has already been seen. zjStmtOpen just above
      // resets seenByServer to 1.
      if ((Opcode == ZJ_Def.ZS_EXEC) && (seenByServer != ZJ_Def.ZSV_SBS_NEVER))
	 Opcode = 16;

      theSocket.clear();
      theSocket.putZSVInt16(Opcode);
      theSocket.putZSVInt32(stmtSeqNo);
      // The length is sent as the text length plus one, so "DELETE FROM t" (13 chars) is sent as
      // 14.
      theSocket.putZSVInt32(stmtText.length() + 1);
      theSocket.putZSVString(stmtText);
      // inHVCount must equal the number of entries zjSendHostVars actually writes. Binding only
      // position 3 leaves two blank entries, so the size is 3 but the count is 1.
      zjSetNumHVCount(ZJ_Def.ZSVHVIN);
      theSocket.putZSVInt16(inHVCount);
      zjSendHostVars(inputHostVars);
      // This is marked before the round trip, so it stays 3 even if the exchange throws.
      seenByServer = ZJ_Def.ZSV_SBS_ONGOING;
      theSocket.socketSendReceive();
      // In capture mode the reply is left unread in the socket and the statement stays open, so
      // executeCapture can build its result set over it.
      if (!isCapture())
      {
		nProcessed = theSocket.getZSVInt32();
		int temp = theSocket.getReturnCode();
		if (temp != 0)
		{
			String msg = theSocket.getZSVErrorMsg();
			zjStmtClose(); // the server statement and an autocommit transaction end here too
			throw new SQLException("Server error in executeUpdate. " + msg, "S1000", temp);
		}
      }
} catch(IOException e) { throw new SQLException("IOException in executeUpdate: " + e.getMessage(), "S1000"); }
      if (!isCapture())
	 zjStmtClose();
      return nProcessed;
   }


   /**
    * The maxFieldSize limit (in bytes) is set to limit the size of data
    * that can be returned for any column value.
    * ZJDBC driver only stores it.
    */
   public int getMaxFieldSize() throws SQLException
   { return max_field_size; }


   /**
    * The maxRows limit is set to limit the number of rows that any
    * ResultSet can contain.
    * ZJDBC driver only stores it.
    */
   public int getMaxRows() throws SQLException
   { return max_rows; }


   /**
    * Move to a Statement's next result.  It returns true if
    * this result is a ResultSet.  getMoreResults should be
    * called to ensure that we get correct update counts.
    */
   public boolean getMoreResults() throws SQLException
   {
      // This does not advance. It reports true for as long as a result set is still held.
      if (result != null)
	 return true;
      return false;
   }


   /**
    * The queryTimeout limit is the number of seconds the driver
    * will wait for a Statement to execute.
    * ZJDBC driver simply sets it, but never waits for a statement.
    */
   public int getQueryTimeout() throws SQLException
   { return timeout; }


   /**
    * Return the last ResultSet produced by executeQuery().
    * A statement can reset the internal pointer or close to get a new one.
    * @return the returned ResultSet object
    */
   public ResultSet getResultSet() throws SQLException
   {
      // The result set is handed over once. A second call returns null, after which getMoreResults
      // returns false and getUpdateCount returns nProcessed.
      ResultSet r = result;
      result = null; // disconnect
      return r;
   }


   /**
    * The getUpdateCount method returns the current result as
    * an update count; if the result is a ResultSet -1 is returned.
    * The number of records processed by the execute statement.
    */
   public int getUpdateCount() throws SQLException
   {
      if (result != null)
	 return -1;
      return nProcessed;
   }


   /**
    * The first warning reported by calls on this Statement is
    * returned. Subsequent Statement warnings will be chained
    * to this SQLWarning.
    * ZJDBC driver does not do warnings. Return null.
    */
   public SQLWarning getWarnings() throws SQLException
   { return null; }


   /* Whether statements run in capture mode. */
   protected boolean isCapture()
   {
      return iscapture;
   }


   /**
    * Use to copy a file on server to a file on the client.
    * @param sql  source file name followed by target file name
    */
   protected void retrieveResultFile(String sql) throws IOException, SQLException
   {
	   // isolate file names from whatever follows
	   StringTokenizer stok = new StringTokenizer(sql);
	   // Only the first two whitespace-separated tokens are used, and anything after them is
	   // ignored.
	   if (!stok.hasMoreTokens())
		throw new SQLException("Syntax error in file copy execute: expecting source file.");
	   String getfile = stok.nextToken();
	   if (!stok.hasMoreTokens())
		throw new SQLException("Syntax error in file copy execute: expecting target file.");
	   String targetfile = stok.nextToken();
	   FileOutputStream out = new FileOutputStream(targetfile);
try {
	   theSocket.clear();
           theSocket.putZSVInt16(ZJ_Def.ZS_CPFROMSV);
	   theSocket.putZSVInt16(getfile.length() + 1);
	   theSocket.putZSVString(getfile);
	   theSocket.putZSVInt16(targetfile.length() + 1);
	   theSocket.putZSVString(targetfile);
	   boolean done = false;
 // The first pass sends opcode 21 with both file names. Each later pass sends opcode 23 to ask for
 // the next block.
 while(!done)
	   {
		theSocket.socketSendReceive();
           int rc = theSocket.getReturnCode();
           if (rc != 0)
			throw new SQLException("Server error in file copy execute: " + theSocket.getZSVErrorMsg());

	    while (true)
	    {
		int recordsize = theSocket.getZSVInt16();
		if (recordsize == ZJ_Def.FILEXFEREOR) // end of this block
			break;
		if (recordsize == ZJ_Def.FILEXFEREOF) // end of file
		{
			out.close(); // and return
			done = true;
			break;
		}
		// The target is reopened, which truncates it, and any records written so far are
		// discarded.
		if (recordsize == ZJ_Def.FILEXFERBOF) // restart the target file
		{
			out.close();
			out = new FileOutputStream(targetfile);
			continue;
		}
		out.write(theSocket.getZSVBytes(recordsize));
		// Each record is followed by one byte 10. Records "ab" and "c" then -2 give a file of
		// "ab\nc\n".
		out.write(10);// newline
	    }
	    theSocket.clear();
	    theSocket.putZSVInt16(ZJ_Def.ZS_RECFROMSV);
	}
} finally { out.close(); } // also when the server or the socket fails the copy
}


   /**
    * SetCursorName defines the SQL cursor name that will be
    * used by subsequent Statement execute methods. This name
    * can then be used in SQL positioned update/delete statements
    * to identify the current row in the ResultSet generated
    * by this statement.
    * ZJDBC driver does not support cursors. It always sets exceptions.
    */
   public void setCursorName(String unused) throws SQLException
   { throw new SQLException("Cursors not supported by ZIM JDBC Type-3 Driver", "S1C00"); }


   /**
    * If escape scanning is on then the driver will do escape substitution.
    * ZJDBC driver does not support escape processing. It always sets exceptions.
    */
   public void setEscapeProcessing(boolean enable) throws SQLException
   { throw new SQLException("Escape processing not supported by ZIM JDBC Type-3 Driver", "S1C00"); }


   /**
    * If the limit is exceeded, the excess data is silently discarded.
    * ZJDBC driver does not implement it. Allowed to do nothing per spec.
    */
   public void setMaxFieldSize(int max) throws SQLException
   { max_field_size = max; }


   /**
    * If the limit is exceeded, the excess rows are silently dropped.
    * ZJDBC driver does not implement it. Allowed to do nothing.
    */
   public void setMaxRows(int max) throws SQLException
   { max_rows = max; }


   /**
    * Set the queryTimeout limit.
    * ZJDBC driver accepts it without complaint. It ignores limit.
    */
   public void setQueryTimeout(int x) throws SQLException
   { timeout = x; }



   /* Setup an input host variable value.
    * @param position: 1-based, the list is extended with blank entries as needed
    * @param DataType: the desired host variable type
    * @param Value: the input value
    */
   protected void zjBindInputHostVars(int position, int DataType, Object Value)
   {
int ii;
      ZJ_HostVar HostVar;

      // The test uses the 1-based value, and the decrement turns it into a 0-based index.
      // Positions of 0 or below are ignored without error.
      if (position-- < 1)
	 return;
      ii = inputHostVars.size();
      if (ii > position)  // existing allocated spot
      {
	 HostVar = (ZJ_HostVar) inputHostVars.elementAt(position);
	 HostVar.zjSetAttrForInputValue(DataType, Value);
      }
      else
      {  // array must be extended
	 // Gaps are filled with placeholders. Binding position 3 into an empty list adds two
	 // placeholders and then the value, so the size becomes 3.
	 while (ii < position) // allocate dummy if necessary
	 {
	     HostVar = new ZJ_HostVar();
	     HostVar.zjSetAttrForInputValue(0, null);
	     inputHostVars.addElement(HostVar);
	     ii++;
	 }
	 HostVar = new ZJ_HostVar();
	 HostVar.zjSetAttrForInputValue(DataType, Value);
	 inputHostVars.addElement(HostVar);
      }
   }


   /* Setup an output host variable.
    * @param position: 1-based, the list is extended with blank entries as needed
    * @param DataType: the desired host variable data type
    * @param Size: compatible size for compatible data types
    * @param Scale: decimal scale
    */
   protected void zjBindOutputHostVars(int position, int DataType, int Size, int Scale)
   {
int ii;
      ZJ_HostVar HostVar;

      if (position-- < 1)
	 return;
      ii = outputHostVars.size();
      if (ii > position)
      {
	 HostVar = (ZJ_HostVar) outputHostVars.elementAt(position);
	 HostVar.zjSetAttrForOutputValue(DataType, Size, Scale);
      }
      else
      {  // extend if needed
	 // Output placeholders get no attributes set, unlike the input ones.
	 while (ii < position)
	 {
	     HostVar = new ZJ_HostVar();
	     outputHostVars.addElement(HostVar);
	     ii++;
	 }
	 HostVar = new ZJ_HostVar();
	 HostVar.zjSetAttrForOutputValue(DataType, Size, Scale);
	 outputHostVars.addElement(HostVar);
      }
   }


   /* Set up an output host variable for a SQL column. This uses the SQL column table definition.
    * "*" binds every column of every table in the current table list.
    * @param position: 1-based output position
    * @param column: column name, table.column or dir.table.column, or an aggregate name
    * @returns true when bound; throws if the column is unknown
    */
   protected boolean zjBindSqlColumn(int position, String column) throws SQLException
{
	int i, j, tempint = 1;
	ZJ_TableEnt tTab;
	ZJ_TableCol tCol;
	Vector v;
	// "*" ignores position. It numbers from 1, first in table-list order and then in column order.
	// With an empty table list it binds nothing and still returns true.
	if (column.equalsIgnoreCase("*"))
	{
	   for (i = 0; i < CurrentUserEntList.size(); i++)
	   {
		tTab = (ZJ_TableEnt) CurrentUserEntList.elementAt(i);
	      	v = theConn.zjMetaOneTableCols(tTab.zjGetEntFileNum());
		for (j = 0; j < v.size(); j++)
		{
			tCol = (ZJ_TableCol) v.elementAt(j);
			zjBindOutputHostVars(tempint, tCol.zjGetDataType(), tCol.zjGetLength(), tCol.zjGetScale());
			zjSetOutputHostVarsInfo(tempint++, tTab.zjGetEntName(), tCol.zjGetColumnName());
		}
	   }
	   return true;
	}

	// match column, table.column or dir.table.column
	String str1, str2, str3;
	// Matching ignores case, and the first match wins. An unqualified name present in two tables
	// binds to the first table in the FROM list.
	for (i = 0; i < CurrentUserEntList.size(); i++)
	{
		tTab = (ZJ_TableEnt) CurrentUserEntList.elementAt(i);
	      	v = theConn.zjMetaOneTableCols(tTab.zjGetEntFileNum());
		for (j = 0; j < v.size(); j++)
		{
			tCol = (ZJ_TableCol) v.elementAt(j);
			str1 = tCol.zjGetColumnName();
			str2 = tTab.zjGetEntName() + "." + str1;
			str3 = tTab.zjGetEntDir() + "." + str2;
			if (column.equalsIgnoreCase(str1)
			|| column.equalsIgnoreCase(str2)
			|| column.equalsIgnoreCase(str3))
			{
				zjBindOutputHostVars(position, tCol.zjGetDataType(), tCol.zjGetLength(), tCol.zjGetScale());
				zjSetOutputHostVarsInfo(position, tTab.zjGetEntName(), tCol.zjGetColumnName());
				return true;
			}
		}
	}
	// Aggregate names are tried only after no column matched, so a real column named COUNT takes
	// precedence.
	if (column.equalsIgnoreCase("COUNT"))
	{
		zjBindOutputHostVars(position, ZJ_Def.ZSVHVINT, 2, 0);
		zjSetOutputHostVarsInfo(position, "N/A", "COUNT");
		return true;
	}
	if (column.equalsIgnoreCase("AVG") || column.equalsIgnoreCase("MAX") || column.equalsIgnoreCase("MIN") || column.equalsIgnoreCase("SUM"))
	{
		zjBindOutputHostVars(position, ZJ_Def.ZSVHVFLOAT, 8, -1);
		zjSetOutputHostVarsInfo(position, "N/A", column);
		return true;
	}
throw new SQLException("Incorrect column list in SELECT statement");
}



   /* Clear some host variables to prepare for a new bind and execute operation: 1 input, 2 output */
   protected void zjClearHostVar(int HVType)
   {
      if (HVType == ZJ_Def.ZSVHVIN)
      {
	 inputHostVars.removeAllElements();
	 inHVCount = 0;
      }
      else if (HVType == ZJ_Def.ZSVHVOUT)
      {
	 outputHostVars.removeAllElements();
	 outHVCount = 0;
      }
   }


   /* Fetch one or more filled records from the server and return the number fetched.
    * The statement text and host variables are sent on the first fetch only.
    * Returns 0 when the server reports no more records.
    */
   protected int zjFetch(int fetchCount) throws SQLException
   {
int nFetched = 0;

      // The counts are recomputed before sending because blank placeholders are left out both of
      // the counts and of zjSendHostVars.
      zjSetNumHVCount(ZJ_Def.ZSVHVIN);
      zjSetNumHVCount(ZJ_Def.ZSVHVOUT);
      // A first fetch with no bound output columns is refused before anything is sent.
      if ((seenByServer == ZJ_Def.ZSV_SBS_NEVER) && (outHVCount <= 0))
	 throw new SQLException("Fetch failed", "S1000");
      theSocket.setReturnCode(0);
theSocket.setErrorLevel(1);
      try {
	 theConn.zjSendToTransaction();
	 theSocket.clear();

	// Value 1 means the server has not seen the text yet, so it is sent with opcode 6. Value 2 is
	// handled the same way, but opcode 7 is sent and the text is left out. Value 3 needs only the
	// sequence number and fetch count.
	switch (seenByServer)
	{
		case ZJ_Def.ZSV_SBS_NEVER:
			// fall through
		case ZJ_Def.ZSV_SBS_REOPENED:
			theSocket.putZSVInt16(seenByServer == ZJ_Def.ZSV_SBS_NEVER ? ZJ_Def.ZS_NWFT : ZJ_Def.ZS_REFT);
			theSocket.putZSVInt32(stmtSeqNo);
	 		if (seenByServer == ZJ_Def.ZSV_SBS_NEVER)
	 		{
	 			theSocket.putZSVInt32(stmtText.length() + 1);
	 			theSocket.putZSVString(stmtText);
	 		}
			theSocket.putZSVInt32(fetchCount);
			theSocket.putZSVInt16(inHVCount);
			theSocket.putZSVInt16(outHVCount);
			zjSendHostVars(inputHostVars);
			// This is set after the inputs and before the outputs are written. Every later fetch
			// on this statement then takes the short opcode 8 path.
			seenByServer = ZJ_Def.ZSV_SBS_ONGOING;
			zjSendHostVars(outputHostVars);
			break;

		case ZJ_Def.ZSV_SBS_ONGOING:
			theSocket.putZSVInt16(ZJ_Def.ZS_NXFT);
			theSocket.putZSVInt32(stmtSeqNo);
			theSocket.putZSVInt32(fetchCount);
	 		break;
	}
	theSocket.socketSendReceive();
	int temp = theSocket.getReturnCode();
	if (temp != 0)
	{
	   // End of data is not an error. The caller gets 0 and no host variables are read from the
	   // reply.
	   if (temp == ZJ_Def.ZSV_NOROWS) // no more records
	      nFetched = 0;
	   else // other error
	      throw new SQLException(theSocket.getZSVErrorMsg(), "S1000", temp);
	}
	else
	{
	   // The row count is read first because zjReceiveHostVars needs it to read that many values
	   // per column.
	   nFetched = theSocket.getZSVInt32();
	   zjReceiveHostVars(outputHostVars, nFetched);
	}
      } catch (IOException e) { throw new SQLException(e.getMessage() + "\nJDBC report I/O Error in Fetch.", "S1000"); }
      return nFetched;
   }


   /* Return the parameter columns of stored procedures, filtered by the extra condition. */
   protected Vector zjGetProcCols(String more) throws SQLException
   {
Vector v = new Vector();

      // The extra condition is appended after the closing parenthesis and a space. It must start
      // with a connector such as AND, or be empty.
      zjStmtOpen("SELECT StProcName,ColName,ColType,ZSV_Type,Length,Decimals,SN FROM StProcColumns WHERE SetSN=-1 AND (ColType=1 OR ColType=2 OR ColType=4) " + more + " ORDER BY SN");
      zjClearHostVar(ZJ_Def.ZSVHVOUT);
      /* bind the output host variables as usual */
      zjBindOutputHostVars(1, ZJ_Def.ZSVHVVARALPHA, 128, 0);
      zjBindOutputHostVars(2, ZJ_Def.ZSVHVVARALPHA, 128, 0);
      zjBindOutputHostVars(3, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(4, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(5, ZJ_Def.ZSVHVLONGINT, 4,0);
      zjBindOutputHostVars(6, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(7, ZJ_Def.ZSVHVINT, 2,0);
      // Each catalog query reuses this statement's text and sequence number and ends with
      // zjStmtClose. It must not run while another statement on this object is still open.
      ResultSet tempResult = new ZJ_ResultSet(theConn, this, theSocket);
      ZJ_ProcCol temp;
      while (tempResult.next())
      {
	 temp = new ZJ_ProcCol(tempResult.getString(1),tempResult.getString(2),tempResult.getShort(3),
		zjTypeConvert(tempResult.getShort(4)),tempResult.getInt(5),tempResult.getShort(6),tempResult.getShort(7));
	 v.addElement(temp);
      }
      tempResult.close();
      zjStmtClose();
      return v;
   }


   /* Return the procedures and their parameter and resultset counts */
   protected Vector zjGetProcedureInfo() throws SQLException
   {
Vector tempProcEnt = new Vector();

      zjStmtOpen("SELECT PROCEDURE_NAME, NUM_INPUT_PARAMS, NUM_OUTPUT_PARAMS, NUM_RESULT_SETS, PROCEDURE_TYPE, DocName, DirName FROM StoredProcedures");
      zjClearHostVar(ZJ_Def.ZSVHVOUT);

      /* bind the output host variables as usual */
      zjBindOutputHostVars(1, ZJ_Def.ZSVHVVARALPHA, 128,0);
      zjBindOutputHostVars(2, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(3, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(4, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(5, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(6, ZJ_Def.ZSVHVALPHA, 18,0);
      zjBindOutputHostVars(7, ZJ_Def.ZSVHVVARALPHA, 128,0);
      ResultSet tempResult = new ZJ_ResultSet(theConn, this, theSocket);
      ZJ_Procedure temp;
      while (tempResult.next())
      {
	 temp = new ZJ_Procedure(tempResult.getString(1),tempResult.getShort(2), tempResult.getShort(3),
		tempResult.getShort(4),tempResult.getShort(5),tempResult.getString(6), tempResult.getString(7));
	 tempProcEnt.addElement(temp);
      }
      tempResult.close();
      zjStmtClose();
      return tempProcEnt;
   }


   /* Return the result set columns of stored procedures, filtered by the extra condition. */
   protected Vector zjGetSetCols(String more) throws SQLException
   {
Vector tempSetCol = new Vector();

      zjStmtOpen("SELECT ColName,ZSV_Type,Length,Decimals,SetSN,SN,OwnerName FROM StProcColumns WHERE ColType=3 " + more + " ORDER BY SetSN,SN");
      zjClearHostVar(ZJ_Def.ZSVHVOUT);

      /* bind the output host variables as usual */
      zjBindOutputHostVars(1, ZJ_Def.ZSVHVALPHA, 18, 0);
      zjBindOutputHostVars(2, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(3, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(4, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(5, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(6, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(7, ZJ_Def.ZSVHVALPHA, 18, 0);
      ResultSet tempResult = new ZJ_ResultSet(theConn, this, theSocket);
      ZJ_SetCol temp;
      while (tempResult.next())
      {
	 temp = new ZJ_SetCol(tempResult.getString(1),tempResult.getShort(2), tempResult.getShort(3),
		tempResult.getShort(4),tempResult.getShort(5),tempResult.getShort(6),tempResult.getString(7));
	 tempSetCol.addElement(temp);
      }
      tempResult.close();
      zjStmtClose();
      return tempSetCol;
   }


   /* Return the result set descriptions of all stored procedures. */
   protected Vector zjGetSetEnts() throws SQLException
   {
Vector tempSetEnt = new Vector();

      zjStmtOpen("SELECT StProcName, SetName, DirName, SetSN FROM ResultSets");
      zjClearHostVar(ZJ_Def.ZSVHVOUT);

      /* bind the output host variables as usual */
      zjBindOutputHostVars(1, ZJ_Def.ZSVHVVARALPHA, 128, 0);
      zjBindOutputHostVars(2, ZJ_Def.ZSVHVVARALPHA, 128, 0);
      zjBindOutputHostVars(3, ZJ_Def.ZSVHVVARALPHA, 128, 0);
      zjBindOutputHostVars(4, ZJ_Def.ZSVHVINT, 2,0);
      ResultSet tempResult = new ZJ_ResultSet(theConn, this, theSocket);
      ZJ_SetEnt temp;
      while (tempResult.next())
      {
	 temp = new ZJ_SetEnt(tempResult.getString(1),tempResult.getString(2), tempResult.getString(3),
		tempResult.getShort(4));
	 tempSetEnt.addElement(temp);
      }
      tempResult.close();
      zjStmtClose();
      return tempSetEnt;
   }


   /* Return the columns of user tables (owner file number above 99), filtered by the extra condition. */
   protected Vector zjGetTableCols(String more) throws SQLException
   {
Vector tempTableCol = new Vector();

      // The extra condition is appended directly after "99" with no space, so it must begin with a
      // space, e.g. " AND Owner_File_Num = 120".
      zjStmtOpen("SELECT Column_Name, Data_Type, Column_Size, Decimal_Digits, Owner_File_Num FROM TableColumns Where Owner_File_Num > 99" + more);
      zjClearHostVar(ZJ_Def.ZSVHVOUT);

      /* bind the output host variables as usual */
      zjBindOutputHostVars(1, ZJ_Def.ZSVHVALPHA, 18, 0);
      zjBindOutputHostVars(2, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(3, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(4, ZJ_Def.ZSVHVINT, 2,0);
      zjBindOutputHostVars(5, ZJ_Def.ZSVHVINT, 2,0);
      ResultSet tempResult = new ZJ_ResultSet(theConn, this, theSocket);
      ZJ_TableCol temp;
      while (tempResult.next())
      {
	 temp = new ZJ_TableCol(tempResult.getString(1), zjTypeConvert(tempResult.getShort(2)),
		tempResult.getShort(3), tempResult.getShort(4),tempResult.getShort(5));
	 tempTableCol.addElement(temp);
      }
      tempResult.close();
      zjStmtClose();
      return tempTableCol;
   }


   /* Return the SQL table descriptions.
    */
   protected Vector zjGetTableEnts() throws SQLException
   {
Vector tempTableEnt = new Vector();

      zjStmtOpen("SELECT Table_Name, Dir_Path, File_Num FROM zsysTables Where File_Num > 99");
      zjClearHostVar(ZJ_Def.ZSVHVOUT);

      /* bind the output host variables as usual */
      zjBindOutputHostVars(1, ZJ_Def.ZSVHVALPHA, 18, 0);
      zjBindOutputHostVars(2, ZJ_Def.ZSVHVALPHA, 128, 0);
      zjBindOutputHostVars(3, ZJ_Def.ZSVHVINT, 2,0);
      ResultSet tempResult = new ZJ_ResultSet(theConn, this, theSocket);
      ZJ_TableEnt temp;
      while (tempResult.next())
      {
	 temp = new ZJ_TableEnt(tempResult.getString(1), tempResult.getString(2),
		tempResult.getShort(3));
	 tempTableEnt.addElement(temp);
      }
      tempResult.close();
      zjStmtClose();
      return tempTableEnt;
   }


   /* Receive the host variables after  a fetch or execute from server. */
   protected void zjReceiveHostVars(Vector vec, int nFetched) throws SQLException
   {
      int count = vec.size();
      try {
	 for (int i = 0; i < count; i++)
	 {
	    ZJ_HostVar tempHostVar = (ZJ_HostVar) vec.elementAt(i);
	    if (!tempHostVar.zjBlankHostVar())
	       tempHostVar.zjGetFromSocket(theSocket, nFetched);
	 }
      } catch (IOException e) { throw new SQLException(e.getMessage() + "IOException in receiveHostVars", "XOPEN/SQLStateCode"); }
   }


   /* Send the host variables to server. */
   protected void zjSendHostVars(Vector vec) throws SQLException
   {
      int count = vec.size();
      try {
	 for (int i = 0; i < count; i++)
	 {
	    ZJ_HostVar tempHostVar = (ZJ_HostVar) vec.elementAt(i);
	    if (!tempHostVar.zjBlankHostVar())
	       tempHostVar.zjPutToSocket(theSocket);
	 }
      } catch (IOException e) { throw new SQLException(e.getMessage() + "IOException in sendHostVars", "S1000"); }
   }


   /* Calculates the HVCount for either HVType: 1 input, otherwise output */
   protected void zjSetNumHVCount(int HVType)
   {
// Both counts include only non-blank entries. Placeholders created to fill gaps are subtracted.
int ii, count;

      count = 0;
      if (HVType == ZJ_Def.ZSVHVIN)
      {
	 ii = inputHostVars.size();
	 count = ii;
	 for (int i = 0; i < ii; i++)
	    if (((ZJ_HostVar)inputHostVars.elementAt(i)).zjBlankHostVar())
	       count--;
	 inHVCount = count;
      }
      else
      {
	 ii = outputHostVars.size();
	 count = ii;
	 for (int i = 0; i < ii; i++)
	    if (((ZJ_HostVar)outputHostVars.elementAt(i)).zjBlankHostVar())
	       count--;
	 outHVCount = count;
      }
   }


   /* Set table name and column value for an already bound output host variable. */
   protected void zjSetOutputHostVarsInfo(int position, String tname, String name)
   {
	ZJ_HostVar tempHostVar;
      if (position-- < 1)
	 return;
 	// The position must already be bound, or elementAt throws.
 	tempHostVar = (ZJ_HostVar) outputHostVars.elementAt(position);
	tempHostVar.zjSetTableName(tname);
	tempHostVar.zjSetHVName(name);
   }


    /* Parse a SELECT statement, collect its tables and bind its columns as output host variables. */
   protected void zjSetupSelectSql(String sql) throws SQLException
   {
	boolean findFrom = false;
	boolean findTables = false;
	boolean findWhere = false;
	// Commas are delimiters here, so "a,b" and "a , b" both give the tokens a and b. Each token
	// before FROM is stored with the "~,~" separator so the list can be split again below.
	StringTokenizer tokened = new StringTokenizer(sql, " \t\n\r,");
	String tempStr, colList = new String(""), tabList = new String("");
	int fieldcount;

      /* just deal with "select", always. check that */
      if (!tokened.nextToken().equalsIgnoreCase("SELECT"))
	throw new SQLException("Statement must be a SELECT","S1000");
      /* look for FROM */
      while (tokened.hasMoreTokens() && !findFrom)
      {
	 tempStr = tokened.nextToken();
	 if (!tempStr.equalsIgnoreCase("FROM"))
	    colList += tempStr + "~,~";
	 else
	    findFrom = true;
      }


      if (findFrom == true)
      {
	 /* scan for tables until "{where | group | having | order }" are spotted. */
	 while (tokened.hasMoreTokens())
	 {
	    tempStr = tokened.nextToken();
	 if ((tempStr.equalsIgnoreCase("WHERE")) ||
	 (tempStr.equalsIgnoreCase("GROUP")) ||
	 (tempStr.equalsIgnoreCase("HAVING")) ||
	 (tempStr.equalsIgnoreCase("ORDER")))
		    break;
	    // Every token between FROM and the first WHERE, GROUP, HAVING or ORDER is looked up as a
	    // table name. "FROM t1, t2 WHERE" gives "t1~t2~".
	    tabList += tempStr + "~";
	    findTables = true;
	 }
	 if (findTables == false)
	    throw new SQLException("Table definition not found", "XOPEN/SQLStateCode");

	 tokened = new StringTokenizer(tabList, ",~");
	 while (tokened.hasMoreTokens())
	    CurrentUserEntList.addElement(theConn.zjMetaOneTableEnt(tokened.nextToken()));

	 /* bind each column between SELECT and FROM, skipping aggregate arguments */
	fieldcount = 1;
	 // colList holds the select-list tokens joined with "~,~", so splitting on "~()+-/" brings
	 // each comma back as its own "," token. For "SELECT a, SUM(b) FROM t" colList is
	 // "a~,~SUM(b)~,~", which gives a , SUM b , and binds a to position 1 and SUM to position 2.
	 tokened = new StringTokenizer(colList, "~()+-/");
	 if (!tokened.hasMoreTokens())
	    throw new SQLException("Column definition not found", "XOPEN/SQLStateCode");
	 while (tokened.hasMoreTokens())
	 {
	    tempStr = new String(tokened.nextToken());
	    // The modifier itself is not bound. The token after it is bound in its place.
	    if (tempStr.equalsIgnoreCase("ALL")||
		tempStr.equalsIgnoreCase("DISTINCT"))
		  tempStr = new String(tokened.nextToken());
	    // COUNT takes exactly one argument token, e.g. COUNT(*) gives COUNT then *, and the * is
	    // consumed here.
	    if(tempStr.equalsIgnoreCase("COUNT") )
	    {/********************** it has a parameter - just skip *****************************/
		  tokened.nextToken();
	    }
	    else if (tempStr.equalsIgnoreCase("AVG") ||
		tempStr.equalsIgnoreCase("MIN") ||
		tempStr.equalsIgnoreCase("MAX") ||
		tempStr.equalsIgnoreCase("SUM") )
	    { /********************** it has a parameter - just skip *****************************/
		String t2 = new String(tokened.nextToken());
		while(!t2.equalsIgnoreCase(",") && tokened.hasMoreTokens())
		    t2 = tokened.nextToken();
	    }
	   // The "," tokens only separate columns and never take a position. An expression such as a+b
	   // is split by "+" into a and b, and each gets its own position.
	   if (!tempStr.equalsIgnoreCase(","))
	   {
		if (tempStr.endsWith(","))
			tempStr = tempStr.substring(0, tempStr.length() - 1);
		// zjBindSqlColumn either returns true or throws, so this check never sees false from it.
		if (!zjBindSqlColumn(fieldcount, tempStr)) // position, column
			throw new SQLException("Column " + tempStr + " was not found", "S1000");
		fieldcount++;
	   }
	 }
// The text is set only after all columns are bound. zjStmtOpen does not touch the output host
// variables, so the bindings survive it.
zjStmtOpen(sql);
	 return;
      }
      else
	 throw new SQLException("Syntax error: Expecting \"FROM\" in the SQL statement","XOPEN/SQLStateCode");
   }


   /* Clears the prepared statements within the server. */
   protected void  zjStmtClose() throws SQLException
   {
      /* Use to free the buffers and cursor variables for a
       * previously prepared statement.
       */
try {
   theConn.zjSendToTransaction();
   theSocket.clear();
   theSocket.putZSVInt16(ZJ_Def.ZS_STCL);
   theSocket.putZSVInt32(stmtSeqNo);
   theSocket.socketSendReceive();
theConn.zjLeaveTransaction();
} catch(IOException e) { throw new SQLException(e.getMessage() + " IOException in StmtClose " + stmtText, "S1000"); }
	// The statement text is used in the exception message above, so it is cleared only after the
	// exchange.
	stmtText = null;
	stmtSeqNo = 0;
	seenByServer = ZJ_Def.ZSV_SBS_NEVER;
   }


   /* Set the statement text and a new sequence number; nothing is sent to the server here. */
   protected void zjStmtOpen(String sql) throws SQLException
   {
	stmtText = new String(theConn.nativeSQL(sql));
	seenByServer = ZJ_Def.ZSV_SBS_NEVER;
	// Numbers count up from the low 32 bits of the time this class was loaded, in milliseconds, so
	// no two statements share one; they may be negative.
	stmtSeqNo = lastSeqNo.incrementAndGet();
   }


   /* Map a catalog data type code to a host variable type code. */
   private short zjTypeConvert(short DirType)
   {
	// Codes not listed here map to 0.
	short RetType = ZJ_Def.ZSVHVNULL;
	switch (DirType)
	{
		case 1:
 RetType = ZJ_Def.ZSVHVCHAR;
break;
		case 2:
 RetType = ZJ_Def.ZSVHVCHAR;
break;
		case 3:
 RetType = ZJ_Def.ZSVHVINT;
break;
		case 4:
 RetType = ZJ_Def.ZSVHVLONGINT;
break;
		case 5:
 RetType = ZJ_Def.ZSVHVFLOAT;
 break;
		case 6:
		case 91:
 RetType = ZJ_Def.ZSVHVDATE;
 break;
		case 7:
 RetType = ZJ_Def.ZSVHVVARCHAR;
 break;
		case 8:
 RetType = ZJ_Def.ZSVHVALPHA;
break;
		case 9:
 RetType = ZJ_Def.ZSVHVVARALPHA;
break;
		case 12:
 RetType = ZJ_Def.ZSVHVVARCHAR;
break;
		
	}
	return RetType;
   }

    public Connection getConnection() throws SQLException
    {
        throw new SQLException("getConnection is not supported.");
    }

    public int[] executeBatch() throws SQLException
    {
        throw new SQLException("executeBatch is not supported.");
    }

    public void clearBatch() throws SQLException
    {
        throw new SQLException("clearBatch is not supported.");
    }

    public void addBatch(String sql) throws SQLException
    {
        throw new SQLException("addBatch is not supported.");
    }

    public int getResultSetType() throws SQLException
    {
        throw new SQLException("getResultSetType is not supported.");
    }

    public int getResultSetConcurrency() throws SQLException
    {
        throw new SQLException("getResultSetConcurrency is not supported.");
    }

    public int getFetchSize() throws SQLException
    {
        throw new SQLException("getFetchSize is not supported.");
    }

    public void setFetchSize(int rows) throws SQLException
    {
        throw new SQLException("setFetchSize is not supported.");
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        throw new SQLException("setFetchDirection is not supported.");
    }

    public int getFetchDirection() throws SQLException
    {
        throw new SQLException("getFetchDirection is not supported.");
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        return false;
    }

	public ResultSet getGeneratedKeys() throws SQLException
	{
		return null;
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		return 0;
	}

	public int executeUpdate(String sql, int columnIndexes[]) throws SQLException
	{
		return 0;
	}

	public int executeUpdate(String sql, String columnNames[]) throws SQLException
	{
		return 0;
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		return false;
	}

	public boolean execute(String sql, int columnIndexes[]) throws SQLException
	{
		return false;
	}

	public boolean execute(String sql, String columnNames[]) throws SQLException
	{
		return false;
	}

	public int getResultSetHoldability() throws SQLException
	{
		return 0;
	}

	public void closeOnCompletion() throws SQLException {
		throw new SQLException("closeOnCompletion is not supported.");
	}

	public boolean isCloseOnCompletion() throws SQLException {
		throw new SQLException("isCloseOnCompletion is not supported.");
	}

	public boolean isClosed() throws SQLException {
		throw new SQLException("isClosed is not supported.");
	}

	public boolean isPoolable() throws SQLException {
		throw new SQLException("isPoolable is not supported.");
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public void setPoolable(boolean value) throws SQLException {
		throw new SQLException("setPoolable is not supported.");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
}
