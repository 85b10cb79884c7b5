/*
 * Implements java.sql.ResultSet by forwarding each call to a driver result set after first calling
 * checkOpen on the owning ConnectionHandle. The check runs before the delegate in every interface
 * method, so a check that throws stops the call before the driver result set is touched.
 * getMetaData and getStatement do not return raw driver objects. The first wraps the metadata in a
 * ResultSetMetaDataWrapper tied to the same connection handle, and the second returns the
 * StatementHandle given to the constructor. All other results, including streams, LOBs and arrays,
 * come straight from the driver.
 */
package com.inet.pool;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/** Wrapper around a JDBC ResultSet object that checks the pooled connection before every call
 * and then delegates to the wrapped ResultSet.
 */
public class ResultSetWrapper implements ResultSet {

    /**
     * Handle whose checkOpen guards each call; it is also passed to the metadata wrapper so that
     * wrapper works against the same connection.
     */
    ConnectionHandle connection;
    /**
     * Returned by getStatement in place of the driver's own statement, so callers get the pool's
     * statement handle back.
     */
    StatementHandle statement;
    /**
     * Public, so code holding the wrapper can reach the driver result set directly without the
     * checkOpen calls made by the methods here.
     */
    public ResultSet resultSet;

    /**
     * Only stores the three references; nothing is checked here, so a closed connection is first
     * noticed on the first method call.
     */
    ResultSetWrapper(ConnectionHandle connection, StatementHandle statement, ResultSet resultSet) {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    /**
     * Under JDBC a positive row counts from the first row and a negative one from the last, so -1
     * is the last row; the value is passed on unchanged.
     */
    public boolean absolute(int row) throws SQLException {
        connection.checkOpen();
        return resultSet.absolute(row);
    }

    public void afterLast() throws SQLException {
        connection.checkOpen();
        resultSet.afterLast();
    }

    public void beforeFirst() throws SQLException {
        connection.checkOpen();
        resultSet.beforeFirst();
    }

    public void cancelRowUpdates() throws SQLException {
        connection.checkOpen();
        resultSet.cancelRowUpdates();
    }

    public void clearWarnings() throws SQLException {
        connection.checkOpen();
        resultSet.clearWarnings();
    }

    /**
     * The open check comes first, so if checkOpen throws, the driver's close is not reached and
     * the driver result set stays open.
     */
    public void close() throws SQLException {
        connection.checkOpen();
        resultSet.close();
    }

    public void deleteRow() throws SQLException {
        connection.checkOpen();
        resultSet.deleteRow();
    }

    public int findColumn(String label) throws SQLException {
        connection.checkOpen();
        return resultSet.findColumn(label);
    }

    public boolean first() throws SQLException {
        connection.checkOpen();
        return resultSet.first();
    }

    /**
     * The Array comes from the driver unwrapped, so later reads from it are not guarded by
     * checkOpen.
     */
    public Array getArray(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getArray(i);
    }

    public Array getArray(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getArray(s);
    }

    /**
     * Streams are returned as the driver gives them; reading them later goes straight to the
     * driver with no further open check.
     */
    public InputStream getAsciiStream(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getAsciiStream(i);
    }

    public InputStream getAsciiStream(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getAsciiStream(s);
    }

    public BigDecimal getBigDecimal(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(i);
    }

    /**
     * This scale-taking overload is the deprecated JDBC form; the scale argument is passed through
     * as it is.
     */
    public BigDecimal getBigDecimal(String s, int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(s, i);
    }

    public BigDecimal getBigDecimal(String s) throws SQLException {
       connection.checkOpen();
        return resultSet.getBigDecimal(s);
    }

    public BigDecimal getBigDecimal(int i, int j) throws SQLException {
        connection.checkOpen();
        return resultSet.getBigDecimal(i, j);
    }

    public InputStream getBinaryStream(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getBinaryStream(s);
    }

    public InputStream getBinaryStream(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getBinaryStream(i);
    }

    /**
     * Like the stream getters, Blob and Clob values are driver objects whose later use skips the
     * connection check.
     */
    public Blob getBlob(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getBlob(s);
    }

    public Blob getBlob(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getBlob(i);
    }

    /**
     * Every getter reads through the same driver result set that wasNull queries, so each one sets
     * what wasNull reports next.
     */
    public boolean getBoolean(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getBoolean(i);
    }

    public boolean getBoolean(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getBoolean(s);
    }

    public byte getByte(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getByte(i);
    }

    public byte getByte(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getByte(s);
    }

    public byte[] getBytes(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getBytes(s);
    }

    public byte[] getBytes(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getBytes(i);
    }

    public Reader getCharacterStream(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getCharacterStream(s);
    }

    public Reader getCharacterStream(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getCharacterStream(i);
    }

    public Clob getClob(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getClob(s);
    }

    public Clob getClob(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getClob(i);
    }

    public int getConcurrency() throws SQLException {
        connection.checkOpen();
        return resultSet.getConcurrency();
    }

    public String getCursorName() throws SQLException {
        connection.checkOpen();
        return resultSet.getCursorName();
    }

    /**
     * In the Calendar overloads the driver builds the value in that calendar's time zone; passing
     * the Calendar through leaves that choice to the driver.
     */
    public Date getDate(String s, Calendar calendar) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(s, calendar);
    }

