/*
 * Forwards every PreparedStatement call to the driver's statement held by StatementHandle, running
 * the handle's checkOpen first, so nothing reaches the driver when that check throws. Only
 * executeQuery wraps its own result set; execute returns a flag, and the caller then fetches
 * results through the inherited getResultSet, which wraps them too. Parameter indexes pass through
 * unchanged and start at 1, as JDBC defines.
 */
package com.inet.pool;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A prepared statement of a pooled connection. */
public class PooledPreparedStatement extends StatementHandle implements PreparedStatement {

    /**
     * The statement is stored in the inherited Statement field; each method casts it back, which
     * holds as long as that package-visible field is not replaced by another kind of statement.
     */
    public PooledPreparedStatement(ConnectionHandle guard, PreparedStatement statement) {
        super(guard, statement);
    }

    public ResultSet executeQuery() throws SQLException {
        guard.checkOpen();
        // wrap turns a null result into null and otherwise ties the result set to the handle and
        // this statement.
        return wrap(((PreparedStatement) statement).executeQuery());
    }

    /**
     * Adds the parameters set so far as one batch entry; the inherited executeBatch runs them all.
     */
    public void addBatch() throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).addBatch();
    }

    /**
     * Clears the current parameter values on the driver statement; entries already added to the
     * batch stay.
     */
    public void clearParameters() throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).clearParameters();
    }

    /**
     * True means the first result is a result set, to be read with getResultSet so that it gets
     * wrapped; false means an update count or no result.
     */
    public boolean execute() throws SQLException {
        guard.checkOpen();
        return ((PreparedStatement) statement).execute();
    }

    /**
     * Returns the driver's row count directly; there is nothing to wrap.
     */
    public int executeUpdate() throws SQLException {
        guard.checkOpen();
        return ((PreparedStatement) statement).executeUpdate();
    }

    /**
     * Returned as the driver gives it, not wrapped.
     */
    public java.sql.ResultSetMetaData getMetaData() throws SQLException {
        guard.checkOpen();
        return ((PreparedStatement) statement).getMetaData();
    }

    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        guard.checkOpen();
        return ((PreparedStatement) statement).getParameterMetaData();
    }

    public void setArray(int n, java.sql.Array array) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setArray(n, array);
    }

    public void setAsciiStream(int n, java.io.InputStream inputStream) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(n, inputStream);
    }

    /**
     * The int and long overloads pass the length on unchanged; the overload without a length
     * leaves the driver to read the stream to its end.
     */
    public void setAsciiStream(int n1, java.io.InputStream inputStream, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(n1, inputStream, n2);
    }

    public void setAsciiStream(int n, java.io.InputStream inputStream, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setAsciiStream(n, inputStream, l);
    }

    public void setBigDecimal(int n, java.math.BigDecimal bigDecimal) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBigDecimal(n, bigDecimal);
    }

    public void setBinaryStream(int n, java.io.InputStream inputStream) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(n, inputStream);
    }

    /**
     * Same length handling as setAsciiStream: int here, long in the next overload.
     */
    public void setBinaryStream(int n1, java.io.InputStream inputStream, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(n1, inputStream, n2);
    }

    public void setBinaryStream(int n, java.io.InputStream inputStream, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBinaryStream(n, inputStream, l);
    }

    public void setBlob(int n, java.io.InputStream inputStream) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBlob(n, inputStream);
    }

    /**
     * The long gives the number of bytes in the stream.
     */
    public void setBlob(int n, java.io.InputStream inputStream, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBlob(n, inputStream, l);
    }

    public void setBlob(int n, java.sql.Blob blob) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBlob(n, blob);
    }

    public void setBoolean(int n, boolean b) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBoolean(n, b);
    }

    public void setByte(int n, byte x) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setByte(n, x);
    }

    public void setBytes(int n, byte[] bytes) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setBytes(n, bytes);
    }

    public void setCharacterStream(int n, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(n, reader);
    }

    /**
     * The length is counted in characters, since a Reader supplies characters.
     */
    public void setCharacterStream(int n1, java.io.Reader reader, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(n1, reader, n2);
    }

    public void setCharacterStream(int n, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setCharacterStream(n, reader, l);
    }

    /**
     * Without a length, the driver reads the reader up to its end.
     */
    public void setClob(int n, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setClob(n, reader);
    }

    public void setClob(int n, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setClob(n, reader, l);
    }

    public void setClob(int n, java.sql.Clob clob) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setClob(n, clob);
    }

    public void setDate(int n, java.sql.Date date) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setDate(n, date);
    }

    /**
     * The calendar is handed to the driver as is, to build the date with its time zone.
     */
    public void setDate(int n, java.sql.Date date, java.util.Calendar calendar) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setDate(n, date, calendar);
    }

    public void setDouble(int n, double x) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setDouble(n, x);
    }

    public void setFloat(int n, float x) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setFloat(n, x);
    }

    /**
     * n1 is the parameter index and n2 the value.
     */
    public void setInt(int n1, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setInt(n1, n2);
    }

    public void setLong(int n, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setLong(n, l);
    }

    /**
     * For national character columns; this overload reads to the end, the next one adds a length
     * in characters.
     */
    public void setNCharacterStream(int n, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNCharacterStream(n, reader);
    }

    public void setNCharacterStream(int n, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNCharacterStream(n, reader, l);
    }

    /**
     * Without a length, the driver reads the reader up to its end.
     */
    public void setNClob(int n, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNClob(n, reader);
    }

    public void setNClob(int n, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNClob(n, reader, l);
    }

    public void setNClob(int n, java.sql.NClob nClob) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNClob(n, nClob);
    }

    public void setNString(int n, String string) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNString(n, string);
    }

    /**
     * n2 is the SQL type code, as in java.sql.Types, sent with the null.
     */
    public void setNull(int n1, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNull(n1, n2);
    }

    /**
     * The extra string is the type name, passed on for user-defined and reference types.
     */
    public void setNull(int n1, int n2, String string) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setNull(n1, n2, string);
    }

    /**
     * The driver picks the SQL type from the Java class of the object.
     */
    public void setObject(int n, Object object) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setObject(n, object);
    }

    /**
     * n2 is the target SQL type the driver converts the object to.
     */
    public void setObject(int n1, Object object, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setObject(n1, object, n2);
    }

    /**
     * n3 is the scale for decimal and numeric targets, or the length for stream and reader
     * objects.
     */
    public void setObject(int n1, Object object, int n2, int n3) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setObject(n1, object, n2, n3);
    }

    public void setRef(int n, java.sql.Ref ref) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setRef(n, ref);
    }

    public void setRowId(int n, java.sql.RowId rowId) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setRowId(n, rowId);
    }

    public void setSQLXML(int n, java.sql.SQLXML sqlxml) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setSQLXML(n, sqlxml);
    }

    public void setShort(int n, short x) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setShort(n, x);
    }

    public void setString(int n, String string) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setString(n, string);
    }

    public void setTime(int n, java.sql.Time time) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setTime(n, time);
    }

    /**
     * Same calendar handling as setDate.
     */
    public void setTime(int n, java.sql.Time time, java.util.Calendar calendar) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setTime(n, time, calendar);
    }

    public void setTimestamp(int n, java.sql.Timestamp timestamp) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setTimestamp(n, timestamp);
    }

    /**
     * The calendar supplies the time zone used to build the timestamp.
     */
    public void setTimestamp(int n, java.sql.Timestamp timestamp, java.util.Calendar calendar) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setTimestamp(n, timestamp, calendar);
    }

    public void setURL(int n, java.net.URL url) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setURL(n, url);
    }

    /**
     * n2 is the stream length in bytes.
     */
    public void setUnicodeStream(int n1, java.io.InputStream inputStream, int n2) throws SQLException {
        guard.checkOpen();
        ((PreparedStatement) statement).setUnicodeStream(n1, inputStream, n2);
    }
}
