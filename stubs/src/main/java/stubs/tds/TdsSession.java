/*
 * One client connection of the SQL Server stand-in (see TdsServer): reads TDS requests, runs them on
 * H2 and writes the token stream of the answer.
 */
package stubs.tds;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TdsSession implements Runnable {

    private static final Pattern CONTROL = Pattern.compile("(?is)(WHILE|IF)\\s+@@TRANCOUNT\\s*(<=|>=|<>|=|<|>)\\s*(\\d+)\\s+");
    private static final Pattern SIMPLE = Pattern.compile("(?is)(BEGIN\\s+TRAN(?:SACTION)?|COMMIT(?:\\s+TRAN(?:SACTION)?)?|ROLLBACK(?:\\s+TRAN(?:SACTION)?)?"
            + "|SET\\s+(ROWCOUNT|TEXTSIZE|FMTONLY|IMPLICIT_TRANSACTIONS|NOCOUNT)\\s+(\\S+)|SET\\s+TRANSACTION\\s+ISOLATION\\s+LEVEL\\s+"
            + "(READ\\s+UNCOMMITTED|READ\\s+COMMITTED|REPEATABLE\\s+READ|SERIALIZABLE)|EXEC(?:UTE)?\\s+sp_bindsession\\s+NULL)\\b");
    private static final Pattern BOUNDARY = Pattern.compile("(?is)\\s(SET\\s+(ROWCOUNT|TEXTSIZE|FMTONLY|IMPLICIT_TRANSACTIONS|NOCOUNT|TRANSACTION\\s+ISOLATION)"
            + "|(WHILE|IF)\\s+@@|BEGIN\\s+TRAN|COMMIT\\s+TRAN|ROLLBACK\\s+TRAN|EXEC(UTE)?\\s|PRINT\\s|RETURN\\b)");
    private static final Pattern PROC = Pattern.compile("(?is)CREATE\\s+PROC(?:EDURE)?\\s+([\\w.\\[\\]]+)\\s*(.*?)\\s*\\bAS\\b\\s*(.*)");
    private static final Pattern PARAM = Pattern.compile("(?is)\\s*@(\\w+)\\s+([\\w]+(?:\\s*\\([^)]*\\))?)(?:\\s*=\\s*(.+?))?(\\s+OUT(?:PUT)?)?\\s*");
    private static final long BASE_1900 = -2208988800000L;

    /** Procedures by database and lower-case name: { names[], types[], defaults[], out[] (Boolean), body, name }. */
    private static Hashtable procedures = new Hashtable();

    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    private int packetSize = 4096;
    private Connection h2;
    private String database, user;
    private ByteArrayOutputStream t = new ByteArrayOutputStream(); // the answer being built
    private int lastDone = -1;
    private int depth; // procedure nesting
    private Integer returned; // RETURN of the running procedure
    private int tran;
    private boolean implicit, fmtonly, nocount;
    private int rowcount, textsize = Integer.MAX_VALUE;
    private Hashtable cursors = new Hashtable();
    private int nextCursor = 180150001;
    private byte[] d; // the RPC request being read
    private int pos;

    TdsSession(Socket socket) {
        this.socket = socket;
    }

    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            byte[] h = new byte[8];
            while (true) {
                ByteArrayOutputStream m = new ByteArrayOutputStream();
                do {
                    in.readFully(h);
                    byte[] d = new byte[((h[2] & 0xFF) << 8 | (h[3] & 0xFF)) - 8];
                    in.readFully(d);
                    m.write(d);
                } while ((h[1] & 1) == 0);
                byte[] d = m.toByteArray();
                switch (h[0]) {
                case 0x12: // prelogin: version 8.0, no encryption
                    // The client's prelogin options are not read, and every client gets this same
                    // fixed answer, whereas SQL Server answers according to what the client asks
                    // for.
                    send(0x04, new byte[] { 0, 0, 11, 0, 6, 1, 0, 17, 0, 1, (byte) 0xFF, 8, 0, 0, 0, 0, 0, 2 });
                    continue;
                case 0x10:
                    login(d);
                    break;
                case 0x01:
                    try {
                        batch(ucs2(d, 0, d.length / 2));
                    } catch (SQLException e) {
                        error(e);
                    }
                    break;
                case 0x03:
                    rpc(d);
                    break;
                case 0x06:
                    // An attention is only acknowledged here. Each request is answered in full
                    // before the next packet is read, so nothing is cancelled, whereas SQL Server
                    // stops the request that is running.
                    done(0xFD, 0x20, 0, false);
                    break;
                default:
                    // Any other request type, such as the transaction manager requests that SQL
                    // Server serves, gets only this error.
                    error(50000, 16, "Requests of type " + h[0] + " are not served by this stand-in.");
                }
                send(0x04, answer());
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            try {
                socket.close();
                if (h2 != null) {
                    h2.close();
                }
            } catch (Exception ignore) {
            }
        }
    }

    // ------------------------------------------------------------------ packets and tokens

    private void send(int type, byte[] data) throws IOException {
        int off = 0, id = 1;
        do {
            int n = Math.min(packetSize - 8, data.length - off);
            byte[] p = new byte[n + 8];
            p[0] = (byte) type;
            p[1] = (byte) (off + n >= data.length ? 1 : 0);
            p[2] = (byte) ((n + 8) >> 8);
            p[3] = (byte) (n + 8);
            p[6] = (byte) id++;
            System.arraycopy(data, off, p, 8, n);
            out.write(p);
            off += n;
        } while (off < data.length);
        out.flush();
    }

    private byte[] answer() {
        byte[] a = t.toByteArray();
        if (lastDone >= 0) {
            a[lastDone] &= ~1; // the last DONE ends the answer
        }
        t.reset();
        lastDone = -1;
        return a;
    }

    private void w8(int v) {
        t.write(v);
    }

    private void w16(int v) {
        t.write(v);
        t.write(v >> 8);
    }

    private void w32(long v) {
        w16((int) v);
        w16((int) (v >> 16));
    }

    private void wbytes(byte[] b) {
        t.write(b, 0, b.length);
    }

    private static byte[] ucs2(String s) {
        byte[] b = new byte[s.length() * 2];
        for (int i = 0; i < s.length(); i++) {
            b[2 * i] = (byte) s.charAt(i);
            b[2 * i + 1] = (byte) (s.charAt(i) >> 8);
        }
        return b;
    }

    private static String ucs2(byte[] b, int off, int chars) {
        char[] c = new char[chars];
        for (int i = 0; i < chars; i++) {
            c[i] = (char) ((b[off + 2 * i] & 0xFF) | (b[off + 2 * i + 1] & 0xFF) << 8);
        }
        return new String(c);
    }

    private void bvarchar(String s) {
        w8(s.length());
        wbytes(ucs2(s));
    }

    private void done(int token, int status, long count, boolean counted) {
        w8(token);
        lastDone = t.size();
        w16(status | 1 | (counted && !nocount ? 0x10 : 0) | (tran > 0 ? 4 : 0));
        w16(0);
        w32(count);
    }

    private void statementDone(long count, boolean counted) {
        done(depth > 0 ? 0xFF : 0xFD, 0, count, counted);
    }

    private void message(int token, int number, int cls, String text) {
        byte[] m = ucs2(text);
        w8(token);
        w16(4 + 1 + 1 + 2 + m.length + 1 + 18 + 1 + 2);
        w32(number);
        w8(1);
        w8(cls);
        w16(text.length());
        wbytes(m);
        bvarchar("h2standin");
        w8(0);
        w16(1);
    }

    private void error(int number, int cls, String text) {
        message(0xAA, number, cls, text);
        done(depth > 0 ? 0xFF : 0xFD, 2, 0, false);
    }

    private void error(SQLException e) {
        // Every H2 error goes out with class 16 and with H2's own error code as its number, or
        // 50000 where it has none, so the numbers are not the ones SQL Server gives for the same
        // fault.
        error(e.getErrorCode() == 0 ? 50000 : e.getErrorCode(), 16, e.getMessage());
    }

    private void envchange(int type, String now, String before) {
        w8(0xE3);
        w16(3 + 2 * (now.length() + before.length()));
        w8(type);
        bvarchar(now);
        bvarchar(before);
    }

    // ------------------------------------------------------------------ login

    private void login(byte[] d) {
        String[] s = new String[9];
        for (int i = 0; i < 9; i++) {
            int off = u16(d, 36 + 4 * i), len = u16(d, 38 + 4 * i);
            if (i == 2) {
                for (int k = off; k < off + 2 * len; k++) {
                    int x = (d[k] ^ 0xA5) & 0xFF;
                    d[k] = (byte) ((x << 4 | x >> 4) & 0xFF);
                }
            }
            s[i] = ucs2(d, off, len);
        }
        // The packet size the client asks for is taken with a floor of 512 and no ceiling, and the
        // old value reported is always 4096, whereas SQL Server caps the size it grants.
        packetSize = Math.max(512, (int) u32(d, 8));
        // An empty database name gives master here, whereas SQL Server uses the login's default
        // database.
        database = s[8].length() > 0 ? s[8] : "master";
        user = s[1];
        try {
            // No login is checked beyond what H2 does. The first login to a database name creates
            // that in-memory database with the given user and password, and DB_CLOSE_DELAY=-1
            // keeps it until the VM ends, so later logins to it must use those credentials. SQL
            // Server checks every login against its own logins.
            h2 = DriverManager.getConnection("jdbc:h2:mem:" + database + ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;"
                    + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1", s[1], s[2]);
        } catch (SQLException e) {
            message(0xAA, 18456, 14, "Login failed for user '" + s[1] + "'. " + e.getMessage());
            done(0xFD, 2, 0, false);
            return;
        }
        envchange(1, database, "master");
        message(0xAB, 5701, 0, "Changed database context to '" + database + "'.");
        envchange(4, String.valueOf(packetSize), "4096");
        String name = "SQL Server stand-in on H2 " + org.h2.engine.Constants.VERSION;
        w8(0xAD);
        w16(10 + 2 * name.length());
        w8(1);
        wbytes(new byte[] { 0x71, 0, 0, 1 });
        bvarchar(name);
        wbytes(new byte[] { 8, 0, 0, 0 });
        done(0xFD, 0, 0, false);
    }

    private static int u16(byte[] d, int off) {
        return (d[off] & 0xFF) | (d[off + 1] & 0xFF) << 8;
    }

    private static long u32(byte[] d, int off) {
        return u16(d, off) | (long) u16(d, off + 2) << 16;
    }

    // ------------------------------------------------------------------ SQL batches

    /** Runs the statements of a batch; an error ends the batch. */
    private void batch(String sql) throws SQLException {
        String first = sql.trim().split("[\\s;]", 2)[0].toLowerCase(); // a client's batch that starts with a procedure runs it as EXEC
        boolean proc = procedures.containsKey(database + '.' + first);
        for (int i = 0; i < CATALOG.length; i++) {
            proc |= CATALOG[i][0].equals(first);
        }
        for (String rest = proc && depth == 0 ? "EXEC " + sql.trim() : sql; returned == null;) {
            rest = rest.replaceFirst("^[\\s;]+", "");
            if (rest.length() == 0) {
                return;
            }
            int end = end(rest);
            statement(rest.substring(0, end).trim());
            rest = rest.substring(end);
        }
    }

    /** Where the first statement of s ends. */
    private int end(String s) {
        Matcher m = CONTROL.matcher(s);
        if (m.lookingAt()) {
            return m.end() + end(s.substring(m.end()));
        }
        m = SIMPLE.matcher(s);
        if (m.lookingAt()) {
            return m.end();
        }
        if (PROC.matcher(s).lookingAt()) {
            return s.length();
        }
        char quote = 0;
        for (int i = 1; i < s.length(); i++) {
            char c = s.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '[') {
                quote = ']';
            } else if (c == ';' || BOUNDARY.matcher(s).region(i, s.length()).lookingAt()) {
                return i;
            }
        }
        return s.length();
    }

    private void statement(String s) throws SQLException {
        Matcher m = CONTROL.matcher(s);
        if (m.lookingAt()) {
            String body = s.substring(m.end());
            if (m.group(1).equalsIgnoreCase("IF")) {
                if (holds(m)) {
                    statement(body);
                }
            } else {
                while (holds(m)) {
                    statement(body);
                }
            }
            return;
        }
        String u = s.toUpperCase();
        if (SIMPLE.matcher(s).matches()) {
            if (u.startsWith("BEGIN")) {
                if (tran++ == 0) {
                    h2.setAutoCommit(false);
                }
            } else if (u.startsWith("COMMIT") || u.startsWith("ROLLBACK")) {
                boolean commit = u.startsWith("COMMIT");
                if (tran == 0 && !implicit) {
                    error(commit ? 3902 : 3903, 16, "The " + (commit ? "COMMIT" : "ROLLBACK")
                            + " TRANSACTION request has no corresponding BEGIN TRANSACTION.");
                    return;
                }
                tran = commit ? Math.max(tran - 1, 0) : 0;
                if (tran == 0) {
                    if (commit) {
                        h2.commit();
                    } else {
                        h2.rollback();
                    }
                    h2.setAutoCommit(!implicit);
                }
            } else if (u.startsWith("SET TRANSACTION")) {
                h2.setTransactionIsolation(u.endsWith("UNCOMMITTED") ? Connection.TRANSACTION_READ_UNCOMMITTED : u.endsWith("COMMITTED")
                        ? Connection.TRANSACTION_READ_COMMITTED : u.endsWith("READ") ? Connection.TRANSACTION_REPEATABLE_READ
                        : Connection.TRANSACTION_SERIALIZABLE);
            } else if (u.startsWith("SET")) {
                String[] w = u.split("\\s+");
                boolean on = w[2].equals("ON");
                if (w[1].equals("ROWCOUNT")) {
                    rowcount = Integer.parseInt(w[2]);
                } else if (w[1].equals("TEXTSIZE")) {
                    textsize = Integer.parseInt(w[2]) <= 0 ? Integer.MAX_VALUE : Integer.parseInt(w[2]);
                } else if (w[1].equals("FMTONLY")) {
                    fmtonly = on;
                } else if (w[1].equals("NOCOUNT")) {
                    nocount = on;
                } else {
                    implicit = on;
                    h2.setAutoCommit(!implicit && tran == 0);
                }
            } // EXEC sp_bindsession NULL: no session is bound to another here
            statementDone(0, false);
        } else if (u.startsWith("PRINT ")) {
            ResultSet rs = h2.createStatement().executeQuery("SELECT " + s.substring(6));
            rs.next();
            message(0xAB, 0, 0, String.valueOf(rs.getString(1)));
            statementDone(0, false);
        } else if (u.startsWith("RETURN")) {
            returned = new Integer(s.length() > 6 ? value("SELECT " + s.substring(6)) : 0);
        } else if (u.startsWith("EXEC")) {
            exec(s.replaceFirst("(?is)^EXEC(UTE)?\\s+", ""));
        } else if ((m = PROC.matcher(s)).matches()) {
            createProcedure(m);
        } else if (u.matches("(?s)DROP\\s+PROC(EDURE)?\\s+.*")) {
            if (procedures.remove(database + '.' + s.replaceFirst("(?is)DROP\\s+PROC(EDURE)?\\s+", "").trim().toLowerCase()) == null) {
                error(3701, 11, "Cannot drop the procedure '" + s.substring(s.lastIndexOf(' ') + 1) + "', because it does not exist.");
                return;
            }
            statementDone(0, false);
        } else {
            sql(s, null);
        }
    }

    private boolean holds(Matcher m) {
        // With implicit transactions on and none open, @@TRANCOUNT counts as 1 here, whereas SQL
        // Server gives 0 until a statement opens the implicit transaction. Only IF and WHILE on
        // @@TRANCOUNT are understood; other T-SQL control flow goes to H2 as plain SQL.
        int count = tran > 0 || !implicit ? tran : 1, n = Integer.parseInt(m.group(3));
        String op = m.group(2);
        return op.equals("<") ? count < n : op.equals(">") ? count > n : op.equals("=") ? count == n : op.equals("<=") ? count <= n
                : op.equals(">=") ? count >= n : count != n;
    }

    private int value(String select) throws SQLException {
        ResultSet rs = h2.createStatement().executeQuery(select);
        rs.next();
        return rs.getInt(1);
    }

    /** Runs one statement on H2: with the values for its ? if given. */
    private void sql(String s, Vector values) throws SQLException {
        s = s.replaceAll("(?i)\\bUSER_NAME\\s*\\(\\s*\\)", Matcher.quoteReplacement("'" + user.replace("'", "''") + "'")); // the login's user
        Statement st = values == null ? h2.createStatement() : h2.prepareStatement(s);
        try {
            // SET ROWCOUNT limits only the rows of result sets, through setMaxRows; unlike in SQL
            // Server, it does not limit the rows an UPDATE or DELETE changes.
            st.setMaxRows(rowcount);
            for (int i = 0; values != null && i < values.size(); i++) {
                ((PreparedStatement) st).setObject(i + 1, values.elementAt(i));
            }
            boolean isResult = values == null ? st.execute(s) : ((PreparedStatement) st).execute();
            for (SQLWarning w = st.getWarnings(); w != null; w = w.getNextWarning()) {
                message(0xAB, w.getErrorCode(), 0, w.getMessage());
            }
            if (isResult) {
                ResultSet rs = st.getResultSet();
                int[][] types = columns(rs.getMetaData(), false, null);
                int n = 0;
                while (!fmtonly && rs.next()) {
                    row(rs, types, -1);
                    n++;
                }
                statementDone(n, true);
            } else {
                statementDone(st.getUpdateCount(), s.matches("(?is)\\s*(INSERT|UPDATE|DELETE|MERGE)\\b.*"));
            }
        } finally {
            st.close();
        }
    }

    // ------------------------------------------------------------------ result sets

    /** COLMETADATA for the columns, named by labels where given (and a hidden ROWSTAT column for cursors); returns their types. */
    private int[][] columns(ResultSetMetaData md, boolean rowstat, String[] labels) throws SQLException {
        int n = md.getColumnCount();
        int[][] types = new int[n][];
        w8(0x81);
        w16(n + (rowstat ? 1 : 0));
        for (int i = 0; i < n; i++) {
            int[] ty = types[i] = type(md, i + 1);
            w16(0);
            w16((md.isNullable(i + 1) == ResultSetMetaData.columnNoNulls ? 0 : 1) | (md.isAutoIncrement(i + 1) ? 0x10 : 0) | 0x08);
            typeInfo(ty);
            if (ty[0] == 0x22 || ty[0] == 0x63) {
                // Text and image columns go out without the table name that SQL Server sends for
                // them.
                w16(0); // no table name
            }
            bvarchar(labels != null && i < labels.length && labels[i].length() > 0 ? labels[i] : md.getColumnLabel(i + 1));
        }
        if (rowstat) {
            w16(0);
            w16(0x2000);
            typeInfo(new int[] { 0x26, 4 });
            bvarchar("ROWSTAT");
        }
        return types;
    }

    /** TDS type, length, precision and scale of a column. */
    private static int[] type(ResultSetMetaData md, int column) throws SQLException {
        int p = md.getPrecision(column), s = md.getScale(column);
        switch (md.getColumnType(column)) {
        case Types.BIT: case Types.BOOLEAN:
            return new int[] { 0x68, 1 };
        case Types.TINYINT: case Types.SMALLINT:
            return new int[] { 0x26, 2 };
        case Types.INTEGER:
            return new int[] { 0x26, 4 };
        case Types.BIGINT:
            return new int[] { 0x26, 8 };
        case Types.REAL:
            return new int[] { 0x6D, 4 };
        case Types.FLOAT: case Types.DOUBLE:
            return new int[] { 0x6D, 8 };
        case Types.DECIMAL: case Types.NUMERIC:
            if (md.getColumnTypeName(column).equals("DECFLOAT")) { // e.g. H2's AVG of a float, a float in SQL Server
                return new int[] { 0x6D, 8 };
            }
            p = p <= 0 || p > 38 ? 38 : p;
            return new int[] { 0x6A, 17, p, Math.max(0, Math.min(s, p)) };
        case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIME_WITH_TIMEZONE: case Types.TIMESTAMP_WITH_TIMEZONE:
            return new int[] { 0x6F, 8 };
        case Types.BINARY: case Types.VARBINARY:
            return p > 0 && p <= 8000 ? new int[] { 0xA5, p } : new int[] { 0x22, 0x7FFFFFFF };
        case Types.LONGVARBINARY: case Types.BLOB:
            return new int[] { 0x22, 0x7FFFFFFF };
        default:
            // VARCHAR and CHAR columns go out in the same two-byte layout as NVARCHAR, whereas SQL
            // Server sends non-Unicode columns as single-byte text in their code page.
            return p > 0 && p <= 4000 ? new int[] { 0xE7, 2 * p } : new int[] { 0x63, 0x7FFFFFFE };
        }
    }

    private void typeInfo(int[] ty) {
        w8(ty[0]);
        switch (ty[0]) {
        case 0xE7: case 0xA5:
            w16(ty[1]);
            break;
        case 0x63: case 0x22:
            w32(ty[1]);
            break;
        default:
            w8(ty[1]);
        }
        if (ty[0] == 0x6A) {
            w8(ty[2]);
            w8(ty[3]);
        }
        if (ty[0] == 0xE7 || ty[0] == 0x63) {
            // Every string column carries this one fixed collation, whereas SQL Server sends each
            // column's own collation.
            wbytes(new byte[] { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 });
        }
    }

    /** A ROW of the current row of rs, with the row status if status >= 0. */
    private void row(ResultSet rs, int[][] types, int status) throws SQLException {
        w8(0xD1);
        for (int i = 0; i < types.length; i++) {
            value(status == 2 ? null : types[i][0] == 0x6F ? rs.getTimestamp(i + 1) : rs.getObject(i + 1), types[i], true);
        }
        if (status >= 0) {
            w8(4);
            w32(status);
        }
    }

    /** A value in the layout of its TDS type; null for SQL NULL. */
    private void value(Object v, int[] ty, boolean inRow) throws SQLException {
        if (v instanceof java.sql.Clob) {
            v = ((java.sql.Clob) v).getSubString(1, (int) Math.min(((java.sql.Clob) v).length(), textsize));
        } else if (v instanceof java.sql.Blob) {
            v = ((java.sql.Blob) v).getBytes(1, (int) Math.min(((java.sql.Blob) v).length(), textsize));
        }
        int type = ty[0];
        if (type == 0xE7 || type == 0xA5) {
            byte[] b = v == null ? null : type == 0xE7 ? ucs2(v.toString()) : (byte[]) v;
            w16(b == null ? 0xFFFF : b.length);
            if (b != null) {
                wbytes(b);
            }
            return;
        }
        if (type == 0x63 || type == 0x22) {
            byte[] b = v == null ? null : type == 0x63 ? ucs2(v.toString()) : (byte[]) v;
            if (b != null && b.length > textsize) {
                byte[] c = new byte[textsize & ~1];
                System.arraycopy(b, 0, c, 0, c.length);
                b = c;
            }
            if (inRow) {
                w8(b == null ? 0 : 16);
                if (b != null) {
                    // The 24 bytes are all zero, so no real text pointer is given, unlike SQL
                    // Server, whose pointer refers to the stored value.
                    wbytes(new byte[24]); // text pointer and time stamp
                }
            }
            if (b != null || !inRow) {
                w32(b == null ? -1 : b.length);
            }
            if (b != null) {
                wbytes(b);
            }
            return;
        }
        if (v == null) {
            w8(0);
            return;
        }
        w8(ty[1]);
        switch (type) {
        case 0x68:
            w8(v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue() != 0 ? 1 : 0);
            break;
        case 0x26: {
            long l = ((Number) v).longValue();
            for (int i = 0; i < ty[1]; i++) {
                w8((int) (l >> (8 * i)));
            }
            break;
        }
        case 0x6D:
            if (ty[1] == 4) {
                w32(Float.floatToIntBits(((Number) v).floatValue()));
            } else {
                long l = Double.doubleToLongBits(((Number) v).doubleValue());
                w32(l);
                w32(l >> 32);
            }
            break;
        case 0x6A: {
            BigDecimal d = (v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString())).setScale(ty[3], RoundingMode.HALF_UP);
            w8(d.signum() < 0 ? 0 : 1);
            byte[] m = d.unscaledValue().abs().toByteArray();
            for (int i = 0; i < 16; i++) {
                w8(i < m.length ? m[m.length - 1 - i] : 0);
            }
            break;
        }
        default: { // datetime: days since 1900 and 1/300 seconds, in local time
            Calendar c = new GregorianCalendar();
            c.setTime(v instanceof java.util.Date ? (java.util.Date) v : Timestamp.valueOf(v.toString()));
            Calendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            u.clear();
            u.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
            w32(Math.floorDiv(u.getTimeInMillis() - BASE_1900, 86400000L));
            w32(((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 300
                    + (c.get(Calendar.MILLISECOND) * 3 + 5) / 10);
        }
        }
    }

    // ------------------------------------------------------------------ RPC

    private void rpc(byte[] data) {
        d = data;
        pos = 0;
        while (pos < d.length) {
            int n = u16(d, pos);
            pos += 2;
            String name = ucs2(d, pos, n);
            pos += 2 * n;
            int options = u16(d, pos);
            pos += 2;
            Vector values = new Vector(), names = new Vector(), outs = new Vector();
            while (pos < d.length && (d[pos] & 0xFF) != 0x80 && (d[pos] & 0xFF) != 0xFF) {
                n = d[pos++] & 0xFF;
                names.addElement(n == 0 ? null : ucs2(d, pos, n).substring(1));
                pos += 2 * n;
                outs.addElement(Boolean.valueOf((d[pos++] & 1) != 0));
                values.addElement(param());
            }
            pos++;
            try {
                call(name, values, names, outs, (options & 2) != 0);
            } catch (SQLException e) {
                error(e);
                done(0xFE, 2, 0, false);
            }
        }
    }

    /** Reads a parameter's TYPE_INFO and value. */
    private Object param() {
        int type = d[pos++] & 0xFF, len;
        switch (type) {
        case 0xE7: case 0xA7: case 0xA5: case 0xAF: case 0xEF: case 0xAD:
            pos += 2 + (type == 0xA5 || type == 0xAD ? 0 : 5);
            len = u16(d, pos);
            pos += 2;
            len = len == 0xFFFF ? -1 : len;
            break;
        case 0x63: case 0x23: case 0x22:
            pos += 4 + (type == 0x22 ? 0 : 5);
            len = (int) u32(d, pos);
            pos += 4;
            break;
        default:
            pos += type == 0x6A || type == 0x6C ? 3 : 1;
            len = d[pos++] & 0xFF;
            len = len == 0 ? -1 : len;
        }
        if (len < 0) {
            return null;
        }
        byte[] b = new byte[len];
        System.arraycopy(d, pos, b, 0, len);
        pos += len;
        long l = 0;
        for (int i = Math.min(len, 8); i-- > 0;) {
            l = l << 8 | (b[i] & 0xFF);
        }
        switch (type) {
        case 0xE7: case 0xEF: case 0x63:
            return ucs2(b, 0, len / 2);
        case 0xA7: case 0xAF: case 0x23:
            return new String(b, java.nio.charset.Charset.forName("windows-1252"));
        case 0x68:
            return Boolean.valueOf(b[0] != 0);
        case 0x26:
            return len == 8 ? (Object) new Long(l) : new Integer((int) (l << (64 - 8 * len) >> (64 - 8 * len)));
        case 0x6D:
            return len == 4 ? (Object) new Float(Float.intBitsToFloat((int) l)) : new Double(Double.longBitsToDouble(l));
        case 0x6A: case 0x6C: {
            byte[] m = new byte[len - 1];
            for (int i = 1; i < len; i++) {
                m[len - 1 - i] = b[i];
            }
            BigInteger v = new BigInteger(1, m);
            return new BigDecimal(b[0] == 0 ? v.negate() : v, d[pos - len - 2]);
        }
        case 0x6F: {
            long days = (int) l, ticks = l >>> 32;
            Calendar u = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            u.setTimeInMillis(BASE_1900 + days * 86400000L + (ticks * 10 + 1) / 3);
            Calendar c = new GregorianCalendar();
            c.clear();
            c.set(u.get(Calendar.YEAR), u.get(Calendar.MONTH), u.get(Calendar.DATE), u.get(Calendar.HOUR_OF_DAY), u.get(Calendar.MINUTE),
                    u.get(Calendar.SECOND));
            c.set(Calendar.MILLISECOND, u.get(Calendar.MILLISECOND));
            return new Timestamp(c.getTimeInMillis());
        }
        default:
            return b;
        }
    }

    /** Runs a procedure: a built-in one, a catalog one or one made by CREATE PROCEDURE. */
    private void call(String name, Vector values, Vector names, Vector outs, boolean noMetadata) throws SQLException {
        String proc = name.toLowerCase();
        int status = 0;
        Vector results = new Vector(); // output values to return, as Integer or a one-row ResultSet
        depth++;
        try {
            if (proc.equals("sp_executesql")) {
                String sql = (String) values.elementAt(0);
                Vector declared = new Vector(), bound = new Vector();
                Matcher m = Pattern.compile("@(\\w+)").matcher(values.size() > 1 && values.elementAt(1) != null ? (String) values.elementAt(1) : "");
                while (m.find()) {
                    declared.addElement(m.group(1).toLowerCase());
                }
                m = Pattern.compile("@(\\w+)").matcher(sql);
                StringBuffer s = new StringBuffer();
                while (m.find()) {
                    int k = declared.indexOf(m.group(1).toLowerCase());
                    if (k >= 0) {
                        int at = names.indexOf(m.group(1));
                        bound.addElement(values.elementAt(at >= 0 ? at : k + 2));
                        m.appendReplacement(s, "?");
                    }
                }
                m.appendTail(s);
                sql(s.toString(), bound);
            } else if (proc.startsWith("sp_cursor")) {
                status = cursor(proc, values, names, results, noMetadata);
            } else if (catalog(proc, values, names)) {
                status = 0;
            } else {
                status = procedure(name, values, names, outs, results);
            }
        } finally {
            depth--;
        }
        w8(0x79);
        w32(status);
        int k = 0;
        for (int i = 0; i < outs.size() && k < results.size(); i++) {
            if (((Boolean) outs.elementAt(i)).booleanValue()) {
                Object r = results.elementAt(k++);
                w8(0xAC);
                w16(i + 1);
                w8(0);
                w8(1);
                w16(0);
                w16(0);
                if (r instanceof Object[]) { // value and type of a procedure's output
                    Object[] v = (Object[]) r;
                    typeInfo((int[]) v[1]);
                    value(v[0], (int[]) v[1], false);
                } else {
                    typeInfo(new int[] { 0x26, 4 });
                    value(r, new int[] { 0x26, 4 }, false);
                }
            }
        }
        done(0xFE, 0, 0, false);
    }

    // ------------------------------------------------------------------ procedures

    private void createProcedure(Matcher m) throws SQLException {
        Vector names = new Vector(), types = new Vector(), defaults = new Vector(), out = new Vector();
        String params = m.group(2).trim();
        if (params.startsWith("(") && params.endsWith(")")) {
            params = params.substring(1, params.length() - 1);
        }
        int level = 0, from = 0;
        for (int i = 0; i <= params.length(); i++) {
            char c = i < params.length() ? params.charAt(i) : ',';
            level += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (c == ',' && level == 0 && params.substring(from, i).trim().length() > 0) {
                Matcher p = PARAM.matcher(params.substring(from, i));
                if (!p.matches()) {
                    error(102, 15, "Incorrect syntax near '" + params.substring(from, i).trim() + "'.");
                    return;
                }
                names.addElement(p.group(1));
                types.addElement(p.group(2));
                defaults.addElement(p.group(3) == null ? null : literal(p.group(3)));
                out.addElement(Boolean.valueOf(p.group(4) != null));
                from = i + 1;
            }
        }
        procedures.put(database + '.' + m.group(1).toLowerCase(), new Object[] { names, types, defaults, out, m.group(3), m.group(1) });
        statementDone(0, false);
    }

    private int procedure(String name, Vector values, Vector names, Vector outs, Vector results) throws SQLException {
        Object[] p = (Object[]) procedures.get(database + '.' + name.toLowerCase());
        if (p == null) {
            throw new SQLException("Could not find stored procedure '" + name + "'.", "42000", 2812);
        }
        Vector declared = (Vector) p[0], types = (Vector) p[1];
        for (int i = 0; i < declared.size(); i++) {
            int at = names.indexOf(declared.elementAt(i));
            at = at < 0 && i < values.size() && names.elementAt(i) == null ? i : at;
            // A declared parameter that the call neither passes nor defaults is set to NULL here,
            // whereas SQL Server rejects such a call with an error about the missing parameter.
            PreparedStatement ps = h2.prepareStatement("SET @v_" + declared.elementAt(i) + " = CAST(? AS " + types.elementAt(i) + ')');
            ps.setObject(1, at >= 0 ? values.elementAt(at) : ((Vector) p[2]).elementAt(i));
            ps.execute();
            ps.close();
        }
        try {
            batch(((String) p[4]).replaceAll("(?<![@\\w])@(\\w)", "@v_$1")); // as H2 variables, named apart from its keywords
            for (int i = 0; i < outs.size(); i++) {
                int k = names.elementAt(i) == null ? i : declared.indexOf(names.elementAt(i));
                if (((Boolean) outs.elementAt(i)).booleanValue() && k >= 0 && k < declared.size()) {
                    ResultSet rs = h2.createStatement().executeQuery("SELECT CAST(@v_" + declared.elementAt(k) + " AS " + types.elementAt(k) + ')');
                    rs.next();
                    int[] ty = type(rs.getMetaData(), 1);
                    results.addElement(new Object[] { ty[0] == 0x6F ? rs.getTimestamp(1) : rs.getObject(1), ty });
                }
            }
            return returned == null ? 0 : returned.intValue();
        } finally {
            returned = null;
        }
    }

    /** EXEC name args, from a SQL batch. */
    private void exec(String s) throws SQLException {
        Matcher m = Pattern.compile("(?s)([\\w.\\[\\]#]+)\\s*(.*)").matcher(s.trim());
        m.matches();
        Vector values = new Vector(), names = new Vector(), outs = new Vector();
        String args = m.group(2);
        char quote = 0;
        int from = 0;
        for (int i = 0; i <= args.length(); i++) {
            char c = i < args.length() ? args.charAt(i) : ',';
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'') {
                quote = c;
            } else if (c == ',' && args.substring(from, i).trim().length() > 0) {
                String a = args.substring(from, i).trim().replaceFirst("(?i)\\s+OUT(PUT)?$", "");
                Matcher n = Pattern.compile("(?s)@(\\w+)\\s*=\\s*(.*)").matcher(a);
                names.addElement(n.matches() ? n.group(1) : null);
                values.addElement(literal(n.matches() ? n.group(2) : a));
                outs.addElement(Boolean.FALSE);
                from = i + 1;
            }
        }
        call(m.group(1), values, names, outs, false);
    }

    private static Object literal(String s) {
        s = s.trim();
        if (s.equalsIgnoreCase("NULL")) {
            return null;
        }
        if (s.startsWith("'") || s.startsWith("N'") || s.startsWith("n'")) {
            return s.substring(s.indexOf('\'') + 1, s.length() - 1).replace("''", "'");
        }
        if (s.startsWith("0x")) {
            return new BigInteger("01" + s.substring(2), 16).toByteArray();
        }
        return s.indexOf('.') >= 0 ? new BigDecimal(s) : new Long(s);
    }

    // ------------------------------------------------------------------ catalog

    /** The catalog procedures, answered from H2's DatabaseMetaData: procedure, method, its arguments, names of the first columns. */
    private static final String[][] CATALOG = {
        { "sp_tables", "getTables", "table_qualifier,table_owner,table_name,table_type", "TABLE_QUALIFIER,TABLE_OWNER" },
        { "sp_columns", "getColumns", "table_qualifier,table_owner,table_name,column_name",
                "TABLE_QUALIFIER,TABLE_OWNER,,,,,PRECISION,LENGTH,SCALE,RADIX" },
        { "sp_pkeys", "getPrimaryKeys", "table_qualifier,table_owner,table_name", "TABLE_QUALIFIER,TABLE_OWNER" },
        { "sp_fkeys", "getCrossReference", "pktable_qualifier,pktable_owner,pktable_name,fktable_qualifier,fktable_owner,fktable_name",
                "PKTABLE_QUALIFIER,PKTABLE_OWNER,,,FKTABLE_QUALIFIER,FKTABLE_OWNER" },
        { "sp_statistics", "getIndexInfo", "table_qualifier,table_owner,table_name,is_unique,accuracy", "TABLE_QUALIFIER,TABLE_OWNER" },
        { "sp_stored_procedures", "getProcedures", "sp_qualifier,sp_owner,sp_name", "PROCEDURE_QUALIFIER,PROCEDURE_OWNER" },
        { "sp_sproc_columns", "getProcedureColumns", "procedure_qualifier,procedure_owner,procedure_name,column_name",
                "PROCEDURE_QUALIFIER,PROCEDURE_OWNER" },
        { "sp_special_columns", "getBestRowIdentifier", "table_qualifier,table_owner,table_name,scope,nullable", "" },
        { "sp_table_privileges", "getTablePrivileges", "table_qualifier,table_owner,table_name", "TABLE_QUALIFIER,TABLE_OWNER" },
        { "sp_column_privileges", "getColumnPrivileges", "table_qualifier,table_owner,table_name,column_name", "TABLE_QUALIFIER,TABLE_OWNER" },
        { "sp_datatype_info", "getTypeInfo", "", "" } };

    private boolean catalog(String proc, Vector values, Vector names) throws SQLException {
        for (int i = 0; i < CATALOG.length; i++) {
            if (!CATALOG[i][0].equals(proc)) {
                continue;
            }
            String[] args = CATALOG[i][2].length() == 0 ? new String[0] : CATALOG[i][2].split(",");
            Object[] a = new Object[args.length];
            for (int k = 0; k < args.length; k++) {
                int at = names.indexOf(args[k]);
                a[k] = at >= 0 ? values.elementAt(at) : null;
            }
            String method = CATALOG[i][1];
            if (proc.equals("sp_fkeys") && (a[2] == null || a[5] == null)) { // one side only: imported or exported keys
                method = a[2] == null ? "getImportedKeys" : "getExportedKeys";
                a = a[2] == null ? new Object[] { a[3], a[4], a[5] } : new Object[] { a[0], a[1], a[2] };
            } else if (proc.equals("sp_special_columns") && "V".equals(values.elementAt(names.indexOf("col_type")))) {
                method = "getVersionColumns";
                a = new Object[] { a[0], a[1], a[2] };
            }
            DatabaseMetaData md = h2.getMetaData();
            Method m = null;
            Method[] all = DatabaseMetaData.class.getMethods();
            for (int k = 0; k < all.length; k++) {
                if (all[k].getName().equals(method) && all[k].getParameterTypes().length == a.length) {
                    m = all[k];
                }
            }
            Class[] pt = m.getParameterTypes();
            for (int k = 0; k < a.length; k++) { // 'Y'/'N' flags, scopes and lists of types
                if (pt[k] == boolean.class) {
                    a[k] = Boolean.valueOf("Y".equals(a[k]) || "U".equals(a[k]));
                } else if (pt[k] == int.class) {
                    // Every int argument, such as the scope of sp_special_columns, becomes
                    // bestRowSession, so the scope the caller passes is ignored, unlike in SQL
                    // Server.
                    a[k] = new Integer(DatabaseMetaData.bestRowSession);
                } else if (pt[k] == String[].class && a[k] != null) {
                    String[] list = ((String) a[k]).replace("'", "").split("\\s*,\\s*");
                    Vector v = new Vector();
                    for (int j = 0; j < list.length; j++) {
                        v.addElement(list[j]);
                        if (list[j].equalsIgnoreCase("TABLE")) {
                            v.addElement("BASE TABLE");
                        }
                    }
                    a[k] = v.toArray(new String[v.size()]);
                }
            }
            ResultSet rs;
            try {
                rs = (ResultSet) m.invoke(md, a);
            } catch (Exception e) {
                throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.toString());
            }
            String[] labels = CATALOG[i][3].split(",");
            int[][] types = columns(rs.getMetaData(), false, labels);
            int n = 0;
            for (; rs.next(); n++) {
                row(rs, types, -1);
            }
            for (java.util.Enumeration e = procedures.keys(); proc.equals("sp_stored_procedures") && e.hasMoreElements();) { // and its own
                String key = (String) e.nextElement(), name = (String) ((Object[]) procedures.get(key))[5];
                if (key.startsWith(database + '.') && like(h2.getCatalog(), a[0]) && like(h2.getSchema(), a[1]) && like(name, a[2])) {
                    w8(0xD1);
                    for (int k = 0; k < types.length; k++) {
                        String label = rs.getMetaData().getColumnLabel(k + 1);
                        value(label.equals("PROCEDURE_CAT") ? h2.getCatalog() : label.equals("PROCEDURE_SCHEM") ? h2.getSchema()
                                : label.endsWith("_NAME") ? name : label.equals("PROCEDURE_TYPE")
                                ? new Integer(DatabaseMetaData.procedureReturnsResult) : null, types[k], true);
                    }
                    n++;
                }
            }
            statementDone(n, true);
            return true;
        }
        return false;
    }

    /** Whether s matches the LIKE pattern p (any s if p is null), ignoring case. */
    private static boolean like(String s, Object p) {
        return p == null || s.matches("(?is)\\Q" + ((String) p).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q") + "\\E");
    }

    // ------------------------------------------------------------------ server cursors

    /** A server cursor: the H2 result, the fetch buffer (base, len) and the rows deleted through it. */
    private static class Cursor {
        Statement statement;
        ResultSet rs;
        int[][] types;
        int base, len, total;
        Vector deleted = new Vector();
        String name;
    }

    private int cursor(String proc, Vector v, Vector names, Vector results, boolean noMetadata) throws SQLException {
        if (proc.equals("sp_cursoropen")) {
            int scroll = ((Number) v.elementAt(2)).intValue(), cc = ((Number) v.elementAt(3)).intValue();
            Cursor c = new Cursor();
            // Every cursor is a scroll-insensitive H2 result, whatever scroll option was asked
            // for; that option is only echoed back among the outputs. So keyset and dynamic
            // cursors do not show changes that others make after the open, unlike those of SQL
            // Server.
            c.statement = h2.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, (cc & 1) != 0 ? ResultSet.CONCUR_READ_ONLY
                    : ResultSet.CONCUR_UPDATABLE);
            c.rs = c.statement.executeQuery((String) v.elementAt(1));
            c.rs.last();
            c.total = c.rs.getRow();
            c.types = columns(c.rs.getMetaData(), true, null);
            statementDone(0, false);
            Integer handle = new Integer(nextCursor++);
            cursors.put(handle, c);
            results.addElement(handle);
            results.addElement(new Integer(scroll & 0x0F));
            results.addElement(new Integer(c.rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE ? cc & 0x0F : 1));
            results.addElement(new Integer(c.total));
            return 0;
        }
        Cursor c = (Cursor) cursors.get(v.elementAt(0));
        if (c == null) {
            throw new SQLException("The cursor identifier value provided (" + v.elementAt(0) + ") is not valid.", "S1000", 16945);
        }
        if (proc.equals("sp_cursorclose")) {
            cursors.remove(v.elementAt(0));
            c.statement.close();
        } else if (proc.equals("sp_cursoroption")) {
            // The option code is not read, and any sp_cursoroption stores its value as the
            // cursor's name, whereas SQL Server sets a different cursor property for each option
            // code.
            c.name = String.valueOf(v.elementAt(2));
        } else if (proc.equals("sp_cursorfetch")) {
            int type = ((Number) v.elementAt(1)).intValue();
            if (type == 0x100) { // where the fetch buffer stands and how many rows there are
                results.addElement(new Integer(c.len > 0 ? c.base : c.base > c.total ? -1 : 0)); // -1 after the last row
                results.addElement(new Integer(c.total));
                return 0;
            }
            int rownum = v.size() > 2 && v.elementAt(2) != null ? ((Number) v.elementAt(2)).intValue() : 0;
            int n = v.size() > 3 && v.elementAt(3) != null ? Math.max(((Number) v.elementAt(3)).intValue(), 1) : 1;
            int start;
            switch (type) {
            case 1: // first
                start = 1;
                break;
            case 2: // next
                start = c.len > 0 ? c.base + c.len : c.base > c.total ? c.total + 1 : 1;
                break;
            case 4: { // previous
                int last = (c.len > 0 || c.base > c.total ? c.base : 1) - 1;
                n = Math.min(n, last);
                start = n > 0 ? last - n + 1 : 0;
                break;
            }
            case 8: // last
                start = Math.max(c.total - n + 1, 1);
                break;
            case 0x20: // relative to the fetch buffer
                start = c.base + rownum;
                break;
            default: // absolute (0x10) and refresh (0x80) at rownum; negative from the end
                start = rownum < 0 ? c.total + rownum + 1 : rownum;
            }
            if (noMetadata) {
                w8(0x81);
                w16(0xFFFF);
            } else {
                columns(c.rs.getMetaData(), true, null);
            }
            c.len = 0;
            c.base = start < 1 ? 0 : start > c.total ? c.total + 1 : start;
            for (int p = start; p >= 1 && p <= c.total && p < start + n; p++) {
                c.rs.absolute(p);
                int status = c.deleted.contains(new Integer(p)) ? 2 : 1;
                if (status == 1 && type == 0x80 && c.rs.getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
                    try {
                        c.rs.refreshRow();
                    } catch (SQLException gone) {
                        status = 2;
                    }
                }
                row(c.rs, c.types, status);
                c.len++;
            }
            statementDone(c.len, true);
        } else if (proc.equals("sp_cursor")) {
            int op = ((Number) v.elementAt(1)).intValue() & 0x1F;
            int p = c.base + ((Number) v.elementAt(2)).intValue() - 1;
            if (op == 4) {
                c.rs.moveToInsertRow();
            } else {
                c.rs.absolute(p);
            }
            for (int i = 4; i < v.size(); i++) {
                if (names.elementAt(i) != null) {
                    c.rs.updateObject((String) names.elementAt(i), v.elementAt(i));
                } else if (op == 4) {
                    c.statement.getConnection().createStatement().executeUpdate((String) v.elementAt(i));
                    op = 0;
                }
            }
            if (op == 1) {
                c.rs.updateRow();
            } else if (op == 2) {
                c.rs.deleteRow();
                c.deleted.addElement(new Integer(p));
            } else if (op == 4) {
                c.rs.insertRow();
                c.rs.moveToCurrentRow();
            }
            statementDone(1, true);
        }
        return 0;
    }
}
