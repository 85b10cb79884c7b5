/*
 * Connects to a development database over TDS through DevMSSQLDBPool. Data written through the
 * connection of the six-argument call is read back through the one-argument lookup by account id.
 */
package com.evrebex.server.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

import stubs.tds.TdsServer;

/** A user's development database on MS SQL Server (here the stand-in) through the i-net pool. */
public class DevMSSQLDBPoolTest {

    @Test
    public void givesAWorkingConnection() throws Exception {
        // Port 0 lets the system choose a free port, and start returns the port in use.
        int port = new TdsServer("127.0.0.1", 0).start();
        Connection c = DevMSSQLDBPool.getConnection(7L, "127.0.0.1", port, "devdb", "dev", "devpw");
        c.createStatement().executeUpdate("CREATE TABLE note (id INT, text VARCHAR(40))");
        c.createStatement().executeUpdate("INSERT INTO note VALUES (1, 'hello')");
        c.close();
        // The lookup by id alone reaches the same database, so the row inserted above is found.
        c = DevMSSQLDBPool.getConnection(7L);
        ResultSet rs = c.createStatement().executeQuery("SELECT text FROM note WHERE id = 1");
        assertTrue(rs.next());
        assertEquals("hello", rs.getString(1));
        c.close();
    }
}
