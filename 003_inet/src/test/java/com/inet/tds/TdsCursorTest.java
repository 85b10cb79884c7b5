/*
 * Scrolls, updates, deletes and inserts through a scroll-sensitive, updatable result set whose
 * fetch size is smaller than the table. A plain forward-only query then checks the stored rows.
 * The second test stores NTEXT and IMAGE values through a prepared statement and reads them back
 * as Clob and Blob, using positions that start at 1.
 */
package com.inet.tds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/** Scrollable, updatable result sets through server cursors, and LOB columns. */
public class TdsCursorTest {

    @Test
    public void scrollsAndUpdatesThroughAServerCursor() throws Exception {
        Connection c = StandIn.setUp(new TdsDataSource(), "cursors").getConnection();
        Statement plain = c.createStatement();
        plain.executeUpdate("CREATE TABLE city (id INT PRIMARY KEY, name VARCHAR(20))");
        plain.executeUpdate("INSERT INTO city VALUES (1, 'Aachen'), (2, 'Bonn'), (3, 'Celle'), (4, 'Dessau'), (5, 'Essen')");
        Statement st = c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
        // Fetch size 2 over five rows means moves such as absolute(3) and last() reach rows
        // outside the first block of two.
        st.setFetchSize(2);
        ResultSet rs = st.executeQuery("SELECT id, name FROM city ORDER BY id");
        assertEquals(ResultSet.CONCUR_UPDATABLE, rs.getConcurrency());
        // absolute(3) lands on id 3; relative(-1) then moves to id 2 and previous() to id 1.
        assertTrue(rs.absolute(3));
        assertEquals("Celle", rs.getString(2));
        assertTrue(rs.relative(-1));
        assertEquals(2, rs.getInt(1));
        assertTrue(rs.previous());
        assertEquals(1, rs.getInt(1));
        assertTrue(rs.last());
        assertEquals(5, rs.getRow());
        // next() past the last row returns false and leaves the cursor after the last row, from
        // which previous() returns to row 5.
        assertFalse(rs.next());
        assertTrue(rs.isAfterLast());
        assertFalse(rs.isBeforeFirst());
        assertTrue(rs.previous());
        assertEquals(5, rs.getInt(1));
        // After updateRow, the new name is visible through the same result set.
        rs.absolute(2);
        rs.updateString("name", "Berlin");
        rs.updateRow();
        assertEquals("Berlin", rs.getString(2));
        rs.absolute(4);
        // Row 4 is deleted through the cursor, and rowDeleted reports it.
        rs.deleteRow();
        assertTrue(rs.rowDeleted());
        // The inserted row with id 6 is not read back here; the plain query below checks it.
        rs.moveToInsertRow();
        rs.updateInt(1, 6);
        rs.updateString(2, "Fulda");
        rs.insertRow();
        rs.close();

        // Expected listing: id 2 renamed, id 4 gone and id 6 appended after id 5.
        rs = plain.executeQuery("SELECT id, name FROM city ORDER BY id");
        StringBuffer cities = new StringBuffer();
        while (rs.next()) {
            cities.append(rs.getInt(1)).append(rs.getString(2)).append(' ');
        }
        assertEquals("1Aachen 2Berlin 3Celle 5Essen 6Fulda ", cities.toString());
    }

    @Test
    public void readsLobColumns() throws Exception {
        Connection c = StandIn.setUp(new TdsDataSource(), "lobs").getConnection();
        c.createStatement().executeUpdate("CREATE TABLE doc (id INT, body NTEXT, picture IMAGE)");
        PreparedStatement ps = c.prepareStatement("INSERT INTO doc VALUES (1, ?, ?)");
        // The text is 14 characters long; the ü, ß and ö each count as one character.
        ps.setString(1, "Gr\u00fc\u00dfe aus K\u00f6ln");
        ps.setBytes(2, new byte[] { 1, 2, 3, 4, 5 });
        ps.executeUpdate();
        ResultSet rs = c.createStatement().executeQuery("SELECT body, picture FROM doc");
        assertTrue(rs.next());
        Clob body = rs.getClob(1);
        assertEquals(14, body.length());
        // Clob positions start at 1, so getSubString(11, 4) takes characters 11 to 14, the last
        // word.
        assertEquals("K\u00f6ln", body.getSubString(11, 4));
        Blob picture = rs.getBlob(2);
        assertEquals(5, picture.length());
        // Blob positions also start at 1, so getBytes(3, 2) returns the third and fourth bytes, 3
        // and 4.
        assertArrayEquals(new byte[] { 3, 4 }, picture.getBytes(3, 2));
    }
}
