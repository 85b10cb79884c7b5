/*
 * Reads the output parameters of a stored procedure call. It adds output registration and typed
 * getters on top of the prepared statement. Parameter number n lives in slot n*2 of the inherited
 * arrays, so every method doubles the index before it touches paramTypes, outputEnabled,
 * outputFlags, outputValues, outputTypes or outputLengths. A parameter must first be registered
 * through registerOutParameter; the getters then read the raw bytes in outputValues, which this
 * class only allocates, and either decode them through the connection or interpret them directly
 * by the type code in outputTypes. Every getter that reads a value updates the shared lastWasNull
 * flag that wasNull reports. Access by parameter name, and the JDBC 4 getters and setters, throw
 * SQLFeatureNotSupportedException.
 */
package com.inet.tds;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 *  This class is used to execute SQL stored procedures with input
 *  and output parameters.
 */
public class TdsCallableStatement extends TdsPreparedStatement implements CallableStatement {
    /**
     * true if the last read output parameter was SQL NULL
     */
    boolean lastWasNull = false;

    /**
     *
     * @param c the connection
     * @param sql SQL string
     * @throws SQLException SQL exception is generated
     */
    TdsCallableStatement(TdsConnection c, String sql) throws java.sql.SQLException {
        super(c, sql);
        // The three arrays match outputSlots in length, so the doubled slot index used by every
        // getter points at the same entry in each of them. outputSlots must already be set by the
        // superclass constructor, because its length is read here.
        outputValues = new Object[outputSlots.length];
        outputLengths = new int[outputSlots.length];
        outputTypes = new int[outputSlots.length];
    }

    /**
     *
     * @param c the connection
     * @param sql SQL string
     * @param resultSetType int
     * @param resultSetConcurrency int
     * @throws SQLException SQL exception is generated
     */
    TdsCallableStatement(TdsConnection c, String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        super(c, sql, resultSetType, resultSetConcurrency);
        // Same allocation as the two-argument constructor; the result set type and concurrency go
        // only to the superclass.
        outputValues = new Object[outputSlots.length];
        outputLengths = new int[outputSlots.length];
        outputTypes = new int[outputSlots.length];
    }

    /**
     * Registers with a default scale of 4, which setOutParam keeps only for NUMERIC and DECIMAL.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws java.sql.SQLException {
        setOutParam(parameterIndex, 4, sqlType);
    }

    /**
     * setOutParam takes the scale before the type, so the arguments are swapped in this call.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws java.sql.SQLException {
        setOutParam(parameterIndex, scale, sqlType);
    }

    /**
     * The type name is ignored; registration is the same as the two-argument form with scale 4.
     */
    @Override
    public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws java.sql.SQLException {
        setOutParam(paramIndex, 4, sqlType);
    }

    /**
     * Marks 1-based parameter i as an output at slot i*2 and records its SQL type, plus the scale
     * in outputFlags for NUMERIC or DECIMAL. Valid i starts at 1 and must keep i*2 below
     * outputSlots.length: with a length of 7, parameters 1 to 3 are accepted and 4 (slot 8) is
     * rejected. A very large i whose doubled value overflows to zero or below is rejected by the
     * same check.
     */
    private void setOutParam(int i, int scale, int sqlType) throws java.sql.SQLException {
        int index = i * 2;
        if (index >= outputSlots.length || index <= 0) {
            throw new java.sql.SQLException("Parameter index out of range:" + i);
        }
        // Only for parameter 1, and only while the inherited closed flag is set, the caller's type
        // is replaced by the fixed code -12342 before it is stored.
        if (index == 2 && closed) {
            sqlType = -12342;
        }
        // Other types leave outputFlags untouched, so a scale from an earlier NUMERIC registration
        // of the same slot stays in place.
        if (sqlType == java.sql.Types.NUMERIC || sqlType == java.sql.Types.DECIMAL) {
            outputFlags[index] = scale;
        }
        paramTypes[index] = sqlType;
        outputEnabled[index] = true;
        outputsPending = true;
    }

    @Override
    public boolean wasNull() throws java.sql.SQLException {
        return lastWasNull;
    }

