/*
 * Holds one column's trimmed name, type code, size, scale and owning file number, all set once by
 * the constructor and read back through protected getters.
 */
package zim.jdbc;

/** Define one column of a ZIM user table (TableColumns)
 *	
 */
public final class ZJ_TableCol 
{
	private String colName;
	private short colType;
	private short colSize;
	private short colScale;
	private short ownerFileNum;
	
	protected ZJ_TableCol (String name, short type, short size, short scale, short fileNum)
	{
		// trim drops surrounding spaces, so " ID " is stored as "ID"; a null name throws
		// NullPointerException.
		colName = name.trim();
		colType = type;
		colSize = size;
		colScale = scale;
		ownerFileNum = fileNum;
	}
	
	protected String zjGetColumnName () {
		return colName;
	}
	protected short zjGetDataType () {
		return colType;
	}
	protected short zjGetLength () {
		return colSize;
	}
	protected short zjGetScale () {
		return colScale;
	}
	protected short zjGetOwnerTableFileNum () {
		return ownerFileNum;
	}
}
