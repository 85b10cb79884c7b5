/*
 * Implements java.sql.Connection over one TCP socket that speaks the SQL Server TDS protocol. The
 * constructor connects, sends a prelogin and a login7 request, and requires the login
 * acknowledgement to set protocolVersion. Requests are built as byte arrays, either SQL text in
 * UCS-2 or RPC payloads whose parameters pass through normalize, tdsType and writeParam, and
 * sendRequest splits them into packets. receive reassembles one whole message into buf, and
 * readResponse walks its tokens with pos as cursor. It passes result sets, update counts, output
 * values, errors and warnings to the statement, a vector or the connection. buf and pos hold one
 * response at a time; execute keeps its own send and read together under the connection's lock.
 */
package com.inet.tds;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * A connection to SQL Server. Speaks TDS 7.1: prelogin, login7, SQL batches, RPC requests and
 * the token stream of their responses, which it reads whole into the statements and result sets.
 */
public class TdsConnection implements Connection {

    /** Trial expiry of this test build; CachedRowSet refuses to work after it. */
    static final Date EXPIRY_DATE = new GregorianCalendar(2008, Calendar.JANUARY, 1).getTime();

    /**
     * Indexed by a 4-bit nibble when decodeValue formats a GUID.
     */
    static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private static final long BASE_1900 = -2208988800000L; // 1900-01-01 00:00 UTC

    /**
     * These five bytes follow the maximum length of every character-typed parameter in writeParam;
     * the binary types leave them out.
     */
    private static final byte[] COLLATION = { 0x09, 0x04, (byte) 0xD0, 0x00, 0x34 };

    /**
     * Held in milliseconds: the constructor multiplies the seconds of the queryTimeout property by
     * 1000.
     */
    int defaultQueryTimeout;
    boolean useCursorNames;
    SQLWarning warnings;
    DatabaseMetaDataImpl serverInfo;
    int bytesPerChar = 2;
    boolean prepareAsRpc;
    /**
     * Selects nvarchar/ntext parameter types and N'...' literals; only a "unicode" property of
     * exactly "false" turns it off.
     */
    boolean unicodeParameters = true;
    boolean useCharset;
    /**
     * The encoding that toString and toBytes use for single-byte text; the "charset" property
     * replaces it.
     */
    String charsetName = "Cp1252";
    boolean noTransactionBatch;
    boolean rollbackOnClose = true;
    Properties properties = new Properties();
    boolean extendedIdentifiers = true;
    /**
     * Stays 0 until a login acknowledgement token is parsed, and the constructor treats 0 as a
     * failed login.
     */
    int protocolVersion;
    String database;
    TdsDriver logger;

    private Socket socket;
    private DataInputStream in;
    private OutputStream out;
    /**
     * The largest packet, header included, that sendRequest builds; an environment change of type
     * 4 from the server resets it.
     */
    private int packetSize = 4096;
    /**
     * Set by sendCancel and cleared by readResponse once it sees the acknowledgement of the
     * attention.
     */
    private boolean cancelPending;
    private boolean autoCommit = true;
    private boolean readOnly;
    private int isolation = TRANSACTION_READ_COMMITTED;
    private Map typeMap;
    private byte[] buf; // the response being read
    /**
     * Cursor into buf; u8, u16, bytes and bvarchar each read at pos and move it forward.
     */
    private int pos;

    /**
     * No socket is opened, so isClosed is true and any send fails with SQLState 08003.
     */
    TdsConnection() {
        logger = new TdsDriver();
        serverInfo = new DatabaseMetaDataImpl(logger, this);
    }

    TdsConnection(TdsDriver driver, Properties props) throws SQLException {
        logger = driver;
        properties = props;
        serverInfo = new DatabaseMetaDataImpl(driver, this);
        // queryTimeout is read in seconds, for example "30" becomes 30000 ms.
        defaultQueryTimeout = Integer.parseInt(props.getProperty("queryTimeout", "0")) * 1000;
        useCursorNames = "true".equals(props.getProperty("useCursorNames"));
        prepareAsRpc = "true".equals(props.getProperty("prepareAsRpc"));
        // Any value but "false", including a missing property, keeps unicode parameters on.
        unicodeParameters = !"false".equals(props.getProperty("unicode"));
        noTransactionBatch = "true".equals(props.getProperty("noTransactionBatch"));
        if (props.getProperty("charset") != null) {
            useCharset = true;
            charsetName = props.getProperty("charset");
        }
        try {
            socket = new Socket();
            // loginTimeout is in seconds; 0 makes Socket.connect wait with no limit.
            socket.connect(new InetSocketAddress(props.getProperty("host", "localhost"),
                    Integer.parseInt(props.getProperty("port", "1433"))), Integer.parseInt(props.getProperty("loginTimeout", "0")) * 1000);
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            // PRELOGIN: version and "encryption not supported"
            sendRequest((byte) 0x12, new byte[] { 0, 0, 11, 0, 6, 1, 0, 17, 0, 1, (byte) 0xFF, 1, 0, 0, 0, 0, 0, 2 });
            receive();
            sendRequest((byte) 0x10, login7(props));
            // With no statement given, errors in the login reply are thrown as SQLException; the
            // acknowledgement token fills protocolVersion and serverInfo.
            readResponse(null, null, null);
            if (protocolVersion == 0) {
                throw new SQLException("[TDS Driver]Login was not acknowledged.", "08001");
            }
        } catch (Throwable t) {
            closeSocket();
            throw TdsDriver.toSqlException(t);
        }
    }

    /**
     * Builds the login7 record: a fixed part of 86 bytes, then the nine strings in UCS-2 at the
     * offsets listed in that part.
     */
    private byte[] login7(Properties props) {
        // The position of each string fixes its entry in the offset table; index 2, the password,
        // is scrambled below.
        String[] s = { props.getProperty("hostname", "localhost"), props.getProperty("user", ""), props.getProperty("password", ""),
                props.getProperty("appname", "i-net OPTA"), props.getProperty("host", ""), "", "i-net OPTA", "",
                props.getProperty("database", "") };
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // head[0] is a placeholder for the total length, filled in once the record is complete.
        int[] head = { 0, 0x71000001, packetSize, 7, 0, 0 };
        for (int i = 0; i < head.length; i++) {
            write32(b, head[i]);
        }
        b.write(0xE0);
        b.write(0x03);
        b.write(0);
        b.write(0);
        write32(b, 0);
        write32(b, 0x0409);
        // 86 is the size of the fixed part. It is 24 bytes of head, 4 option bytes, two 4-byte
        // ints, 36 bytes for nine offset/length pairs, 6 bytes of client id and 8 bytes for the
        // two trailing pairs.
        int off = 86;
        for (int i = 0; i < s.length; i++) {
            write16(b, off);
            // Lengths are in characters while offsets move 2 bytes per character; a hostname
            // "localhost" sits at 86 with length 9, so the user name starts at 104.
            write16(b, s[i].length());
            off += s[i].length() * 2;
        }
        b.write(new byte[6], 0, 6); // client id
        // off << 16 >>> 16 keeps the low 16 bits, so write32 emits the offset and then a length of
        // 0: an empty entry that points at the end of the strings.
        write32(b, off << 16 >>> 16); // no SSPI
        write32(b, off << 16 >>> 16); // no file to attach
        for (int i = 0; i < s.length; i++) {
            byte[] u = encode(s[i]);
            if (i == 2) {
                for (int k = 0; k < u.length; k++) {
                    // Each password byte has its nibbles swapped and is XORed with 0xA5; for
                    // example 0x61 becomes 0x16 and then 0xB3.
                    u[k] = (byte) (((u[k] & 0x0F) << 4 | (u[k] & 0xF0) >> 4) ^ 0xA5);
                }
            }
            b.write(u, 0, u.length);
        }
        byte[] r = b.toByteArray();
        // head[0] was written as 0, so the length goes into the low two bytes and the upper two
        // stay zero.
        r[0] = (byte) r.length;
        r[1] = (byte) (r.length >> 8);
        return r;
    }