    public Date getDate(int i, Calendar calendar) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(i, calendar);
    }

    public Date getDate(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(s);
    }

    public Date getDate(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getDate(i);
    }

    public double getDouble(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getDouble(i);
    }

    public double getDouble(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getDouble(s);
    }

    public int getFetchDirection() throws SQLException {
        connection.checkOpen();
        return resultSet.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        connection.checkOpen();
        return resultSet.getFetchSize();
    }

    public float getFloat(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getFloat(s);
    }

    public float getFloat(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getFloat(i);
    }

    public int getInt(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getInt(i);
    }

    public int getInt(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getInt(s);
    }

    public long getLong(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getLong(i);
    }

    public long getLong(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getLong(s);
    }

    /**
     * Builds a new ResultSetMetaDataWrapper on each call around the driver metadata, with the same
     * connection handle, so metadata calls stay tied to this connection.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        connection.checkOpen();
        ResultSetMetaData metaData = resultSet.getMetaData();
        return new ResultSetMetaDataWrapper(connection, metaData);
    }

    public Object getObject(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(s);
    }

    /**
     * The Map gives the type mappings for user-defined SQL types and goes to the driver as given.
     */
    public Object getObject(String s, Map map) throws SQLException {
       connection.checkOpen();
        return resultSet.getObject(s, map);
    }

    public Object getObject(int i, Map map) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(i, map);
    }

    public Object getObject(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(i);
    }

    public Ref getRef(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getRef(i);
    }

    public Ref getRef(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getRef(s);
    }

    public int getRow() throws SQLException {
        connection.checkOpen();
        return resultSet.getRow();
    }

    public short getShort(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getShort(s);
    }

    public short getShort(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getShort(i);
    }

    /**
     * Returns the stored StatementHandle rather than asking the driver, so the caller gets the
     * pool's statement handle and not the driver statement.
     */
    public Statement getStatement() throws SQLException {
        connection.checkOpen();
        return statement;
    }

    public String getString(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getString(i);
    }

    public String getString(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getString(s);
    }

    public Time getTime(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(s);
    }

    public Time getTime(int i, Calendar calendar) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(i, calendar);
    }

    public Time getTime(int i) throws SQLException {
       connection.checkOpen();
        return  resultSet.getTime(i);
    }

    public Time getTime(String s, Calendar calendar) throws SQLException {
        connection.checkOpen();
        return resultSet.getTime(s, calendar);
    }

    public Timestamp getTimestamp(String s, Calendar calendar) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(s, calendar);
    }

    public Timestamp getTimestamp(int i, Calendar calendar) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(i, calendar);
    }

    public Timestamp getTimestamp(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(s);
    }

    public Timestamp getTimestamp(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getTimestamp(i);
    }

    public int getType() throws SQLException {
        connection.checkOpen();
        return resultSet.getType();
    }

    /**
     * getUnicodeStream is deprecated in JDBC but is forwarded like the other getters.
     */
    public InputStream getUnicodeStream(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.getUnicodeStream(i);
    }

    public InputStream getUnicodeStream(String s) throws SQLException {
        connection.checkOpen();
        return resultSet.getUnicodeStream(s);
    }

    public SQLWarning getWarnings() throws SQLException {
        connection.checkOpen();
        return resultSet.getWarnings();
    }

    /**
     * insertRow writes the row built after moveToInsertRow; under JDBC the cursor must be on the
     * insert row when this is called.
     */
    public void insertRow() throws SQLException {
        connection.checkOpen();
        resultSet.insertRow();
    }

    public boolean isAfterLast() throws SQLException {
        connection.checkOpen();
        return resultSet.isAfterLast();
    }

    public boolean isBeforeFirst() throws SQLException {
        connection.checkOpen();
        return resultSet.isBeforeFirst();
    }

    public boolean isFirst() throws SQLException {
        connection.checkOpen();
        return resultSet.isFirst();
    }

    public boolean isLast() throws SQLException {
        connection.checkOpen();
        return resultSet.isLast();
    }

    public boolean last() throws SQLException {
        connection.checkOpen();
        return resultSet.last();
    }

    /**
     * moveToCurrentRow returns from the insert row to the row the cursor was on when
     * moveToInsertRow was called.
     */
    public void moveToCurrentRow() throws SQLException {
        connection.checkOpen();
        resultSet.moveToCurrentRow();
    }

    public void moveToInsertRow() throws SQLException {
        connection.checkOpen();
        resultSet.moveToInsertRow();
    }

    /**
     * next moves the cursor one row forward and returns false once it passes the last row.
     */
    public boolean next() throws SQLException {
        connection.checkOpen();
        return resultSet.next();
    }

    public boolean previous() throws SQLException {
        connection.checkOpen();
        return resultSet.previous();
    }

    public void refreshRow() throws SQLException {
        connection.checkOpen();
        resultSet.refreshRow();
    }

    /**
     * relative moves by the given offset from the current row, with negative values moving
     * backward; 0 leaves the cursor where it is.
     */
    public boolean relative(int i) throws SQLException {
        connection.checkOpen();
        return resultSet.relative(i);
    }

    public boolean rowDeleted() throws SQLException {
        connection.checkOpen();
        return resultSet.rowDeleted();
    }

    public boolean rowInserted() throws SQLException {
        connection.checkOpen();
        return resultSet.rowInserted();
    }

    public boolean rowUpdated() throws SQLException {
        connection.checkOpen();
        return resultSet.rowUpdated();
    }

    /**
     * Fetch direction and size are only hints to the driver under JDBC and are passed on
     * unchanged.
     */
    public void setFetchDirection(int i) throws SQLException {
        connection.checkOpen();
        resultSet.setFetchDirection(i);
    }

    public void setFetchSize(int i) throws SQLException {
        connection.checkOpen();
        resultSet.setFetchSize(i);
    }

    /**
     * In these older stream updaters the int length gives how many bytes or characters to read
     * from the stream; later overloads take a long length or none.
     */
    public void updateAsciiStream(int i, InputStream inputStream, int j) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(i, inputStream, j);
    }

    public void updateAsciiStream(String s, InputStream inputStream, int i) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(s, inputStream, i);
    }

    public void updateBigDecimal(int i, BigDecimal bigDecimal) throws SQLException {
        connection.checkOpen();
        resultSet.updateBigDecimal(i, bigDecimal);
    }

    public void updateBigDecimal(String s, BigDecimal bigDecimal) throws SQLException {
        connection.checkOpen();
        resultSet.updateBigDecimal(s, bigDecimal);
    }

    public void updateBinaryStream(String s, InputStream inputStream, int i) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(s, inputStream, i);
    }

    public void updateBinaryStream(int i, InputStream inputStream, int j) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(i, inputStream, j);
    }

    public void updateBoolean(int i, boolean flag) throws SQLException {
        connection.checkOpen();
        resultSet.updateBoolean(i, flag);
    }

    public void updateBoolean(String s, boolean flag) throws SQLException {
        connection.checkOpen();
        resultSet.updateBoolean(s, flag);
    }

    public void updateByte(String s, byte b) throws SQLException {
        connection.checkOpen();
        resultSet.updateByte(s, b);
    }

    public void updateByte(int i, byte b) throws SQLException {
        connection.checkOpen();
        resultSet.updateByte(i, b);
    }

    public void updateBytes(String s, byte[] bytes) throws SQLException {
        connection.checkOpen();
        resultSet.updateBytes(s, bytes);
    }

    public void updateBytes(int i, byte[] bytes) throws SQLException {
        connection.checkOpen();
        resultSet.updateBytes(i, bytes);
    }

    public void updateCharacterStream(String s, Reader reader, int i) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(s, reader, i);
    }

    public void updateCharacterStream(int i, Reader reader, int j) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(i, reader, j);
    }

    public void updateDate(String s, Date date) throws SQLException {
        connection.checkOpen();
        resultSet.updateDate(s, date);
    }

    public void updateDate(int i, Date date) throws SQLException {
        connection.checkOpen();
        resultSet.updateDate(i, date);
    }

    public void updateDouble(int i, double d) throws SQLException {
        connection.checkOpen();
        resultSet.updateDouble(i, d);
    }

    public void updateDouble(String s, double d) throws SQLException {
        connection.checkOpen();
        resultSet.updateDouble(s, d);
    }

    public void updateFloat(int i, float f) throws SQLException {
        connection.checkOpen();
        resultSet.updateFloat(i, f);
    }

    public void updateFloat(String s, float f) throws SQLException {
        connection.checkOpen();
        resultSet.updateFloat(s, f);
    }

    public void updateInt(int i, int j) throws SQLException {
        connection.checkOpen();
        resultSet.updateInt(i, j);
    }

    public void updateInt(String s, int i) throws SQLException {
        connection.checkOpen();
        resultSet.updateInt(s, i);
    }

    public void updateLong(int i, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateLong(i, l);
    }

    public void updateLong(String s, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateLong(s, l);
    }

    public void updateNull(String s) throws SQLException {
        connection.checkOpen();
        resultSet.updateNull(s);
    }

    public void updateNull(int i) throws SQLException {
        connection.checkOpen();
        resultSet.updateNull(i);
    }

    /**
     * The trailing int is the scale for DECIMAL and NUMERIC values under JDBC; it goes to the
     * driver unchanged.
     */
    public void updateObject(int i, Object obj, int j) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(i, obj, j);
    }

    public void updateObject(String s, Object obj) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(s, obj);
    }

    public void updateObject(String s, Object obj, int i) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(s, obj, i);
    }

    public void updateObject(int i, Object obj) throws SQLException {
        connection.checkOpen();
        resultSet.updateObject(i, obj);
    }

    /**
     * updateRow writes the values set by the update methods on the current row to the database;
     * cancelRowUpdates, called before it, discards them.
     */
    public void updateRow() throws SQLException {
        connection.checkOpen();
        resultSet.updateRow();
    }

    public void updateShort(int i, short word0) throws SQLException {
        connection.checkOpen();
        resultSet.updateShort(i, word0);
    }

    public void updateShort(String s, short word0) throws SQLException {
        connection.checkOpen();
        resultSet.updateShort(s, word0);
    }

    public void updateString(String s, String s1) throws SQLException {
        connection.checkOpen();
        resultSet.updateString(s, s1);
    }

    public void updateString(int i, String s) throws SQLException {
        connection.checkOpen();
        resultSet.updateString(i, s);
    }

    public void updateTime(int i, Time time) throws SQLException {
        connection.checkOpen();
        resultSet.updateTime(i, time);
    }

    public void updateTime(String s, Time time) throws SQLException {
        connection.checkOpen();
        resultSet.updateTime(s, time);
    }

    public void updateTimestamp(int i, Timestamp timestamp) throws SQLException {
        connection.checkOpen();
        resultSet.updateTimestamp(i, timestamp);
    }

    public void updateTimestamp(String s, Timestamp timestamp) throws SQLException {
        connection.checkOpen();
        resultSet.updateTimestamp(s, timestamp);
    }

    /**
     * wasNull refers to the last getter call on the driver result set, so it has to follow a
     * getter made through this wrapper or through the public resultSet field.
     */
    public boolean wasNull() throws SQLException {
        connection.checkOpen();
        return resultSet.wasNull();
    }

    /**
     * Holdability tells whether the cursor stays open across a commit; the value is read from the
     * driver.
     */
    public int getHoldability() throws SQLException {
        connection.checkOpen();
        return resultSet.getHoldability();
    }

    /**
     * The N-prefixed methods handle national character data and are forwarded like their plain
     * counterparts.
     */
    public Reader getNCharacterStream(int n) throws SQLException {
        connection.checkOpen();
        return resultSet.getNCharacterStream(n);
    }

    public Reader getNCharacterStream(String string) throws SQLException {
        connection.checkOpen();
        return resultSet.getNCharacterStream(string);
    }

    public java.sql.NClob getNClob(int n) throws SQLException {
        connection.checkOpen();
        return resultSet.getNClob(n);
    }

    public java.sql.NClob getNClob(String string) throws SQLException {
        connection.checkOpen();
        return resultSet.getNClob(string);
    }

    public String getNString(int n) throws SQLException {
        connection.checkOpen();
        return resultSet.getNString(n);
    }

    public String getNString(String string) throws SQLException {
        connection.checkOpen();
        return resultSet.getNString(string);
    }

    /**
     * The Class overloads ask the driver to convert the column to the given Java type.
     */
    public Object getObject(int n, Class classValue) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(n, classValue);
    }

    public Object getObject(String string, Class classValue) throws SQLException {
        connection.checkOpen();
        return resultSet.getObject(string, classValue);
    }

    public java.sql.RowId getRowId(int n) throws SQLException {
        connection.checkOpen();
        return resultSet.getRowId(n);
    }

    public java.sql.RowId getRowId(String string) throws SQLException {
        connection.checkOpen();
        return resultSet.getRowId(string);
    }

    public java.sql.SQLXML getSQLXML(int n) throws SQLException {
        connection.checkOpen();
        return resultSet.getSQLXML(n);
    }

    public java.sql.SQLXML getSQLXML(String string) throws SQLException {
        connection.checkOpen();
        return resultSet.getSQLXML(string);
    }

    public java.net.URL getURL(int n) throws SQLException {
        connection.checkOpen();
        return resultSet.getURL(n);
    }

    public java.net.URL getURL(String string) throws SQLException {
        connection.checkOpen();
        return resultSet.getURL(string);
    }

    /**
     * Because checkOpen runs first, a failing connection check makes isClosed throw rather than
     * return a value.
     */
    public boolean isClosed() throws SQLException {
        connection.checkOpen();
        return resultSet.isClosed();
    }

    /**
     * isWrapperFor and unwrap are answered by the driver result set, so they describe the driver's
     * wrapping, not this class; an object returned by unwrap is reached without the open checks.
     */
    public boolean isWrapperFor(Class classValue) throws SQLException {
        connection.checkOpen();
        return resultSet.isWrapperFor(classValue);
    }

    public Object unwrap(Class classValue) throws SQLException {
        connection.checkOpen();
        return resultSet.unwrap(classValue);
    }

    public void updateArray(int n, Array array) throws SQLException {
        connection.checkOpen();
        resultSet.updateArray(n, array);
    }

    public void updateArray(String string, Array array) throws SQLException {
        connection.checkOpen();
        resultSet.updateArray(string, array);
    }

    /**
     * The overloads without a length read the stream or reader to its end; the long-length forms
     * read only that many bytes or characters.
     */
    public void updateAsciiStream(int n, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(n, inputStream);
    }

    public void updateAsciiStream(int n, InputStream inputStream, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(n, inputStream, l);
    }

    public void updateAsciiStream(String string, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(string, inputStream);
    }

    public void updateAsciiStream(String string, InputStream inputStream, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateAsciiStream(string, inputStream, l);
    }

    public void updateBinaryStream(int n, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(n, inputStream);
    }

    public void updateBinaryStream(int n, InputStream inputStream, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(n, inputStream, l);
    }

    public void updateBinaryStream(String string, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(string, inputStream);
    }

    public void updateBinaryStream(String string, InputStream inputStream, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateBinaryStream(string, inputStream, l);
    }

    /**
     * updateBlob and updateClob from a stream or reader copy that content into the column rather
     * than keeping the stream.
     */
    public void updateBlob(int n, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(n, inputStream);
    }

    public void updateBlob(int n, InputStream inputStream, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(n, inputStream, l);
    }

    public void updateBlob(int n, Blob blob) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(n, blob);
    }

    public void updateBlob(String string, InputStream inputStream) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(string, inputStream);
    }

    public void updateBlob(String string, InputStream inputStream, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(string, inputStream, l);
    }

    public void updateBlob(String string, Blob blob) throws SQLException {
        connection.checkOpen();
        resultSet.updateBlob(string, blob);
    }

    public void updateCharacterStream(int n, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(n, reader);
    }

    public void updateCharacterStream(int n, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(n, reader, l);
    }

    public void updateCharacterStream(String string, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(string, reader);
    }

    public void updateCharacterStream(String string, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateCharacterStream(string, reader, l);
    }

    public void updateClob(int n, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(n, reader);
    }

    public void updateClob(int n, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(n, reader, l);
    }

    public void updateClob(int n, Clob clob) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(n, clob);
    }

    public void updateClob(String string, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(string, reader);
    }

    public void updateClob(String string, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(string, reader, l);
    }

    public void updateClob(String string, Clob clob) throws SQLException {
        connection.checkOpen();
        resultSet.updateClob(string, clob);
    }

    public void updateNCharacterStream(int n, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(n, reader);
    }

    public void updateNCharacterStream(int n, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(n, reader, l);
    }

    public void updateNCharacterStream(String string, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(string, reader);
    }

    public void updateNCharacterStream(String string, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateNCharacterStream(string, reader, l);
    }

    public void updateNClob(int n, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(n, reader);
    }

    public void updateNClob(int n, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(n, reader, l);
    }

    public void updateNClob(int n, java.sql.NClob nClob) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(n, nClob);
    }

    public void updateNClob(String string, Reader reader) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(string, reader);
    }

    public void updateNClob(String string, Reader reader, long l) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(string, reader, l);
    }

    public void updateNClob(String string, java.sql.NClob nClob) throws SQLException {
        connection.checkOpen();
        resultSet.updateNClob(string, nClob);
    }

    public void updateNString(int n, String string) throws SQLException {
        connection.checkOpen();
        resultSet.updateNString(n, string);
    }

    public void updateNString(String string1, String string2) throws SQLException {
        connection.checkOpen();
        resultSet.updateNString(string1, string2);
    }

    public void updateRef(int n, Ref ref) throws SQLException {
        connection.checkOpen();
        resultSet.updateRef(n, ref);
    }

    public void updateRef(String string, Ref ref) throws SQLException {
        connection.checkOpen();
        resultSet.updateRef(string, ref);
    }

    /**
     * RowId and SQLXML values go through unchanged; they are handed to the driver exactly as the
     * caller passes them.
     */
    public void updateRowId(int n, java.sql.RowId rowId) throws SQLException {
        connection.checkOpen();
        resultSet.updateRowId(n, rowId);
    }

    public void updateRowId(String string, java.sql.RowId rowId) throws SQLException {
        connection.checkOpen();
        resultSet.updateRowId(string, rowId);
    }

    public void updateSQLXML(int n, java.sql.SQLXML sqlxml) throws SQLException {
        connection.checkOpen();
        resultSet.updateSQLXML(n, sqlxml);
    }

    /**
     * Like every update method, this changes only the current or insert row of the driver result
     * set until updateRow or insertRow is called.
     */
    public void updateSQLXML(String string, java.sql.SQLXML sqlxml) throws SQLException {
        connection.checkOpen();
        resultSet.updateSQLXML(string, sqlxml);
    }
}
