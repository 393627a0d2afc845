/*
 * Holds the metadata for one column of a result set: its name, type code, length, scale,
 * result-set and column sequence numbers, and owning table. The constructor stores these values,
 * and the accessors hand them back.
 */
package zim.jdbc;

/**
 * 
 * Access database pipe collection for some items: such as data type, zim document information
 */

public final class ZJ_SetCol 
{
  private String columnName;
  
  private short dataType;
  
  private int length;
  
  private short scale;
  
  private short resultSetSeqNo;
  
  private short columnSeqNo;
    
  private String ownerTableName;
    
  /**
   * colLength arrives as a short and is widened into the int field length, so a negative short
   * stays negative.
   */
  protected ZJ_SetCol(String colName, short type, short colLength, short colScale, 
                      short resultSetSeq, short columnSeq,String tableName)
  {
    columnName = colName;
    dataType = type;
    length = colLength;
    scale = colScale;
    resultSetSeqNo = resultSetSeq;
    columnSeqNo = columnSeq;
    ownerTableName = tableName;
  }

  protected String zjGetColumnName()
  {
    return columnName;
  }

  protected short zjGetDataType()
  {
    return dataType;
  }

  protected  String zjGetFullColumnName()
  {
    // Qualifies the column with its table, so "EMP" and "NAME" give "EMP.NAME". A null table name
    // gives "null.NAME" under Java string concatenation.
    return (ownerTableName + "." + columnName);
  }

  protected int zjGetLength()
  {
    return length;
  }

  protected String zjGetOwnerTableName()
  {
    return ownerTableName;
  }


  protected short zjGetResultSetSeqNo()
  {
    return resultSetSeqNo;
  }
  
  protected short zjGetScale()
  {
    return scale;
  }
}