    // ===========================================================================
    // Packets
    // ===========================================================================

    void sendRequest(byte type, byte[] data) throws SQLException {
        // A closed connection has out set to null by closeSocket.
        if (out == null) {
            throw new SQLException("[TDS Driver]Connection is closed.", "08003");
        }
        try {
            // Locking out keeps the packets of two requests sent at the same time from
            // interleaving.
            synchronized (out) {
                int off = 0, id = 1;
                // The do-while emits one 8-byte packet even for empty data, which is how
                // sendCancel sends its attention.
                do {
                    // Each packet carries at most packetSize - 8 bytes. With 4096 and 10000 bytes
                    // this gives 4088, 4088 and 1824, with packet ids 1, 2 and 3, and the
                    // last-packet status only on the third.
                    int n = Math.min(packetSize - 8, data.length - off);
                    byte[] p = new byte[n + 8];
                    p[0] = type;
                    p[1] = (byte) (off + n >= data.length ? 1 : 0);
                    // The packet length, header included, is big-endian in bytes 2 and 3; bytes 4,
                    // 5 and 7 stay 0.
                    p[2] = (byte) ((n + 8) >> 8);
                    p[3] = (byte) (n + 8);
                    p[6] = (byte) id++;
                    System.arraycopy(data, off, p, 8, n);
                    out.write(p);
                    off += n;
                } while (off < data.length);
                out.flush();
            }
        } catch (IOException e) {
            throw TdsDriver.toSqlException(e);
        }
    }

    /** Sends an attention; the response that is being read is followed by its acknowledgement. */
    void sendCancel() throws SQLException {
        // The flag is set before sending so that readResponse keeps reading until it sees the
        // acknowledgement.
        cancelPending = true;
        sendRequest((byte) 6, new byte[0]);
    }

    void sendCommand(byte type, String sql) throws SQLException {
        sendRequest(type, encode(sql));
    }

    /**
     * Type 3 goes out as an RPC payload and any other type as SQL text with the values inlined, as
     * createRequest decides.
     */
    void sendRequest(byte type, Object[] slots, int[] scales, int[] types, boolean[] out, int n) throws SQLException {
        sendRequest(type, createRequest(type, slots, scales, types, out));
    }

    /**
     * Step 1 makes rpc visit every slot, unlike the prepared-statement path with step 2.
     */
    void sendRpc(byte type, Object[] params, int[] scales, int[] types, boolean[] out, int n) throws SQLException {
        sendRequest(type, rpc(params, scales, types, out, n, 1));
    }

