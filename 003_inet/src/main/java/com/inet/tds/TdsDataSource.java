/*
 * Base data source of the driver. All settings live in one Properties object that the typed
 * setters, setProperty and setMode fill, and that connect reads when a connection is opened. Every
 * setter in this class that writes props also clears cachedUrl, which equals() compares together
 * with selected settings. Log messages go to the TdsDriver log and to an optional PrintWriter, and
 * getReference exports every property for JNDI.
 */
package com.inet.tds;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

public class TdsDataSource extends TdsDriver implements DataSource, Serializable, Cloneable, Referenceable {

    /**
     * Mode codes used by setMode and getMode, each mapped to a combination of the sql7 and unicode
     * properties.
     */
    public static final int MODE_SQLSERVER_65 = 65;
    public static final int MODE_SQLSERVER_70 = 70;
    public static final int MODE_SQLSERVER_70_ASCII = 71;

    /**
     * Transient and kept outside props, so a deserialized instance has no writer and clones share
     * the same one.
     */
    private transient PrintWriter logWriter;

    protected Properties props;

    String cachedUrl;

    /**
     * With sql7 true and unicode unset, getMode() on a new instance returns MODE_SQLSERVER_70.
     */
    public TdsDataSource() {
        props = new Properties();
        props.put("sql7", "true");
    }

    /**
     * Any Throwable from parsing, Errors included, is turned into an SQLException by
     * TdsDriver.toSqlException.
     */
    public TdsDataSource(Properties props) throws java.sql.SQLException {
        try {
            this.props = parseProperties("jdbc:inetdae", props);
        } catch (Throwable t) {
            throw TdsDriver.toSqlException(t);
        }
    }

    protected TdsDataSource(String url, Properties props) throws java.sql.SQLException {
        try {
            this.props = parseProperties(url, props);
        } catch (Throwable t) {
            throw TdsDriver.toSqlException(t);
        }
    }

    // DataSource Implementation
    public Connection getConnection() throws java.sql.SQLException {
        return connect("jdbc:inetdae", props);
    }

    public Connection getConnection(String username, String password) throws java.sql.SQLException {
        // Null credentials become empty strings, because Properties.setProperty rejects null. The
        // copy keeps a per-call login from overwriting the stored user and password.
        if (password == null) {
            password = "";
        }
        if (username == null) {
            username = "";
        }
        Properties p = (Properties) props.clone();
        p.setProperty("user", username);
        p.setProperty("password", password);
        return connect("jdbc:inetdae", p);
    }

    public String getServerName() {
        return props.getProperty("host");
    }

    public void setServerName(String host) {
        props.setProperty("host", host);
        cachedUrl = null;
    }

    public String getInstanceName() {
        return props.getProperty("instance");
    }

    public void setInstanceName(String instance) {
        props.setProperty("instance", instance);
        cachedUrl = null;
    }

    public String getDatabaseName() {
        return props.getProperty("database");
    }

    public void setDatabaseName(String database) {
        props.setProperty("database", database);
        cachedUrl = null;
    }

    public String getDescription() {
        return props.getProperty("description");
    }

    public void setDescription(String description) {
        props.put("description", description);
        cachedUrl = null;
    }

    /**
     * Defaults to 1433 when no port is set.
     */
    public int getPortNumber() {
        return getIntProperty("port", 1433);
    }

    public String getPort() {
        return String.valueOf(getPortNumber());
    }

    public void setPortNumber(int n) {
        props.setProperty("port", String.valueOf(n));
        cachedUrl = null;
    }

    /**
     * A non-numeric string makes Integer.parseInt throw before anything is stored.
     */
    public void setPort(String n) {
        this.setPortNumber(Integer.parseInt(n));
        cachedUrl = null;
    }

    public String getPassword() {
        return props.getProperty("password");
    }

    public void setPassword(String password) {
        props.setProperty("password", password);
        cachedUrl = null;
    }

    public String getUser() {
        return props.getProperty("user");
    }

    public void setUser(String user) {
        props.setProperty("user", user);
        cachedUrl = null;
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    /**
     * The log writer is not in props, so changing it leaves cachedUrl and equals() unaffected.
     */
    public void setLogWriter(PrintWriter cw) {
        logWriter = cw;
    }

    public int getLoginTimeout() {
        return getIntProperty("loginTimeout", 0);
    }

    public void setLoginTimeout(int timeout) {
        props.setProperty("loginTimeout", String.valueOf(timeout));
        cachedUrl = null;
    }

    public void setProperty(String name, String value) {
        setProperty(name, (Object) value);
    }

    public void setProperty(String name, Object value) {
        // serverName is checked first, so it maps to host; the suffix rule below would turn it
        // into server. Other names lose a trailing Name, for example databaseName becomes
        // database.
        if (name.equals("serverName")) {
            name = "host";
        }
        if (name.endsWith("Name")) {
            name = name.substring(0, name.length() - 4);
        }
        // A non-numeric or unsupported mode is swallowed by the empty catch, so nothing changes
        // except cachedUrl.
        if (name.equals("mode")) {
            try {
                setMode(Integer.parseInt(String.valueOf(value)));
            } catch (Exception x) {
            }
        } else {
            // Non-String values are stored as is. getProperty(name) returns null for them, because
            // Properties.getProperty only returns Strings, while getIntProperty accepts Numbers.
            props.put(name, value);
        }
        cachedUrl = null;
    }

    public String getProperty(String name) {
        return props.getProperty(name);
    }

    /**
     * Merges rather than replaces: keys in p overwrite existing ones, and other keys stay.
     * propertyNames() also includes p's defaults.
     */
    public void setProperties(Properties p) {
        Enumeration e = p.propertyNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            props.setProperty(name, p.getProperty(name));
        }
        cachedUrl = null;
    }

