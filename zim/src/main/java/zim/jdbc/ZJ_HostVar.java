package zim.jdbc;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * <B>ZSV Host variable of zJDBC Type-3 Java Driver for ZIMDB.
 * <P>Responsibility:<BR>
 * To receive the result set from a select query to server and to accept param
 * values thru ZJ_Connection
 */
public final class ZJ_HostVar {

    private int ZSVHVType; //IN=1,OUT=2
    private int ZSVHVDataType;
    private int ZSVHVDataLen;
    private int ZSVHVDecimals;
    private int JDBCDataType; //see java.sql.Types
    private int JDBCScale;
    /**
     * One NULL indicator per fetched row, where -1 marks SQL NULL. This array and ZSVValue both
     * hold 30 slots, so a fetch must not exceed 30 rows.
     */
    private short ZSVHVNull[] = new short[ZJ_Def.BlockFactor];
    /**
     * Slot j holds row j of a fetch. Input values use slot 0 only.
     */
    private Object ZSVValue[]; //Stored according to JDBCDataType
    private String ZSVHVName;
    private String ZSVHVOwnerTableName;

    /**
     * Host variable constructor (protected)
     */
    protected ZJ_HostVar() {
        // A data type of 0 marks the variable as blank for zjBlankHostVar.
        this.ZSVHVNull[0] = 0;
        this.ZSVValue = new Object[ZJ_Def.BlockFactor];
        this.ZSVHVDataType = ZJ_Def.ZSVHVNULL;
    }

    /**
     * Check if this host variable is blank (protected)
     *
     * @return              true is blank
     */
    protected boolean zjBlankHostVar() {
        if (this.ZSVHVDataType == ZJ_Def.ZSVHVNULL) // blank host variable
            return true;
        else
            return false;
    }

    /**
     * Check if this host variable has the same name as given (protected)
     *
     * @param name          Name to be compared
     * @return              true if both are the same
     */
    protected boolean zjEqualName(String name) {
        // name must not be null. A variable with no name set compares unequal.
        if (name.equalsIgnoreCase(ZSVHVName))
            return true;
        else
            return false;
    }

    /**
     * get-method for ZSVHVDecimals of host variable (protected)
     *
     * @return              ZSVHVDecimals
     */
    protected int zjGetDecimals() {
        return this.ZSVHVDecimals;
    }

    /**
     * Get display length (protected)
     *
     * @return              value
     */
    protected int zjGetDisplayLength() {
        // Character, binary and numeric types report their ZSV length. Types not listed, such as
        // INTEGER and TIMESTAMP, report 0.
        switch (this.JDBCDataType) {
            case Types.BIT:
                return 1;
            case Types.TINYINT:
                return 3;
            case Types.BIGINT:
                return 14;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARCHAR:
            case Types.CHAR:
            case Types.VARCHAR:
                return this.ZSVHVDataLen;
            case Types.NUMERIC:
            case Types.DECIMAL:
                return this.ZSVHVDataLen;
            case Types.SMALLINT:
                return 5;
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                return 14;
            case Types.DATE:
                return 10;
            case Types.TIME:
                return 8;
            default:
                return 0;
        }
    }

