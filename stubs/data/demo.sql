-- Stand-in for the database server: the demo database "demo" (jdbc:zim://localhost:5001/demo).
-- stubs.ZisServer runs this script into an H2 in-memory database on first use.
--
-- Programs are H2 Java functions (CREATE ALIAS). The stand-in runs them as the clients send them:
--   CAPTURE name(args)           output captured and sent back in blocks
--   CAPTURE CALL name(args)      the same, plus out values (the driver sends CALLs as DirName.DocName(args);
--   CALL name(args)              the StoredProcedures catalog below maps that back to the program)
--   name(args), CALL name(args)  as a plain statement: the output is written to result.html in the
--                                connection's work folder (copy it with !COPYFROMSERVER )result.html file)
-- Arguments: each "string" (\" and \\ escapes), 'string', number, $concat(a, b, ...) or !n (the n-th input
--   value) is one argument, passed in order. Bare words (cancelsession) and @ mark out values and are not
--   passed. Missing arguments are passed as '' and arguments beyond the function's parameters are dropped.
-- Result: a VARCHAR is the program's output; a VARCHAR ARRAY is (output, out value 1, out value 2, ...),
--   each out value converted to the type the client asked for (NULL when missing).
-- A procedure's result set is a view named ResultSets.DirName.SetName, which the driver SELECTs after the call.
-- Session state kept by the programs lives in H2 session variables; CGIReset() clears it.

CREATE TABLE USERS(NAME VARCHAR(18) PRIMARY KEY, PASSWORD VARCHAR(18) DEFAULT '' NOT NULL);
INSERT INTO USERS VALUES ('super', ''), ('demo', 'demopw');

CREATE TABLE CUSTOMERS(NAME VARCHAR(30) PRIMARY KEY, CITY CHAR(12), AGE SMALLINT, VISITS INT,
    BALANCE DECIMAL(10, 2), JOINED DATE);
INSERT INTO CUSTOMERS VALUES
    ('Ann Archer', 'Amsterdam', 34, 12, 1250.75, DATE '2019-03-14'),
    ('Bob Baker', 'Berlin', 51, 3, 99.99, DATE '2021-11-02'),
    ('Cleo Cruz', 'Cairo', 27, 0, 0.00, DATE '2024-06-30');

CREATE TABLE ORDERS(ORDERNO INT PRIMARY KEY, CUSTNAME VARCHAR(30), AMOUNT DECIMAL(10, 2), ORDERED DATE);
INSERT INTO ORDERS VALUES
    (1001, 'Ann Archer', 120.50, DATE '2024-01-15'),
    (1002, 'Bob Baker', 45.25, DATE '2024-02-03'),
    (1003, 'Ann Archer', 310.10, DATE '2024-03-21');

-- hello(name, sessionid): an HTML greeting; counts the greetings of this session.
CREATE ALIAS hello AS $$
import java.sql.*;
@CODE
String hello(Connection c, String name, String sessionid) throws SQLException {
    ResultSet r = c.createStatement().executeQuery("SELECT COALESCE(@GREETINGS, 0) + 1");
    r.next();
    int n = r.getInt(1);
    PreparedStatement p = c.prepareStatement("SET @GREETINGS = ?");
    p.setInt(1, n);
    p.execute();
    return "<html><body><h1>Hello, " + name.replace("&", "&amp;").replace("<", "&lt;")
        + "!</h1><p>Session " + sessionid.replace("&", "&amp;").replace("<", "&lt;")
        + ", greeting " + n + ".</p></body></html>\n";
}
$$;

-- finish(answer, cancelsession): out value 1 (end the session) when answer is "yes", else 0.
CREATE ALIAS finish AS $$
String[] finish(String answer) {
    boolean end = "yes".equals(answer);
    return new String[] { end ? "<p>Goodbye, the session has ended.</p>\n" : "<p>The session goes on.</p>\n",
        end ? "1" : "0" };
}
$$;

-- CGIReset(): resets the session (forgets what the programs kept for it).
CREATE ALIAS CGIReset AS $$
import java.sql.*;
@CODE
String cgiReset(Connection c) throws SQLException {
    c.createStatement().execute("SET @GREETINGS = NULL");
    c.createStatement().execute("SET @CUSTORDERS_NAME = NULL");
    return null;
}
$$;

-- customersxml(): the CUSTOMERS rows as XML.
CREATE ALIAS customersxml AS $$
import java.sql.*;
@CODE
String customersxml(Connection c) throws SQLException {
    ResultSet r = c.createStatement().executeQuery(
        "SELECT NAME, CITY, AGE, VISITS, BALANCE, JOINED FROM CUSTOMERS ORDER BY NAME");
    StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<customers>\n");
    while (r.next()) {
        x.append("<customer>");
        for (int i = 1; i <= 6; i++) {
            String tag = r.getMetaData().getColumnLabel(i).toLowerCase();
            String v = r.getString(i) == null ? "" : r.getString(i).trim();
            x.append('<').append(tag).append('>').append(v.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(tag).append('>');
        }
        x.append("</customer>\n");
    }
    return x.append("</customers>\n").toString();
}
$$;

-- custorders(custname IN, ordercount OUT): the result set CUSTORDERS.ORDERS holds that customer's orders.
CREATE SCHEMA CUSTORDERS;
CREATE VIEW CUSTORDERS.ORDERS AS SELECT ORDERNO, CUSTNAME, AMOUNT, ORDERED FROM PUBLIC.ORDERS
    WHERE CUSTNAME = @CUSTORDERS_NAME ORDER BY ORDERNO;
CREATE ALIAS custorders AS $$
import java.sql.*;
@CODE
String[] custorders(Connection c, String custname) throws SQLException {
    PreparedStatement p = c.prepareStatement("SET @CUSTORDERS_NAME = ?");
    p.setString(1, custname);
    p.execute();
    ResultSet r = c.createStatement().executeQuery("SELECT COUNT(*) FROM CUSTORDERS.ORDERS");
    r.next();
    return new String[] { null, r.getString(1) };
}
$$;

-- orderdates(first OUT, last OUT, custname IN): the dates of that customer's first and last orders as
-- yyyyMMddHHmmss digits, the form the driver reads dates and timestamps in.
CREATE ALIAS orderdates AS $$
import java.sql.*;
@CODE
String[] orderdates(Connection c, String custname) throws SQLException {
    PreparedStatement p = c.prepareStatement("SELECT FORMATDATETIME(MIN(ORDERED), 'yyyyMMddHHmmss'),"
        + " FORMATDATETIME(MAX(ORDERED), 'yyyyMMddHHmmss') FROM ORDERS WHERE CUSTNAME = ?");
    p.setString(1, custname);
    ResultSet r = p.executeQuery();
    r.next();
    return new String[] { null, r.getString(1), r.getString(2) };
}
$$;

-- The catalog the driver reads at connect. String columns must not be NULL.
CREATE TABLE zsysTables(Table_Name VARCHAR(18) NOT NULL, Dir_Path VARCHAR(128) NOT NULL, File_Num SMALLINT);
INSERT INTO zsysTables VALUES ('CUSTOMERS', 'PUBLIC', 100), ('ORDERS', 'PUBLIC', 101);

-- Data_Type: 1 CHAR, 3 SMALLINT, 4 INT, 5 DECIMAL, 6 DATE, 7 VARCHAR. Rows grouped per table, in column order.
CREATE TABLE TableColumns(Column_Name VARCHAR(18) NOT NULL, Data_Type SMALLINT, Column_Size SMALLINT,
    Decimal_Digits SMALLINT, Owner_File_Num SMALLINT);
INSERT INTO TableColumns VALUES
    ('NAME', 7, 30, 0, 100), ('CITY', 1, 12, 0, 100), ('AGE', 3, 2, 0, 100), ('VISITS', 4, 4, 0, 100),
    ('BALANCE', 5, 8, 2, 100), ('JOINED', 6, 8, 0, 100),
    ('ORDERNO', 4, 4, 0, 101), ('CUSTNAME', 7, 30, 0, 101), ('AMOUNT', 5, 8, 2, 101), ('ORDERED', 6, 8, 0, 101);

CREATE TABLE StoredProcedures(PROCEDURE_NAME VARCHAR(128) NOT NULL, NUM_INPUT_PARAMS SMALLINT,
    NUM_OUTPUT_PARAMS SMALLINT, NUM_RESULT_SETS SMALLINT, PROCEDURE_TYPE SMALLINT,
    DocName VARCHAR(18) NOT NULL, DirName VARCHAR(128) NOT NULL);
INSERT INTO StoredProcedures VALUES
    ('hello', 2, 0, 0, 1, 'HELLO_DOC', 'DEMO'), ('finish', 1, 1, 0, 1, 'FINISH_DOC', 'DEMO'),
    ('CGIReset', 0, 0, 0, 1, 'CGIRESET_DOC', 'DEMO'), ('customersxml', 0, 0, 0, 1, 'CUSTXML_DOC', 'DEMO'),
    ('custorders', 1, 1, 1, 2, 'CUSTORDERS_DOC', 'DEMO'), ('orderdates', 1, 2, 0, 1, 'ORDERDATES_DOC', 'DEMO');

CREATE TABLE ResultSets(StProcName VARCHAR(128) NOT NULL, SetName VARCHAR(128) NOT NULL,
    DirName VARCHAR(128) NOT NULL, SetSN SMALLINT);
INSERT INTO ResultSets VALUES ('custorders', 'ORDERS', 'CUSTORDERS', 1);

-- Parameters (SetSN -1; ColType 1 IN, 2 INOUT, 4 OUT; ZSV_Type as Data_Type above) and result-set columns
-- (ColType 3; ZSV_Type is the driver's host-variable type: 3 VARCHAR, 6 INT, 8 DATE, 9 DECIMAL).
CREATE TABLE StProcColumns(StProcName VARCHAR(128) NOT NULL, ColName VARCHAR(128) NOT NULL, ColType SMALLINT,
    ZSV_Type SMALLINT, Length INT, Decimals SMALLINT, SN SMALLINT, SetSN SMALLINT, OwnerName VARCHAR(18) NOT NULL);
INSERT INTO StProcColumns VALUES
    ('hello', 'name', 1, 7, 30, 0, 1, -1, ''), ('hello', 'sessionid', 1, 7, 10, 0, 2, -1, ''),
    ('finish', 'answer', 1, 7, 10, 0, 1, -1, ''), ('finish', 'cancelsession', 4, 3, 2, 0, 2, -1, ''),
    ('custorders', 'custname', 1, 7, 30, 0, 1, -1, ''), ('custorders', 'ordercount', 4, 4, 4, 0, 2, -1, ''),
    ('orderdates', 'first', 4, 6, 8, 0, 1, -1, ''), ('orderdates', 'last', 4, 6, 8, 0, 2, -1, ''),
    ('orderdates', 'custname', 1, 7, 30, 0, 3, -1, ''),
    ('custorders', 'ORDERNO', 3, 6, 4, 0, 1, 1, 'ORDERS'), ('custorders', 'CUSTNAME', 3, 3, 30, 0, 2, 1, 'ORDERS'),
    ('custorders', 'AMOUNT', 3, 9, 8, 2, 3, 1, 'ORDERS'), ('custorders', 'ORDERED', 3, 8, 8, 0, 4, 1, 'ORDERS');