    @Override
    public Timestamp getTimestamp(int i) throws java.sql.SQLException {
        // getRawValue decodes the slot and sets lastWasNull; an SQL NULL comes back as null.
        Object r = getRawValue(i);
        if (r == null) {
            return null;
        }
        try {
            // A decoded Timestamp is returned as it is; for any other type the ClassCastException
            // is swallowed so the text fallback below runs.
            return (Timestamp) r;
        } catch (Exception e) {
        }
        try {
            // After trimming, the text must be in the JDBC escape form yyyy-mm-dd hh:mm:ss with
            // optional fractional seconds; anything else becomes an SQLException that quotes the
            // value.
            return Timestamp.valueOf(r.toString().trim());
        } catch (Exception e) {
            throw new java.sql.SQLException("[TDS Driver]Can't convert '" + r + "' to Timestamp.");
        }
    }
    @Override
    public Time getTime(int i) throws java.sql.SQLException {
        Object r = getRawValue(i);
        if (r == null) {
            return null;
        }

        try {
            // Keeps only the hour, minute and second of a decoded Timestamp, dropping the date and
            // any fractional seconds.
            return new Time(((Timestamp) r).getHours(), ((Timestamp) r).getMinutes(), ((Timestamp) r).getSeconds());
        } catch (Exception e) {
        }
        try {
            // Falls back to parsing trimmed hh:mm:ss text; any other format raises SQLException.
            return Time.valueOf(r.toString().trim());
        } catch (Exception e) {
            throw new java.sql.SQLException("[TDS Driver]Can't convert '" + r + "' to Time.");
        }
    }
    @Override
    public String getString(int i) throws java.sql.SQLException {

        Object r = getRawValue(i);
        if (r == null) {
            return null;
        }
        if (r instanceof String) {
            return (String) r;
        }
        // Booleans map to "1" and "0", not to true and false.
        if (r instanceof Boolean) {
            if (((Boolean) r).booleanValue()) {
                return "1";
            }
            return "0";
        }
        if (r instanceof byte[]) {
            // Binary values come back as hex text from TdsStatement.bytesToHex, not as characters.
            return TdsStatement.bytesToHex((byte[]) r);
        }
        return r.toString();
    }
    @Override
    public short getShort(int i) throws java.sql.SQLException {
        // Clamps rather than wraps: a stored 40000 returns 32767 and -40000 returns -32768, where
        // a plain cast would give -25536. NULL gives 0, with wasNull set by getLong.
        long l = getLong(i);
        if (l > Short.MAX_VALUE) {
            return Short.MAX_VALUE;
        }
        if (l < Short.MIN_VALUE) {
            return Short.MIN_VALUE;
        }
        return (short) l;
    }
    /**
     * Turns 1-based parameter number i into its slot index i*2. It rejects numbers whose slot is
     * below 1 or at or past the end of outputValues, and parameters that were never registered.
     * Both errors use SQLState S1002, and the messages halve the slot back to the caller's number.
     */
    private int checkParamIndex(int i) throws java.sql.SQLException {
        i *= 2;
        if (i < 1 || i >= outputValues.length || !outputEnabled[i]) {
            if (!outputEnabled[i]) {
                throw new java.sql.SQLException("[TDS Driver]parameter " + (i / 2) + " wasn't registered", "S1002", 0);
            } else {
                throw new java.sql.SQLException("[TDS Driver]invalid parameter " + (i / 2), "S1002", 0);
            }
        }
        return i;
    }
    /**
     * Produces the decoded Java value of a registered parameter by passing the slot's stored
     * bytes, type code and length to connection.decodeValue. The stored value is cast to byte[],
     * so a slot must hold raw bytes or null.
     */
    private Object getRawValue(int i) throws java.sql.SQLException {
        i = checkParamIndex(i);
        Object b = outputValues[i];
        Object r = connection.decodeValue((byte[]) b, outputTypes[i], outputLengths[i]);
        lastWasNull = r == null;
        return r;
    }
    /**
     * Chooses by the SQL type given at registration, not by the type code. DATE and TIME go
     * through the converting getters so the result has that JDBC class; every other type returns
     * whatever decodeValue produced.
     */
    @Override
    public Object getObject(int i) throws java.sql.SQLException {
        switch (paramTypes[checkParamIndex(i)]) {
            case java.sql.Types.DATE:
                return getDate(i);
            case java.sql.Types.TIME:
                return getTime(i);
            default:
                return getRawValue(i);
        }
    }
    /**
     * Reads the raw bytes directly by the type code in outputTypes where it can, so most numeric
     * results skip decoding into an object. Null or zero-length bytes count as SQL NULL and return
     * 0.
     */
    @Override
    public long getLong(int i) throws java.sql.SQLException {
        byte[] b = getBytes(i);
        // Replaces the flag that getBytes set, so an empty array also reads as NULL.
        lastWasNull = b == null || b.length == 0;
        if (lastWasNull) {
            return 0;
        }
        // Same slot that getBytes has just validated.
        int index = i * 2;
        switch (outputTypes[index]) {
            // integer and bit types
            case 38:
            case 48:
            case 50:
            case 52:
            case 56:
            case 104:
                // A single byte is read unsigned, so 0xFF yields 255, not -1; longer values go to
                // TdsConnection.readLong.
                if (b.length == 1) {
                    return b[0] & 255;
                }
                return TdsConnection.readLong(b);
            // floating point types
            case 59:
            case 62:
            case 109:
                // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
                return (long) getDouble(i);
            // decimal and numeric: sign byte followed by the unscaled value
            case 106:
            case 108: {
                // Reads the unscaled magnitude from byte 1 onward, then drops outputLengths[index]
                // decimal digits by integer division. With unscaled 12345 and 2 in that slot, the
                // loop leaves 123.
                long l = TdsConnection.readLong(b, 1, b.length - 1);
                // k-- > 0 runs the body exactly outputLengths[index] times, and not at all when
                // that value is 0 or negative.
                for (int k = outputLengths[index]; k-- > 0;) {
                    l /= 10;
                }
                // Byte 0 holds the sign, and 0 makes the result negative, so -123.45 becomes -123
                // (truncated toward zero).
                return b[0] == 0 ? -l : l;
            }
            default: {
                Object r = getRawValue(i);
                // Other type codes are decoded first. Text that Long.parseLong rejects throws
                // NumberFormatException, which getBoolean catches.
                return r instanceof Number ? ((Number) r).longValue() : Long.parseLong(r.toString().trim());
            }
        }
    }
    @Override
    public int getInt(int i) throws java.sql.SQLException {
        // Clamps to the int range like getShort: 3000000000 returns 2147483647.
        long l = getLong(i);
        if (l > 0x7FFFFFFF) {
            return Integer.MAX_VALUE;
        }

        // -0x7FFFFFFF - 1 equals Integer.MIN_VALUE, the lower clamp.
        if (l < (-0x7FFFFFFF - 1)) {
            return -0x7FFFFFFF - 1;
        }
        return (int) l;
    }
    @Override
    public float getFloat(int i) throws java.sql.SQLException {
        // Narrowing may lose precision, and a double beyond float range becomes infinity. NULL
        // gives 0, with wasNull set by getDouble.
        return (float) getDouble(i);
    }
    /**
     * Like getLong, reads the raw bytes by type code; null or empty bytes return 0 and mark NULL.
     */
    @Override
    public double getDouble(int i) throws java.sql.SQLException {
        byte b[] = getBytes(i);
        lastWasNull = b == null || b.length == 0;
        if (lastWasNull) {
            return 0;
        }
        switch (outputTypes[i * 2]) {
            // integer and bit types
            case 38:
            case 48:
            case 50:
            case 52:
            case 56:
            case 104:
                // Integer bytes are read as a long and widened; values beyond 2^53 can lose their
                // lowest digits.
                return TdsConnection.readLong(b);
            // floating point types
            case 59:
            case 62:
            case 109: {
                // The bytes are read as one integer and reinterpreted as IEEE bits: 4 bytes as a
                // float, 8 as a double. Any other length raises SQLException.
                long l = TdsConnection.readLong(b);
                switch (b.length) {
                    case 4:
                        return Float.intBitsToFloat((int) l);
                    case 8:
                        return Double.longBitsToDouble(l);
                    default:
                        throw new java.sql.SQLException("[TDS Driver]Unknown float data type. length:" + b.length);
                }
            }
            // currency types
            case 60:
            case 110:
            case 122:
                switch (b.length) {
                    case 4:
                    case 8:
                        // Money is stored as a fixed-point integer in ten-thousandths, so a raw
                        // 123456 yields 12.3456. Only 4- and 8-byte forms are accepted.
                        return TdsConnection.readMoney(b, 0, b.length) / 10000.0;
                    default:
                        throw new java.sql.SQLException("[TDS Driver]Unknown currency data type. length:" + b.length);
                }
            default: {
                Object r = getRawValue(i);
                // A decoded Number gives its double value; anything else is parsed from its text.
                return r instanceof Number ? ((Number) r).doubleValue() : Double.valueOf(r.toString()).doubleValue();
            }
        }
    }

