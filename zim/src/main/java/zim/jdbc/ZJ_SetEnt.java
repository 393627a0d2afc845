package zim.jdbc;

/** Define one result set of a stored procedure (ResultSets)
 *	
 */
public final class ZJ_SetEnt 
{
	String procName;
	String entName;
	String entDir;
	short entSeqNo;
	
	protected ZJ_SetEnt (String StProcName, String SetName, String DirName, short SetSN)
	{
		procName = StProcName.trim();
		entName = SetName.trim();
		entDir = DirName.trim();
		entSeqNo = SetSN;
	}
}
