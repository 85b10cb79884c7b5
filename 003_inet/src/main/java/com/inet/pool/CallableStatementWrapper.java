/*
 * Wraps a driver CallableStatement handed out by the pool, so callers read OUT parameters,
 * register them and bind named inputs through this object rather than the driver's statement.
 * Every method follows one pattern: call guard.checkOpen() first, then cast the inherited
 * statement field to CallableStatement and pass the arguments on unchanged, returning the driver's
 * result as is. Indexed and named overloads go to the matching driver method, and no value is
 * converted, cached or counted here. Because the check runs first, an exception from it stops the
 * call before the driver statement is touched.
 */
package com.inet.pool;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Gets guard and statement from PooledPreparedStatement. That superclass also supplies the indexed
 * set methods, since none are declared here and the class is not abstract.
 */
public class CallableStatementWrapper extends PooledPreparedStatement implements CallableStatement {

    /**
     * The casts in every method below succeed only while the inherited statement field refers to a
     * CallableStatement, such as the one passed to this constructor.
     */
    public CallableStatementWrapper(ConnectionHandle con, CallableStatement stmt) {
        super(con, stmt);
    }

    /**
     * Indexed getters take the 1-based position of the parameter marker in the call text, so
     * getArray(1) reads the first ? of "{call p(?, ?)}". Reading makes sense only after that
     * parameter was registered and the statement executed.
     */
    public Array getArray(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getArray(i);
    }

