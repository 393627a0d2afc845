/*
 * Answers column metadata for a result set by looking up each column in a vector of output host
 * variables. A JDBC column number n reads element n-1, and the column count is the vector's size.
 * Name, label, type, type name, precision, scale, display size and table name come from that
 * column's ZJ_HostVar getters. Every other property is a fixed answer that does not depend on the
 * column.
 */
package zim.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Result set metadata read from the output host variables. The Vector is kept by reference, so
 * later changes to it show through.
 */
public final class ZJ_ResultSetMetaData 

  implements ResultSetMetaData
{
  /**
   * Every per-column getter casts elements to ZJ_HostVar, so an element of any other type throws
   * ClassCastException.
   */
  private Vector outputHostVars;

  //=======================
  protected ZJ_ResultSetMetaData( Vector outputHostVars)
  {
    // A null vector is not rejected here. The first method that reads it then throws
    // NullPointerException.
    this.outputHostVars = outputHostVars;
  }
  
  //======================================
  public String getCatalogName( int column) 

    throws SQLException
  {
    // Catalog and schema are always reported as empty strings.
    return( "");
  }

  //==========================
  public int getColumnCount() 

    throws SQLException
  {
    // An empty vector gives zero columns, and every per-column getter then throws for any column
    // number.
    return( outputHostVars.size());
  }

  //============================================
  public int getColumnDisplaySize( int column)
    throws SQLException
  {
    // JDBC columns are 1-based, so column 1 is element 0. A column out of range throws
    // ArrayIndexOutOfBoundsException rather than SQLException.
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    // The display length is returned as the host variable holds it, with no adjustment by type.
    return( hostVar.zjGetDisplayLength());
  }

  //=====================================================
  public String getColumnLabel( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    // Label and name both return the host variable name, so the two are always equal.
    return( hostVar.zjGetName());
  }

  //=======================================================
  public String getColumnName( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    return( hostVar.zjGetName());
  }

  //========================================
  public int getColumnType( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    // This is the same stored type code that isSigned tests, so the two always agree for a column.
    return( hostVar.zjGetJDBCType());
  }

  //================================================================
  public String getColumnTypeName( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    return( hostVar.zjGetTypeName());
  }

  //==========================================
  public int getPrecision( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    // Precision and scale are returned unchanged from the host variable, including for columns
    // that are not numeric.
    return( hostVar.zjGetPrecision());
  }

  //=======================================
  public int getScale( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    return( hostVar.zjGetScale());
  }

  //======================================
  public String getSchemaName( int column) 

    throws SQLException
  {
    return( "");
  }

  //========================================
  public String getTableName( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    // Only the table name comes from the host variable; catalog and schema stay empty for every
    // column.
    return( hostVar.zjGetOwnerTableName());
  }

  //===================================================
  public boolean isAutoIncrement( int column) 

    throws SQLException
  { return( false);}

  //==============================================
  public boolean isCaseSensitive( int column) 

    throws SQLException
  { return( true);}

  //=================================================
  public boolean isCurrency( int column) 

    throws SQLException
  { return( false);}

  //=============================================================
  public boolean isDefinitelyWritable( int column) 

    throws SQLException
  { return( false);}

  //===========================================
  public int isNullable( int column) 

    throws SQLException
  {
      // Every column reports unknown nullability.
      return ( ResultSetMetaData.columnNullableUnknown);
  }
  
  //=======================================================
  public boolean isReadOnly( int column) 

    throws SQLException
  { return( true);}

  //================================================
  public boolean isSearchable( int column) 

    throws SQLException
  { return( true);}

  //==============================================
  public boolean isSigned( int column) 

    throws SQLException
  {
    ZJ_HostVar hostVar = 
        (ZJ_HostVar)outputHostVars.elementAt( column - 1);

    // For example, a column whose type is Types.TINYINT or Types.BIT falls outside the list below
    // and returns false.
    int JDBCDataType = hostVar.zjGetJDBCType();

    // SMALLINT, INTEGER, BIGINT, DECIMAL, NUMERIC, REAL, FLOAT and DOUBLE count as signed. All
    // other types return false.
    if (JDBCDataType == Types.SMALLINT ||
        JDBCDataType == Types.INTEGER ||
        JDBCDataType == Types.BIGINT ||
        JDBCDataType == Types.DECIMAL ||
        JDBCDataType == Types.NUMERIC ||
        JDBCDataType == Types.REAL ||
        JDBCDataType == Types.FLOAT ||
        JDBCDataType == Types.DOUBLE)
      return( true);
    else
      return( false);
  }
  
  //==========================================================
  public boolean isWritable( int column) 

    throws SQLException
  { 
    // Both writability checks return false, which matches isReadOnly returning true.
    return( false);}

  /**
   * Always throws, so callers cannot get a Java class name per column.
   */
  public String getColumnClassName(int column)
      throws java.sql.SQLException
  { throw new SQLException( "getTColumnClassName is not supported"); }

  /**
   * No interface is reported as wrapped, whatever class is passed in.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return false;
  }

  
  /**
   * Returns null rather than throwing for any interface, so callers must check the result before
   * using it.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return null;
  }
}
