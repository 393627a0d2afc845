/*
 * Holds a table entity's trimmed name, its directory (which falls back to "ZIM" when null or
 * empty) and its file number, and matches lookup names against them.
 */
package zim.jdbc;

/** Define Table Entities for ZIM Files
 *	
 */
public final class ZJ_TableEnt 
{
	private String entName;
	private String entDir;
	private short entFileNum;
	
	protected ZJ_TableEnt (String name, String dir, short fileNum)
	{
		entName = name;
		entName = entName.trim();
		entDir = dir;
		//Assign default name ZIM if dir is null or empty
		if (entDir == null)
			entDir = new String("ZIM");
		else if (entDir.length() == 0)
			entDir = new String("ZIM");
		else
			entDir = entDir.trim();
		entFileNum = fileNum;
	}
	
	/**
	 * Matching ignores case and surrounding blanks, so with the default directory both "
	 * customers" and "zim.Customers" match the name "Customers".
	 */
	protected boolean zjEqualName (String name) {
		name = name.trim();
		if (name.equalsIgnoreCase(entName))
			return true;
		else if (name.equalsIgnoreCase(entDir + '.' + entName))
			return true;
		else
			return false;
	}
	protected String zjGetEntDir () {
		return entDir;
	}
	protected short zjGetEntFileNum () {
		return entFileNum;
	}
	protected String zjGetEntName () {
		return entName;
	}
}
