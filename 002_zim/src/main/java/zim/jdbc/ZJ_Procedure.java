/*
 * Holds the description of one stored procedure: its name, input and output parameter counts,
 * result-set count, type code, and the name and directory of the document behind it. The document
 * name and directory are trimmed once and joined for lookups.
 */
package zim.jdbc;

/**
 * 
 * Access procedure category for a series of statement procedure document information
 */

public final class ZJ_Procedure 
{
  private String name;
  
  private short numInputParams;
  
  private short numOutputParams;
  
  private short numResultSets;
  
  private short type;
  
  private String zimDocName;
  
  private String zimDocDir;
  
  /**
   * A null procName, docName or docDir throws NullPointerException at its trim() call, because
   * each one is trimmed unconditionally.
   */
  protected ZJ_Procedure(String procName,short inputParams, short outputParams, short resultSets, 
                         short procType, String docName,String docDir)
  {
    name = procName;
    name = name.trim();
    
    numInputParams = inputParams;
    numOutputParams = outputParams;
    numResultSets = resultSets;
    type = procType;
    zimDocName = docName;
    zimDocName = zimDocName.trim();
    
    zimDocDir  = docDir;
    zimDocDir  = zimDocDir.trim();
  }
  
  protected  String zjGetProcDocFullName()
  {
    // Joins the trimmed directory and document name with a dot, so directory "apps" and document
    // "Orders" give "apps.Orders".
    return (zimDocDir.concat(".").concat(zimDocName));
  }
  
  protected  String zjGetProcName()
  {
    return name;
  }


}
