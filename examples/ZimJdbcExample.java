import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

/**
 * Uses the ZIM JDBC driver (zim.jdbc.ZJ_Driver) against the demo database: a query, an update
 * through a prepared statement, a procedure call with its out value and a captured program's output.
 *
 * java -cp zim/target/classes examples/ZimJdbcExample.java [jdbc:zim://localhost:5001/demo]
 */
public class ZimJdbcExample {
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "jdbc:zim://localhost:5001/demo";
        Class.forName("zim.jdbc.ZJ_Driver"); // registers the driver with DriverManager
        Connection conn = DriverManager.getConnection(url, "demo", "demopw");
        System.out.println("Connected to " + conn.getMetaData().getURL() + " ("
                + conn.getMetaData().getDatabaseProductName() + ")");

        Statement stmt = conn.createStatement();
        ResultSet rs = stmt.executeQuery("SELECT NAME, CITY, AGE, BALANCE, JOINED FROM CUSTOMERS");
        while (rs.next())
            System.out.println(rs.getString(1) + ", " + rs.getString(2) + ", age " + rs.getShort(3)
                    + ", balance " + rs.getDouble(4) + ", joined " + rs.getDate(5));
        rs.close();
        stmt.close();

        PreparedStatement upd = conn.prepareStatement("UPDATE CUSTOMERS SET VISITS = VISITS + ? WHERE NAME = ?");
        upd.setInt(1, 1);
        upd.setString(2, "Ann Archer");
        System.out.println("Visits counted, updated rows: " + upd.executeUpdate());
        upd.close();

        CallableStatement call = conn.prepareCall("CALL custorders(?, ?)");
        call.setString(1, "Ann Archer");
        call.registerOutParameter(2, Types.INTEGER);
        call.execute();
        System.out.println("custorders out value (ordercount): " + call.getInt(2));
        ResultSet orders = call.getResultSet(); // the procedure's result set
        while (orders != null && orders.next()) {
            StringBuilder row = new StringBuilder("  order:");
            for (int i = 1; i <= orders.getMetaData().getColumnCount(); i++)
                row.append(' ').append(orders.getMetaData().getColumnName(i)).append('=').append(orders.getString(i));
            System.out.println(row);
        }
        call.close();

        PreparedStatement capture = conn.prepareStatement("CAPTURE hello(\"World\", \"1\")");
        capture.execute();
        ResultSet output = capture.getResultSet();
        byte[] block;
        while ((block = output.getBytes(0)) != null)
            System.out.write(block);
        System.out.flush();
        capture.close();

        conn.close();
    }
}
