/*
 * Tests connecting through a plain TdsDataSource and through the pooled PDataSource: a simple
 * query and refused logins, reuse of a returned physical connection, a pool topped up to its
 * minimum and then emptied by idle reaping, and a second caller blocked at a maximum pool size of
 * one. The pool tests observe the shared PoolManager default instance, so the idle time set once
 * before all tests applies to each of them.
 */
package com.inet.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.BeforeClass;
import org.junit.Test;

import com.inet.tds.PDataSource;
import com.inet.tds.StandIn;
import com.inet.tds.TdsDataSource;

/** Connecting through TdsDataSource and the pool of PDataSource. */
public class PoolTest {

    @BeforeClass
    public static void shortIdleTime() {
        PoolManager.getDefault().defaultMaxIdleTime = 1;
    }

    @Test
    public void connectsAndRefusesAWrongPassword() throws Exception {
        TdsDataSource ds = StandIn.setUp(new TdsDataSource(), "pooltest");
        Connection c = ds.getConnection();
        ResultSet rs = c.createStatement().executeQuery("SELECT 6 * 7");
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
        c.close();
        try {
            ds.getConnection("sa", "wrong");
            fail("a wrong password was accepted");
        } catch (SQLException e) {
            assertEquals(18456, e.getErrorCode());
        }
        ds.getConnection().close();
        ds.setPassword("wrong");
        try {
            ds.getConnection();
            fail("a wrong password was accepted");
        } catch (SQLException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Login failed for user 'sa'."));
            assertEquals(18456, e.getErrorCode());
        }
    }

    @Test
    public void reusesReturnedConnectionsFillsAndReapsThePool() throws Exception {
        PDataSource ds = StandIn.setUp(new PDataSource(), "pooltest");
        ds.setMinPoolSize(3);
        Connection first = ds.getConnection();
        // The handle's connection field is the physical connection, so comparing it shows whether
        // the pool handed the same one back.
        Connection physical = ((ConnectionHandle) first).connection;
        first.close();
        Connection again = ds.getConnection();
        // Closing the handle returned its physical connection to the pool, so the next request
        // gets it again.
        assertSame(physical, ((ConnectionHandle) again).connection);
        Connection other = ds.getConnection();
        // While that one is still lent out, the pool must open another physical connection.
        assertNotSame(physical, ((ConnectionHandle) other).connection);
        other.close();
        again.close();
        // Polls up to 50 times at 100 ms, about five seconds, because the pool reaches the minimum
        // of 3 without a caller asking.
        for (int i = 0; i < 50 && PoolManager.getDefault().getConnectionCount(ds) < 3; i++) {
            Thread.sleep(100);
        }
        assertEquals(3, PoolManager.getDefault().getConnectionCount(ds));

        // With no minimum and an idle time of 1, every idle connection, including the first
        // physical one, gets closed.
        ds.setMinPoolSize(0);
        ds.setMaxIdleTime(1);
        for (int i = 0; i < 50 && PoolManager.getDefault().getConnectionCount(ds) > 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(0, PoolManager.getDefault().getConnectionCount(ds));
        assertTrue(physical.isClosed());
    }

    @Test(timeout = 30000)
    public void aCallerWaitingAtTheMaximumGetsTheSlotOfAFailedConnect() throws Exception {
        final ServerSocket mute = new ServerSocket(0); // takes each connection and drops it a second later
        Thread dropper = new Thread() {
            public void run() {
                try {
                    for (;;) {
                        Socket s = mute.accept();
                        Thread.sleep(1000);
                        s.close();
                    }
                } catch (Exception e) {
                }
            }
        };
        dropper.setDaemon(true);
        dropper.start();
        final PDataSource ds = StandIn.setUp(new PDataSource(), "pooltest_full");
        ds.setPortNumber(mute.getLocalPort());
        ds.setMaxPoolSize(1);
        Thread first = new Thread() {
            public void run() {
                try {
                    ds.getConnection();
                } catch (SQLException e) {
                }
            }
        };
        first.start();
        // Gives the first caller time to take the only slot before this one asks.
        Thread.sleep(300);
        try {
            // This caller waits at the maximum, then takes the slot freed by the first caller's
            // failed connect and fails in turn instead of waiting until the timeout.
            ds.getConnection();
            fail("connected to a server that drops every connection");
        } catch (SQLException e) {
        }
        mute.close();
    }
}
