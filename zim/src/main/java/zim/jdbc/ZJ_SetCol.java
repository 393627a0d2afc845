/*
 * Describes one result-set column: its name, data type code, length, scale, position and owning
 * table. Nothing changes after construction, and each getter returns a stored field.
 * zjGetFullColumnName qualifies the column with its table.
 */
package zim.jdbc;

public final class ZJ_SetCol
{
  private String columnName;
  private short dataType;
  private int length;
  private short scale;
  private short resultSetSeqNo;
  private short columnSeqNo;
  private String ownerTableName;

  //================
  protected ZJ_SetCol( String columnName,
                       short dataType,
                       short length,
                       short scale,
                       short resultSetSeqNo,
                       short columnSeqNo,
                       String ownerTableName)
  {
    this.columnName = columnName;
    this.dataType = dataType;
    // The constructor takes length as a short and stores it widened to int, so it ranges from
    // -32768 to 32767 even though zjGetLength returns an int.
    this.length = length;
    this.scale = scale;
    this.resultSetSeqNo = resultSetSeqNo;
    this.columnSeqNo = columnSeqNo;
    this.ownerTableName = ownerTableName;
  }

  //===========================
  protected String zjGetColumnName()
  {
    return( columnName);
  }

  //========================
  protected short zjGetDataType()
  {
    return( dataType);
  }
  
  //===============================
  protected String zjGetFullColumnName()
  {
    // For example, "CUSTOMER" and "NAME" give "CUSTOMER.NAME"; a null owner yields "null.NAME"
    // through string concatenation.
    return( ownerTableName + "." + columnName);
  }
  
  //===================
  protected int zjGetLength()
  {
    return( length);
  }

  //============================
  protected String zjGetOwnerTableName()
  {
    return( ownerTableName);
  }

  //===========================
  protected short zjGetResultSetSeqNo()
  {
    return( resultSetSeqNo);
  }

  //=================
  protected short zjGetScale()
  {
    return( scale);
  }
}
