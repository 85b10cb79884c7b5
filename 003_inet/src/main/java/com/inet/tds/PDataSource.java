/*
 * Pooled data source: both getConnection methods pass this data source, or a clone with other
 * credentials, to the default PoolManager. getPooledConnection opens a direct connection through
 * the superclass and wraps it in PooledConnectionImpl. Pool settings are stored as strings in the
 * inherited props, so they are cloned and exported to JNDI references like any other property.
 */
package com.inet.tds;

import com.inet.pool.PoolManager;
import com.inet.pool.PooledConnectionImpl;

import java.sql.Connection;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.PooledConnection;

/**
 * ConnectionPoolDataSource implementation. The pool settings are supported
 * by set/get methods.
 */
public class PDataSource extends TdsDataSource implements ConnectionPoolDataSource {

    /**
     * Creates a new instance of PDataSource
     */
    public PDataSource() {
    }

    protected PDataSource(String url, Properties props) throws java.sql.SQLException {
        super(url, props);
    }

    // DataSource Implementation
    public Connection getConnection() throws java.sql.SQLException {
        return PoolManager.getDefault().getConnection((ConnectionPoolDataSource) this);
    }

    public Connection getConnection(String username, String password) throws java.sql.SQLException {
        if (password == null) {
            password = "";
        }
        if (username == null) {
            username = "";
        }
        PDataSource ds;
        try {
            // clone() gives the copy its own props, so setting user and password here leaves this
            // data source unchanged; null values were already replaced, because Properties rejects
            // null.
            ds = (PDataSource) clone();
        } catch (CloneNotSupportedException e) {
            throw TdsDriver.toSqlException(e);
        }
        ds.props.setProperty("user", username);
        ds.props.setProperty("password", password);
        return PoolManager.getDefault().getConnection((ConnectionPoolDataSource) ds);
    }

    /**
     * Creates a pooled connection
     */
    public PooledConnection getPooledConnection() throws java.sql.SQLException {
        // super.getConnection() is TdsDataSource's direct connect, not the pooled getConnection of
        // this class.
        return new PooledConnectionImpl(super.getConnection(), props, this);
    }

    /**
     * Creates a pooled connection for the given user and password.
     */
    public PooledConnection getPooledConnection(String username, String password) throws java.sql.SQLException {
        // Unlike getConnection(String, String), null user or password is not replaced here, and
        // Properties.put throws NullPointerException for a null value.
        Properties p = (Properties) props.clone();
        p.put("user", username);
        p.put("password", password);
        return new PooledConnectionImpl(super.getConnection(username, password), p, this);
    }

    /**
     * Only adds a type check; the TdsDataSource comparison does not look at the pool settings, so
     * sources differing only in pool sizes are equal.
     */
    public boolean equals(Object other) {
        if (!(other instanceof PDataSource)) {
            return false;
        }
        return super.equals(other);
    }

    public void setMaxStatements(int n) {
        props.put("maxStatements", String.valueOf(n));
    }

    /**
     * Pool getters return 0 when unset; a non-numeric value stored through setProperty makes them
     * throw NumberFormatException.
     */
    public int getMaxStatements() {
        return getIntProperty("maxStatements", 0);
    }

    public void setInitialPoolSize(int n) {
        props.put("initialPoolSize", String.valueOf(n));
    }

    public int getInitialPoolSize() {
        return getIntProperty("initialPoolSize", 0);
    }

    public void setMinPoolSize(int n) {
        props.put("minPoolSize", String.valueOf(n));
    }

    public int getMinPoolSize() {
        return getIntProperty("minPoolSize", 0);
    }

    public void setMaxPoolSize(int n) {
        props.put("maxPoolSize", String.valueOf(n));
    }

    public int getMaxPoolSize() {
        return getIntProperty("maxPoolSize", 0);
    }

    /**
     * The value is stored in seconds as given, with no conversion.
     */
    public void setMaxIdleTime(int seconds) {
        props.put("maxIdleTime", String.valueOf(seconds));
    }

    public int getMaxIdleTime() {
        return getIntProperty("maxIdleTime", 0);
    }

    public void setPropertyCycle(int seconds) {
        props.put("propertyCycle", String.valueOf(seconds));
    }

    public int getPropertyCycle() {
        return getIntProperty("propertyCycle", 0);
    }

}