    /**
     * Object-typed getters return null for SQL NULL under JDBC rules, so wasNull() is optional for
     * them, unlike for the primitive getters.
     */
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(parameterIndex);
    }

    /**
     * Older JDBC form that asks the driver for a fixed number of fractional digits; for example,
     * scale 2 gives a value with two digits after the point. It is passed on like the current
     * form.
     */
    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(i, scale);
    }

    /**
     * The Blob is the driver's own object; this class neither wraps nor copies it.
     */
    public Blob getBlob(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBlob(i);
    }

    /**
     * Primitive getters return false or 0 for SQL NULL, so a caller must ask wasNull() right after
     * the call to tell NULL from a real false.
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBoolean(parameterIndex);
    }

    /**
     * No range check or conversion happens in this wrapper; whatever the driver returns or throws
     * reaches the caller unchanged.
     */
    public byte getByte(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getByte(parameterIndex);
    }

    /**
     * The array comes straight from the driver and may be null for SQL NULL; it is not copied
     * here.
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBytes(parameterIndex);
    }

    public Clob getClob(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getClob(i);
    }

    /**
     * Without a Calendar, the driver builds the Date in the JVM's default time zone.
     */
    public Date getDate(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDate(parameterIndex);
    }

    /**
     * The Calendar is passed on unchanged; JDBC uses its time zone, not its date, to build the
     * result.
     */
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDate(parameterIndex, cal);
    }

    /**
     * As with getInt, 0.0 stands for both a stored zero and SQL NULL until wasNull() is checked.
     */
    public double getDouble(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDouble(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getFloat(parameterIndex);
    }

    /**
     * A typical sequence is registerOutParameter(2, Types.INTEGER), execute(), then getInt(2);
     * registerOutParameter and getInt each pass the guard check on their own.
     */
    public int getInt(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getLong(parameterIndex);
    }

    /**
     * The map links SQL user-defined type names to Java classes and applies to this one call; it
     * is handed to the driver without changes.
     */
    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(i, map);
    }

    /**
     * The driver picks the Java type of the result from the SQL type the parameter was registered
     * with.
     */
    public Object getObject(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(parameterIndex);
    }

    public Ref getRef(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getRef(i);
    }

    public short getShort(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getShort(parameterIndex);
    }

    public String getString(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getString(parameterIndex);
    }

    /**
     * Time, like Date and Timestamp, has a Calendar overload for reading in a zone other than the
     * JVM default.
     */
    public Time getTime(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTime(parameterIndex);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTime(parameterIndex, cal);
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTimestamp(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTimestamp(parameterIndex, cal);
    }

    /**
     * OUT parameters must be registered before the statement executes. Scale is the number of
     * digits after the decimal point and matters for DECIMAL and NUMERIC.
     */
    public void registerOutParameter(int parameterIndex, int type, int scale) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, type, scale);
    }

    /**
     * type is a java.sql.Types code, and the getter used after execution should fit it, for
     * example Types.VARCHAR with getString.
     */
    public void registerOutParameter(int parameterIndex, int type) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, type);
    }

    /**
     * The typeName form serves user-defined and REF types, where the driver needs the fully
     * qualified SQL type name besides the Types code.
     */
    public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(paramIndex, sqlType, typeName);
    }

    /**
     * Refers to the last value read from the wrapped statement, so it must be called right after
     * the getter it is meant to check; the guard check itself reads no value.
     */
    public boolean wasNull() throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).wasNull();
    }

    /**
     * Named overloads select the parameter by its name in the stored procedure instead of its
     * position. This wrapper does not check whether names and positions are mixed.
     */
    public Array getArray(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getArray(string);
    }

    public BigDecimal getBigDecimal(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(string);
    }

    public Blob getBlob(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBlob(string);
    }

    public boolean getBoolean(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBoolean(string);
    }

    public byte getByte(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getByte(string);
    }

    public byte[] getBytes(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBytes(string);
    }

    /**
     * The Reader is returned directly from the driver and is not tracked by this class.
     */
    public java.io.Reader getCharacterStream(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getCharacterStream(n);
    }

    public java.io.Reader getCharacterStream(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getCharacterStream(string);
    }

    public Clob getClob(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getClob(string);
    }

    public Date getDate(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDate(string);
    }

    public Date getDate(String string, Calendar calendar) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDate(string, calendar);
    }

    public double getDouble(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDouble(string);
    }

    public float getFloat(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getFloat(string);
    }

    public int getInt(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getInt(string);
    }

    public long getLong(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getLong(string);
    }

    /**
     * N-prefixed methods are the national character variants for NCHAR, NVARCHAR and NCLOB data,
     * and they pass calls on exactly like their plain counterparts.
     */
    public java.io.Reader getNCharacterStream(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getNCharacterStream(n);
    }

    public java.io.Reader getNCharacterStream(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getNCharacterStream(string);
    }

    public java.sql.NClob getNClob(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getNClob(n);
    }

    public java.sql.NClob getNClob(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getNClob(string);
    }

    public String getNString(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getNString(n);
    }

    public String getNString(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getNString(string);
    }

    /**
     * The raw Class parameter matches the generic getObject(int, Class<T>) after erasure, so this
     * method implements it and returns the result as Object.
     */
    public Object getObject(int n, Class classValue) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(n, classValue);
    }

    public Object getObject(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(string);
    }

    public Object getObject(String string, Class classValue) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(string, classValue);
    }

    /**
     * The raw Map here plays the same role as the type map in getObject(int, Map) above.
     */
    public Object getObject(String string, Map map) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(string, map);
    }

    public Ref getRef(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getRef(string);
    }

    /**
     * RowId, SQLXML and URL getters exist in indexed and named form alike, each passing the call
     * to the driver's method of the same shape.
     */
    public java.sql.RowId getRowId(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getRowId(n);
    }

    public java.sql.RowId getRowId(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getRowId(string);
    }

    public java.sql.SQLXML getSQLXML(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getSQLXML(n);
    }

    public java.sql.SQLXML getSQLXML(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getSQLXML(string);
    }

    public short getShort(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getShort(string);
    }

    public String getString(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getString(string);
    }

    public Time getTime(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTime(string);
    }

    public Time getTime(String string, Calendar calendar) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTime(string, calendar);
    }

    public Timestamp getTimestamp(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTimestamp(string);
    }

    public Timestamp getTimestamp(String string, Calendar calendar) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getTimestamp(string, calendar);
    }

    public java.net.URL getURL(int n) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getURL(n);
    }

    public java.net.URL getURL(String string) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getURL(string);
    }

    /**
     * Named registration follows the same rule as the indexed forms: it must come before
     * execution.
     */
    public void registerOutParameter(String string, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(string, n);
    }

    public void registerOutParameter(String string, int n1, int n2) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(string, n1, n2);
    }

    public void registerOutParameter(String string1, int n, String string2) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(string1, n, string2);
    }

    /**
     * Only named setters are declared here. This overload passes no length, so the driver reads
     * the stream until its end.
     */
    public void setAsciiStream(String string, java.io.InputStream inputStream) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setAsciiStream(string, inputStream);
    }

    /**
     * The int length form is limited to Integer.MAX_VALUE (2147483647) bytes; the long overload
     * below takes larger lengths.
     */
    public void setAsciiStream(String string, java.io.InputStream inputStream, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setAsciiStream(string, inputStream, n);
    }

    public void setAsciiStream(String string, java.io.InputStream inputStream, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setAsciiStream(string, inputStream, l);
    }

    public void setBigDecimal(String string, BigDecimal bigDecimal) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBigDecimal(string, bigDecimal);
    }

    public void setBinaryStream(String string, java.io.InputStream inputStream) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBinaryStream(string, inputStream);
    }

    public void setBinaryStream(String string, java.io.InputStream inputStream, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBinaryStream(string, inputStream, n);
    }

    public void setBinaryStream(String string, java.io.InputStream inputStream, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBinaryStream(string, inputStream, l);
    }

    /**
     * Stream Blob setters let the driver build the BLOB from the bytes read, while setBlob(String,
     * Blob) passes an existing Blob object.
     */
    public void setBlob(String string, java.io.InputStream inputStream) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBlob(string, inputStream);
    }

    public void setBlob(String string, java.io.InputStream inputStream, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBlob(string, inputStream, l);
    }

    public void setBlob(String string, Blob blob) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBlob(string, blob);
    }

    public void setBoolean(String string, boolean b) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBoolean(string, b);
    }

    public void setByte(String string, byte x) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setByte(string, x);
    }

    public void setBytes(String string, byte[] bytes) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setBytes(string, bytes);
    }

    /**
     * Character streams carry text as a Reader; the length forms give the number of characters to
     * read.
     */
    public void setCharacterStream(String string, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setCharacterStream(string, reader);
    }

    public void setCharacterStream(String string, java.io.Reader reader, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setCharacterStream(string, reader, n);
    }

    public void setCharacterStream(String string, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setCharacterStream(string, reader, l);
    }

    public void setClob(String string, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setClob(string, reader);
    }

    public void setClob(String string, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setClob(string, reader, l);
    }

    public void setClob(String string, Clob clob) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setClob(string, clob);
    }

    /**
     * Date, Time and Timestamp setters without a Calendar use the JVM default time zone, like the
     * matching getters.
     */
    public void setDate(String string, Date date) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setDate(string, date);
    }

    public void setDate(String string, Date date, Calendar calendar) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setDate(string, date, calendar);
    }

    public void setDouble(String string, double x) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setDouble(string, x);
    }

    public void setFloat(String string, float x) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setFloat(string, x);
    }

    public void setInt(String string, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setInt(string, n);
    }

    public void setLong(String string, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setLong(string, l);
    }

    public void setNCharacterStream(String string, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNCharacterStream(string, reader);
    }

    public void setNCharacterStream(String string, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNCharacterStream(string, reader, l);
    }

    public void setNClob(String string, java.io.Reader reader) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNClob(string, reader);
    }

    public void setNClob(String string, java.io.Reader reader, long l) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNClob(string, reader, l);
    }

    public void setNClob(String string, java.sql.NClob nClob) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNClob(string, nClob);
    }

    public void setNString(String string1, String string2) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNString(string1, string2);
    }

    /**
     * A named parameter is set to SQL NULL by its java.sql.Types code; the next overload adds a
     * type name for user-defined and REF types.
     */
    public void setNull(String string, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNull(string, n);
    }

    public void setNull(String string1, int n, String string2) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setNull(string1, n, string2);
    }

    /**
     * Without a target type, the driver picks the SQL type from the object's Java class. The
     * overloads below fix the type and, with the last int, the scale.
     */
    public void setObject(String string, Object object) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setObject(string, object);
    }

    public void setObject(String string, Object object, int n) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setObject(string, object, n);
    }

    /**
     * For DECIMAL and NUMERIC targets, n2 is the digit count after the point; for stream or Reader
     * values, JDBC treats it as the length.
     */
    public void setObject(String string, Object object, int n1, int n2) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setObject(string, object, n1, n2);
    }

    public void setRowId(String string, java.sql.RowId rowId) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setRowId(string, rowId);
    }

    public void setSQLXML(String string, java.sql.SQLXML sqlxml) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setSQLXML(string, sqlxml);
    }

    public void setShort(String string, short x) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setShort(string, x);
    }

    /**
     * string1 is the parameter name and string2 the value; setNString takes the same order.
     */
    public void setString(String string1, String string2) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setString(string1, string2);
    }

    public void setTime(String string, Time time) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setTime(string, time);
    }

    public void setTime(String string, Time time, Calendar calendar) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setTime(string, time, calendar);
    }

    public void setTimestamp(String string, Timestamp timestamp) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setTimestamp(string, timestamp);
    }

    public void setTimestamp(String string, Timestamp timestamp, Calendar calendar) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setTimestamp(string, timestamp, calendar);
    }

    /**
     * Like every setter here, it returns nothing and adds no check of the value beyond the guard.
     */
    public void setURL(String string, java.net.URL url) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).setURL(string, url);
    }
}