    @Override
    public Date getDate(int i) throws java.sql.SQLException {

        Object r = getRawValue(i);
        if (r == null) {
            return null;
        }

        try {
            // Passes year, month and day from a decoded Timestamp in the offset form that the
            // deprecated getters return, which the deprecated Date constructor expects. The time
            // of day is dropped.
            return new Date(((Timestamp) r).getYear(), ((Timestamp) r).getMonth(), ((Timestamp) r).getDate());
        } catch (Exception e) {
        }
        try {
            // The fallback text must be yyyy-mm-dd after trimming.
            return Date.valueOf(r.toString().trim());
        } catch (Exception e) {
            throw new java.sql.SQLException("[TDS Driver]Can't convert '" + r + "' to Date.");
        }
    }
    /**
     * Gives the stored bytes of a registered parameter without decoding, and sets lastWasNull only
     * for a null array. It checks the slot itself, with the same S1002 errors, instead of calling
     * checkParamIndex. The array itself is returned, not a copy, so a caller that changes it
     * changes the slot.
     */
    @Override
    public byte[] getBytes(int i) throws java.sql.SQLException {
        i *= 2;
        if (i <= 0 || i > outputValues.length || !outputEnabled[i]) {
            if (!outputEnabled[i]) {
                throw new java.sql.SQLException("[TDS Driver]parameter " + (i / 2) + " wasn't registered", "S1002", 0);
            } else {
                throw new java.sql.SQLException("[TDS Driver]invalid parameter " + (i / 2), "S1002", 0);
            }
        }
        Object b = outputValues[i];
        lastWasNull = b == null;
        return ((byte[]) b);
    }