    /** Reads one message: the packets up to the one marked as the last. */
    private byte[] receive() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] h = new byte[8];
        do {
            in.readFully(h);
            // The payload size is the header length minus 8; messages are read packet by packet
            // until bit 0 of the status byte marks the last one.
            byte[] d = new byte[((h[2] & 0xFF) << 8 | (h[3] & 0xFF)) - 8];
            in.readFully(d);
            b.write(d, 0, d.length);
        } while ((h[1] & 1) == 0);
        return b.toByteArray();
    }

    // ===========================================================================
    // Requests
    // ===========================================================================

    /** The request of a prepared statement: SQL text with the parameters as literals (1) or an RPC (3). */
    byte[] createRequest(byte type, Object[] slots, int[] scales, int[] types, boolean[] out) throws SQLException {
        // With step 2, rpc visits slot 0 and the even slots that hold values, skipping the odd
        // slots of SQL text.
        if (type == 3) {
            return rpc(slots, scales, types, out, slots.length, 2);
        }
        StringBuffer sql = new StringBuffer();
        // A slot 0 typed -12350 is called through "exec", with a space after the procedure text.
        if (types[0] == -12350) {
            sql.append("exec ");
        }
        for (int i = 0; i < slots.length; i++) {
            // Slot 0 and the odd slots are SQL text, and the even slots from 2 on are values. For
            // example {"SELECT * FROM t WHERE a=", "", 5, " AND b=", "x"} gives SELECT * FROM t
            // WHERE a=5 AND b=N'x' when unicodeParameters is on.
            if (i == 0 || (i & 1) == 1) {
                sql.append(slots[i] instanceof TdsBatchItem ? ((TdsBatchItem) slots[i]).sql : slots[i]);
                if (i == 0 && types[0] == -12350) {
                    sql.append(' ');
                }
            } else if (types[i] != -12342) {
                sql.append(literal(slots[i], scales[i], types[i]));
            }
        }
        return encode(sql.toString());
    }

    /** RPC payload: a procedure name (-12350, -12352 without metadata) starts each call of the batch. */
    private byte[] rpc(Object[] p, int[] scales, int[] types, boolean[] out, int n, int step) throws SQLException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        String name = null;
        // n bounds the slots read and step picks which of them are visited.
        for (int i = 0; i < n; i += step) {
            int t = types[i];
            if (t == -12350 || t == -12352) {
                // 0x80 separates each call of the batch from the one before it.
                if (b.size() > 0) {
                    b.write(0x80);
                }
                // A batch item is run through sp_executesql, with its SQL and parameter
                // declaration as the first two arguments.
                String proc = p[i] instanceof TdsBatchItem ? "sp_executesql" : (String) p[i];
                write16(b, proc.length());
                writeBytes(b, encode(proc));
                // The option flags are 2 for -12352 and 0 otherwise.
                write16(b, t == -12352 ? 2 : 0);
                if (p[i] instanceof TdsBatchItem) { // the SQL with @P1.. and their declaration
                    StringBuffer sql = new StringBuffer(String.valueOf(((TdsBatchItem) p[i]).sql)), decl = new StringBuffer();
                    // Odd slots are copied and each even slot k becomes @P(k/2), so k=2 gives @P1
                    // and k=4 gives @P2. The declaration reads, for example, "@P1 int,@P2
                    // nvarchar(4000)".
                    for (int k = 1; k < n; k++) {
                        if ((k & 1) == 1) {
                            sql.append(p[k]);
                        } else {
                            sql.append("@P").append(k / 2);
                            decl.append(decl.length() > 0 ? "," : "").append("@P").append(k / 2).append(' ')
                                    .append(declaration(p[k], types[k], scales[k]));
                        }
                    }
                    // Both strings are sent unnamed as type -12344, which tdsType treats as
                    // unicode text.
                    writeParam(b, null, false, encode(sql.toString()), -12344, 0);
                    writeParam(b, null, false, encode(decl.toString()), -12344, 0);
                }
            } else if (t == -12349) {
                // A -12349 slot names the next parameter; the name is cleared once that parameter
                // is written.
                name = "@" + p[i];
            } else if (t != -12342) {
                writeParam(b, name, out != null && out[i], p[i], t, scales[i]);
                name = null;
            }
        }
        return b.toByteArray();
    }

    /** TDS type of a parameter value with the given JDBC (or pseudo) type. */
    private int tdsType(Object v, int t) {
        // Numeric, date and binary JDBC types map directly; every other type falls through to the
        // string choice at the end.
        switch (t) {
        case Types.BIT:
        case Types.BOOLEAN:
            return 0x68;
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
            return 0x26;
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return 0x6D;
        case Types.DECIMAL:
        case Types.NUMERIC:
            return 0x6A;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return 0x6F;
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
        case Types.JAVA_OBJECT:
            // byte[] values over 8000 bytes go as 0x22 (image in declaration) and others as 0xA5
            // (varbinary).
            return v != null && ((byte[]) v).length > 8000 ? 0x22 : 0xA5;
        // -12341 sends bytes as image and anything else as ntext.
        case -12341:
            return v instanceof byte[] ? 0x22 : 0x63;
        }
        // These types are sent as unicode even when unicodeParameters is off.
        boolean unicode = unicodeParameters || t == -12344 || t == -12347 || t == -12348 || t == -9 || t == -10 || t == -8;
        // Strings are counted at two bytes per character even when sent as single-byte text: 4000
        // characters (8000) stay nvarchar/varchar, and 4001 go to ntext/text.
        int len = v == null ? 0 : v instanceof byte[] ? ((byte[]) v).length : ((String) v).length() * 2;
        return unicode ? (len > 8000 ? 0x63 : 0xE7) : (len > 8000 ? 0x23 : 0xA7);
    }

    private static boolean isUnicode(int type) {
        // The types whose bytes are decoded as UCS-2.
        return type == 0x63 || type == 0xE7 || type == 0xEF;
    }

    private static int binaryOrText(int type) {
        // Maps every binary type to 0x22 and every other type to 0x23; normalize uses it to tell
        // binary LOBs from text.
        return type == 0x22 || type == 0xA5 || type == 0xAD || type == 0x25 || type == 0x2D ? 0x22 : 0x23;
    }

    private String declaration(Object v, int t, int scale) throws SQLException {
        // The value is normalized first, so the decimal scale is taken from the converted value.
        v = normalize(v, t, scale);
        switch (tdsType(v, t)) {
        case 0x68:
            return "bit";
        case 0x26:
            return t == Types.BIGINT ? "bigint" : "int";
        case 0x6D:
            return t == Types.REAL ? "real" : "float";
        case 0x6A:
            // Precision is fixed at 38. The scale comes from the value, or from the parameter
            // scale clamped to 0 or more when the value is null: 12.340 gives decimal(38,3).
            return "decimal(38," + (v == null ? Math.max(scale, 0) : ((BigDecimal) v).scale()) + ')';
        case 0x6F:
            return "datetime";
        case 0xA5:
            return "varbinary(8000)";
        case 0x22:
            return "image";
        case 0x63:
            return "ntext";
        case 0x23:
            return "text";
        case 0xA7:
            return "varchar(8000)";
        default:
            // The default covers 0xE7 and any type not listed.
            return "nvarchar(4000)";
        }
    }

    private void writeParam(ByteArrayOutputStream b, String name, boolean output, Object v, int t, int scale) throws SQLException {
        // -12345 marks a parameter that was never set, reported as SQLState 07001.
        if (t == -12345) {
            throw new SQLException("[TDS Driver]A parameter was not set.", "07001");
        }
        if (name == null) {
            b.write(0);
        } else {
            // The name's length is its character count, followed by the name in UCS-2.
            b.write(name.length());
            writeBytes(b, encode(name));
        }
        // The status byte is 1 for an output parameter and 0 otherwise.
        b.write(output ? 1 : 0);
        v = normalize(v, t, scale);
        int type = tdsType(v, t);
        b.write(type);
        switch (type) {
        case 0x68:
            // Max length 1, then an actual length of 0 for null or 1 followed by the bit.
            b.write(1);
            if (v == null) {
                b.write(0);
            } else {
                b.write(1);
                b.write(v instanceof Boolean ? (((Boolean) v).booleanValue() ? 1 : 0) : ((Number) v).intValue() != 0 ? 1 : 0);
            }
            return;
        case 0x26:
        case 0x6D: {
            // BIGINT and non-REAL floats take 8 bytes, everything else 4, so TINYINT and SMALLINT
            // travel as 4-byte ints and REAL as a 4-byte float.
            int len = t == Types.BIGINT || type == 0x6D && t != Types.REAL ? 8 : 4;
            b.write(len);
            if (v == null) {
                b.write(0);
                return;
            }
            // The first length byte is the maximum and this second one is the actual length.
            b.write(len);
            Number num = v instanceof Boolean ? new Integer(((Boolean) v).booleanValue() ? 1 : 0) : (Number) v;
            // Written little-endian: Integer 42 becomes 2A 00 00 00.
            long bits = type == 0x26 ? num.longValue()
                    : len == 4 ? Float.floatToIntBits(num.floatValue()) : Double.doubleToLongBits(num.doubleValue());
            for (int i = 0; i < len; i++) {
                b.write((int) (bits >> (8 * i)));
            }
            return;
        }
        case 0x6A: {
            BigDecimal d = (BigDecimal) v;
            // Max length 17, precision 38 and scale come first, then the actual length, or 0 for
            // null.
            b.write(17);
            b.write(38);
            b.write(d == null ? Math.max(scale, 0) : d.scale());
            if (d == null) {
                b.write(0);
                return;
            }
            b.write(17);
            // The sign travels apart from the magnitude: 1 for positive or zero, 0 for negative.
            b.write(d.signum() < 0 ? 0 : 1);
            // The big-endian magnitude is reversed into 16 little-endian bytes, padded with zeros.
            // 123.45 has unscaled value 12345 = 0x3039 and is written as 39 30 followed by 14
            // zeros.
            byte[] m = d.unscaledValue().abs().toByteArray();
            for (int i = 0; i < 16; i++) {
                b.write(i < m.length ? m[m.length - 1 - i] : 0);
            }
            return;
        }
        case 0x6F:
            b.write(8);
            if (v == null) {
                b.write(0);
            } else {
                b.write(8);
                // A Date is placed in a calendar of the default time zone before its fields are
                // written.
                writeDateTime(b, v instanceof Calendar ? (Calendar) v : calendarOf((Date) v));
            }
            return;
        }
        // 0xE7 and 0x63 strings are encoded as UCS-2 and the single-byte text types through
        // charsetName.
        byte[] data = v == null ? null : v instanceof byte[] ? (byte[]) v : type == 0xE7 || type == 0x63 ? encode((String) v) : toBytes((String) v);
        if (type == 0x22 || type == 0x23 || type == 0x63) {
            // Long types get max length 0x7FFFFFFF, the collation unless image, and a 4-byte
            // length that is -1 for null.
            write32(b, 0x7FFFFFFF);
            if (type != 0x22) {
                b.write(COLLATION, 0, 5);
            }
            write32(b, data == null ? -1 : data.length);
        } else {
            // Short types get max length 8000, the collation unless varbinary, and a 2-byte length
            // that is 0xFFFF for null.
            write16(b, 8000);
            if (type != 0xA5) {
                b.write(COLLATION, 0, 5);
            }
            write16(b, data == null ? 0xFFFF : data.length);
        }
        if (data != null) {
            writeBytes(b, data);
        }
    }

    /** Turns streams, readers, LOBs and other values into String, byte[], Number, Boolean, Date or Calendar. */
    private Object normalize(Object v, int t, int length) throws SQLException {
        // The length argument is the caller's scale; for readers and streams it caps the
        // characters or bytes read, and 0 or less reads to the end.
        try {
            if (v instanceof TdsLob) {
                TdsLob lob = (TdsLob) v;
                // Binary non-unicode LOB data is passed on as bytes, unicode LOB data is decoded
                // as UCS-2 (half as many chars as bytes), and other text through charsetName.
                return binaryOrText(lob.dataType) == 0x22 && !isUnicode(lob.dataType) ? lob.data : isUnicode(lob.dataType)
                        ? decodeString(lob.data, 0, lob.data.length / 2) : toString(lob.data);
            }
            if (v instanceof Reader) {
                StringBuffer s = new StringBuffer();
                for (int c; (length <= 0 || s.length() < length) && (c = ((Reader) v).read()) >= 0;) {
                    s.append((char) c);
                }
                return s.toString();
            }
            if (v instanceof InputStream) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int c; (length <= 0 || b.size() < length) && (c = ((InputStream) v).read()) >= 0;) {
                    b.write(c);
                }
                byte[] data = b.toByteArray();
                // Streams of type -12347 are decoded as UTF-16BE.
                if (t == -12347) {
                    return new String(data, "UTF-16BE");
                }
                // LONGVARCHAR streams become strings through charsetName; streams of other types
                // stay byte[].
                return t == Types.LONGVARCHAR ? toString(data) : data;
            }
        } catch (IOException e) {
            throw TdsDriver.toSqlException(e);
        }
        // tdsType with a null value classifies by the JDBC type alone, so the string types reach
        // 0xE7 or 0xA7 here.
        switch (tdsType(null, t)) {
        case 0x6A: {
            BigDecimal d = v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
            // A negative scale is raised to 0: 1E+3, scale -3, becomes 1000.
            return d != null && d.scale() < 0 ? d.setScale(0) : d;
        }
        case 0x6F:
            return v instanceof String ? Timestamp.valueOf((String) v) : v;
        case 0xE7:
        case 0xA7:
            // Booleans become "1" or "0" and other objects their toString; byte[] and String pass
            // unchanged.
            return v == null || v instanceof String || v instanceof byte[] ? v : v instanceof Boolean ? (((Boolean) v).booleanValue() ? "1" : "0") : v.toString();
        }
        return v;
    }

    /** A parameter value as an SQL literal. */
    private String literal(Object v, int scale, int t) throws SQLException {
        if (t == -12345) {
            throw new SQLException("[TDS Driver]A parameter was not set.", "07001");
        }
        v = normalize(v, t, scale);
        if (v == null) {
            return "NULL";
        }
        if (v instanceof String) {
            // Single quotes are doubled: O'Neil becomes N'O''Neil' with unicode parameters on.
            return (unicodeParameters ? "N'" : "'") + ((String) v).replace("'", "''") + '\'';
        }
        if (v instanceof Boolean) {
            return ((Boolean) v).booleanValue() ? "1" : "0";
        }
        if (v instanceof byte[]) {
            return "0x" + TdsStatement.bytesToHex((byte[]) v);
        }
        if (v instanceof BigDecimal) {
            // toPlainString writes the decimal without an exponent.
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Number) {
            return v.toString();
        }
        Calendar c = v instanceof Calendar ? (Calendar) v : calendarOf((Date) v);
        String s = new Timestamp(toLocalMillis(c)).toString();
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f"; a java.sql.Date keeps the first 10
        // characters and a Time characters 11 to 18.
        return '\'' + (v instanceof java.sql.Date ? s.substring(0, 10) : v instanceof java.sql.Time ? s.substring(11, 19) : s) + '\'';
    }

    // ===========================================================================
    // Responses
    // ===========================================================================

    /**
     * Reads a whole response. Result sets and update counts go to the statement, return status and
     * output values to the vector if one is given (else to the statement), rows of a fetch to target.
     */
    void readResponse(TdsStatement stmt, Vector parts, TdsResultSet target) throws SQLException {
        java.sql.SQLException error = null;
        boolean timeout = false;
        try {
            if (in == null) {
                throw new SQLException("[TDS Driver]Connection is closed.", "08003");
            }
            // The statement's timeout applies to the first read; 0, used when there is no
            // statement, blocks without a limit.
            socket.setSoTimeout(stmt != null ? stmt.queryTimeoutMillis : 0);
            try {
                buf = receive();
            } catch (SocketTimeoutException t) {
                timeout = true;
                socket.setSoTimeout(0);
                sendCancel();
                buf = receive();
            }
            byte[] response = null;
            for (;;) { // an attention is acknowledged by a message of its own
                // An attention is acknowledged when the message ends in 9 bytes of a 0xFD token
                // whose low status byte has bit 0x20. 9 is the token byte, two 2-byte fields and
                // the 4-byte count, the layout read at the done tokens below.
                if (cancelPending && buf.length >= 9 && buf[buf.length - 9] == (byte) 0xFD && (buf[buf.length - 8] & 0x20) != 0) {
                    cancelPending = false;
                    // If the acknowledgement is the first message, the server sent no other reply,
                    // and that message is parsed as the response.
                    if (response == null) { // the acknowledgement is all the answer
                        response = buf;
                    }
                    break;
                } else if (response == null) {
                    response = buf;
                }
                // With no attention pending the first message is the whole answer; otherwise
                // reading goes on until the acknowledgement.
                if (!cancelPending && response != null) {
                    break;
                }
                buf = receive();
            }
            buf = response;
            // Parsing restarts at the start of the kept message, not the acknowledgement read
            // after it.
            pos = 0;
            TdsResultSet rs = target;
            // While a result set is open, the count in the next done token is its row count and is
            // not reported as an update count.
            boolean open = false;
            while (pos < buf.length) {
                int token = u8();
                switch (token) {
                case 0x81: {
                    // A column count of 0xFFFF means no metadata follows.
                    int n = u16();
                    if (n != 0xFFFF) {
                        TdsResultSet r = new TdsResultSet(stmt);
                        readColumns(r.metaData, n);
                        // With a target, the metadata is parsed only to move pos past it, and the
                        // rows go into target.
                        if (target == null) {
                            rs = r;
                            open = true;
                            if (stmt != null) {
                                stmt.addResult(r, 1);
                            }
                        }
                    }
                    break;
                }
                case 0xD1: {
                    TdsResultSetMetaData md = rs.metaData;
                    // One value is read per column, in the order the metadata gave the columns.
                    for (int i = 0; i < md.columnTypes.length; i++) {
                        rs.appendRow(readValue(md.columnTypes[i], true));
                    }
                    break;
                }
                case 0xFD:
                case 0xFE:
                case 0xFF: {
                    // Status, a skipped 2-byte field, then a 4-byte count.
                    int status = u16();
                    u16();
                    int count = (int) readLong(bytes(4));
                    // Bit 0x10 marks the count as valid; 0xFF tokens are reported with kind 2 and
                    // the others with kind 1.
                    if ((status & 0x10) != 0 && !open && target == null && stmt != null) {
                        stmt.addResult(new Integer(count), token == 0xFF ? 2 : 1);
                    }
                    open = false;
                    break;
                }
                case 0xAA:
                case 0xAB: {
                    u16();
                    int number = (int) readLong(bytes(4));
                    int state = u8();
                    u8();
                    // Arguments run left to right: pos + 2 is taken before u16() moves pos by 2,
                    // so the text starts just after its length; pos then skips the characters.
                    String text = decodeString(buf, pos + 2, u16());
                    pos += text.length() * 2;
                    bvarchar();
                    bvarchar();
                    u16();
                    if (token == 0xAA) {
                        // Error 18456 gets SQLState 28000 and others S1000. They are chained and
                        // thrown only after the loop, so the rest of the response is still
                        // consumed.
                        java.sql.SQLException e = new java.sql.SQLException(text, number == 18456 ? "28000" : "S1000", number);
                        if (error == null) {
                            error = e;
                        } else {
                            error.setNextException(e);
                        }
                    } else if (stmt != null) {
                        // Informational messages become warnings on the statement, or on the
                        // connection when there is none.
                        stmt.warnings = TdsDriver.chainWarning(stmt.warnings, new SQLWarning(text, "01000", number));
                    } else {
                        warnings = TdsDriver.chainWarning(warnings, new SQLWarning(text, "01000", number));
                    }
                    break;
                }
                case 0xAD: {
                    u16();
                    u8();
                    // The version bytes are read high byte first; a nonzero value marks the login
                    // as accepted.
                    protocolVersion = u8() << 24 | u8() << 16 | u8() << 8 | u8();
                    serverInfo.productName = bvarchar();
                    serverInfo.majorVersion = u8();
                    serverInfo.minorVersion = u8();
                    // The build number is two bytes, high byte first.
                    serverInfo.buildNumber = u8() << 8 | u8();
                    break;
                }
                case 0xE3: {
                    int end = u16();
                    // end marks the first byte after this token, so whatever is left unread is
                    // skipped at the end of this case.
                    end += pos;
                    int type = u8();
                    if (type == 1) {
                        database = bvarchar();
                    } else if (type == 4) {
                        // The packet size arrives as text, for example "4096", and sets the chunk
                        // size of later requests.
                        packetSize = Integer.parseInt(bvarchar());
                    }
                    pos = end;
                    break;
                }
                case 0x79: {
                    byte[] status = bytes(4);
                    if (parts != null) {
                        parts.addElement(status);
                    } else if (stmt != null && stmt.closed && stmt.outputValues != null) {
                        stmt.setReturnValue(status);
                    }
                    break;
                }
                case 0xAC: {
                    u16();
                    bvarchar();
                    u8();
                    u16();
                    u16();
                    // The skipped fields come before the type info, which for output values
                    // carries no table name.
                    int[] info = typeInfo(false);
                    byte[] value = readValue(info[0], false);
                    if (parts != null) {
                        parts.addElement(value);
                    } else if (stmt != null) {
                        // Output values are passed raw with their TDS type and scale for later
                        // decoding.
                        stmt.addOutputValue(value, info[0], info[3]);
                    }
                    break;
                }
                case 0xA4:
                case 0xA5:
                case 0xA9: {
                    int n = u16();
                    // These tokens are skipped by their 2-byte length.
                    pos += n;
                    break;
                }
                default:
                    // Any other token aborts the read with SQLState 08S01.
                    throw new SQLException("[TDS Driver]Unknown token 0x" + Integer.toHexString(token), "08S01");
                }
            }
        } catch (Throwable t) {
            // Only I/O failures close the socket; protocol and SQL errors leave the connection
            // open.
            if (t instanceof IOException) {
                closeSocket();
            }
            throw TdsDriver.toSqlException(t);
        }
        // Server errors take precedence over the timeout report.
        if (error != null) {
            throw error;
        }
        // The timeout is reported once the cancelled reply has been read through.
        if (timeout) {
            throw new SQLException("[TDS Driver]Query timeout, the statement was cancelled.", "HYT00");
        }
    }

    /**
     * Reads n column descriptions into parallel arrays of the metadata, one index per column.
     */
    private void readColumns(TdsResultSetMetaData md, int n) {
        md.columnNames = new String[n];
        md.columnTypes = new int[n];
        md.columnSubTypes = new int[n];
        md.columnSizes = new int[n];
        md.columnScales = new int[n];
        md.columnPrecisions = new int[n];
        md.columnFlags = new int[n];
        for (int i = 0; i < n; i++) {
            // The first 2-byte field, the user type, goes into columnSubTypes.
            md.columnSubTypes[i] = u16();
            md.columnFlags[i] = u16();
            int[] info = typeInfo(true);
            md.columnTypes[i] = info[0];
            md.columnSizes[i] = info[1];
            md.columnPrecisions[i] = info[2];
            md.columnScales[i] = info[3];
            md.columnNames[i] = bvarchar();
            // Columns with flag 0x2000 are counted as hidden.
            if ((md.columnFlags[i] & 0x2000) != 0) {
                md.hiddenColumnCount++;
            }
        }
    }

    /** TYPE_INFO: type, size, precision, scale. */
    private int[] typeInfo(boolean withTable) {
        int[] info = new int[4];
        int type = info[0] = u8();
        switch (lengthKind(type)) {
        case 0:
            info[1] = fixedLength(type);
            break;
        case 1:
            info[1] = u8();
            // The decimal-family types carry precision and scale after their length byte.
            if (type == 0x6A || type == 0x6C || type == 0x37 || type == 0x3F) {
                info[2] = u8();
                info[3] = u8();
            }
            break;
        case 2:
            info[1] = u16();
            // The non-binary ushort-length types are followed by 5 collation bytes, which are
            // skipped.
            if (type != 0xA5 && type != 0xAD) {
                pos += 5;
            }
            break;
        default:
            info[1] = (int) readLong(bytes(4));
            // The text types carry 5 collation bytes and image does not.
            if (type != 0x22) {
                pos += 5;
            }
            if (withTable) {
                // In column metadata a table name follows, given as a 2-byte character count and
                // skipped.
                int n = u16();
                pos += 2 * n;
            }
        }
        return info;
    }

    /** 0 fixed, 1 byte length, 2 ushort length, 3 text pointer and long length. */
    private static int lengthKind(int type) {
        switch (type) {
        case 0x30: case 0x32: case 0x34: case 0x38: case 0x3A: case 0x3B: case 0x3C: case 0x3D: case 0x3E: case 0x7A: case 0x7F:
            return 0;
        case 0xA5: case 0xA7: case 0xAD: case 0xAF: case 0xE7: case 0xEF:
            return 2;
        case 0x22: case 0x23: case 0x63:
            return 3;
        default:
            return 1;
        }
    }

    /**
     * Byte sizes of the fixed-length types: 1, 2 or 8 for the listed codes and 4 for the rest.
     */
    private static int fixedLength(int type) {
        switch (type) {
        case 0x30: case 0x32:
            return 1;
        case 0x34:
            return 2;
        case 0x3C: case 0x3D: case 0x3E: case 0x7F:
            return 8;
        default:
            return 4;
        }
    }

    private byte[] readValue(int type, boolean inRow) {
        int n;
        switch (lengthKind(type)) {
        case 0:
            return bytes(fixedLength(type));
        case 1:
            n = u8();
            // For byte-length types a length of 0 means NULL.
            return n == 0 ? null : bytes(n);
        case 2:
            n = u16();
            // For ushort-length types 0xFFFF means NULL.
            return n == 0xFFFF ? null : bytes(n);
        default:
            if (inRow) {
                // In a row, a zero text-pointer length means NULL; otherwise the pointer and an
                // 8-byte timestamp are skipped before the 4-byte length.
                n = u8();
                if (n == 0) {
                    return null;
                }
                pos += n + 8; // text pointer and time stamp
            }
            n = (int) readLong(bytes(4));
            // A negative 4-byte length means NULL.
            return n < 0 ? null : bytes(n);
        }
    }

    private int u8() {
        // The mask gives 0 to 255 instead of a signed byte.
        return buf[pos++] & 0xFF;
    }

    private int u16() {
        pos += 2;
        // Little-endian: bytes 34 12 give 0x1234.
        return (buf[pos - 2] & 0xFF) | (buf[pos - 1] & 0xFF) << 8;
    }

    private byte[] bytes(int n) {
        byte[] b = new byte[n];
        System.arraycopy(buf, pos, b, 0, n);
        pos += n;
        return b;
    }

    private String bvarchar() {
        int n = u8();
        pos += n * 2;
        // n is a character count, so 2n bytes are consumed and decoded from their start.
        return decodeString(buf, pos - n * 2, n);
    }

    // ===========================================================================
    // Values
    // ===========================================================================

    /** A column or output value as a Java object. */
    Object decodeValue(byte[] b, int type, int scale) throws SQLException {
        if (b == null) {
            return null;
        }
        switch (type) {
        case 0x30: case 0x34: case 0x38: case 0x26: case 0x7F:
            // 8 bytes give a Long and 1 byte an unsigned Integer from 0 to 255; 2 and 4 bytes are
            // sign-extended, so FE FF gives -2.
            if (b.length == 8) {
                return new Long(readLong(b));
            }
            return new Integer(b.length == 1 ? b[0] & 0xFF : (int) readLong(b));
        case 0x32: case 0x68:
            return Boolean.valueOf(b[0] != 0);
        case 0x3B: case 0x3E: case 0x6D:
            // 4 bytes give a Float and 8 bytes a Double.
            return b.length == 4 ? (Object) new Float(Float.intBitsToFloat((int) readLong(b))) : new Double(Double.longBitsToDouble(readLong(b)));
        case 0x3C: case 0x7A: case 0x6E:
            // Money is in units of 1/10000: 12345 gives 1.2345.
            return BigDecimal.valueOf(readMoney(b, 0, b.length), 4);
        case 0x6A: case 0x6C: case 0x37: case 0x3F: {
            // Byte 0 is the sign (0 for negative) and the rest is a little-endian magnitude,
            // reversed here to big-endian. [1, 0x39, 0x30] with scale 2 gives 123.45.
            byte[] m = new byte[b.length - 1];
            for (int i = 1; i < b.length; i++) {
                m[b.length - 1 - i] = b[i];
            }
            BigInteger v = new BigInteger(1, m);
            return new BigDecimal(b[0] == 0 ? v.negate() : v, scale);
        }
        case 0x3A: case 0x3D: case 0x6F:
            return convertDateTime(b, type, null, 1);
        case 0x24: {
            StringBuffer s = new StringBuffer();
            // The first three groups are byte-reversed (3..0, 5 4, 7 6) and the last two are in
            // stored order; -1 places a dash.
            int[] order = { 3, 2, 1, 0, -1, 5, 4, -1, 7, 6, -1, 8, 9, -1, 10, 11, 12, 13, 14, 15 };
            for (int i = 0; i < order.length; i++) {
                if (order[i] < 0) {
                    s.append('-');
                } else {
                    s.append(HEX_DIGITS[(b[order[i]] >> 4) & 0x0F]).append(HEX_DIGITS[b[order[i]] & 0x0F]);
                }
            }
            return s.toString();
        }
        case 0xE7: case 0xEF: case 0x63:
            // UCS-2, so the character count is half the byte count.
            return decodeString(b, 0, b.length / 2);
        case 0xA7: case 0xAF: case 0x27: case 0x2F: case 0x23:
            // The single-byte text types are decoded through charsetName.
            return toString(b);
        default:
            return b;
        }
    }

    /** A datetime value as Timestamp (kind 1), Date (2) or Time (3) in the calendar's time zone. */
    Object convertDateTime(byte[] b, int type, Calendar cal, int kind) throws SQLException {
        if (b == null) {
            return null;
        }
        long millis;
        if (type == 0x3A || type == 0x3D || type == 0x6F) {
            // 4 bytes are unsigned days and minutes since 1900. 8 bytes are signed days and ticks
            // of 1/300 s, turned into ms by (ticks*10+1)/3: 300 ticks give 1000 and 1 tick gives
            // 3.
            millis = b.length == 4 ? BASE_1900 + (readLong(b, 0, 2) * 1440 + readLong(b, 2, 2)) * 60000L
                    : BASE_1900 + (int) readLong(b, 0, 4) * 86400000L + (readLong(b, 4, 4) * 10 + 1) / 3;
            // The UTC fields are copied as wall-clock time into cal's zone, or the default zone,
            // so the stored clock time is kept rather than shifted.
            Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(millis);
            Calendar c = cal == null ? new GregorianCalendar() : (Calendar) cal.clone();
            c.clear();
            c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DATE), utc.get(Calendar.HOUR_OF_DAY),
                    utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
            // Date results (kind 2) drop the milliseconds, and the time fields are zeroed next.
            c.set(Calendar.MILLISECOND, kind == 2 ? 0 : utc.get(Calendar.MILLISECOND));
            if (kind == 2) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
            } else if (kind == 3) {
                // Time results keep the clock time and move the date to the epoch day.
                c.set(1970, Calendar.JANUARY, 1);
            }
            millis = c.getTimeInMillis();
        } else {
            Object v = decodeValue(b, type, 0);
            // Other types are decoded to text and parsed by Timestamp.valueOf after trimming.
            millis = v instanceof Date ? ((Date) v).getTime() : Timestamp.valueOf(v.toString().trim()).getTime();
        }
        switch (kind) {
        case 2:
            return new java.sql.Date(millis);
        case 3:
            return new java.sql.Time(millis);
        default:
            return new Timestamp(millis);
        }
    }

    private static Calendar calendarOf(Date d) {
        Calendar c = new GregorianCalendar();
        c.setTime(d);
        return c;
    }

    /** The wall clock time of the calendar read as local time. */
    private static long toLocalMillis(Calendar c) {
        // The calendar's wall-clock fields are placed in a calendar of the default zone.
        Calendar l = new GregorianCalendar();
        l.clear();
        l.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND));
        l.set(Calendar.MILLISECOND, c.get(Calendar.MILLISECOND));
        return l.getTimeInMillis();
    }

    private static void writeDateTime(ByteArrayOutputStream b, Calendar c) {
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        // floorDiv makes dates before 1900 give a negative day count.
        write32(b, (int) Math.floorDiv(utc.getTimeInMillis() - BASE_1900, 86400000L));
        // Ticks are seconds times 300 plus the rounded ms times 0.3: 500 ms gives 150, and 999 ms
        // gives 300, the same count as a whole second.
        write32(b, ((c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) * 60 + c.get(Calendar.SECOND)) * 300
                + (c.get(Calendar.MILLISECOND) * 3 + 5) / 10);
    }

    /** Little-endian integer of the whole array, sign-extended. */
    static long readLong(byte[] b) {
        long v = readLong(b, 0, b.length);
        // Shorter arrays are sign-extended by shifting up and back: FE FF becomes 0xFFFE and then
        // -2.
        return b.length < 8 ? v << (64 - 8 * b.length) >> (64 - 8 * b.length) : v;
    }

    /** Unsigned little-endian integer of len bytes. */
    static long readLong(byte[] b, int off, int len) {
        long v = 0;
        // Looping from the last byte makes the first byte the least significant; at most 8 bytes
        // are read.
        for (int i = Math.min(len, 8); i-- > 0;) {
            v = v << 8 | (b[off + i] & 0xFF);
        }
        return v;
    }

    /** Money in units of 1/10000: 4 bytes, or 8 bytes with the high half first. */
    static long readMoney(byte[] b, int off, int len) {
        if (len == 4) {
            return (int) readLong(b, off, 4);
        }
        // 8-byte money stores its high 4 bytes first; each half is read unsigned and joined.
        return (readLong(b, off, 4) << 32) | readLong(b, off + 4, 4);
    }

    byte[] toBinary(String hex) throws SQLException {
        if (hex.startsWith("0x") || hex.startsWith("0X")) {
            hex = hex.substring(2);
        }
        try {
            // "0x1F2A" gives {0x1F, 0x2A}; an odd last digit is not read, and a non-hex pair gives
            // SQLState 22018.
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            return b;
        } catch (NumberFormatException e) {
            throw new SQLException("[TDS Driver]Not a hex value: " + hex, "22018");
        }
    }

    /** SQL text to its UCS-2 bytes. */
    byte[] encode(String s) {
        byte[] b = new byte[s.length() * 2];
        for (int i = 0; i < s.length(); i++) {
            // Each char becomes two bytes, low byte first.
            b[2 * i] = (byte) s.charAt(i);
            b[2 * i + 1] = (byte) (s.charAt(i) >> 8);
        }
        return b;
    }

    String decodeString(byte[] b, int off, int nChars) {
        char[] c = new char[nChars];
        for (int i = 0; i < nChars; i++) {
            c[i] = (char) ((b[off + 2 * i] & 0xFF) | (b[off + 2 * i + 1] & 0xFF) << 8);
        }
        return new String(c);
    }

    private String toString(byte[] b) {
        try {
            // UnsupportedEncodingException is an IOException, so an unknown charsetName falls back
            // to the platform encoding.
            return new String(b, charsetName);
        } catch (IOException e) {
            return new String(b);
        }
    }

    private byte[] toBytes(String s) {
        try {
            return s.getBytes(charsetName);
        } catch (IOException e) {
            return s.getBytes();
        }
    }

    private static void write16(ByteArrayOutputStream b, int v) {
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so this writes v low byte
        // first.
        b.write(v);
        b.write(v >> 8);
    }

    private static void write32(ByteArrayOutputStream b, int v) {
        write16(b, v);
        write16(b, v >> 16);
    }

    private static void writeBytes(ByteArrayOutputStream b, byte[] d) {
        b.write(d, 0, d.length);
    }

    // ===========================================================================
    // SQL escapes
    // ===========================================================================

    /** Expands the JDBC escapes {call}, {?=call}, {fn}, {d}, {t}, {ts}, {oj} and {escape}. */
    String expandEscapes(String sql, TdsStatement stmt, boolean plain) throws SQLException {
        // SQL without '{' holds no escapes and is returned as it is.
        if (sql.indexOf('{') < 0) {
            return sql;
        }
        StringBuffer s = new StringBuffer();
        char quote = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // Text inside '...', "..." or [...] is copied without looking for escapes.
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == '[') {
                quote = ']';
            } else if (c == '{') {
                // Finds the matching '}' by depth; braces inside quotes inside the escape are
                // ignored, but square brackets are not treated as quotes here.
                int depth = 0, j = i;
                char q = 0;
                for (; j < sql.length(); j++) {
                    char d = sql.charAt(j);
                    if (q != 0) {
                        q = d == q ? 0 : q;
                    } else if (d == '\'' || d == '"') {
                        q = d;
                    } else if (d == '{') {
                        depth++;
                    } else if (d == '}' && --depth == 0) {
                        break;
                    }
                }
                // Reaching the end without a match gives SQLState 22025.
                if (j == sql.length()) {
                    throw new SQLException("[TDS Driver]Unbalanced escape in '" + sql + '\'', "22025");
                }
                // Inner escapes are expanded first, then the outer one is translated, and scanning
                // resumes after its '}'.
                s.append(escape(expandEscapes(sql.substring(i + 1, j), stmt, plain).trim(), stmt));
                i = j;
                continue;
            }
            s.append(c);
        }
        return s.toString();
    }

    private String escape(String e, TdsStatement stmt) throws SQLException {
        int sp = 0;
        // The key is the leading run of letters, lower-cased.
        while (sp < e.length() && Character.isLetter(e.charAt(sp))) {
            sp++;
        }
        String key = e.substring(0, sp).toLowerCase(), rest = e.substring(sp).trim();
        // {?=call proc(?)} sets the statement's closed flag, which readResponse checks for the
        // return status. The inner call expands to "exec proc ?", whose first 5 chars are dropped,
        // giving "exec ? proc ?".
        if (e.startsWith("?")) { // {?=call proc(...)}: the return status is the first parameter
            if (stmt != null) {
                stmt.closed = true;
            }
            return "exec ? " + escape(e.substring(e.indexOf('=') + 1).trim(), null).substring(5);
        }
        if (key.equals("call")) {
            int p = rest.indexOf('(');
            if (p < 0) {
                return "exec " + rest;
            }
            // Arguments are taken between the first '(' and the last ')': {call proc(?, ?)} gives
            // "exec proc ?, ?".
            return "exec " + rest.substring(0, p).trim() + ' ' + rest.substring(p + 1, rest.lastIndexOf(')')).trim();
        }
        if (key.equals("fn")) {
            return FunctionEscapes.translate(rest);
        }
        if (key.equals("d") || key.equals("ts")) {
            // {d ...} and {ts ...} become a CAST of their literal to datetime.
            return "CAST(" + rest + " AS datetime)";
        }
        if (key.equals("t")) {
            // Time and outer-join escapes keep their bodies as they are.
            return rest;
        }
        if (key.equals("oj")) {
            return rest;
        }
        if (key.equals("escape")) {
            return "ESCAPE " + rest;
        }
        // An unknown keyword is left in braces.
        return '{' + e + '}';
    }

    // ===========================================================================
    // java.sql.Connection
    // ===========================================================================

    /** Runs SQL of the driver itself. */
    private void execute(String sql) throws SQLException {
        // Holding the lock from send to read keeps another execute from taking this command's
        // reply.
        synchronized (this) {
            sendCommand((byte) 1, sql);
            logger.log(sql);
            readResponse(null, null, null);
        }
    }

    public Statement createStatement() throws SQLException {
        return new TdsStatement(this);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        return new TdsStatement(this, resultSetType, resultSetConcurrency);
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int holdability) throws SQLException {
        return new TdsStatement(this, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        return new TdsPreparedStatement(this, sql);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return new TdsPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int holdability)
            throws SQLException {
        return new TdsPreparedStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        return new TdsCallableStatement(this, sql);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        return new TdsCallableStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int holdability)
            throws SQLException {
        return new TdsCallableStatement(this, sql, resultSetType, resultSetConcurrency);
    }

    public String nativeSQL(String sql) throws SQLException {
        // No statement is passed, so {?=call} marks nothing.
        return expandEscapes(sql, null, false);
    }

    public void setAutoCommit(boolean on) throws SQLException {
        // A SET is sent only on a change, and the flag is updated only after it succeeds.
        if (on != autoCommit) {
            // Turning auto-commit on first commits any open transaction, then switches implicit
            // transactions off.
            execute(on ? "IF @@TRANCOUNT > 0 COMMIT TRAN SET IMPLICIT_TRANSACTIONS OFF" : "SET IMPLICIT_TRANSACTIONS ON");
            autoCommit = on;
        }
    }

    public boolean getAutoCommit() {
        return autoCommit;
    }

    public void commit() throws SQLException {
        // The @@TRANCOUNT guard makes commit and rollback harmless when no transaction is open.
        execute("IF @@TRANCOUNT > 0 COMMIT TRAN");
    }

    public void rollback() throws SQLException {
        execute("IF @@TRANCOUNT > 0 ROLLBACK TRAN");
    }

    public void close() throws SQLException {
        // A rollback is tried only in manual-commit mode; its failure is ignored so the socket
        // still closes.
        if (socket != null && rollbackOnClose && !autoCommit) {
            try {
                rollback();
            } catch (SQLException ignore) {
            }
        }
        closeSocket();
    }

    private void closeSocket() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignore) {
        }
        // Nulling the streams makes later sends and reads fail with 08003 and isClosed return
        // true.
        socket = null;
        in = null;
        out = null;
    }

    public boolean isClosed() {
        return socket == null;
    }

    public DatabaseMetaData getMetaData() {
        return serverInfo;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setCatalog(String catalog) throws SQLException {
        execute("USE " + catalog);
    }

    public String getCatalog() {
        return database;
    }

    public void setTransactionIsolation(int level) throws SQLException {
        String[] names = { "READ UNCOMMITTED", "READ COMMITTED", null, "REPEATABLE READ", null, null, null, "SERIALIZABLE" };
        // The level is an index into names after subtracting 1: 1, 2, 4 and 8 are accepted, while
        // 3, 5, 6, 7 and values out of range give S1009.
        if (level < 1 || level > 8 || names[level - 1] == null) {
            throw new SQLException("[TDS Driver]Invalid transaction isolation level: " + level, "S1009");
        }
        execute("SET TRANSACTION ISOLATION LEVEL " + names[level - 1]);
        // The level is stored only after the server accepted it.
        isolation = level;
    }

    public int getTransactionIsolation() {
        return isolation;
    }

    public SQLWarning getWarnings() {
        return warnings;
    }

    public void clearWarnings() {
        warnings = null;
    }

    public Map getTypeMap() {
        return typeMap;
    }

    public void setTypeMap(Map map) {
        typeMap = map;
    }

    /**
     * Holdability is not stored; getHoldability returns a fixed value.
     */
    public void setHoldability(int holdability) {
    }

    public int getHoldability() {
        return ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public Savepoint setSavepoint() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public boolean isValid(int timeout) {
        // No round trip is made, and the timeout is not used.
        return !isClosed();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        throw new SQLClientInfoException();
    }

    public String getClientInfo(String name) {
        return null;
    }

    public Properties getClientInfo() {
        return new Properties();
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void setSchema(String schema) {
    }

    public String getSchema() {
        return null;
    }

    public void abort(Executor executor) {
        // The socket is closed at once, without the rollback that close may do.
        closeSocket();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public int getNetworkTimeout() {
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself is returned; nothing is wrapped.
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("[TDS Driver]Not a wrapper for " + iface);
    }

    public boolean isWrapperFor(Class iface) {
        return iface.isInstance(this);
    }
}
