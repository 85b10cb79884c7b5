/*
 * XA-only data source: both plain getConnection methods throw, and each getXAConnection call
 * builds a new TdsXAConnection. The connection is built from the shared props, or from a copy
 * holding the given user and password. The constructor stores impltran as false, and
 * getSystemDatabase falls back to master when no system database was set.
 */
package com.inet.tds;

import java.sql.Connection;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * Data source that only hands out XA connections; plain connections are not
 * supported because the driver has no transaction manager of its own.
 */
public class DTCDataSource extends TdsDataSource implements XADataSource {

    boolean caseSensitive;
    boolean charFlag;

    boolean xaTablesChecked;

    boolean xaTablesAvailable;

    public DTCDataSource() {
        props.put("impltran", "false");
    }

    public Connection getConnection() throws java.sql.SQLException {
        throw new java.sql.SQLException("This driver not include a Transaction Mananager.");
    }

    public Connection getConnection(String username, String txPassword) throws java.sql.SQLException {
        throw new java.sql.SQLException("This driver not include a Transaction Mananager.");
    }

    // XADataSource Implementation
    public XAConnection getXAConnection() throws java.sql.SQLException {
        log("[TDS Driver]getXAConnection()");
        return new TdsXAConnection(this, props);
    }

    public XAConnection getXAConnection(String txUser, String txPassword) throws java.sql.SQLException {
        // Only the user name is logged; the password is masked.
        log("[TDS Driver]getXAConnection( " + txUser + ", ****** )");
        // Null credentials become empty strings, since Properties.put throws NullPointerException
        // for a null value.
        if (txPassword == null) {
            txPassword = "";
        }
        if (txUser == null) {
            txUser = "";
        }
        // The credentials go into a clone, so the data source's own user and password stay as they
        // were.
        java.util.Properties txProps = (java.util.Properties) props.clone();
        txProps.put("user", txUser);
        txProps.put("password", txPassword);
        return new TdsXAConnection(this, txProps);
    }

    public void setSystemDatabase(String n) {
        props.put("systemDatabase", n);
    }

    public String getSystemDatabase() {
        return props.getProperty("systemDatabase", "master");
    }
}