    /**
     * Clamps like getShort: 200 returns 127 and -200 returns -128.
     */
    @Override
    public byte getByte(int i) throws java.sql.SQLException {
        long l = getLong(i);
        if (l > Byte.MAX_VALUE) {
            return Byte.MAX_VALUE;
        }

        if (l < Byte.MIN_VALUE) {
            return Byte.MIN_VALUE;
        }
        return (byte) l;
    }
    /**
     * Any nonzero numeric value is true, and NULL reads as false. When getLong cannot parse text,
     * the first letter decides: "True" and "t" give true, while "false" or "yes" give false. Empty
     * text or a non-string value is rethrown as SQLException through TdsDriver.toSqlException.
     */
    @Override
    public boolean getBoolean(int i) throws java.sql.SQLException {
        try {
            return getLong(i) != 0;
        } catch (NumberFormatException e) {
            Object o = getRawValue(i);
            if (o instanceof String && ((String) o).length() > 0) {
                return ((String) o).toLowerCase().charAt(0) == 't';
            }
            throw TdsDriver.toSqlException(e);
        }
    }

    /**
     * @deprecated
     */
    @Override
    public BigDecimal getBigDecimal(int i, int scale) throws java.sql.SQLException {
        // Rescales with half-even rounding only when the scales differ: 2.345 at scale 2 gives
        // 2.34 and 2.355 gives 2.36, while a larger scale pads zeros. NULL returns null.
        BigDecimal n = getBigDecimal(i);
        if (n == null) {
            return null;
        }
        if (n.scale() != scale) {
            return n.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
        }
        return n;
    }
    /**
     * A decoded BigDecimal is returned unchanged. Any other Number goes through new
     * BigDecimal(double), which keeps the full binary expansion, so a Float 0.1 becomes
     * 0.100000001490116119384765625. A decoded value that is not a Number makes the cast throw
     * ClassCastException.
     */
    @Override
    public BigDecimal getBigDecimal(int i) throws java.sql.SQLException {

        Number n = (Number) getRawValue(i);
        if (n == null) {
            return null;
        }
        if (n instanceof BigDecimal) {
            return (BigDecimal) n;
        }
        return new BigDecimal(n.doubleValue());
    }
    /**
     * Type maps, refs and arrays are not supported by index either; they report SQLState IM001.
     */
    @Override
    public Object getObject(int parameterIndex, Map map) throws java.sql.SQLException {
        throw new java.sql.SQLException("[TDS Driver]Function not supported", "IM001");
    }
    @Override
    public Ref getRef(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLException("[TDS Driver]Function not supported", "IM001");
    }

