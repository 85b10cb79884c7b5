/*
 * Runs stored procedures through CallableStatement with the JDBC call escape, reading a result
 * set, output parameters and the return status. The other test runs a batched prepared INSERT on a
 * connection opened with the prepareAsRpc property set, then queries the rows back through a
 * prepared statement. Both tests create their tables and procedures first on a new connection.
 */
package com.inet.tds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/** Callable statements through RPC, and prepared statements run as RPC in a batch. */
public class TdsCallableStatementTest {

    @Test
    public void callsAProcedureWithOutputParametersAndReturnStatus() throws Exception {
        Connection c = StandIn.setUp(new TdsDataSource(), "calls").getConnection();
        Statement st = c.createStatement();
        st.executeUpdate("CREATE TABLE part (id INT, name VARCHAR(20))");
        st.executeUpdate("INSERT INTO part VALUES (3, 'three'), (5, 'five')");
        st.executeUpdate("CREATE PROCEDURE find @id INT, @twice INT OUTPUT, @share DECIMAL(10,2) OUTPUT AS "
                + "SET @twice = @id * 2; SET @share = @id / 4.0; SELECT name FROM part WHERE id = @id; RETURN 7");
        // In the ?= form, parameter 1 is the return status and the procedure's three parameters
        // shift to positions 2 to 4; each output is registered before execute.
        CallableStatement cs = c.prepareCall("{?=call find(?,?,?)}");
        cs.registerOutParameter(1, Types.INTEGER);
        cs.setInt(2, 3);
        cs.registerOutParameter(3, Types.INTEGER);
        // Scale 2 matches DECIMAL(10,2); with @id 3, @share is 3 / 4.0 = 0.75 and @twice is 6.
        cs.registerOutParameter(4, Types.DECIMAL, 2);
        // execute returns true because the procedure's SELECT produces a result set; its row is
        // read before the output values.
        assertTrue(cs.execute());
        ResultSet rs = cs.getResultSet();
        assertTrue(rs.next());
        assertEquals("three", rs.getString(1));
        // RETURN 7 arrives as parameter 1.
        assertEquals(7, cs.getInt(1));
        assertEquals(6, cs.getInt(3));
        assertEquals(new BigDecimal("0.75"), cs.getBigDecimal(4));

        // Without the return slot, positions start at @id; with id 5, @twice is 10 and @share is 5
        // / 4.0 = 1.25, read here as a double.
        cs = c.prepareCall("{call find(?, ?, ?)}");
        cs.setInt(1, 5);
        cs.registerOutParameter(2, Types.INTEGER);
        cs.registerOutParameter(3, Types.DECIMAL);
        cs.execute();
        assertEquals(10, cs.getInt(2));
        assertEquals(1.25, cs.getDouble(3), 0);

        // The output text is 10 characters long, and Clob length counts characters, so the ö
        // counts once.
        st.executeUpdate("CREATE PROCEDURE greet @text NVARCHAR(20) OUTPUT AS SET @text = 'Hallo K\u00f6ln'");
        cs = c.prepareCall("{call greet(?)}");
        cs.registerOutParameter(1, Types.NVARCHAR);
        cs.execute();
        assertEquals(10, cs.getClob(1).length());
    }

    @Test
    public void runsABatchOfPreparedStatementsAsRpc() throws Exception {
        TdsDataSource ds = StandIn.setUp(new TdsDataSource(), "rpcbatch");
        // The property is set before getConnection so the connection opened next carries it.
        ds.setProperty("prepareAsRpc", "true");
        Connection c = ds.getConnection();
        c.createStatement().executeUpdate("CREATE TABLE tag (id INT, name NVARCHAR(20))");
        PreparedStatement ps = c.prepareStatement("INSERT INTO tag VALUES (?, ?)");
        ps.setInt(1, 1);
        ps.setString(2, "red");
        ps.addBatch();
        ps.setInt(1, 2);
        ps.setString(2, "green");
        ps.addBatch();
        // Each batched INSERT adds one row, so executeBatch reports an update count of 1 for each
        // of the two entries.
        assertArrayEquals(new int[] { 1, 1 }, ps.executeBatch());
        // Reading both rows back in id order confirms that the batch stored both parameter sets.
        ps = c.prepareStatement("SELECT name FROM tag WHERE id > ? ORDER BY id");
        ps.setInt(1, 0);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("red", rs.getString(1));
        assertTrue(rs.next());
        assertEquals("green", rs.getString(1));
        assertFalse(rs.next());
    }
}
