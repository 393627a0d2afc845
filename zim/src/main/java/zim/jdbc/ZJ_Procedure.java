/*
 * Records a stored procedure's name and where its document lives, together with parameter and
 * result-set counts. The constructor trims the name, document name and directory.
 * zjGetProcDocFullName joins directory and document name with a dot.
 */
package zim.jdbc;

public final class ZJ_Procedure
{
  private String name;
  private short numInputParams;
  private short numOutputParams;
  private short numResultSets;
  private short type;
  private String zimDocName;
  private String zimDocDir;

  //========================
  protected ZJ_Procedure( String name,
                          short numInputParams,
                          short numOutputParams,
                          short numResultSets,
                          short type,
                          String zimDocName,
                          String zimDocDir)
  {
    this.name = name;
    // Trimming happens here, so a null name, zimDocName or zimDocDir throws NullPointerException
    // while the object is being built.
    this.name = this.name.trim();

    this.numInputParams = numInputParams;
    this.numOutputParams = numOutputParams;
    this.numResultSets = numResultSets;
    this.type = type;
    this.zimDocName = zimDocName;
    this.zimDocName = this.zimDocName.trim();

    this.zimDocDir = zimDocDir;
    this.zimDocDir = this.zimDocDir.trim();
  }

  //=============================
  protected String zjGetProcDocFullName()
  {
    // For example, directory "PROCS" and document "GETCUST" give "PROCS.GETCUST".
    return( zimDocDir + "." + zimDocName);
  }

  //========================
  protected String zjGetProcName()
  {
    return( name);
  }
}
