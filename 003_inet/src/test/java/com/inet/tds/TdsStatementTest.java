/*
 * Runs plain and prepared statements through the TDS driver against a database that StandIn.setUp
 * prepares, and checks what comes back. The first test creates and fills a table, reads every
 * column type back, walks the results of a multi-statement execute, runs a batch, reads a PRINT
 * text, scrolls a result and checks a missing-table error. The second binds one parameter of each
 * type and runs the insert twice. Each test uses its own database name, and each step relies on
 * the rows earlier steps left.
 */
package com.inet.tds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** Statements and prepared statements against the SQL Server stand-in. */
public class TdsStatementTest {

    @Test
    public void runsStatementsBatchesAndMultipleResults() throws Exception {
        Statement st = StandIn.setUp(new TdsDataSource(), "statements").getConnection().createStatement();
        assertEquals(0, st.executeUpdate("CREATE TABLE item (id INT PRIMARY KEY, name VARCHAR(20), label NVARCHAR(20), "
                + "price DECIMAL(10,2), cost MONEY, made DATETIME, active BIT, note INT)"));
        assertEquals(2, st.executeUpdate("INSERT INTO item VALUES (1, 'bolt', N'\u00e9crou', 12.34, 5.5, '2024-01-02 03:04:05.123', 1, NULL),"
                + " (2, 'nut', N'Mutter', -1.5, 0.25, '1999-12-31 23:59:59', 0, 7)"));
        ResultSet rs = st.executeQuery("SELECT * FROM item ORDER BY id");
        assertTrue(rs.next());
        assertEquals(1, rs.getInt("id"));
        assertEquals("bolt", rs.getString(2));
        assertEquals("\u00e9crou", rs.getString("label"));
        assertEquals(new BigDecimal("12.34"), rs.getBigDecimal(4));
        assertEquals(5.5, rs.getDouble(5), 0);
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.123"), rs.getTimestamp(6));
        assertTrue(rs.getBoolean(7));
        // The note of row 1 is NULL, so getInt gives 0 and only wasNull tells it apart from a
        // stored 0.
        assertEquals(0, rs.getInt(8));
        assertTrue(rs.wasNull());
        assertTrue(rs.next());
        assertEquals(-1.5, rs.getDouble("price"), 0);
        assertEquals(Types.DECIMAL, rs.getMetaData().getColumnType(4));
        assertFalse(rs.next());

        // The three statements yield, in order, a result set (count 2), an update count (2 rows
        // changed) and a result set (max note 3), so getMoreResults gives false and then true.
        assertTrue(st.execute("SELECT COUNT(*) FROM item; UPDATE item SET note = 3; SELECT MAX(note) FROM item"));
        rs = st.getResultSet();
        rs.next();
        assertEquals(2, rs.getInt(1));
        assertFalse(st.getMoreResults());
        assertEquals(2, st.getUpdateCount());
        assertTrue(st.getMoreResults());
        rs = st.getResultSet();
        rs.next();
        assertEquals(3, rs.getInt(1));

        st.addBatch("INSERT INTO item (id, name) VALUES (3, 'washer')");
        st.addBatch("UPDATE item SET note = 9");
        // The insert adds 1 row, so the update that follows changes all 3 rows.
        assertArrayEquals(new int[] { 1, 3 }, st.executeBatch());
        st.execute("PRINT CONCAT('count ', (SELECT COUNT(*) FROM item))");
        assertEquals("count 3", st.getWarnings().getMessage());
        rs = st.executeQuery("SELECT id FROM item ORDER BY id");
        // With 3 rows, absolute(4) lands after the last row; from row 3, relative(-2) reaches row
        // 1, and one step further back leaves the cursor before the first row.
        assertFalse(rs.absolute(4));
        assertTrue(rs.isAfterLast());
        assertTrue(rs.absolute(3));
        assertTrue(rs.relative(-2));
        assertEquals(1, rs.getInt(1));
        assertFalse(rs.relative(-1));
        assertTrue(rs.isBeforeFirst());
        assertFalse(st.executeQuery("SELECT id FROM item WHERE id > 9").last());

        try {
            st.executeUpdate("UPDATE nothing SET a = 1");
            fail("no error for a missing table");
        } catch (java.sql.SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Table \"nothing\" not found"));
        }
    }

    @Test
    public void bindsParametersOfSeveralTypes() throws Exception {
        Connection c = StandIn.setUp(new TdsDataSource(), "prepared").getConnection();
        c.createStatement().executeUpdate("CREATE TABLE entry (id INT, name VARCHAR(20), label NVARCHAR(20), amount DECIMAL(12,3), "
                + "cost MONEY, at DATETIME, flag BIT)");
        PreparedStatement ps = c.prepareStatement("INSERT INTO entry VALUES (?, ?, ?, ?, ?, ?, ?)");
        ps.setInt(1, 7);
        ps.setString(2, "it's");
        ps.setString(3, "\u0436\u0443\u043a");
        ps.setBigDecimal(4, new BigDecimal("-1234.567"));
        ps.setDouble(5, 19.99);
        ps.setTimestamp(6, Timestamp.valueOf("2020-02-29 23:59:58.5"));
        ps.setBoolean(7, true);
        assertEquals(1, ps.executeUpdate());
        ps.setInt(1, 8);
        // Parameters 3, 5, 6 and 7 keep the values bound for the first insert, so row 8 differs
        // from row 7 only in id and in its NULL name and amount.
        ps.setNull(2, Types.VARCHAR);
        ps.setObject(4, null);
        assertEquals(1, ps.executeUpdate());

        ps = c.prepareStatement("SELECT name, label, amount, cost, at, flag FROM entry WHERE id = ?");
        ps.setInt(1, 7);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        assertEquals("it's", rs.getString(1));
        assertEquals("\u0436\u0443\u043a", rs.getString(2));
        assertEquals(new BigDecimal("-1234.567"), rs.getBigDecimal(3));
        // 19.99 comes back with the 4 decimals of the MONEY column, and BigDecimal equality counts
        // scale, so the expected value is 19.9900.
        assertEquals(new BigDecimal("19.9900"), rs.getBigDecimal(4));
        assertEquals(Timestamp.valueOf("2020-02-29 23:59:58.5"), rs.getTimestamp(5));
        assertTrue(rs.getBoolean(6));
        ps.setInt(1, 8);
        rs = ps.executeQuery();
        assertTrue(rs.next());
        assertNull(rs.getString(1));
        assertNull(rs.getBigDecimal(3));
    }
}
