/*
 * Hands out MySQL JDBC connections from two pools, a default one and a master one, each built on
 * ObjectPool's locked and unlocked tables. borrowConnection blocks while MAX_CONN connections are
 * out and none are idle. returnConnection puts a connection back and wakes one waiter. Each
 * connection's last creation or validation time is kept so validate can skip a probe query on
 * recently used connections.
 */
package com.evrebex.server.util.pool;

import com.mysql.jdbc.jdbc2.optional.MysqlDataSource;
import com.evrebex.dataobjects.Constants;
import com.evrebex.server.util.Log;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public class DBConnectionPool extends ObjectPool {
    MysqlDataSource ds;
    private int MAX_CONN = Constants.MAX_DB_CONNECTIONS;

    private static int MAX_CONN_WAIT = 2000;

    private DBConnectionPool(long expTime, int poolSize) {
        super(expTime, poolSize);
        ds = new MysqlDataSource();
        ds.setServerName(Constants.DB_SERVER);
        ds.setPort(Constants.DB_SERVER_PORT);
        ds.setDatabaseName(Constants.DB_NAME);
        ds.setUser(Constants.DB_USER);
        ds.setPassword(Constants.DB_PASSWORD);
    }

    /**
     * Points the pool at the master database settings and its own connection cap.
     */
    private DBConnectionPool(long expTime, int poolSize, String master) {
        super(expTime, poolSize);
        MAX_CONN = Constants.MAX_DB_CONNECTIONS_MASTER;
        ds = new MysqlDataSource();
        ds.setServerName(Constants.DB_SERVER_MASTER);
        ds.setPort(Constants.DB_SERVER_PORT_MSATER);
        ds.setDatabaseName(Constants.DB_NAME_MASTER);
        ds.setUser(Constants.DB_USER_MASTER);
        ds.setPassword(Constants.DB_PASSWORD_MASTER);
    }

    Object create() throws SQLException {
        try {
            Object obj = ds.getConnection();
            Long now = new Long(System.currentTimeMillis());
            idleConnectionMap.put(obj, now);
            return obj;
        } catch (SQLException se) {
            // Logs the pool sizes and rethrows the same SQLException to the caller of checkOut.
            System.out.println("ERROR -- SIZE OF UNLOCKED: " + unlocked.size() + "; SIZE OF LOCKED: "
                    + locked.size());
            se.printStackTrace();
            throw se;
        }

    }

    boolean validate(Object o) {
        Connection conn = (Connection) o;
        try {
            if (conn.isClosed())
                return false;
            Long lasttime = (Long) idleConnectionMap.get(conn);
            Long now = new Long(System.currentTimeMillis());
            // Within an hour (3,600,000 ms) of the last stamp, the connection is accepted without
            // a query and just restamped. A stamp 61 minutes old, or no stamp at all, leads to the
            // Select 1 probe.
            if (lasttime != null && now - (lasttime) <= (1000 * 60 * 60)) {
                idleConnectionMap.remove(conn);
                idleConnectionMap.put(conn, now);
            } else {
                // unknown or unused for over an hour: probe the connection

                Statement stmt = conn.createStatement();
                stmt.executeQuery("Select 1");
                stmt.close();
                idleConnectionMap.remove(conn);
                idleConnectionMap.put(conn, now);
            }

            return true;
        } catch (Throwable e) {
            System.out.println("DBConnectionPool: Possible stale connection");
            return false;
        }

    }

    void expire(Object o) {
        Connection conn = (Connection) o;
        try {
            conn.close();
            idleConnectionMap.remove(conn);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each thread blocked in borrowConnection to the time it began waiting, so the wait can
     * be logged after checkout.
     */
    Hashtable wait_map = new Hashtable();

    public synchronized Connection borrowConnection() throws SQLException {
        try {
            // A borrowing thread stays listed in threadsUsingConnection until it calls
            // returnConnection. A second borrow without a return fails here instead of blocking.
            if (threadsUsingConnection.contains(Thread.currentThread()))
                throw new SQLException(
                        "Thread already has an open connection. Please re-use the connection. Rewrite code.");

            // wait releases this pool's lock until returnConnection calls notify. The loop
            // rechecks because the woken thread may still find no room.
            while (locked.size() >= MAX_CONN && unlocked.size() == 0) {
                wait_map.put(Thread.currentThread(), new Long(System.currentTimeMillis()));
                this.wait();
            }

            Connection conn = (Connection) super.checkOut();
            threadsUsingConnection.add(Thread.currentThread());
            if (wait_map.containsKey(Thread.currentThread())) {
                Long start = (Long) wait_map.remove(Thread.currentThread());
                long now = System.currentTimeMillis();
                System.out.println(Thread.currentThread()+" waited for " + (now - start.longValue()));
            }
            return conn;
        } catch (Exception e) {
            throw (SQLException) e;
        }
    }

    public synchronized void returnConnection(Connection conn) {
        try {
            super.checkIn(conn);
            // Removes the calling thread, not the borrower, so the connection must be returned by
            // the thread that borrowed it.
            threadsUsingConnection.remove(Thread.currentThread());
            this.notify();
        } catch (Throwable t) {
            t.printStackTrace();
            Log.logException("Error occurred while returning DB connection", t, true);
        }

    }

    Vector threadsUsingConnection = new Vector();

    // A new DB connection will be made, not managed by the pool
    public Connection getConnectionFromOutsideThePool() throws SQLException {
        // These connections are not counted in locked or against MAX_CONN; the caller closes them
        // with closeConnectionFromOutsideThePool.
        return ds.getConnection();
    }

    public void closeConnectionFromOutsideThePool(Connection conn) throws SQLException {
        conn.close();
    }

    /**
     * Five minutes in milliseconds (300,000). It is declared before the singletons, so it already
     * holds this value when they are constructed.
     */
    static long connectionExpirationTime = (1000 * 60 * 5);
    /**
     * The limit enforced in borrowConnection is MAX_CONN from Constants; the sizes 20 and 10 are
     * only passed on to ObjectPool.
     */
    private static DBConnectionPool SINGLETON = new DBConnectionPool(connectionExpirationTime, 20);
    private static DBConnectionPool SINGLETON_MASTER = new DBConnectionPool(connectionExpirationTime, 10, "master");

    public static DBConnectionPool getInstance() {
        return SINGLETON;
    }
    public static DBConnectionPool getInstanceMaster() {
        return SINGLETON_MASTER;
    }

    // last time each connection was created or validated
    private final Hashtable idleConnectionMap = new Hashtable();
}