    /**
     * Get one fetched row data from SocketStream according to row length &
     * colType (protected)
     *
     * @param       sock Socket which has optr and iptr
     * @param       nFetched Number of results fetched
     * @throws      java.io.IOException
     */
    protected void zjGetFromSocket(ZJ_Socket sock, int nFetched) throws IOException {
        int j;
        BigDecimal b;
        String str;
        Date dt;
        /* The NULL indicators of all fetched rows come before the values */
        try {
            // Wire order is nFetched 16-bit indicators first, then nFetched values in the layout
            // of the column type.
            if (this.ZSVHVNull != null) {
                for (j = 0; j < nFetched; j++)
                    ZSVHVNull[j] = sock.getZSVInt16();
            }
            switch (JDBCDataType) {
                case Types.TINYINT : // Byte
                    // The value is read even for a null row so the stream stays aligned, and only
                    // then is the stored object replaced by null.
                    for (j = 0; j < nFetched; j++) {
                	    // TINYINT travels as 16 bits and is narrowed to its low byte, so 300
                	    // becomes 44.
                	    ZSVValue[j] = new Byte((byte)sock.getZSVInt16());
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL) ZSVValue[j] = null;
                    }
                    break;
                case Types.BIGINT : // Long
                    for (j = 0; j < nFetched; j++) {
                        ZSVValue[j] = new Long(sock.getZSVLong());
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL) ZSVValue[j] = null;
                    }
                    break;
                case Types.CHAR : // java.lang.String (ZSVALPHA)
            	    for (j = 0; j < nFetched; j++) {
            		    // CHAR values occupy exactly ZSVHVDataLen characters on the wire, and the
            		    // padding is trimmed off.
            		    ZSVValue[j] = (sock.getZSVString(this.ZSVHVDataLen)).trim();
                	    if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL) ZSVValue[j] = null;
	                }
    	            break;                    	
                case Types.NUMERIC : // BigDecimal
                case Types.DECIMAL : // BigDecimal
                case Types.FLOAT : // Float, Double, BigDecimal
                case Types.REAL : // JDBC 2.x datatype
                case Types.DOUBLE : // Double
                    for (j = 0; j < nFetched; j++) {
                        // Every numeric type arrives as a double and is kept in its shortest decimal
                        // form, so 0.1 stays 0.1 and 112.0 gives 112, and the column's decimals
                        // round it (12.5 with 2 decimals gives 12.50).
                        ZSVValue[j] = new BigDecimal(BigDecimal.valueOf(sock.getZSVDouble()).stripTrailingZeros().toPlainString());
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL)
                            ZSVValue[j] = null;
                        else {
                            if (this.ZSVHVDecimals >= 0)
                                ZSVValue[j] = ((BigDecimal)ZSVValue[j]).setScale(this.ZSVHVDecimals, java.math.RoundingMode.HALF_UP);
                        }
                    }
                    break;
                case Types.INTEGER : // Integer
                    for (j = 0; j < nFetched; j++) {
                        ZSVValue[j] = new Integer(sock.getZSVInt32());
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL) ZSVValue[j] = null;
                    }
                    break;
                case Types.SMALLINT : // Short
                    for (j = 0; j < nFetched; j++) {
                        ZSVValue[j] = new Short(sock.getZSVInt16());
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL) ZSVValue[j] = null;
                    }
                    break;
                case Types.VARCHAR : // java.lang.String (ZSVVARCHAR)
                    for (j = 0; j < nFetched; j++) {
                        // VARCHAR values carry their own length on the wire, unlike CHAR.
                        ZSVValue[j] = sock.getZSVLenString();
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL) ZSVValue[j] = null;
                    }
                    break;
                case Types.DATE : // java.sql.Date (YYYY/MM/DD)
                case Types.TIME : // java.sql.Time (HH/MM/SS)
                case Types.TIMESTAMP : // java.sql.Timestamp (YYYY/MM/DD HH:MM:SS)
                    for (j = 0; j < nFetched; j++) {
                        // Date and time values arrive as a double whose decimal digits spell the
                        // fields: yyyyMMdd for DATE, HHmmss for TIME, yyyyMMddHHmmss for
                        // TIMESTAMP.
                        b = new BigDecimal(sock.getZSVDouble());
                        if (this.ZSVHVNull[j] == ZJ_Def.ZSVHVISNULL)
                            ZSVValue[j] = null;
                        else {
                            b = b.setScale(0, java.math.RoundingMode.HALF_UP);
                            str = b.toString();
                            try {
                                if (JDBCDataType == Types.DATE) {
                                    // Fewer than 8 digits gives null, and digits beyond the 8th
                                    // are ignored.
                                    if (str.length() < 8) {
                                        ZSVValue[j] = null;
                                    } else {
                                        Integer y = new Integer(str.substring(0, 4));
                                        Integer m = new Integer(str.substring(4, 6));
                                        Integer d = new Integer(str.substring(6, 8));
                                        // Fields not set below are cleared, so the date falls on
                                        // midnight in the default time zone.
                                        Calendar c = Calendar.getInstance();
                                        c.clear();
                                        c.set(c.YEAR, y.intValue());
                                        // Calendar months count from 0, so wire month 01 becomes 0
                                        // and 12 becomes 11.
                                        c.set(c.MONTH, 0 + m.intValue() - 1);
                                        c.set(c.DAY_OF_MONTH, d.intValue());
                                        dt = c.getTime();
                                        ZSVValue[j] = new java.sql.Date(dt.getTime());
                                    }
                                } else if (JDBCDataType == Types.TIME) {
                                    // Hours before 10 come with 5 digits (93000 is 09:30:00).
                                    str = ("000000" + str).substring(str.length());
                                    if (str.length() < 6) {
                                        ZSVValue[j] = null;
                                    } else {
                                        Integer h = new Integer(str.substring(0, 2));
                                        Integer m = new Integer(str.substring(2, 4));
                                        Integer s = new Integer(str.substring(4, 6));
                                        Calendar c = Calendar.getInstance();
                                        c.clear();
                                        c.set(c.HOUR_OF_DAY, h.intValue());
                                        c.set(c.MINUTE, m.intValue());
                                        c.set(c.SECOND, s.intValue());
                                        dt = c.getTime();
                                        ZSVValue[j] = new Time(dt.getTime());
                                        // new java.sql.Time(h,m,s) is deprecated now
                                    }
                                } else if (JDBCDataType == Types.TIMESTAMP) {
                                    if (str.length() < 14) {
                                        ZSVValue[j] = null;
                                    } else {
                                        Integer y = new Integer(str.substring(0, 4));
                                        Integer m = new Integer(str.substring(4, 6));
                                        Integer d = new Integer(str.substring(6, 8));
                                        Integer hr = new Integer(str.substring(8, 10));
                                        Integer mi = new Integer(str.substring(10, 12));
                                        Integer se = new Integer(str.substring(12, 14));
                                        Calendar c = Calendar.getInstance();
                                        c.clear();
                                        c.set(c.YEAR, y.intValue());
                                        c.set(c.MONTH, 0 + m.intValue() - 1);
                                        c.set(c.DAY_OF_MONTH, d.intValue());
                                        c.set(c.HOUR_OF_DAY, hr.intValue());
                                        c.set(c.MINUTE, mi.intValue());
                                        c.set(c.SECOND, se.intValue());
                                        dt = c.getTime();
                                        ZSVValue[j] = new Timestamp(dt.getTime());
                                    }
                                }
                            } catch (NumberFormatException e) {
                                ZSVValue[j] = null;
                            }
                        }
                    }
                    break;
                // These types consume only the indicators, so their value slots keep whatever they
                // held before.
                case Types.BINARY : // byte[]
                    break;
                case Types.NULL : // null (error)
                    break;
                default : // others (error)
                    break;
            }
        } catch (ArithmeticException e) {
        	throw new IOException(e.toString());
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Get full name TABLE.COLUMN of this host variable (protected)
     *
     * @return              Full name (TABLE.COLUMN)
     */
    protected String zjGetFullName() {
        // Both table and column names must be set. Each is trimmed, so " EMP" and "NAME " give
        // "EMP.NAME".
        return new StringBuffer(ZSVHVOwnerTableName.trim()).append(".").append(ZSVHVName.trim()).toString();
    }

    /**
     * get-method for JDBC Data Type (protected)
     *
     * @return              (one of the java.sql.Types)
     */
    protected int zjGetJDBCType() {
        return JDBCDataType;
    }

    /**
     * get-method for ZSVHVName (protected)
     *
     * @return              Column name of this host variable
     */
    protected String zjGetName() {
        return this.ZSVHVName.trim();
    }

    /**
     * get-method for ZSVHVOwnerTableName (protected)
     *
     * @return              Table name which is the owner of this host variable
     */
    protected String zjGetOwnerTableName() {
        return this.ZSVHVOwnerTableName.trim();
    }

    /**
     * get-method for ZSVHVDataLen (protected)
     *
     * @return              ZSVHVDataLen
     */
    protected int zjGetPrecision() {
        /* this returns length, not precision */
        return this.ZSVHVDataLen;
    }

    /**
     * get-method for JDBCScale (protected)
     *
     * @return              JDBCScale
     */
    protected int zjGetScale() {
        return this.JDBCScale;
    }

    /**
     * get-method (before converting to java DataType) (protected)
     *
     * @return              ZSVHVDataType name
     */
    protected String zjGetTypeName() {
        // Codes outside 0 to 9 report the same name as code 0.
        switch (this.ZSVHVDataType) {
            case ZJ_Def.ZSVHVNULL : return "ZSVHVNULL";
            case ZJ_Def.ZSVHVCHAR : return "ZSVHVCHAR";
            case ZJ_Def.ZSVHVALPHA : return "ZSVHVALPHA";
            case ZJ_Def.ZSVHVVARCHAR : return "ZSVHVVARCHAR";
            case ZJ_Def.ZSVHVVARALPHA : return "ZSVHVVARALPHA";
            case ZJ_Def.ZSVHVINT : return "ZSVHVINT";
            case ZJ_Def.ZSVHVLONGINT : return "ZSVHVLONGINT";
            case ZJ_Def.ZSVHVVASTINT : return "ZSVHVVASTINT";
            case ZJ_Def.ZSVHVDATE : return "ZSVHVDATA";
            case ZJ_Def.ZSVHVFLOAT : return "ZSVHVFLOAT";
            default : return "ZSVHVNULL";
        }
    }

    /**
     * get-method for ZSVValue (protected)
     *
     * @param       index For array of values
     * @return      Indexed ZSVValue
     */
    protected Object zjGetValue(short index) {
        // index must lie in 0 to 29.
        return this.ZSVValue[index];
    }

    /**
     * Put all data of this host variable into SocketStream (protected)
     *
     * @param       sock Socket to write to
     * @throws      java.io.IOException
     */
    protected void zjPutToSocket(ZJ_Socket sock) throws IOException {
        // Header order is direction, indicator-present flag, data type, length, decimals. Only an
        // IN variable then sends its slot-0 indicator and value, and OUT sends the header alone.
        sock.putZSVInt16(this.ZSVHVType);
        if (this.ZSVHVNull == null)
            sock.putZSVInt16(0);
        else
            sock.putZSVInt16(1);
        sock.putZSVInt16(this.ZSVHVDataType);
        sock.putZSVInt16(this.ZSVHVDataLen);
        sock.putZSVInt16(this.ZSVHVDecimals);
        if (this.ZSVHVType == ZJ_Def.ZSVHVIN) { // IN
            if (this.ZSVHVNull != null) sock.putZSVInt16(this.ZSVHVNull[0]);
            switch (this.ZSVHVDataType) {
                case ZJ_Def.ZSVHVNULL : // Null
                    break;
                case ZJ_Def.ZSVHVCHAR : // Char
                case ZJ_Def.ZSVHVALPHA : // String
                    // The cast per type code requires slot 0 to hold a String for codes 1 to 4, a
                    // Short or Byte for 5, an Integer for 6 and a number or a date for 7 to 9, or
                    // ClassCastException is thrown. Dates go as the double of their digits, the
                    // way they are read back: yyyyMMdd, HHmmss (TIME) or yyyyMMddHHmmss.
                    sock.putZSVStringNoNull((String)(this.ZSVValue[0]));
                    break;
                case ZJ_Def.ZSVHVVARCHAR : // String (VARCHAR)
                case ZJ_Def.ZSVHVVARALPHA : // String (VARALPHA)
                    sock.putZSVLenStringNoNull((String)(this.ZSVValue[0]));
                    break;
                case ZJ_Def.ZSVHVINT : // Integer
                    sock.putZSVInt16(((Number)(this.ZSVValue[0])).shortValue());
                    break;
                case ZJ_Def.ZSVHVLONGINT : // Long
                    sock.putZSVInt32(((Integer)(this.ZSVValue[0])).intValue());
                    break;
                case ZJ_Def.ZSVHVVASTINT : // BigInteger
                case ZJ_Def.ZSVHVDATE : // BigInteger (special format)
                case ZJ_Def.ZSVHVFLOAT : // BigDecimal (Double into BigDecimal?)
                    Object v = this.ZSVValue[0];
                    if (v instanceof Date)
                        v = new Double(new java.text.SimpleDateFormat(v instanceof Time ? "HHmmss" : v instanceof Timestamp ? "yyyyMMddHHmmss" : "yyyyMMdd").format((Date) v));
                    sock.putZSVDouble(((Number) v).doubleValue());
                    break;
            }
        }
    }

    /**
     * Set attributes of this host variable with an input value (protected)
     *
     * @param       dType JDBC data type
     * @param       o Object data
     */
    protected void zjSetAttrForInputValue(int dType, Object o) {
        // The value goes into slot 0 before zjSetZSVDataAttr, because the CHAR, VARCHAR and
        // DECIMAL branches read their length or scale from it.
        this.ZSVHVType = ZJ_Def.ZSVHVIN; // IN
        this.JDBCDataType = dType;
        this.ZSVValue[0] = o;
        zjSetZSVDataAttr(dType);
    }

    /**
     * Set attributes of this host variable with a Java output value (protected)
     *
     * @param       dType JDBC data type
     * @param       scale JDBC scale
     * @param       col Procedure column describing the parameter
     */
    protected void zjSetAttrForJavaOutputValue(int dType, int scale, ZJ_ProcCol col) {
        // The JDBC scale is kept as given. ZSV type, length and decimals come from dType, and for
        // strings and DECIMAL from col.
        this.ZSVHVType = ZJ_Def.ZSVHVOUT; // OUT
        this.JDBCDataType = dType;
        this.JDBCScale = scale;
        zjSetParmZSVDataAttr(dType, col);
    }

    /**
     * Set attributes of this host variable without an input value (protected)
     *
     * @param       dType
     * @param       dLen
     * @param       dec
     */
    protected void zjSetAttrForOutputValue(int dType, int dLen, int dec) {
        // Here the ZSV attributes are given and the JDBC type is derived from them, the reverse of
        // the input path.
        this.ZSVHVType = ZJ_Def.ZSVHVOUT; // OUT
        this.ZSVHVDataType = dType;
        this.ZSVHVDataLen = dLen;
        this.ZSVHVDecimals = dec;
        zjSetJDBCDataAttr(dType);
    }

    /**
     * set-method for ZSVHVName (protected)
     *
     * @param       name Name set
     */
    protected void zjSetHVName(String name) {
        // A null name throws NullPointerException.
        this.ZSVHVName = new String(name);
    }

    /**
     * Change ZSV datatype into JDBC DataType (private)
     *
     * @param       ctype value
     */
    private void zjSetJDBCDataAttr(int ctype) {
        // Code 7 maps to DOUBLE, not BIGINT. Codes outside 0 to 9 leave the JDBC type and scale
        // unchanged.
        switch (ctype) {
            case ZJ_Def.ZSVHVNULL : // Null
                this.JDBCDataType = java.sql.Types.NULL;
                this.JDBCScale = 0;
                break;
            case ZJ_Def.ZSVHVCHAR : // Char
            case ZJ_Def.ZSVHVALPHA : // String
                this.JDBCDataType = java.sql.Types.CHAR;
                this.JDBCScale = 0;
                break;
            case ZJ_Def.ZSVHVVARCHAR : // String (VARCHAR)
            case ZJ_Def.ZSVHVVARALPHA : // String (VARALPHA)
                this.JDBCDataType = java.sql.Types.VARCHAR;
                this.JDBCScale = 0;
                break;
            case ZJ_Def.ZSVHVINT : // Integer
                this.JDBCDataType = java.sql.Types.SMALLINT;
                this.JDBCScale = 0;
                break;
            case ZJ_Def.ZSVHVLONGINT : // Long
                this.JDBCDataType = java.sql.Types.INTEGER;
                this.JDBCScale = 0;
                break;
            case ZJ_Def.ZSVHVVASTINT : // BigInteger
            case ZJ_Def.ZSVHVFLOAT : // BigDecimal (Double into BigDecimal?)
                this.JDBCDataType = java.sql.Types.DOUBLE;
                this.JDBCScale = 0;
                break;
            case ZJ_Def.ZSVHVDATE : // Date
                this.JDBCDataType = java.sql.Types.DATE;
                this.JDBCScale = 0;
                break;
        }
    }

    /**
     * Set Java Output(Parm) datatype into ZSV DataType (private)
     *
     * @param       ctype value
     */
    private void zjSetParmZSVDataAttr(int ctype, ZJ_ProcCol tCol) {
        // This mirrors zjSetZSVDataAttr, but since no value exists yet, strings take type and
        // length from tCol and DECIMAL takes its scale from tCol. Types not listed, such as
        // BINARY, leave the ZSV attributes unchanged.
        switch (ctype) {
            case Types.BIT : // Boolean
	            this.ZSVHVDataType = ZJ_Def.ZSVHVCHAR;
	            this.ZSVHVDataLen = 1;
	            this.ZSVHVDecimals = 0;
	            break;
            case Types.TINYINT : // Byte -> behaves as pseudo Short
            case Types.SMALLINT : // Short
                this.ZSVHVDataType = ZJ_Def.ZSVHVINT;
                this.ZSVHVDataLen = 2;
                this.ZSVHVDecimals = 0;
                break;
            case Types.BIGINT : // Long
                this.ZSVHVDataType = ZJ_Def.ZSVHVVASTINT;
                this.ZSVHVDataLen = 8;
                this.ZSVHVDecimals = 0;
                break;
            case Types.LONGVARCHAR : // java.lang.String (LONG VARCHAR)
            case Types.CHAR : // java.lang.String (ZSVALPHA)
            case Types.VARCHAR : // java.lang.String (ZSVVARCHAR)
                this.ZSVHVDataType = tCol.zjGetZSVDataType();
                this.ZSVHVDataLen = tCol.zjGetLength();
                this.ZSVHVDecimals = 0;
                break;
            case Types.NULL : // no null type yet
                this.ZSVHVDataType = ZJ_Def.ZSVHVNULL;
                this.ZSVHVDataLen = 0;
                this.ZSVHVDecimals = 0;
                break;
            case Types.NUMERIC :
            case Types.FLOAT :
            case Types.REAL :
            case Types.DOUBLE : // Double -> behaves as pseudo BigDecimal
            case java.sql.Types.DATE : // java.sql.Date (YYYY/MM/DD)
            case java.sql.Types.TIME : // java.sql.Time (HH/MM/SS)
            case java.sql.Types.TIMESTAMP : // java.sql.Timestamp (YYYY/MM/DD HH:MM:SS)
                // Dates and times travel as 8-byte floats, matching the digit decoding in
                // zjGetFromSocket.
                this.ZSVHVDataType = ZJ_Def.ZSVHVFLOAT;
                this.ZSVHVDataLen = 8;
                this.ZSVHVDecimals = 0;
                break;
            case Types.DECIMAL :
                this.ZSVHVDataType = ZJ_Def.ZSVHVFLOAT;
                this.ZSVHVDataLen = 8;
                this.ZSVHVDecimals = tCol.zjGetScale();
                break;
            case Types.INTEGER : // Integer
                this.ZSVHVDataType = ZJ_Def.ZSVHVLONGINT;
                this.ZSVHVDataLen = 4;
                this.ZSVHVDecimals = 0;
                break;
        }
    }

    /**
     * Set attributes of this host variable with a table name (protected) Table
     * name must be set *before* calling zjSetAttrForXXXValue function!
     * 
     * @param tName
     *            Table name set
     */
    protected void zjSetTableName(String tName) {
        this.ZSVHVOwnerTableName = new String(tName);
    }

    /**
     * Change JDBC DataType into ZSV Datatype (private)
     *
     * @param       ctype value
     */
    private void zjSetZSVDataAttr(int ctype) {
        switch (ctype) {
            case Types.BIT : // Boolean
	            this.ZSVHVDataType = ZJ_Def.ZSVHVCHAR;
	            this.ZSVHVDataLen = 1;
	            this.ZSVHVDecimals = 0;
	            break;
            case Types.TINYINT : // Byte -> behaves as pseudo Short
            case Types.SMALLINT : // Short
                this.ZSVHVDataType = ZJ_Def.ZSVHVINT;
                this.ZSVHVDataLen = 2;
                this.ZSVHVDecimals = 0;
                break;
            case Types.BIGINT : // Long
                this.ZSVHVDataType = ZJ_Def.ZSVHVVASTINT;
                this.ZSVHVDataLen = 8;
                this.ZSVHVDecimals = 0;
                break;
            case Types.LONGVARCHAR : // java.lang.String (LONG VARCHAR)
            case Types.VARCHAR : // java.lang.String (ZSVVARCHAR)
                this.ZSVHVDataType = ZJ_Def.ZSVHVVARCHAR;
                // The length is the value's character count, so "abc" gives 3. A null value throws
                // NullPointerException.
                this.ZSVHVDataLen = ((String)ZSVValue[0]).length();
                this.ZSVHVDecimals = 0;
                break;
            case Types.NULL : // no null type yet
                this.ZSVHVDataType = ZJ_Def.ZSVHVNULL;
                this.ZSVHVDataLen = 0;
                this.ZSVHVDecimals = 0;
                break;
            case Types.CHAR : // java.lang.String (ZSVALPHA)
                this.ZSVHVDataType = ZJ_Def.ZSVHVCHAR;
                // CHAR is sized to the value itself, so it is sent without padding.
                this.ZSVHVDataLen = ((String)ZSVValue[0]).length();
                this.ZSVHVDecimals = 0;
                break;
            case Types.NUMERIC :
            case Types.FLOAT :
            case Types.REAL :
            case Types.DOUBLE :
            case java.sql.Types.DATE : // java.sql.Date (YYYY/MM/DD)
            case java.sql.Types.TIME : // java.sql.Time (HH/MM/SS)
            case java.sql.Types.TIMESTAMP : // java.sql.Timestamp (YYYY/MM/DD HH:MM:SS)
                this.ZSVHVDataType = ZJ_Def.ZSVHVFLOAT;
                this.ZSVHVDataLen = 8;
                this.ZSVHVDecimals = 0;
                break;
            case Types.DECIMAL :
                this.ZSVHVDataType = ZJ_Def.ZSVHVFLOAT;
                this.ZSVHVDataLen = 8;
                // Decimals follow the BigDecimal's scale, so new BigDecimal("12.50") gives 2.
                this.ZSVHVDecimals = ((BigDecimal)ZSVValue[0]).scale();
                break;
            case Types.INTEGER : // Integer
                this.ZSVHVDataType = ZJ_Def.ZSVHVLONGINT;
                this.ZSVHVDataLen = 4;
                this.ZSVHVDecimals = 0;
                break;
        }
    }

    /**
     * Check just for NULL value_solt of this index (protected)
     *
     * @param       index of value for checking
     * @return      true if YES
     */
    protected boolean zjWasNull(int index) {
        // index must lie in 0 to 29, and only an indicator of -1 counts as null.
        if (this.ZSVHVNull[index] == ZJ_Def.ZSVHVISNULL)
            return true;
        else
            return false;
    }
}
