/*
 * Holds one column of a stored procedure's description and answers lookups against it. Its getters
 * return length, scale and the data type code. The locate and match methods trim the name they are
 * given and compare it case-insensitively with procName, not with colName; the two-argument form
 * also requires columnSeqNo to equal the ordinal.
 */
package zim.jdbc;

public final class ZJ_ProcCol
{
  private String procName;
  private String colName;
  private short colType;
  private short dataType;
  private int length;
  private short scale;
  private short columnSeqNo;

  //===================
  protected ZJ_ProcCol( String procName,
                        String colName,
                        short colType,
                        short dataType,
                        int length,
                        short scale,
                        short columnSeqNo)
  {
    this.procName = procName;
    this.colName = colName;
    this.colType = colType;
    this.dataType = dataType;
    this.length = length;
    this.scale = scale; 
    this.columnSeqNo = columnSeqNo;
  }

  //=======================
  protected int zjGetLength()
  {
    return( length);
  }

  //=========================
  protected short zjGetScale()
  {
    return( scale);
  }
  
  //============================
  protected short zjGetZSVDataType()
  {
    return( dataType);
  }

  //===================================================
  protected boolean zjLocateCol( String name)
  {
    // A null name throws NullPointerException. Only the argument is trimmed, so a procName stored
    // with spaces never matches.
    name = name.trim();

    if (name.equalsIgnoreCase( procName))
      return( true);
    else
      return( false);
  }

  //=====================================================
  protected boolean zjLocateCol( String name, int ordinal)
  {
    name = name.trim();

    // The short columnSeqNo is widened to int for the compare. For example, with procName
    // "GETCUST", the call (" getcust ", 2) is true only for the column whose columnSeqNo is 2.
    if (name.equalsIgnoreCase( procName) &&
        columnSeqNo == ordinal)
      return( true);
    else
      return( false);
  }

  //=====================================================
  protected boolean zjMatchName( String name)
  {
    name = name.trim();

    if (name.equalsIgnoreCase( procName))
      return( true);
    else
      return( false);
  }

}
