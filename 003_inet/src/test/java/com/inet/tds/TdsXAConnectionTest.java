/*
 * Checks branches of a global transaction through the XA connection of DTCDataSource. Work done
 * between start and end must stay invisible to a second, plain connection to the same database
 * until commit, and a rolled-back branch must leave no row. count reads the row total through that
 * second connection.
 */
package com.inet.tds;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.Test;

/** Global transactions through DTCDataSource and TdsXAConnection. */
public class TdsXAConnectionTest {

    static int count(Connection c) throws java.sql.SQLException {
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM account");
        rs.next();
        return rs.getInt(1);
    }

    @Test
    public void commitsAndRollsBackABranch() throws Exception {
        Connection check = StandIn.setUp(new TdsDataSource(), "xa").getConnection();
        check.createStatement().executeUpdate("CREATE TABLE account (id INT PRIMARY KEY, amount INT)");
        XAConnection xa = StandIn.setUp(new DTCDataSource(), "xa").getXAConnection();
        XAResource resource = xa.getXAResource();
        Connection c = xa.getConnection();

        Xid xid = new TdsXid(new byte[] { 1, 0, 0, 0, 2, 1, 7, 8, 9 }, 0);
        resource.start(xid, XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO account VALUES (1, 100)");
        resource.end(xid, XAResource.TMSUCCESS);
        assertEquals(0, count(check));
        // The Xid for prepare and commit is a new object built from the same arguments, so the
        // resource has to find the branch by value and not by the object it started with; prepare
        // answering 0 is XAResource.XA_OK.
        Xid same = new TdsXid(new byte[] { 1, 0, 0, 0, 2, 1, 7, 8, 9 }, 0);
        assertEquals(0, resource.prepare(same));
        resource.commit(same, false);
        assertEquals(1, count(check));

        xid = new TdsXid(new byte[] { 1, 0, 0, 0, 2, 1, 7, 9, 9 }, 0);
        resource.start(xid, XAResource.TMNOFLAGS);
        c.createStatement().executeUpdate("INSERT INTO account VALUES (2, 50)");
        resource.end(xid, XAResource.TMSUCCESS);
        // Rollback follows end with no prepare, and the count stays at the 1 row committed above.
        resource.rollback(xid);
        assertEquals(1, count(check));
        xa.close();
    }
}