    public Properties getProperties() {
        return (Properties) props.clone();
    }

    /**
     * set mode for connection to SQL Server one of
     * {@link #MODE_SQLSERVER_65} {@link #MODE_SQLSERVER_70}
     * {@link #MODE_SQLSERVER_70_ASCII}
     */
    public void setMode(int mode) {
        // MODE_SQLSERVER_65 only sets sql7 to false and leaves unicode as it was; an unknown code
        // throws before cachedUrl is cleared.
        switch (mode) {
            case MODE_SQLSERVER_65:
                props.put("sql7", "false");
                break;
            case MODE_SQLSERVER_70:
                props.put("sql7", "true");
                props.put("unicode", "true");
                break;
            case MODE_SQLSERVER_70_ASCII:
                props.put("sql7", "true");
                props.put("unicode", "false");
                break;
            default:
                throw new IllegalArgumentException(String.valueOf(mode));
        }
        cachedUrl = null;
    }

    public int getMode() {
        // Only the exact String "true" counts. sql7 "true" with unicode unset or "true" gives 70,
        // with any other unicode value gives 71, and anything else gives 65.
        Object sql7 = props.get("sql7");
        if (sql7 != null && sql7.equals("true")) {
            Object unicode = props.get("unicode");
            if (unicode != null && !unicode.equals("true")) {
                return MODE_SQLSERVER_70_ASCII;
            }
            return MODE_SQLSERVER_70;
        }
        return MODE_SQLSERVER_65;
    }

    /**
     * Switches the SQL Server 7 mode on or off.
     *
     * @param sqlMode true for SQL Server 7 mode
     */
    public void setSqlServer7Mode(boolean sqlMode) {
        props.put("sql7", String.valueOf(sqlMode));
        cachedUrl = null;
    }

    public boolean getSqlServer7Mode() {
        // Unlike getMode, Boolean.valueOf accepts "TRUE" in any case; a missing value counts as
        // false.
        return Boolean.valueOf(props.getProperty("sql7", "false")).booleanValue();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so props is cloned to keep the settings separate.
        TdsDataSource ds = (TdsDataSource) super.clone();
        ds.props = (Properties) props.clone();
        return ds;
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object obj) {
        // Compares database, password, server and user with null-safe string equality, then login
        // timeout, port, the sql7 flag and cachedUrl. Because an unset port reads as 1433, it
        // equals an explicit 1433, while instance and description are ignored.
        if (!(obj instanceof TdsDataSource)) {
            return false;
        }
        TdsDataSource o = (TdsDataSource) obj;
        String u = getDatabaseName();
        String ou = o.getDatabaseName();
        if (u == null && ou != null || u != null && !u.equals(ou)) {
            return false;
        }
        String p = getPassword();
        String op = o.getPassword();
        if (p == null && op != null || p != null && !p.equals(op)) {
            return false;
        }
        String s = getServerName();
        String os = o.getServerName();
        if (s == null && os != null || s != null && !s.equals(os)) {
            return false;
        }
        String l = getUser();
        String ol = o.getUser();
        if (l == null && ol != null || l != null && !l.equals(ol)) {
            return false;
        }
        if (getLoginTimeout() != o.getLoginTimeout()) {
            return false;
        }
        if (getPortNumber() != o.getPortNumber()) {
            return false;
        }
        if (getSqlServer7Mode() != o.getSqlServer7Mode()) {
            return false;
        }
        String ss = cachedUrl;
        String oss = o.cachedUrl;
        if (ss == null && oss != null || ss != null && !ss.equals(oss)) {
            return false;
        }
        return true;
    }

    boolean isLogging() {
        // Logging counts as on if the driver-level check says so or a log writer is set.
        return super.isLogging() || logWriter != null;
    }

    @Override
    void log(String m) {
        super.log(m);
        // Reading the field once keeps the null check and the use on the same writer; flushing
        // makes each line appear at once.
        PrintWriter l = logWriter;
        if (l != null) {
            l.println(m);
            l.flush();
        }
    }

    @Override
    void logError(Throwable t) {
        super.logError(t);
        PrintWriter l = logWriter;
        if (l != null) {
            t.printStackTrace(l);
            l.flush();
        }
    }

    //----- implement Referenceable -----------------------------------------
    /**
     * Retrieves the Reference of this object.
     */
    public Reference getReference() throws NamingException {
        // Names this class and com.inet.tds.f as the JNDI object factory, which receives the
        // addresses added below on lookup.
        Reference ref = new Reference(this.getClass().getName(), "com.inet.tds.f", null);
        addRefAddrs(ref);
        return ref;
    }

    protected void addRefAddrs(Reference ref) {
        // Every value is written with String.valueOf, so non-String values become text.
        // loginTimeout is then added again, so a source with loginTimeout 30 carries two
        // loginTimeout addresses, while an unset one gets a single "0".
        Enumeration e = props.keys();

        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            ref.add(new StringRefAddr(key, String.valueOf(props.get(key))));
        }

        ref.add(new StringRefAddr("loginTimeout", String.valueOf(getLoginTimeout())));
    }

    // End implementation of the Referenceable interface ---------------------

    protected int getIntProperty(String name, int defaultvalue) {
        // "30" and Integer 30 both give 30, while "abc" throws NumberFormatException.
        Object obj = props.get(name);
        if (obj == null) {
            return defaultvalue;
        }
        if (obj instanceof Number) {
            return ((Number) obj).intValue();
        }
        return Integer.parseInt(String.valueOf(obj));
    }

    public String toString() {
        // Appends the whole props map, password included, to the inherited text.
        return super.toString() + ';' + String.valueOf(props);
    }

    void noOp() {
    }

}