    /**
     * Blob and Clob share getLob and differ only in the flag they pass on.
     */
    @Override
    public Blob getBlob(int i) throws java.sql.SQLException {
        return getLob(i, false);
    }
    @Override
    public Clob getClob(int i) throws java.sql.SQLException {
        return getLob(i, true);
    }
    /**
     * Wraps the raw slot bytes, not a decoded value, in a TdsLob together with the connection and
     * type code. A NULL parameter gives null instead of an empty LOB.
     */
    private TdsLob getLob(int i, boolean isclob) throws java.sql.SQLException {
        byte b[] = getBytes(i);
        if (b == null) {
            return null;
        }
        return new TdsLob(b, connection, isclob, outputTypes[i * 2]);
    }
    @Override
    public Array getArray(int parameterIndex) throws java.sql.SQLException {
        throw new java.sql.SQLException("[TDS Driver]Function not supported", "IM001");
    }
    /**
     * The Calendar variants hand the raw bytes and type code to connection.convertDateTime, whose
     * last argument differs for each requested class, and cast the result to that class. They skip
     * getRawValue, so lastWasNull comes only from getBytes.
     */
    @Override
    public Date getDate(int i, Calendar cal) throws java.sql.SQLException {
        return (Date) connection.convertDateTime(getBytes(i), outputTypes[i * 2], cal, 2);
    }
    @Override
    public Time getTime(int i, Calendar cal) throws java.sql.SQLException {
        return (Time) connection.convertDateTime(getBytes(i), outputTypes[i * 2], cal, 3);
    }
    @Override
    public Timestamp getTimestamp(int i, Calendar cal) throws java.sql.SQLException {
        return (Timestamp) connection.convertDateTime(getBytes(i), outputTypes[i * 2], cal, 1);
    }

    /**
     * From here to the end of the class, every method throws SQLFeatureNotSupportedException,
     * whether it takes a name or a number. This covers named parameters and the stream, national
     * character, RowId, SQLXML, URL and class-typed getObject accessors.
     */
    public Array getArray(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public BigDecimal getBigDecimal(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Blob getBlob(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean getBoolean(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public byte getByte(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public byte[] getBytes(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.Reader getCharacterStream(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.Reader getCharacterStream(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Clob getClob(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Date getDate(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Date getDate(String string, Calendar calendar) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public double getDouble(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public float getFloat(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int getInt(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public long getLong(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.Reader getNCharacterStream(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.Reader getNCharacterStream(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public String getNString(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public String getNString(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object getObject(int n, Class classValue) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object getObject(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object getObject(String string, Class classValue) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object getObject(String string, Map map) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Ref getRef(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public short getShort(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public String getString(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Time getTime(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Time getTime(String string, Calendar calendar) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Timestamp getTimestamp(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Timestamp getTimestamp(String string, Calendar calendar) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Named registration is rejected too, so outputs can only be registered by number through
     * setOutParam.
     */
    public void registerOutParameter(String string, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String string, int n1, int n2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void registerOutParameter(String string1, int n, String string2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Every setter that takes a parameter name throws as well, including those for streams, LOBs,
     * dates and null.
     */
    public void setAsciiStream(String string, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String string, java.io.InputStream inputStream, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String string, java.io.InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBigDecimal(String string, BigDecimal bigDecimal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String string, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String string, java.io.InputStream inputStream, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String string, java.io.InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(String string, java.io.InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(String string, java.io.InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(String string, Blob blob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBoolean(String string, boolean b) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setByte(String string, byte x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBytes(String string, byte[] bytes) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String string, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String string, java.io.Reader reader, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String string, java.io.Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(String string, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(String string, java.io.Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(String string, Clob clob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setDate(String string, Date date) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setDate(String string, Date date, Calendar calendar) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setDouble(String string, double x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setFloat(String string, float x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setInt(String string, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setLong(String string, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String string, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String string, java.io.Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(String string, java.io.Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(String string, java.io.Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(String string, java.sql.NClob nClob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNString(String string1, String string2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNull(String string, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNull(String string1, int n, String string2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setObject(String string, Object object) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setObject(String string, Object object, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setObject(String string, Object object, int n1, int n2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setRowId(String string, java.sql.RowId rowId) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setSQLXML(String string, java.sql.SQLXML sqlxml) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setShort(String string, short x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setString(String string1, String string2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setTime(String string, Time time) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setTime(String string, Time time, Calendar calendar) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String string, Timestamp timestamp) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setTimestamp(String string, Timestamp timestamp, Calendar calendar) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setURL(String string, java.net.URL url) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
