/*
 * Wraps one physical JDBC connection. getConnection hands out a ConnectionHandle over it, and when
 * a handle reports its close, connectionClosed tells the registered listeners, such as a pool
 * entry, that the connection is free again.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/** A physical connection of a pool; hands out one ConnectionHandle at a time and tells its listeners when it is closed. */
public class PooledConnectionImpl implements PooledConnection {

    protected Properties properties;
    private Connection connection;
    private ConnectionHandle handle;
    private Vector listeners = new Vector();

    public PooledConnectionImpl(Connection connection, Properties properties) {
        this.connection = connection;
        this.properties = properties;
    }

    /**
     * The data source argument is not kept; this acts the same as the two-argument constructor.
     */
    public PooledConnectionImpl(Connection connection, Properties properties, ConnectionPoolDataSource dataSource) {
        this(connection, properties);
    }

    public Connection getConnection() throws SQLException {
        if (connection == null) {
            throw new SQLException("[Pool]PooledConnection is closed.");
        }
        if (handle != null) {
            handle.connection = null; // a new handle closes the old one
        }
        // properties must not be null here, since the poolurl entry is read from it for each new
        // handle.
        handle = new ConnectionHandle(connection, this, properties.getProperty("poolurl"));
        return handle;
    }

    public void close() throws SQLException {
        if (connection != null) {
            // The field is cleared before closing, so a second close does nothing and
            // getConnection throws even if c.close fails.
            Connection c = connection;
            connection = null;
            c.close();
        }
    }

    /** Called by a handle on close(); the physical connection goes back to the pool. */
    public void connectionClosed(Connection connection) throws SQLException {
        ConnectionEvent event = new ConnectionEvent(this);
        // Iterates a copy, so a listener that removes itself during the callback does not shift
        // the loop.
        Vector l = (Vector) listeners.clone();
        for (int i = 0; i < l.size(); i++) {
            ((ConnectionEventListener) l.elementAt(i)).connectionClosed(event);
        }
    }

    public void addConnectionEventListener(ConnectionEventListener listener) {
        listeners.addElement(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener) {
        listeners.removeElement(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) {
    }

    public void removeStatementEventListener(StatementEventListener listener) {
    }
}
