/*
 * Checks that DBConnection gives a working connection to the evrebex MySQL database, and that a
 * connection handed back with closeConnection is the one the next request gets.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class DBConnectionTest {

    @Test
    public void borrowsAWorkingConnectionAndTakesItBack() throws Exception {
        Connection conn = DBConnection.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT DATABASE()");
        rs.next();
        assertEquals("evrebex", rs.getString(1));
        DBConnection.closeConnection(conn);

        Connection again = DBConnection.getConnection();
        // assertSame checks identity: the returned connection is reused, not reopened.
        assertSame(conn, again);
        DBConnection.closeConnection(again);
    }
}
