/*
 * Registers one driver instance with DriverManager when the class loads, then turns connect calls
 * on matching URLs into TdsConnection objects. Connect first merges caller properties with values
 * from the URL, then wraps any failure as an SQLException after printing it to the DriverManager
 * log writer. The remaining methods are fixed JDBC answers, a little logging, and helpers that
 * normalise exceptions and chain warnings.
 */
package com.inet.tds;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * JDBC driver for Microsoft SQL Server (TDS 7.x). URL: jdbc:inetdae[7]:host[:port][?key=value&...];
 * host, port, database, user and password may also come as properties.
 */
public class TdsDriver implements java.sql.Driver {

    static {
        try {
            DriverManager.registerDriver(new TdsDriver());
        } catch (SQLException x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns null for foreign URLs so DriverManager can try other registered drivers.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        log("[TDS Driver]connect(" + url + ")");
        try {
            return new TdsConnection(this, parseProperties(url, info));
        } catch (Throwable t) {
            logError(t);
            throw toSqlException(t);
        }
    }

    /** Merges the given properties with host, port and the key=value pairs of the URL. */
    Properties parseProperties(String url, Properties info) {
        // URL values are written after the caller's properties, so they override keys of the same
        // name.
        Properties p = new Properties();
        if (info != null) {
            for (Enumeration e = info.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                p.setProperty(String.valueOf(key), String.valueOf(info.get(key)));
            }
        }
        int q = url.indexOf('?');
        if (q >= 0) {
            // Pairs may be split by & or ;. A pair without '=', or starting with '=', is dropped.
            for (StringTokenizer st = new StringTokenizer(url.substring(q + 1), "&;"); st.hasMoreTokens();) {
                String pair = st.nextToken();
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.setProperty(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            url = url.substring(0, q);
        }
        // The search starts past the colon after "jdbc". For "jdbc:inetdae7:srv:1500" it finds
        // index 13, giving host "srv" and port "1500".
        int c = url.indexOf(':', 5);
        // A missing or trailing colon leaves host and port unset, so the defaults below apply.
        if (c > 0 && c < url.length() - 1) {
            String hostPort = url.substring(c + 1);
            int c2 = hostPort.indexOf(':');
            p.setProperty("host", c2 < 0 ? hostPort : hostPort.substring(0, c2));
            if (c2 > 0) {
                p.setProperty("port", hostPort.substring(c2 + 1));
            }
        }
        // The url property is rebuilt from the merged values, falling back to localhost:1433.
        p.setProperty("url", "jdbc:inetdae:" + p.getProperty("host", "localhost") + ':' + p.getProperty("port", "1433"));
        return p;
    }

    public boolean acceptsURL(String url) {
        // Only the prefix is checked, so "jdbc:inetdae7" and any longer name also match.
        return url != null && url.startsWith("jdbc:inetdae");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("[TDS Driver]Not a wrapper for " + iface);
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }

    boolean isLogging() {
        return DriverManager.getLogWriter() != null;
    }

    void log(String m) {
        DriverManager.println(m);
    }

    void logError(Throwable t) {
        PrintWriter w = DriverManager.getLogWriter();
        if (w != null) {
            t.printStackTrace(w);
        }
    }

    static java.sql.SQLException toSqlException(Throwable t) {
        if (t instanceof java.sql.SQLException) {
            return (java.sql.SQLException) t;
        }
        // Errors that are not SQLExceptions are wrapped in this package's own SQLException class.
        return new com.inet.tds.SQLException(t);
    }

    static SQLWarning chainWarning(SQLWarning first, SQLWarning next) {
        if (first == null) {
            return next;
        }
        // setNextWarning appends to the end of first's chain, and the head is returned.
        first.setNextWarning(next);
        return first;
    }
}
