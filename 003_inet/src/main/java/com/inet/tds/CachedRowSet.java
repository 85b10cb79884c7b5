/*
 * Caches a driver result set in memory and serves it through the javax.sql.RowSet interface, with
 * scrolling, local edits and a later write-back to one table. execute() or populate() captures a
 * TdsResultSet, counts its rows and marks every row UNCHANGED in two parallel state arrays: rows
 * for local edits and originalRows for values already written back. Getters look a cell up in a
 * fixed order: the value staged on the cursor row, then the value committed for the mapped
 * position, then the server bytes, which they reach by setting the server result set's rowIndex.
 * Column updates are staged in updateRowBuffer or insertBuffer and reach rows only through
 * updateRow() or insertRow(), while acceptChanges() turns each UPDATED, DELETED or INSERTED row
 * into one SQL statement. Statement parameters gather in a Vector and are bound at execute time,
 * and custom writeObject/readObject methods carry the raw cell bytes and the edit state across
 * serialization.
 */
package com.inet.tds;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;
import javax.sql.RowSet;
import javax.sql.RowSetEvent;
import javax.sql.RowSetListener;
import com.inet.pool.PooledPreparedStatement;
import com.inet.pool.ResultSetWrapper;

/**
 * Every operation reads and writes the shared fields below, so the order of calls matters: data
 * must be loaded before any cursor or getter call, updateXxx must come before updateRow or
 * insertRow, and those must come before acceptChanges.
 */
public class CachedRowSet implements RowSet, java.io.Serializable,
        Cloneable {

    /**
     * Parameter list for the command, kept at position index-1 by setParameter. A plain element is
     * bound with setObject, while an Object[] element carries the value plus a type, length,
     * Calendar or stream marker that bindParameters decodes. The field is transient, so readObject
     * starts it empty.
     */
    private transient Vector params = new Vector();

    /**
     * After execute() runs a prepared command this points at the same Vector as params, and it is
     * the only parameter list that writeObject stores. setCommand empties both lists.
     */
    private Vector savedParams = new Vector();

    /**
     * -1 means the level was never set: getTransactionIsolation then reports READ_COMMITTED, and
     * getConnection leaves the connection's level alone.
     */
    transient int transactionIsolation = -1;

    /**
     * Used with password for both the DataSource and the DriverManager login. When it is null, the
     * DataSource path calls the no-argument getConnection.
     */
    private transient String username;

    /**
     * SQL text that execute() runs. execute() and populate() lowercase it in place and take
     * tableName from the text that follows the first "from".
     */
    private String command;

    private transient String password;

    /**
     * setUrl and setDataSourceName each clear the other field. getConnection tries the data source
     * name first and only then this URL.
     */
    private transient String url;

    private String dataSourceName;

    /**
     * Stored by setType only. getType answers from the server result set, not from this field.
     */
    private transient int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

    /**
     * Passed to an open connection by setTypeMap, and again by getConnection to every connection
     * it creates.
     */
    private transient Map typeMap;

    /**
     * Stored by setConcurrency only. getConcurrency reports the server result set's value instead.
     */
    private transient int concurrency = ResultSet.CONCUR_READ_ONLY;

    /**
     * When true, updateObject refuses to stage values. acceptChanges sets it back to false before
     * it writes.
     */
    private transient boolean readOnly = false;

    /**
     * -1 means unset. getQueryTimeout prefers the live statement's value, then this field when it
     * is non-negative, and finally 0.
     */
    private transient int queryTimeout = -1;

    /**
     * execute() passes this to the statement only when it is non-negative, so -1 leaves the
     * statement's own limit in place.
     */
    private transient int maxRows = -1;

    /**
     * -1 means unset. getMaxFieldSize uses it only when no statement exists and it is
     * non-negative.
     */
    private transient int maxFieldSize = -1;

    /**
     * Result of the last mapRowIndex computation. It is returned again when the same row index is
     * requested next.
     */
    private transient int cachedFlatRow = 0;

    /**
     * Row index for which cachedFlatRow was computed. Both fields start at 0, so mapRowIndex(0)
     * returns 0 without scanning until another index has been mapped.
     */
    private transient int cachedRowIndex = 0;

    /**
     * Applied to the statement on every execute(). A deserialized instance starts with false,
     * because field initializers do not run in readObject.
     */
    private transient boolean escapeProcessing = true;

    /**
     * Zero-based index into rows. -1 is the before-first position and rowCount is the after-last
     * position. When showDeleted is false, navigation places it only on rows whose state is not
     * DELETED.
     */
    private transient int cursorRow = -1;

    /**
     * Number of entries in rows, counting entries marked DELETED. It stays -1 until data is
     * loaded, and checkCursorState treats that as "no data". insertRow raises it by one and
     * acceptChanges lowers it by one for each delete it writes.
     */
    private int rowCount = -1;

    /**
     * Length of originalRows. acceptChanges raises it by one for each INSERTED row it writes to
     * the database.
     */
    private int originalRowCount = 0;

    /**
     * Row count that restoreOriginal returns to. Loading data and acceptChanges both set it.
     */
    private int initialRowCount = 0;

    /**
     * Number of rows not marked DELETED. size() and absolute() count with it when showDeleted is
     * false.
     */
    private int visibleRowCount = 0;

    /**
     * Number of rows the server result set actually holds, counted by initFromResultSet. A mapped
     * position at or above this value has no server bytes, so getters read null there.
     */
    private int serverRowCount = 0;

    private int columnCount = 0;

    /**
     * True from moveToInsertRow until a cursor move or moveToCurrentRow. While it is set,
     * updateObject writes into insertBuffer rather than updateRowBuffer.
     */
    private transient boolean onInsertRow = false;

    /**
     * When true, navigation and size() treat DELETED rows like any other row.
     */
    private transient boolean showDeleted = false;

    /**
     * Every getter sets this from the value it returns. Primitive getters that read from the
     * server copy the server result set's own wasNull.
     */
    private transient boolean wasNull = false;

    /**
     * When true, mapRowIndex recomputes its mapping on every call instead of reusing its one-entry
     * cache. acceptChanges ends by setting it to whether any delete was written.
     */
    private boolean mappingValid = false;

    /**
     * Holds the fetched cells as flat byte arrays in rowData, plus metaData. Getters position it
     * by writing rowIndex just before each read, so every server read moves it.
     */
    private transient TdsResultSet serverResultSet;

    /**
     * Statement that produced the data, set by execute(). setCommand and close() set it back to
     * null, and getStatement throws while it is null.
     */
    private transient Statement statement;

    /**
     * Created on demand by getConnection, or given directly to execute(Connection) and
     * acceptChanges(Connection). close() closes it and drops it.
     */
    private transient Connection connection;

    /**
     * Created lazily by the first addRowSetListener call. notifyRowSetListeners returns at once
     * while it is null or empty.
     */
    private transient Vector listeners;

    /**
     * One pair per cached row. Element [0] holds a state marker (UNCHANGED, UPDATED, INSERTED or
     * DELETED). Element [1] holds an Object[columnCount] of values set on that row, or null when
     * nothing was set. For a row that is not INSERTED, a null element means "column not changed",
     * not SQL NULL.
     */
    private Object[][] rows = new Object[0][];

    /**
     * Same pair layout as rows, but indexed by the position mapRowIndex returns. It keeps the
     * values acceptChanges has already written, so later reads and WHERE clauses use them instead
     * of the stale server bytes.
     */
    private Object[][] originalRows = new Object[0][];

    /**
     * One [modified flag, value] pair per column, filled by updateObject for an existing row.
     * updateRow copies only the flagged columns into rows and then clears every pair.
     */
    private transient Object[][] updateRowBuffer = new Object[0][];

    /**
     * Column values for the insert row. insertRow stores a clone of it in rows and then nulls each
     * element, so the same array serves the next insert.
     */
    private transient Object[] insertBuffer;

    /**
     * Column names read from the result set metadata. findColumn matches them ignoring case, and
     * acceptChanges pastes them into the SQL it builds.
     */
    private String[] columnNames;

    /**
     * Table that acceptChanges writes to. It is null when the text after "from" contains a space,
     * and acceptChanges then writes nothing.
     */
    private String tableName;

    /**
     * Event codes for notifyRowSetListeners, which maps them to cursorMoved, rowChanged and
     * rowSetChanged.
     */
    private final static int CURSOR_MOVED = 1;

    private final static int ROW_CHANGED = 2;

    private final static int ROWSET_CHANGED = 3;

    /**
     * Third element of the arrays built by setBinaryStream and setAsciiStream. bindParameters
     * switches on it: 1 selects setBinaryStream, 2 selects setAsciiStream, and 0 selects
     * setUnicodeStream.
     */
    private static final Integer BINARY_STREAM_TYPE = new Integer(1);

    private static final Integer ASCII_STREAM_TYPE = new Integer(2);

    /**
     * Flags for element [0] of each updateRowBuffer pair, compared by reference in updateRow.
     */
    private static final Boolean MODIFIED_FLAG = new Boolean(true);

    private static final Boolean UNMODIFIED_FLAG = new Boolean(false);

    /**
     * Row state markers, compared only by reference, so no other object counts as one of these
     * states. writeObject encodes DELETED, INSERTED and UPDATED as the bytes 1, 2 and 3, and
     * readObject maps them back.
     */
    private final static Object UNCHANGED = new Object();

    private final static Object UPDATED = new Object();

    private final static Object INSERTED = new Object();

    private final static Object DELETED = new Object();

    /**
     * Construction fails with a RuntimeException once TdsConnection holds an expiry date and the
     * current time is after it. When that date is null, construction always succeeds.
     */
    public CachedRowSet() {
        if (TdsConnection.EXPIRY_DATE != null
                && (new java.util.Date()).after(TdsConnection.EXPIRY_DATE)) {
            throw new RuntimeException(
                    "[TDS Driver]This is an unlicensed test version of the 'Acme SQL Driver' and has expired. You can purchase the driver at www.driver-vendor.example");
        }
    }

    /**
     * Guard at the start of every cursor and data call. It fails when no result set was loaded, or
     * when rowCount still has its initial -1. A loaded but empty result passes, because rowCount
     * is then 0.
     */
    private void checkCursorState() throws java.sql.SQLException {
        if (this.serverResultSet == null) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]No ResultSet available.");
        } else if (this.rowCount < 0) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]The CachedRowSet has no data.");
        }
    }

    /**
     * Only getStatement calls this, and execute() is the only method that sets the statement.
     */
    private void checkStatementReady() throws java.sql.SQLException {
        if (this.statement == null) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]You need to call execute() or populate(...) before.");
        }
    }

    public boolean wasNull() throws java.sql.SQLException {
        return this.wasNull;
    }

    public void updateTimestamp(String columnName, Timestamp x)
            throws java.sql.SQLException {
        updateObject(columnName, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x)
            throws java.sql.SQLException {
        updateObject(columnIndex, x);
    }

    public void updateTime(String columnName, Time x)
            throws java.sql.SQLException {
        updateObject(columnName, x);
    }

    public void updateTime(int columnIndex, Time x) throws java.sql.SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(int columnIndex, String x)
            throws java.sql.SQLException {
        updateObject(columnIndex, x);
    }

    public void updateString(String columnName, String x)
            throws java.sql.SQLException {
        updateObject(columnName, x);
    }

    /**
     * Primitive updaters box their value and delegate to updateObject. The box type decides which
     * getter can read the value back, because the getters cast a stored value to one fixed wrapper
     * class.
     */
    public void updateShort(int columnIndex, short x)
            throws java.sql.SQLException {
        updateObject(columnIndex, new Short(x));
    }

    public void updateShort(String columnName, short x)
            throws java.sql.SQLException {
        updateObject(columnName, new Short(x));
    }

    /**
     * Moves the staged column changes of the current row from updateRowBuffer into rows, then
     * notifies listeners with rowChanged.
     */
    public void updateRow() throws java.sql.SQLException {
        checkCursorState();
        // The no-data error fires only when the set is empty and holds no inserted or deleted
        // rows. rowInserted and rowDeleted each scan every row to decide.
        if (this.rowCount <= 0 && !this.onInsertRow && !rowInserted()
                && !rowDeleted()) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]The CachedRowSet has no data.");
        } else if (this.onInsertRow) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]updateRow called while on insert row");
        } else {

            // Check if we need to initialize the
            // row
            if (this.rows[this.cursorRow][0] == UNCHANGED) {
                // An UNCHANGED row has no value array yet, so it gets a fresh array of columnCount
                // nulls, where null means "not changed". The row state then becomes UPDATED unless
                // the row is INSERTED, which keeps its state so acceptChanges still sends an
                // INSERT.
                this.rows[this.cursorRow][1] = new Object[this.columnCount];
            }

            // Set the row state to updated
            if (this.rows[this.cursorRow][0] != INSERTED)
                this.rows[this.cursorRow][0] = UPDATED;

            // Copy modified data from
            // updateRowBuffer to rows array
            int i;
            // The loop runs over insertBuffer's length. execute, populate and readObject size that
            // array to the column count, the same size as updateRowBuffer.
            for (i = 0; i < this.insertBuffer.length; i++) {
                // Only flagged columns are copied, so values an earlier updateRow stored for other
                // columns of this row survive.
                if (this.updateRowBuffer[i][0] == MODIFIED_FLAG)
                    ((Object[]) this.rows[this.cursorRow][1])[i] = this.updateRowBuffer[i][1];
            }

            // Cleanup updateRowBuffer
            for (i = 0; i < this.insertBuffer.length; i++) {
                // Clearing every pair stops a later updateRow on another row from reapplying these
                // values.
                this.updateRowBuffer[i][0] = UNMODIFIED_FLAG;
                this.updateRowBuffer[i][1] = null;
            }
            notifyRowSetListeners(ROW_CHANGED);
        }
    }

    public void updateObject(int columnIndex, Object x)
            throws java.sql.SQLException {
        // checkCurrentRow rejects a cursor that is before the first or after the last row, unless
        // the insert row is active or the cursor sits on an INSERTED or DELETED entry.
        checkCursorState();
        checkCurrentRow();
        if (this.rowCount <= 0 && !this.onInsertRow && !rowInserted()
                && !rowDeleted()) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]The CachedRowSet has no data.");
        } else if (this.isReadOnly()) {
            throw new java.sql.SQLException(
                    "CachedRowSet is not updateable!");
        } else {
            try {
                // On the insert row the value goes straight into insertBuffer. Otherwise it is
                // flagged in updateRowBuffer and stays invisible to getters until updateRow copies
                // it into rows.
                if (this.onInsertRow) {
                    this.insertBuffer[columnIndex - 1] = x;
                } else {
                    this.updateRowBuffer[columnIndex - 1][0] = MODIFIED_FLAG;
                    this.updateRowBuffer[columnIndex - 1][1] = x;
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                // An index outside 1..columnCount overruns a buffer array, and that is reported
                // here with SQLState S1002 and the valid range. For example, column 0 on a
                // five-column set touches index -1.
                throw new java.sql.SQLException(
                        "[CachedRowSet]Invalid column number ("
                                + columnIndex
                                + "). A number between 1 and "
                                + this.columnCount
                                + " is valid.", "S1002");
            }
        }
    }

    public void updateObject(String columnName, Object x, int scale)
            throws java.sql.SQLException {
        this.updateObject(this.findColumn(columnName), x, scale);
    }

    public void updateObject(String columnName, Object x)
            throws java.sql.SQLException {
        this.updateObject(this.findColumn(columnName), x);
    }

    /**
     * Stages a value like the two-argument form, but first rescales a BigDecimal. setScale without
     * a rounding mode throws ArithmeticException when digits would be lost; for example, 1.25
     * rescaled to 1 fails, while 1.2 rescaled to 2 gives 1.20.
     */
    public void updateObject(int columnIndex, Object x, int scale)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        if (this.rowCount <= 0 && !this.onInsertRow && !rowInserted()
                && !rowDeleted()) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]The CachedRowSet has no data.");
        } else if (this.isReadOnly()) {
            throw new java.sql.SQLException(
                    "CachedRowSet is not updateable!");
        } else if (this.onInsertRow) {
            // On the insert row the possibly rescaled value goes into insertBuffer, and no
            // modified flag is involved.
            if (x instanceof BigDecimal) {
                this.insertBuffer[columnIndex - 1] = ((BigDecimal) x)
                        .setScale(scale);
            } else {
                this.insertBuffer[columnIndex - 1] = x;
            }
        } else if (x instanceof BigDecimal) {
            this.updateRowBuffer[columnIndex - 1][0] = MODIFIED_FLAG;
            this.updateRowBuffer[columnIndex - 1][1] = ((BigDecimal) x)
                    .setScale(scale);
        } else {
            this.updateRowBuffer[columnIndex - 1][0] = MODIFIED_FLAG;
            this.updateRowBuffer[columnIndex - 1][1] = x;
        }
    }

    /**
     * Stages a null. On an existing row, a null element later reads as "not changed", so getters
     * and acceptChanges fall back to the earlier value. On an inserted row the null is kept as the
     * cell's value.
     */
    public void updateNull(int columnIndex) throws java.sql.SQLException {
        this.updateObject(columnIndex, null);
    }

    public void updateNull(String columnName) throws java.sql.SQLException {
        this.updateObject(columnName, null);
    }

    public void updateLong(int columnIndex, long x) throws java.sql.SQLException {
        this.updateObject(columnIndex, new Long(x));
    }

    public void updateLong(String columnName, long x)
            throws java.sql.SQLException {
        this.updateObject(columnName, new Long(x));
    }

    public void updateInt(int columnIndex, int x) throws java.sql.SQLException {
        this.updateObject(columnIndex, new Integer(x));
    }

    public void updateInt(String columnName, int x) throws java.sql.SQLException {
        this.updateObject(columnName, new Integer(x));
    }

    public void updateFloat(String columnName, float x)
            throws java.sql.SQLException {
        this.updateObject(columnName, new Float(x));
    }

    public void updateFloat(int columnIndex, float x) throws java.sql.SQLException {
        this.updateObject(columnIndex, new Float(x));
    }

    public void updateDouble(String columnName, double x)
            throws java.sql.SQLException {
        this.updateObject(columnName, new Double(x));
    }

    public void updateDouble(int columnIndex, double x)
            throws java.sql.SQLException {
        this.updateObject(columnIndex, new Double(x));
    }

    public void updateDate(String columnName, java.sql.Date x)
            throws java.sql.SQLException {
        this.updateObject(columnName, x);
    }

    public void updateDate(int columnIndex, java.sql.Date x)
            throws java.sql.SQLException {
        this.updateObject(columnIndex, x);
    }

    public void updateCharacterStream(String columnName, Reader x, int length)
            throws java.sql.SQLException {
        this.updateCharacterStream(this.findColumn(columnName), x, length);
    }

    /**
     * Reads exactly length characters from the reader, then stages them as one String through
     * updateObject.
     */
    public void updateCharacterStream(int columnIndex, Reader x, int length)
            throws java.sql.SQLException {
        char[] buf = new char[length];
        try {
            int read = 0;
            int rem = 0;
            int offset = 0;
            int totalRead = 0;
            rem = length;
            // Loops because Reader.read may return fewer characters than requested; totalRead plus
            // rem always equals length. A length of 0 skips the loop and stages an empty string. A
            // negative length already fails when the array is allocated.
            while (totalRead != length && rem > 0) {
                read = x.read(buf, totalRead, rem);
                // Running out of input before length characters is an error rather than a short
                // value. offset equals totalRead here, so the message reports how many characters
                // arrived, for example "position 3 required length 10".
                if (read == -1) {
                    throw new java.sql.SQLException(
                            "[CachedRowSet]Unexpected end in stream at position "
                                    + offset + " required length "
                                    + length);
                }
                offset += read;
                totalRead += read;
                rem -= read;
            }
            this.updateObject(columnIndex, new String(buf));
        } catch (IOException e) {
            // The IOException's message is not carried into the SQLException.
            throw new java.sql.SQLException("Failed to read characterStream");
        }
    }

    public void updateBytes(String columnName, byte[] x)
            throws java.sql.SQLException {
        this.updateObject(columnName, x);
    }

    public void updateBytes(int columnIndex, byte[] x)
            throws java.sql.SQLException {
        this.updateObject(columnIndex, x);
    }

    public void updateByte(String columnName, byte x)
            throws java.sql.SQLException {
        // The byte is stored as an Integer in the range 0 to 255, so -1 is stored as 255 and 127
        // stays 127.
        this.updateObject(columnName, new Integer((x & 0xff)));
    }

    public void updateByte(int columnIndex, byte x) throws java.sql.SQLException {
        this.updateObject(columnIndex, new Integer((x & 0xff)));
    }

    public void updateBoolean(int columnIndex, boolean x)
            throws java.sql.SQLException {
        this.updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    public void updateBoolean(String columnName, boolean x)
            throws java.sql.SQLException {
        this.updateObject(columnName, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Uses the same fixed-length read loop as updateCharacterStream, but stages the raw byte[]
     * itself, which getBytes returns.
     */
    public void updateBinaryStream(int columnIndex, InputStream x, int length)
            throws java.sql.SQLException {
        byte[] buf = new byte[length];
        try {
            int read = 0;
            int rem = 0;
            int offset = 0;
            int totalRead = 0;
            rem = length;
            while (totalRead != length && rem > 0) {
                read = x.read(buf, totalRead, rem);
                if (read == -1) {
                    throw new java.sql.SQLException(
                            "[CachedRowSet]Unexpected end in stream at position "
                                    + offset + " required length "
                                    + length);
                }
                offset += read;
                totalRead += read;
                rem -= read;
            }
        } catch (java.io.IOException e) {
            throw new java.sql.SQLException("Failed to read binaryStream");
        }
        this.updateObject(columnIndex, buf);
    }

    public void updateBinaryStream(String columnName, InputStream x, int length)
            throws java.sql.SQLException {
        this.updateBinaryStream(this.findColumn(columnName), x, length);
    }

    public void updateBigDecimal(String columnName, BigDecimal x)
            throws java.sql.SQLException {
        this.updateObject(columnName, x);
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x)
            throws java.sql.SQLException {
        this.updateObject(columnIndex, x);
    }

    /**
     * Identical to updateBinaryStream: the bytes are staged as read, with no character decoding,
     * and end up as a byte[] cell.
     */
    public void updateAsciiStream(int columnIndex, InputStream x, int length)
            throws java.sql.SQLException {
        byte[] buf = new byte[length];
        try {
            int read = 0;
            int rem = 0;
            int offset = 0;
            int totalRead = 0;
            rem = length;
            while (totalRead != length && rem > 0) {
                read = x.read(buf, totalRead, rem);
                if (read == -1) {
                    throw new java.sql.SQLException(
                            "[CachedRowSet]Unexpected end in stream at position "
                                    + offset + " required length "
                                    + length);
                }
                offset += read;
                totalRead += read;
                rem -= read;
            }
        } catch (java.io.IOException e) {
            throw new java.sql.SQLException("Failed to read asciiStream");
        }
        this.updateObject(columnIndex, buf);
    }

    public void updateAsciiStream(String columnName, InputStream x, int length)
            throws java.sql.SQLException {
        this.updateAsciiStream(this.findColumn(columnName), x, length);
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Clearing dataSourceName makes getConnection reach the database through DriverManager with
     * this URL.
     */
    public void setUrl(String url) throws java.sql.SQLException {
        this.url = url;
        this.dataSourceName = null;
    }

    /**
     * Applied at once to an open connection, and remembered so getConnection applies it to any
     * connection it creates later.
     */
    public void setTypeMap(Map typeMap) throws java.sql.SQLException {
        this.typeMap = typeMap;
        if (this.connection != null)
            this.connection.setTypeMap(typeMap);
    }

    /**
     * Only the field is written. getType still reports the loaded result set's type.
     */
    public void setType(int type) {
        this.resultSetType = type;
    }

    /**
     * Applied at once to an open connection, and re-applied by getConnection to new connections
     * whenever the value is not -1.
     */
    public void setTransactionIsolation(int level)
            throws java.sql.SQLException {
        this.transactionIsolation = level;
        if (this.connection != null)
            this.connection.setTransactionIsolation(level);
    }

    /**
     * Parameter setters only record a value for a position. Binding happens in execute(), so
     * parameters may be set in any order before it runs.
     */
    public void setTimestamp(int parameterIndex, Timestamp x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * The value and its Calendar travel together as a two-element array. bindParameters sees a
     * Timestamp with a Calendar in the second slot and calls setTimestamp with that calendar.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws java.sql.SQLException {
        Object[] arr = new Object[2];
        arr[0] = x;
        arr[1] = cal;
        this.setParameter(parameterIndex, arr);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal)
            throws java.sql.SQLException {
        Object[] arr = new Object[2];
        arr[0] = x;
        arr[1] = cal;
        this.setParameter(parameterIndex, arr);
    }

    public void setTime(int parameterIndex, Time x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    public void setShort(int parameterIndex, short x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Short(x));
    }

    /**
     * Stored as a plain element, so execute() binds it with setObject.
     */
    public void setRef(int i, Ref x) throws java.sql.SQLException {
        this.setParameter(i, x);
    }

    /**
     * Besides the connection setting, this flag makes updateObject refuse to stage values while it
     * is true.
     */
    public void setReadOnly(boolean value) throws java.sql.SQLException {
        this.readOnly = value;
        if (this.connection != null)
            this.connection.setReadOnly(value);
    }

    /**
     * Only the field is written. getQueryTimeout reports it only while no statement exists.
     */
    public void setQueryTimeout(int queryTimeout)
            throws java.sql.SQLException {
        this.queryTimeout = queryTimeout;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setObject(int parameterIndex, Object x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Stored as [value, sqlType, scale]. bindParameters passes both numbers to setObject when the
     * value is neither null nor an InputStream.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale) throws java.sql.SQLException {
        Object[] arr = new Object[3];
        arr[0] = x;
        arr[1] = new Integer(targetSqlType);
        arr[2] = new Integer(scale);
        this.setParameter(parameterIndex, arr);
    }

    /**
     * Stored as [value, sqlType]. It is bound with setObject and the type unless the value is
     * null, a date or time value, or a Reader, which take other branches.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws java.sql.SQLException {
        Object[] arr = new Object[2];
        arr[0] = x;
        arr[1] = new Integer(targetSqlType);
        this.setParameter(parameterIndex, arr);
    }

    /**
     * Stored as [null, sqlType]. The null first element makes bindParameters call setNull with
     * this type.
     */
    public void setNull(int parameterIndex, int sqlType)
            throws java.sql.SQLException {
        Object[] arr = new Object[2];
        arr[0] = null;
        arr[1] = new Integer(sqlType);
        this.setParameter(parameterIndex, arr);
    }

    /**
     * Stored as [null, sqlType, typeName], which bindParameters turns into setNull with both the
     * type and the type name.
     */
    public void setNull(int paramIndex, int sqlType, String typeName)
            throws java.sql.SQLException {
        Object[] arr = new Object[3];
        arr[0] = null;
        arr[1] = new Integer(sqlType);
        arr[2] = typeName;
        this.setParameter(paramIndex, arr);
    }

    /**
     * execute() applies this to the statement only when it is non-negative.
     */
    public void setMaxRows(int maxRows) throws java.sql.SQLException {
        this.maxRows = maxRows;
    }

    public void setMaxFieldSize(int max) throws java.sql.SQLException {
        this.maxFieldSize = max;
    }

    public void setLong(int parameterIndex, long x) throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Long(x));
    }

    public void setInt(int parameterIndex, int x) throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Integer(x));
    }

    public void setFloat(int parameterIndex, float x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Float(x));
    }

    /**
     * Forwarded to the server result set, so checkCursorState requires loaded data first.
     */
    public void setFetchSize(int rows) throws java.sql.SQLException {
        this.checkCursorState();
        this.serverResultSet.setFetchSize(rows);
    }

    public void setFetchDirection(int direction)
            throws java.sql.SQLException {
        this.checkCursorState();
        this.serverResultSet.setFetchDirection(direction);
    }

    /**
     * Takes effect on the next execute(), which passes the value to the new statement.
     */
    public void setEscapeProcessing(boolean enable)
            throws java.sql.SQLException {
        this.escapeProcessing = enable;
    }

    public void setDouble(int parameterIndex, double x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Double(x));
    }

    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal)
            throws java.sql.SQLException {
        Object[] arr = new Object[2];
        arr[0] = x;
        arr[1] = cal;
        this.setParameter(parameterIndex, arr);
    }

    public void setDate(int parameterIndex, java.sql.Date x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Clearing url makes getConnection look this name up through JNDI.
     */
    public void setDataSourceName(String name) {
        this.dataSourceName = name;
        this.url = null;
    }

    public void setConcurrency(int concurrency) {
        this.concurrency = concurrency;
    }

    /**
     * A new command invalidates the old statement and every parameter. That includes savedParams,
     * which execute() may have made the same Vector as params.
     */
    public void setCommand(String cmd) throws java.sql.SQLException {
        this.command = cmd;
        // The statement is closed here because the field is dropped right after, and nothing else
        // keeps a reference to it.
        if (this.statement != null)
            this.statement.close();
        this.statement = null;
        this.params.removeAllElements();
        this.savedParams.removeAllElements();
    }

    public void setClob(int i, Clob x) throws java.sql.SQLException {
        this.setParameter(i, x);
    }

    /**
     * Stored as [reader, length]. bindParameters recognizes the Reader and calls
     * setCharacterStream with the length.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader,
                                   int length) throws java.sql.SQLException {
        Object[] arr = new Object[2];
        arr[0] = reader;
        arr[1] = new Integer(length);
        this.setParameter(parameterIndex, arr);
    }

    public void setBytes(int parameterIndex, byte[] x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Boxed as a Byte here, whereas updateByte stages an Integer.
     */
    public void setByte(int parameterIndex, byte x) throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Byte(x));
    }

    public void setBoolean(int parameterIndex, boolean x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, new Boolean(x));
    }

    public void setBlob(int i, Blob x) throws java.sql.SQLException {
        this.setParameter(i, x);
    }

    /**
     * Stored as [stream, length, 1]. The third element alone tells a binary stream from an ASCII
     * stream, since both values are InputStreams.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x,
                                int len) throws java.sql.SQLException {
        Object[] arr = new Object[3];
        arr[0] = x;
        arr[1] = new Integer(len);
        arr[2] = BINARY_STREAM_TYPE;
        this.setParameter(parameterIndex, arr);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Stored as [stream, length, 2], which bindParameters binds with setAsciiStream.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x,
                               int length) throws java.sql.SQLException {
        Object[] arr = new Object[3];
        arr[0] = x;
        arr[1] = new Integer(length);
        arr[2] = ASCII_STREAM_TYPE;
        this.setParameter(parameterIndex, arr);
    }

    public void setArray(int i, Array x) throws java.sql.SQLException {
        this.setParameter(i, x);
    }

    /**
     * Answers whether any row in the set is UPDATED, not only the cursor row, by scanning all
     * rowCount entries on each call.
     */
    public boolean rowUpdated() throws java.sql.SQLException {
        int i;
        for (i = 0; i < this.rowCount; i++) {
            if (this.rows[i][0] == UPDATED)
                return (true);
        }
        return (false);
    }

    /**
     * True when any row is INSERTED. The no-data checks in updateObject, updateRow, relative,
     * refreshRow and cancelRowUpdates use it to allow work on a set that has only locally inserted
     * rows.
     */
    public boolean rowInserted() throws java.sql.SQLException {
        int i;
        for (i = 0; i < this.rowCount; i++) {
            if (this.rows[i][0] == INSERTED)
                return (true);
        }
        return (false);
    }

    /**
     * Scans every row for a DELETED marker, which lets the no-data checks pass on a set whose rows
     * are all deleted.
     */
    public boolean rowDeleted() throws java.sql.SQLException {
        int i;
        for (i = 0; i < this.rowCount; i++) {
            if (this.rows[i][0] == DELETED)
                return (true);
        }
        return (false);
    }

    /**
     * Does nothing while no listener was ever added, since the Vector is created lazily.
     */
    public void removeRowSetListener(RowSetListener listener) {
        if (this.listeners != null) {
            this.listeners.remove(listener);
        }

    }

    /**
     * Moves the cursor by a relative number of visible rows. It returns false and leaves the
     * cursor in place when the move would leave the range.
     */
    public boolean relative(int rows) throws java.sql.SQLException {
        this.checkCursorState();
        // Any move first leaves the insert row, so checkCurrentRow judges the real cursor
        // position.
        this.onInsertRow = false;
        this.checkCurrentRow();
        if (this.rowCount <= 0 && !this.onInsertRow && !rowInserted()
                && !rowDeleted()) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]The CachedRowSet has no data.");
        } else {

            int i = 0, skipCount = 0;

            // With deleted rows shown, the move is plain index arithmetic checked against size(),
            // which is rowCount in this mode.
            if (this.showDeleted) {
                if (this.cursorRow + rows >= this.size()
                        || this.cursorRow + rows < 0) {
                    return false;
                }
                this.cursorRow += rows;
                return true;
            }

            // Forward move. Each DELETED row among the next "rows" entries pushes the target one
            // row further. Example: cursor 0, relative(2), row 1 DELETED: the scan of indices 1
            // and 2 gives skipCount 1, the cursor becomes 3, and any run of DELETED rows starting
            // at 3 is then skipped as well.
            if (rows >= 0) {
                // The range check uses the target before deleted rows are added in, so a move that
                // already passes the end returns false with the cursor unchanged.
                if (this.cursorRow + rows >= this.rowCount) {
                    return false;
                }
                for (i = 0; i < rows; i++) {
                    if (this.rows[this.cursorRow + i + 1][0] == DELETED)
                        skipCount++;
                }
                this.cursorRow += rows + skipCount;
                while (this.rows[this.cursorRow][0] == DELETED) {
                    this.cursorRow++;
                }
            } else {
                // Backward move, mirroring the forward one. Each DELETED row among the "rows"
                // entries before the cursor lowers skipCount, which moves the target further back.
                // Example: cursor 4, relative(-2), row 3 DELETED gives a target of 4-2-1 = 1.
                if (this.cursorRow + rows < 0) {
                    return false;
                }
                for (i = rows * -1; i > 0; i--) {
                    if (this.rows[this.cursorRow - i][0] == DELETED)
                        skipCount--;
                }
                // If the adjusted target falls before row 0, or the walk down meets only DELETED
                // rows until index 0, the method returns false and leaves the cursor where it was.
                if (this.cursorRow + rows + skipCount < 0) {
                    return false;
                }
                i = this.cursorRow + rows + skipCount;
                while (this.rows[i][0] == DELETED) {
                    if (i == 0)
                        return false;
                    i--;
                }
                this.cursorRow = i;
            }
            return true;
        }
    }

    /**
     * Discards the staged edit of the current row. The row becomes UNCHANGED with no value array,
     * so reads fall back to committed or server values.
     */
    public void refreshRow() throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        if (rowCount <= 0 && !onInsertRow && !rowInserted() && !rowDeleted()) {
            throw new java.sql.SQLException("[CachedRowSet]The CachedRowSet has no data.");
        } else {
            // For an INSERTED row, visibleRowCount and rowCount also drop by one.
            if (this.rows[this.cursorRow][0] == INSERTED) {
                this.visibleRowCount--;
                this.rowCount--;
            }
            this.rows[this.cursorRow][0] = UNCHANGED;
            this.rows[this.cursorRow][1] = null;
        }
    }

    /**
     * Steps back to the previous row that is not DELETED, or simply to the previous index when
     * showDeleted is on.
     */
    public boolean previous() throws java.sql.SQLException {
        this.checkCursorState();
        this.onInsertRow = false;
        int row;
        // Already before the first row: returns false without notifying listeners. Every other
        // path notifies with cursorMoved before the position changes.
        if (this.isBeforeFirst())
            return false;
        notifyRowSetListeners(CURSOR_MOVED);
        if (this.showDeleted) {
            if (this.cursorRow > 0) {
                this.cursorRow--;
                return true;
            }
            this.cursorRow = -1;
            return false;
        }
        // Walks back over DELETED rows to the nearest other row. Running out of rows leaves the
        // cursor at -1, the before-first position, and returns false.
        row = this.cursorRow - 1;
        while (row >= 0) {
            if (this.rows[row][0] != DELETED)
                break;
            row--;
        }
        if (row < 0) {
            this.cursorRow = row;
            return false;
        }
        this.cursorRow = row;
        return true;
    }

    /**
     * Listeners are notified before the after-last check, so they hear cursorMoved even when the
     * cursor cannot move.
     */
    public boolean next() throws java.sql.SQLException {
        this.checkCursorState();
        this.notifyRowSetListeners(CURSOR_MOVED);
        int row;
        this.onInsertRow = false;
        if (this.isAfterLast())
            return false;
        // In showDeleted mode the cursor just increments. Reaching rowCount leaves it in the
        // after-last position, and the method returns false.
        if (this.showDeleted) {
            this.cursorRow++;
            if (this.cursorRow >= this.rowCount)
                return false;
            return true;
        }
        // Skips DELETED rows. If only deleted rows remain, the cursor stops at rowCount, the
        // after-last position.
        row = this.cursorRow + 1;
        while (row < this.rowCount) {
            if (this.rows[row][0] != DELETED)
                break;
            row++;
        }
        if (row >= this.rowCount) {
            this.cursorRow = row;
            return false;
        }
        this.cursorRow = row;
        return true;
    }

    /**
     * Only the flag is set. cursorRow is kept, so moveToCurrentRow returns to the same row.
     */
    public void moveToInsertRow() {
        this.onInsertRow = true;
    }

    public void moveToCurrentRow() {
        this.onInsertRow = false;
    }

    /**
     * Chooses the highest index that is not DELETED, or rowCount-1 directly when showDeleted is
     * on. If every row is deleted, the cursor becomes -1 and the method returns false.
     */
    public boolean last() throws java.sql.SQLException {
        this.checkCursorState();
        this.onInsertRow = false;
        this.notifyRowSetListeners(CURSOR_MOVED);
        int row = this.rowCount - 1;
        if (this.rowCount <= 0) {
            return false;
        }
        if (!this.showDeleted) {
            while (row >= 0) {
                if (this.rows[row][0] != DELETED)
                    break;
                row--;
            }
            this.cursorRow = row;
        } else {
            this.cursorRow = row;
        }
        if (row < 0) {
            return false;
        }
        return true;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    /**
     * Compares the cursor with the last index that is not DELETED, found by scanning back from the
     * end on every call. An empty set always answers false.
     */
    public boolean isLast() throws java.sql.SQLException {
        this.checkCursorState();
        int row = this.rowCount - 1;
        if (this.rowCount <= 0) {
            return false;
        }
        if (this.showDeleted) {
            if (this.cursorRow == row) {
                return true;
            }
        } else {

            while (row >= 0) {
                if (this.rows[row][0] != DELETED)
                    break;
                row--;
            }
            if (this.cursorRow == row) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the cursor with the first index that is not DELETED, or with 0 when showDeleted is
     * on. An empty set answers false.
     */
    public boolean isFirst() throws java.sql.SQLException {
        this.checkCursorState();
        int row = 0;
        if (this.rowCount <= 0) {
            return false;
        }
        if (this.showDeleted) {
            if (this.cursorRow == row)
                return true;
        } else {
            while (row < this.rowCount && this.rows[row][0] == DELETED)
                row++;
            if (this.cursorRow == row)
                return true;
        }
        return false;
    }

    /**
     * "Before first" means below the first visible row. So with rows 0 and 1 deleted, a cursor at
     * 1 already counts as before the first row. An empty set always answers false.
     */
    public boolean isBeforeFirst() throws java.sql.SQLException {
        this.checkCursorState();
        int row = 0;
        if (this.rowCount <= 0) {
            return false;
        }
        if (this.showDeleted) {
            if (this.cursorRow < row) {
                return true;
            }
        } else {
            while (row < this.rowCount && this.rows[row][0] == DELETED)
                row++;
            if (this.cursorRow < row) {
                return true;
            }
        }
        return false;

    }

    /**
     * Mirror of isBeforeFirst: any position above the last visible row counts as after the last,
     * so a cursor on a trailing deleted row is treated as past the end.
     */
    public boolean isAfterLast() throws java.sql.SQLException {
        this.checkCursorState();
        int row = this.rowCount - 1;
        if (this.rowCount <= 0) {
            return false;
        }
        if (this.showDeleted) {
            if (this.cursorRow > row) {
                return true;
            }
        } else {
            while (row >= 0) {
                if (this.rows[row][0] != DELETED)
                    break;
                row--;
            }
            if (this.cursorRow > row) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends a copy of insertBuffer to the end of rows as an INSERTED row. The cursor does not
     * move, and the row exists only in memory until acceptChanges writes it.
     */
    public void insertRow() throws java.sql.SQLException {
        this.checkCursorState();
        if (!this.onInsertRow) {
            throw new java.sql.SQLException("[CachedRowSet] Cursor is not in the insert row!");
        }
        notifyRowSetListeners(ROW_CHANGED);

        /* Resize rows array */
        Object[][] temp;
        // Each insert reallocates the outer array one slot larger. So n inserts copy about n²/2
        // row references in total.
        temp = this.rows;

        // Increase row count
        this.rowCount++;
        this.rows = new Object[this.rowCount][2];

        // arraycopy copies the references to the inner pairs, so existing states and staged values
        // carry over unchanged.
        System.arraycopy(temp, 0, this.rows, 0, this.rowCount - 1);

        /* Add the new row */
        this.rows[this.rowCount - 1][0] = INSERTED;
        this.rows[this.rowCount - 1][1] = ((Object[]) this.insertBuffer)

                .clone(); /* We have to copy the insertBuffer, it doesn't take a ref */
        // The new row is visible, so size() and absolute() count it when showDeleted is off.
        this.visibleRowCount++;
        for (int j = 0; j < this.insertBuffer.length; j++) { /* Cleanup the insertBuffer array */
            this.insertBuffer[j] = null;
        }
    }

    public SQLWarning getWarnings() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.getWarnings();
    }

    public String getUsername() {
        return (this.username);
    }

    /**
     * An open connection's metadata URL takes priority over the stored one.
     */
    public String getUrl() throws java.sql.SQLException {
        if (this.connection == null)
            return this.url;
        return this.connection.getMetaData().getURL();
    }

    /**
     * Every typed getter follows the same lookup: first a value staged on the cursor row in rows,
     * then a value committed by acceptChanges in originalRows at the mapped position, then the
     * server result set at that position, and null for positions beyond serverRowCount.
     */
    public InputStream getUnicodeStream(int columnIndex)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        InputStream retVal;
        // mapRowIndex turns the cursor position into the index used by originalRows and the server
        // result set. The two differ once deletes have been written back.
        int realID = this.mapRowIndex(cursorRow);
        try {
            // A stored cell must already hold an InputStream. Any other stored type raises
            // ClassCastException, which is reported below as a conversion error.
            if (this.hasRowValue(columnIndex - 1))
                retVal = (InputStream) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (InputStream) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                // Writing rowIndex directly positions the shared server result set before the
                // column read.
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getUnicodeStream(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {

            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.io.InputStream!");
        }
    }

    public InputStream getUnicodeStream(String columnName)
            throws java.sql.SQLException {
        return this.getUnicodeStream(this.findColumn(columnName));
    }

    /**
     * An open connection's map takes priority over the one stored here.
     */
    public java.util.Map getTypeMap() throws java.sql.SQLException {
        if (this.connection != null)
            return this.connection.getTypeMap();
        return this.typeMap;
    }

    /**
     * Reflects the loaded result set, not a value given to setType.
     */
    public int getType() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.getType();
    }

    /**
     * Answers from the field, not from the connection. The unset value -1 is reported as
     * READ_COMMITTED.
     */
    public int getTransactionIsolation() {
        if (this.transactionIsolation == -1)
            return Connection.TRANSACTION_READ_COMMITTED;
        return this.transactionIsolation;
    }

    /**
     * The calendar is used only for values read from the server. Staged or committed Timestamps
     * are returned exactly as stored.
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Timestamp retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (Timestamp) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (Timestamp) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getTimestamp(columnIndex, cal);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Timestamp!");
        }
    }

    public Timestamp getTimestamp(String columnName)
            throws java.sql.SQLException {
        return this.getTimestamp(this.findColumn(columnName));
    }

    public Timestamp getTimestamp(String columnName, Calendar cal)
            throws java.sql.SQLException {
        return this.getTimestamp(this.findColumn(columnName), cal);
    }

    /**
     * Same lookup as the calendar form, without a calendar for the server read.
     */
    public Timestamp getTimestamp(int columnIndex)
            throws java.sql.SQLException {
        this.checkCursorState();
        this.checkCurrentRow();
        Timestamp retVal;
        int realID = this.mapRowIndex(this.cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1)) {
                retVal = (Timestamp) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            } else if (this.hasOriginalValue(columnIndex - 1)) {
                retVal = (Timestamp) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            } else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getTimestamp(columnIndex);
            } else {
                retVal = null;
            }
            this.wasNull = (retVal == null);
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Timestamp!");
        }
    }

    public Time getTime(String columnName, Calendar cal)
            throws java.sql.SQLException {
        return this.getTime(this.findColumn(columnName), cal);
    }

    public Time getTime(String columnName) throws java.sql.SQLException {
        return this.getTime(this.findColumn(columnName));
    }

    public Time getTime(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Time retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (Time) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (Time) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getTime(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Time!");
        }
    }

    /**
     * On an INSERTED row, or a committed position holding a null, the null is returned at once
     * with wasNull set. The calendar again applies only to server values.
     */
    public Time getTime(int columnIndex, Calendar cal)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Time retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1)) {
                // hasRowValue lets a null element through only on INSERTED rows, so this early
                // return handles an inserted cell that was never set or was set to null.
                if ((Time) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1] == null) {
                    this.wasNull = true;
                    return null;
                }
                retVal = (Time) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            } else if (this.hasOriginalValue(columnIndex - 1)) {
                if ((Time) ((Object[]) originalRows[realID][1])[columnIndex - 1] == null) {
                    this.wasNull = true;
                    return null;
                }
                retVal = (Time) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            } else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getTime(columnIndex, cal);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Time!");
        }
    }

    /**
     * A stored value must be a String. A number staged with updateInt raises the conversion error
     * instead of being converted, while server values are converted by the server result set.
     */
    public String getString(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        String retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (String) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (String) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;

                retVal = this.serverResultSet.getString(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.lang.String!");
        }
    }

    public String getString(String columnName) throws java.sql.SQLException {
        return this.getString(this.findColumn(columnName));
    }

    public Statement getStatement() throws java.sql.SQLException {
        this.checkStatementReady();
        return this.statement;
    }

    /**
     * Primitive getters return the server value and copy the server's wasNull. For a stored value,
     * a null cell gives 0 with wasNull true, and a cell of another wrapper type, such as the
     * Integer from updateInt, fails the cast.
     */
    public short getShort(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        short retVal;
        int realID = this.mapRowIndex(cursorRow);
        Short theShort;
        try {
            if (this.hasRowValue(columnIndex - 1))
                theShort = (Short) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theShort = (Short) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;

                // The primitive is returned as is. Only the server result set knows whether the
                // column was NULL, so its wasNull is copied.
                retVal = this.serverResultSet.getShort(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return (retVal);

            } else {
                // A position beyond the server rows with no stored value reads as SQL NULL.
                this.wasNull = true;
                return 0;
            }
            // This null check applies to inserted cells and committed positions, because
            // hasRowValue and hasOriginalValue let nulls through only there.
            if (theShort == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return (theShort).shortValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.lang.Short!");
        }

    }

    public short getShort(String columnName) throws java.sql.SQLException {
        return this.getShort(this.findColumn(columnName));
    }

    /**
     * Reports cursorRow+1, which counts DELETED rows. With row 0 deleted and showDeleted off, the
     * first visible row therefore reports 2.
     */
    public int getRow() throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        return (this.cursorRow + 1);
    }

    public Ref getRef(int i) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Ref retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(i - 1))
                retVal = (Ref) ((Object[]) this.rows[(this.cursorRow)][1])[i - 1];
            else if (this.hasOriginalValue(i - 1))
                retVal = (Ref) ((Object[]) originalRows[realID][1])[i - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getRef(i);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Ref!");
        }
    }

    public Ref getRef(String colName) throws java.sql.SQLException {
        return this.getRef(this.findColumn(colName));
    }

    /**
     * A live statement's timeout takes priority. Otherwise a non-negative stored value is used,
     * and 0 when nothing is set.
     */
    public int getQueryTimeout() throws java.sql.SQLException {
        if (this.statement != null)
            return this.statement.getQueryTimeout();
        else if (this.queryTimeout >= 0)
            return this.queryTimeout;
        return 0;
    }

    public String getPassword() {
        return this.password;
    }

    public Object getObject(String columnName) throws java.sql.SQLException {
        return this.getObject(this.findColumn(columnName));
    }

    /**
     * Returns the cell without any type cast, so any stored or server value comes back as it is.
     */
    public Object getObject(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Object retVal;
        // The index is checked against 1..columnCount before any lookup, and an index outside that
        // range skips the lookups entirely.
        if (columnIndex > 0 && columnIndex <= this.columnCount) {
            int realID = this.mapRowIndex(cursorRow);
            if (this.hasRowValue(columnIndex - 1))
                retVal = ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getObject(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        }
        throw new java.sql.SQLException(
                "[CachedRowSet] Invalide index! The index must be between 1 and "
                        + this.rows.length);
    }

    /**
     * The map reaches only the server result set. Staged and committed values are returned without
     * any mapping.
     */
    public Object getObject(int i, Map map) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Object retVal;
        int realID = this.mapRowIndex(this.cursorRow);

        if (this.hasRowValue(i - 1))
            retVal = ((Object[]) this.rows[(this.cursorRow)][1])[i - 1];
        else if (this.hasOriginalValue(i - 1))
            retVal = ((Object[]) originalRows[realID][1])[i - 1];
        else if (realID < this.serverRowCount) {
            this.serverResultSet.rowIndex = realID;
            retVal = this.serverResultSet.getObject(i, map);
        } else
            retVal = null;
        this.wasNull = (retVal == null) ? true : false;
        return retVal;
    }

    public Object getObject(String colName, Map map)
            throws java.sql.SQLException {
        return this.getObject(this.findColumn(colName), map);
    }

    /**
     * Returns the server result set's metadata object itself. After deserialization that object is
     * the one readObject rebuilt.
     */
    public ResultSetMetaData getMetaData() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.metaData;
    }

    /**
     * A live statement's limit takes priority, then a non-negative stored value, and otherwise 0.
     */
    public int getMaxRows() throws java.sql.SQLException {
        if (this.statement != null)
            return this.statement.getMaxRows();
        else if (this.maxRows >= 0)
            return this.maxRows;
        return 0;
    }

    /**
     * Same priority as getMaxRows: the live statement, then a non-negative stored value, then 0.
     */
    public int getMaxFieldSize() throws java.sql.SQLException {
        if (this.statement != null)
            return this.statement.getMaxFieldSize();
        else if (this.maxFieldSize >= 0)
            return this.maxFieldSize;
        return 0;
    }

    public long getLong(String columnName) throws java.sql.SQLException {
        return this.getLong(this.findColumn(columnName));
    }

    /**
     * A stored value must be a Long. The Integer staged by updateInt fails the cast here and is
     * reported as a conversion error.
     */
    public long getLong(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        long retVal;
        int realID = this.mapRowIndex(cursorRow);

        Long theLong;
        try {
            if (this.hasRowValue(columnIndex - 1))
                theLong = (Long) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theLong = (Long) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getLong(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return (retVal);
            } else {
                this.wasNull = true;
                return 0;
            }
            if (theLong == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return (theLong).longValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to Long!");
        }
    }

    public int getInt(String columnName) throws java.sql.SQLException {
        return this.getInt(this.findColumn(columnName));
    }

    /**
     * A stored value must be an Integer, as staged by updateInt or by updateByte. A null stored
     * cell gives 0 with wasNull true.
     */
    public int getInt(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        int retVal;
        int realID = this.mapRowIndex(cursorRow);
        Integer theInt;
        try {
            if (this.hasRowValue(columnIndex - 1))
                theInt = (Integer) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theInt = (Integer) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;

                retVal = this.serverResultSet.getInt(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return retVal;
            } else {
                this.wasNull = true;
                return 0;
            }
            if (theInt == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return (theInt).intValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to Integer!");
        }
    }

    /**
     * A stored value must be a Float, as staged by updateFloat. Server values are converted by the
     * server result set.
     */
    public float getFloat(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        float retVal;
        Float theFloat;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                theFloat = (Float) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theFloat = (Float) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;

                retVal = this.serverResultSet.getFloat(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return retVal;
            } else {
                this.wasNull = true;
                return 0;
            }
            if (theFloat == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return (theFloat).floatValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to Float!");
        }
    }

    public float getFloat(String columnName) throws java.sql.SQLException {
        return this.getFloat(this.findColumn(columnName));
    }

    /**
     * Forwarded to the server result set, so data must be loaded first.
     */
    public int getFetchSize() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.getFetchSize();
    }

    public int getFetchDirection() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.getFetchDirection();
    }

    public boolean getEscapeProcessing() throws java.sql.SQLException {
        return this.escapeProcessing;
    }

    /**
     * A stored value must be a Double, as staged by updateDouble. The Float from updateFloat is
     * not widened and fails the cast.
     */
    public double getDouble(int columnIndex) throws java.sql.SQLException {

        checkCursorState();
        checkCurrentRow();
        double retVal;
        int realID = this.mapRowIndex(cursorRow);
        Double theDouble;
        try {
            if (this.hasRowValue(columnIndex - 1))
                theDouble = (Double) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theDouble = (Double) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getDouble(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return retVal;
            } else {
                this.wasNull = true;
                return 0;
            }
            if (theDouble == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return ((Double) theDouble).doubleValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to Double!");
        }

    }

    public double getDouble(String columnName) throws java.sql.SQLException {
        return this.getDouble(this.findColumn(columnName));
    }

    public java.sql.Date getDate(String columnName)
            throws java.sql.SQLException {
        return this.getDate(this.findColumn(columnName));
    }

    /**
     * Same early null return as getTime with a calendar. The calendar only affects values read
     * from the server.
     */
    public java.sql.Date getDate(int columnIndex, Calendar cal)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        java.sql.Date retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1)) {
                if ((java.sql.Date) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1] == null) {
                    this.wasNull = true;
                    return null;
                }
                retVal = (java.sql.Date) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            } else if (this.hasOriginalValue(columnIndex - 1)) {
                if ((java.sql.Date) ((Object[]) originalRows[realID][1])[columnIndex - 1] == null) {
                    this.wasNull = true;
                    return null;
                }
                retVal = (java.sql.Date) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            } else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getDate(columnIndex, cal);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Date!");
        }
    }

    public java.sql.Date getDate(int columnIndex)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        java.sql.Date retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (java.sql.Date) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (java.sql.Date) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getDate(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Date!");
        }
    }

    public java.sql.Date getDate(String columnName, Calendar cal)
            throws java.sql.SQLException {
        return this.getDate(this.findColumn(columnName), cal);
    }

    public String getDataSourceName() {
        return this.dataSourceName;
    }

    /**
     * Forwarded to the server result set, so it needs loaded data.
     */
    public String getCursorName() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.getCursorName();

    }

    /**
     * Reports the loaded result set's concurrency, not a value given to setConcurrency.
     */
    public int getConcurrency() throws java.sql.SQLException {
        this.checkCursorState();
        return this.serverResultSet.getConcurrency();
    }

    public String getCommand() {
        return this.command;
    }

    /**
     * A stored value must be a Clob. It is returned as the same object that was staged or
     * committed.
     */
    public Clob getClob(int i) throws java.sql.SQLException {
        this.checkCursorState();
        this.checkCurrentRow();
        Clob retVal;
        int realID = this.mapRowIndex(this.cursorRow);
        try {
            if (this.hasRowValue(i - 1))
                retVal = (Clob) ((Object[]) this.rows[(this.cursorRow)][1])[i - 1];
            else if (this.hasOriginalValue(i - 1))
                retVal = (Clob) ((Object[]) originalRows[realID][1])[i - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;

                retVal = this.serverResultSet.getClob(i);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Clob!");
        }
    }

    public Clob getClob(String colName) throws java.sql.SQLException {
        return this.getClob(this.findColumn(colName));
    }

    /**
     * Only a Reader stored in the cell can be returned. updateCharacterStream stages a String,
     * which getString returns.
     */
    public Reader getCharacterStream(int columnIndex)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Reader retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (Reader) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (Reader) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getCharacterStream(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.io.Reader!");
        }
    }

    public Reader getCharacterStream(String columnName)
            throws java.sql.SQLException {
        return this.getCharacterStream(this.findColumn(columnName));
    }

    /**
     * Returns the byte[] staged by updateBytes, updateBinaryStream or updateAsciiStream as the
     * same array, not a copy.
     */
    public byte[] getBytes(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        byte[] retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (byte[]) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (byte[]) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getBytes(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to byte[]!");
        }
    }

    public byte[] getBytes(String columnName) throws java.sql.SQLException {
        return this.getBytes(this.findColumn(columnName));
    }

    public byte getByte(String columnName) throws java.sql.SQLException {
        return this.getByte(this.findColumn(columnName));
    }

    /**
     * A stored value must be a Byte. updateByte stages an Integer, which getInt returns.
     */
    public byte getByte(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        byte retVal;
        int realID = this.mapRowIndex(cursorRow);
        Byte theByte;
        try {
            if (this.hasRowValue(columnIndex - 1))
                theByte = (Byte) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theByte = (Byte) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getByte(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return (retVal);
            } else {
                this.wasNull = true;
                return 0;
            }
            if (theByte == null) {
                this.wasNull = true;
                return 0;
            }
            this.wasNull = false;
            return (theByte).byteValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.lang.Byte!");
        }
    }

    /**
     * A stored value must be a Boolean, as staged by updateBoolean. A null cell gives false with
     * wasNull true.
     */
    public boolean getBoolean(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        boolean retVal;
        int realID = this.mapRowIndex(cursorRow);
        Boolean theBoolean;
        try {
            if (this.hasRowValue(columnIndex - 1))
                theBoolean = (Boolean) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                theBoolean = (Boolean) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getBoolean(columnIndex);
                this.wasNull = this.serverResultSet.wasNull();
                return (retVal);
            } else {
                this.wasNull = true;
                return false;
            }
            if (theBoolean == null) {
                this.wasNull = true;
                return false;
            }
            this.wasNull = false;
            return (theBoolean).booleanValue();
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.lang.Boolean!");
        }
    }

    public boolean getBoolean(String columnName) throws java.sql.SQLException {

        return this.getBoolean(this.findColumn(columnName));
    }

    /**
     * A stored value must be a Blob. Positions beyond the server rows with no stored value return
     * null.
     */
    public Blob getBlob(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Blob retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (Blob) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (Blob) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getBlob(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Blob!");
        }
    }

    public Blob getBlob(String columnName) throws java.sql.SQLException {
        return this.getBlob(this.findColumn(columnName));
    }

    public java.io.InputStream getBinaryStream(String columnName)
            throws java.sql.SQLException {
        return this.getBinaryStream(this.findColumn(columnName));
    }

    /**
     * Only an InputStream stored in the cell can be returned. Byte data staged by
     * updateBinaryStream is a byte[] and is returned by getBytes.
     */
    public java.io.InputStream getBinaryStream(int columnIndex)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        InputStream retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (InputStream) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (InputStream) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getBinaryStream(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.io.InputStream!");
        }
    }

    /**
     * Even for stored values, every non-null result is rescaled to the requested scale.
     */
    public java.math.BigDecimal getBigDecimal(int columnIndex, int scale)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        java.math.BigDecimal retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (BigDecimal) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (BigDecimal) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getBigDecimal(columnIndex,
                        scale);
            } else
                retVal = null;
            // setScale without a rounding mode throws ArithmeticException when rounding is needed,
            // and that exception is not caught here. Example: a stored 2.50 with scale 1 gives
            // 2.5, and with scale 0 it fails.
            if (retVal != null) {
                this.wasNull = false;
                retVal = retVal.setScale(scale);
            } else {
                this.wasNull = true;
            }
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.math.BigDecimal!");
        }
    }

    public java.math.BigDecimal getBigDecimal(String columnName, int scale)
            throws java.sql.SQLException {
        return this.getBigDecimal(this.findColumn(columnName), scale);
    }

    public java.math.BigDecimal getBigDecimal(String columnName)
            throws java.sql.SQLException {
        return this.getBigDecimal(this.findColumn(columnName));
    }

    /**
     * Returns a stored BigDecimal with its own scale, unlike the two-argument form.
     */
    public java.math.BigDecimal getBigDecimal(int columnIndex)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        BigDecimal retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (BigDecimal) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (BigDecimal) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getBigDecimal(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.math.BigDecimal!");
        }
    }


    /**
     * Like getBinaryStream, only an InputStream stored in the cell can be returned, so bytes
     * staged by updateAsciiStream come back through getBytes.
     */
    public java.io.InputStream getAsciiStream(int columnIndex)
            throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        InputStream retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (InputStream) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (InputStream) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getAsciiStream(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.io.InputStream!");
        }
    }

    public java.io.InputStream getAsciiStream(String columnName)
            throws java.sql.SQLException {
        return this.getAsciiStream(this.findColumn(columnName));
    }

    /**
     * A stored value must be an Array. updateArray is unsupported, so stored arrays come only from
     * committed values.
     */
    public Array getArray(int columnIndex) throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        Array retVal;
        int realID = this.mapRowIndex(cursorRow);
        try {
            if (this.hasRowValue(columnIndex - 1))
                retVal = (Array) ((Object[]) this.rows[(this.cursorRow)][1])[columnIndex - 1];
            else if (this.hasOriginalValue(columnIndex - 1))
                retVal = (Array) ((Object[]) originalRows[realID][1])[columnIndex - 1];
            else if (realID < this.serverRowCount) {
                this.serverResultSet.rowIndex = realID;
                retVal = this.serverResultSet.getArray(columnIndex);
            } else
                retVal = null;
            this.wasNull = (retVal == null) ? true : false;
            return retVal;
        } catch (ClassCastException e) {
            throw new java.sql.SQLException(
                    "[CachedRowSet] Can not convert Object to java.sql.Array!");
        }
    }

    public Array getArray(String columnName) throws java.sql.SQLException {
        return this.getArray(this.findColumn(columnName));
    }

    /**
     * Moves to the lowest index that is not DELETED, or to index 0 when showDeleted is on. With
     * every row deleted it returns false and leaves the cursor where it was.
     */
    public boolean first() throws java.sql.SQLException {
        int row = 0;
        this.checkCursorState();
        this.onInsertRow = false;
        this.notifyRowSetListeners(CURSOR_MOVED);
        if (this.rowCount <= 0)
            return false;
        if (this.showDeleted) {
            this.cursorRow = row;
            return true;
        }
        // The second condition in the test is always true inside the loop, so only the DELETED
        // marker decides where the walk stops.
        while (row < this.rowCount) {
            if (this.rows[row][0] != DELETED && row < this.rowCount)
                break;
            row++;
        }
        if (row < this.rowCount) {
            this.cursorRow = row;
            return true;
        }
        return false;
    }

    /**
     * Linear search ignoring case that returns a 1-based index. With duplicate names the leftmost
     * column wins, and an unknown name fails with SQLState S0022. columnNames is filled only when
     * data is loaded, hence the state check.
     */
    public int findColumn(String columnName) throws java.sql.SQLException {
        this.checkCursorState();
        for (int i = 0; i < this.columnCount; i++) {
            if (this.columnNames[i].equalsIgnoreCase(columnName)) {
                return i + 1;
            }
        }
        throw new java.sql.SQLException(
                "[CachedRowSet]Column '" + columnName + "' not found.",
                "S0022");
    }

    /**
     * Runs the command, captures its TdsResultSet, derives the table name and loads the cache,
     * then tells listeners that the rowset changed.
     */
    public void execute() throws java.sql.SQLException {
        // Only the side effect is needed: getConnection stores the connection in the field used
        // below.
        this.getConnection();
        Statement stmt;
        // Any recorded parameter switches to a prepared statement. With none, the command runs as
        // a plain query.
        if (this.params.size() > 0)
            stmt = this.connection.prepareStatement(this.command);
        else
            stmt = this.connection.createStatement();
        // The escape setting is always applied, while maxRows is applied only when it is
        // non-negative.
        if (this.maxRows >= 0)
            stmt.setMaxRows(this.maxRows);
        stmt.setEscapeProcessing(this.escapeProcessing);
        if (this.params.size() > 0) { /* Prepared Statement Parameter binding ... */
            // From here on savedParams and params are the same Vector, and that is what
            // writeObject stores.
            this.savedParams = this.params;
            ResultSet resultSet;
            // Parameters can be bound only to this driver's own prepared statement classes. Any
            // other statement class raises ClassCastException rather than SQLException.
            if (stmt instanceof PooledPreparedStatement) {
                this.bindParameters((PooledPreparedStatement) stmt);
                resultSet = ((PooledPreparedStatement) stmt).executeQuery();
            } else if (stmt instanceof TdsPreparedStatement) {
                this.bindParameters((TdsPreparedStatement) stmt);
                resultSet = ((TdsPreparedStatement) stmt).executeQuery();
            } else
                throw new ClassCastException(
                        "You must use PreparedStatement from this driver!");
            // A pooled result set is unwrapped to reach the TdsResultSet, whose rowData and
            // metaData the cache reads directly.
            if (resultSet instanceof ResultSetWrapper)
                this.serverResultSet = (TdsResultSet) ((ResultSetWrapper) resultSet).resultSet;
            else if (resultSet instanceof TdsResultSet)
                this.serverResultSet = (TdsResultSet) resultSet;
            else
                throw new ClassCastException(
                        "You must use ResultSet from this driver!");
        } else {
            ResultSet resultSet = stmt.executeQuery(this.command);
            if (resultSet instanceof ResultSetWrapper)
                this.serverResultSet = (TdsResultSet) ((ResultSetWrapper) resultSet).resultSet;
            else if (resultSet instanceof TdsResultSet)
                this.serverResultSet = (TdsResultSet) resultSet;
            else
                throw new ClassCastException(
                        "You must use ResultSet from this driver!");
        }
        // The statement is kept open, and getStatement, getMaxRows and getQueryTimeout read it.
        this.statement = stmt;
        // The command is lowercased in place, so getCommand afterwards returns the lowercase text.
        // The table name is everything after the first "from", trimmed. If no "from" occurs,
        // indexOf gives -1 and the text from the fourth character on is used.
        this.command = this.command.toLowerCase();
        String result = this.command.substring(this.command.indexOf("from") + 4)
                .trim();
        // Only a single word is kept as the table name. "SELECT * FROM Orders" gives "orders",
        // while "select a from t where x=1" gives null, and acceptChanges then writes nothing.
        if (result.indexOf(' ') == -1)
            this.tableName = result;
        else
            this.tableName = null;
        // The buffers are sized from the column count before initFromResultSet loads the rows.
        this.columnCount = this.serverResultSet.metaData.getColumnCount();
        this.insertBuffer = new Object[this.columnCount];
        this.initFromResultSet(this.serverResultSet);
        // rowSetChanged is sent only after the cache is fully loaded.
        this.notifyRowSetListeners(ROWSET_CHANGED);
    }

    /**
     * Marks the current row DELETED so that navigation skips it. A row that exists only as a local
     * insert is instead removed from rows, because nothing needs to be deleted in the database.
     */
    public void deleteRow() throws java.sql.SQLException {
        checkCursorState();
        // Listeners are notified before the position check, so they hear rowChanged even when the
        // cursor is off the rows and nothing else happens.
        notifyRowSetListeners(ROW_CHANGED);
        if (this.cursorRow < 0 || this.cursorRow >= this.rowCount) {
            return;
        }
        // If the cursor is on a row that is already DELETED, which can happen with showDeleted on,
        // it advances until it reaches a row that is not deleted or the last row.
        while (!this.isLast() && this.rows[this.cursorRow][0] == DELETED) {
            this.cursorRow++;
        }
        if (this.isLast() && this.rows[this.cursorRow][0] == DELETED) {
            this.afterLast();
        }
        // Removing an inserted row shifts later rows down. Example: rowCount 4 and cursor 2:
        // rowCount becomes 3, entries 0 and 1 are copied, then entry 3 moves to index 2, and the
        // cursor now points at the row that followed.
        if (this.rows[this.cursorRow][0] == INSERTED) {
            Object[][] temp = this.rows;
            this.rowCount--;
            this.rows = new Object[this.rowCount][2];
            if (this.rowCount > 0) {
                if (this.cursorRow > 0) {
                    System.arraycopy(temp, 0, this.rows, 0, this.cursorRow);
                    if (this.cursorRow < this.rowCount) {
                        System.arraycopy(temp, this.cursorRow + 1,
                                this.rows, this.cursorRow, this.rowCount - this.cursorRow);
                    }
                } else {
                    // Removing index 0 shifts every remaining entry down by one.
                    System.arraycopy(temp, 1, this.rows, 0, this.rowCount);
                }
            }
        } else {
            // Other rows stay in the array as DELETED until acceptChanges sends their DELETE and
            // lowers rowCount.
            this.rows[this.cursorRow][0] = DELETED;
        }
        // The visible count drops on both branches.
        this.visibleRowCount--;
    }

    /**
     * Closes the result set, the statement and the connection in turn. Each step swallows any
     * exception, including the one from a null field, so every step runs. Afterwards
     * checkCursorState fails on any data call.
     */
    public void close() throws java.sql.SQLException {
        try {
            this.serverResultSet.close();
        } catch (Exception e) {
        }
        this.serverResultSet = null;
        try {
            this.statement.close();
        } catch (Exception e) {
        }
        this.statement = null;
        try {
            this.connection.close();
        } catch (Exception e) {
        }
        this.connection = null;
        this.rows = null;
        // Listeners are notified after the references are already cleared.
        notifyRowSetListeners(ROWSET_CHANGED);
    }

    public void clearWarnings() throws java.sql.SQLException {
        this.checkCursorState();
        this.serverResultSet.clearWarnings();
    }

    /**
     * Clears both the live prepared statement's parameters and the stored list. If savedParams is
     * the same Vector as params, it is emptied too.
     */
    public void clearParameters() throws java.sql.SQLException {
        if (this.statement instanceof PreparedStatement)
            ((PreparedStatement) this.statement).clearParameters();
        this.params.removeAllElements();
    }

    /**
     * Acts only when the current row is UPDATED, and then drops the row's staged values through
     * refreshRow. Pairs still flagged in updateRowBuffer for a later updateRow are not touched.
     */
    public void cancelRowUpdates() throws java.sql.SQLException {
        checkCursorState();
        checkCurrentRow();
        if (rowCount <= 0 && !onInsertRow && !rowInserted() && !rowDeleted()) {
            throw new java.sql.SQLException(
                    "[CachedRowSet]The CachedRowSet has no data.");
        } else if (this.rows[this.cursorRow][0] == UPDATED) {
            this.rows[this.cursorRow][0] = UNCHANGED;
            this.refreshRow();
        }
    }

    /**
     * Needs no loaded data. restoreOriginal, release and readObject use it to reset the position.
     */
    public void beforeFirst() {
        this.onInsertRow = false;
        notifyRowSetListeners(CURSOR_MOVED);
        this.cursorRow = -1;
    }

    /**
     * rowCount is the after-last position, whatever trailing rows are deleted.
     */
    public void afterLast() throws java.sql.SQLException {
        this.checkCursorState();
        this.onInsertRow = false;
        notifyRowSetListeners(CURSOR_MOVED);
        this.cursorRow = this.rowCount;
    }

    public void addRowSetListener(RowSetListener listener) {
        if (this.listeners == null)
            this.listeners = new Vector();
        this.listeners.addElement(listener);
    }

    /**
     * pos counts from 1 forwards or from -1 backwards. A position beyond the available rows moves
     * the cursor before the first or after the last row and returns false.
     */
    public boolean absolute(int pos) throws java.sql.SQLException {
        this.checkCursorState();
        this.onInsertRow = false;
        if (pos == 0) {
            throw new java.sql.SQLException(
                    "The row number must be different from 0!");
        }

        // Counting deleted rows, the target is a plain index: absolute(-1) gives rowCount-1 and
        // absolute(2) gives 1.
        if (this.getShowDeleted()) {
            if (pos < 0) {
                if (rowCount >= pos * -1) {
                    this.cursorRow = rowCount + pos;
                    return true;
                } else
                    this.beforeFirst();
            } else {
                if (rowCount >= pos) {
                    this.cursorRow = pos - 1;
                    return true;
                } else
                    this.afterLast();
            }
        } else {
            int i;
            // Backward count from the end: the cursor starts at rowCount+pos and moves down once
            // for each DELETED entry among the last visibleRowCount entries, then past any DELETED
            // entry it lands on.
            if (pos < 0) {
                if (visibleRowCount >= pos * -1) {
                    cursorRow = rowCount + pos;
                    for (i = rowCount - 1; i >= rowCount - visibleRowCount; i--) {
                        if (rows[i][0] == DELETED)
                            cursorRow--;
                    }
                    while (this.rows[cursorRow][0] == DELETED) {
                        cursorRow--;
                    }
                    return true;
                } else
                    this.beforeFirst();
            } else {
                // Forward count over visible rows. Example: rows [A, deleted, B, C] and
                // absolute(2): the cursor starts at 1, the scan of indices 0 and 1 finds one
                // deleted row, so it moves to 2, which is B, the second visible row.
                if (visibleRowCount >= pos) {
                    cursorRow = pos - 1;
                    for (i = 0; i < pos; i++) {
                        if (rows[i][0] == DELETED)
                            cursorRow++;
                    }
                    while (this.rows[cursorRow][0] == DELETED) {
                        cursorRow++;
                    }
                    return true;
                } else
                    this.afterLast();
            }
        }
        return false;
    }

    public boolean getShowDeleted() throws java.sql.SQLException {
        return this.showDeleted;
    }

    public void setShowDeleted(boolean b) throws java.sql.SQLException {
        this.showDeleted = b;
    }

    /**
     * Builds the cache from a result set produced elsewhere. Its buffered cells and metadata go
     * into a private TdsResultSet, and the caller's result set is then closed.
     */
    public void populate(ResultSet resultSet) throws java.sql.SQLException {
        TdsResultSet rs;
        if (resultSet instanceof TdsResultSet)
            rs = (TdsResultSet) resultSet;
        else if (resultSet instanceof ResultSetWrapper)
            rs = (TdsResultSet) ((ResultSetWrapper) resultSet).resultSet;
        else
            throw new ClassCastException(
                    "You must use ResultSet from this driver!");
        // Result sets with a server cursor handle are refused here. initFromResultSet makes the
        // same check once more.
        if (rs.cursorHandle != null) {
            throw new java.sql.SQLException(
                    "ResultSet with Server Cursor can not be cached.");
        }
        // The private result set takes the source's rowData array and metaData object by
        // reference, so no cell bytes are duplicated.
        this.serverResultSet = new TdsResultSet(null);
        this.serverResultSet.rowData = rs.rowData;
        this.serverResultSet.metaData = rs.metaData;
        this.serverResultSet.cursorRowCount = rs.cursorRowCount;
        this.serverResultSet.rowIndex = rs.rowIndex;
        this.serverResultSet.rowDataCount = rs.rowDataCount;
        this.columnCount = rs.metaData.getColumnCount();
        insertBuffer = new Object[this.columnCount];
        this.serverResultSet.connection = rs.connection;
        this.initFromResultSet(this.serverResultSet);
        // The command comes from the source statement's SQL text, and tableName follows the same
        // "from" rule as in execute(). The statement field stays null here, so getStatement still
        // throws after populate.
        this.command = rs.statement.sqlText;
        this.command = this.command.toLowerCase();
        String result = this.command.substring(this.command.indexOf("from") + 4)
                .trim();
        if (result.indexOf(' ') == -1)
            this.tableName = result;
        else
            this.tableName = null;
        // The caller's result set is closed only after its data references were taken.
        resultSet.close();
    }

    /**
     * Uses the given connection instead of resolving one. The isolation level, type map and
     * read-only setting are not applied to it here.
     */
    public void execute(Connection conn) throws java.sql.SQLException {
        this.connection = conn;
        this.execute();
    }

    /**
     * Writes the local edits to tableName, one SQL statement per changed row, and moves the
     * written values into originalRows so that later reads and WHERE clauses see them.
     */
    public void acceptChanges() throws java.sql.SQLException {
        this.checkCursorState();
        // Forces read-write both on this set and on any connection getConnection creates next,
        // since the writes below need it.
        this.setReadOnly(false);
        this.getConnection();
        int realID, row, col, recordsChanged = -1;
        Object rowState = null;
        // The loop bound is a local copy, because this.rowCount shrinks inside the loop as deletes
        // are written.
        int rowCount = this.rowCount, recordsAffected = 0;
        boolean mappedRowsChanged = false;
        int PKColumn = -1;
        // The cursor position is saved here and restored as the method's last step.
        int savedCursorRow = this.cursorRow;
        if (this.rowCount > 0) {
            // When tableName is null nothing is written; only a message goes to standard output,
            // and the edits stay staged.
            if (this.tableName != null) {
                PreparedStatement updateStmt;
                int paramIndex;
                // PKColumn ends as the last column of type 189. When no column has that type,
                // every comparable column goes into the WHERE clause.
                for (col = 0; col < this.columnCount; col++) {
                    // a column of type 189 alone identifies the row
                    if (this.serverResultSet.metaData.columnTypes[col] == 189)
                        PKColumn = col;
                }
                Statement jSetAnsiNulls; /* Enable/Disable */

                // Marked invalid while rows are being written, so mapRowIndex uses its one-entry
                // cache during the loop.
                this.mappingValid = false;
                jSetAnsiNulls = this.connection.createStatement();
                // With ANSI_NULLS OFF, a "=?" comparison bound to null can match a NULL column, so
                // WHERE clauses built from every column still find rows that contain nulls. The
                // setting is switched back on after the loop.
                jSetAnsiNulls.execute("SET ANSI_NULLS OFF");
                for (row = 0; row < rowCount; row++) {
                    realID = this.mapRowIndex(row);
                    // UPDATED row: builds "update T set changed=? where ...", where a non-null
                    // element of the row's value array marks a changed column.
                    if (this.rows[row][0] == UPDATED) { /* what happened to this row? */
                        String whereStatement = "", updateStatement = "";
                        // Without a key column, every column except those reported as image, ntext
                        // or text goes into the WHERE clause, each as "name=?" joined by " and ".
                        if (PKColumn == -1) { /* Try to use the WHERE clause ... */
                            for (int docol = 1; docol <= this.columnCount; docol++) {
                                if (this.serverResultSet.metaData.getColumnTypeName(docol) != "image"
                                        && this.serverResultSet.metaData.getColumnTypeName(docol) != "ntext"
                                        && this.serverResultSet.metaData.getColumnTypeName(docol) != "text") {
                                    whereStatement = whereStatement + this.columnNames[docol - 1] + "=?";
                                    if (docol < this.columnCount)
                                        whereStatement = whereStatement + " and ";
                                }
                            }
                        } else { /* Use the key column .... */
                            whereStatement = this.columnNames[PKColumn] + "=?";
                        }
                        // Removes the trailing " and " left when the last column was one of the
                        // skipped types. Example: columns a, b and c with c of type text give "a=?
                        // and b=? and ", which becomes "a=? and b=?".
                        if (whereStatement.endsWith(" and "))
                            whereStatement = whereStatement.substring(0, whereStatement.length() - 5);
                        // Commas separate changed columns: changes to a and c give "a=?,c=?".
                        for (col = 0; col < this.columnCount; col++) {
                            if (((Object[]) this.rows[row][1])[col] != null) { /* Did the column change? */
                                if (updateStatement.endsWith(",") != true && updateStatement.length() != 0) {
                                    updateStatement = updateStatement + ","
                                            + this.columnNames[col] + "=?";
                                } else {
                                    updateStatement = this.columnNames[col] + "=?";
                                }
                            }
                        }
                        // The casts only choose a static type. A TdsConnection must return a
                        // TdsPreparedStatement, and any other connection a
                        // PooledPreparedStatement; anything else raises ClassCastException.
                        if (this.connection instanceof TdsConnection)
                            updateStmt = (TdsPreparedStatement) this.connection
                                    .prepareStatement("update "
                                            + this.tableName
                                            + " set "
                                            + updateStatement
                                            + " where "
                                            + whereStatement);
                        else
                            updateStmt = (PooledPreparedStatement) this.connection
                                    .prepareStatement("update "
                                            + this.tableName
                                            + " set "
                                            + updateStatement
                                            + " where "
                                            + whereStatement);

                        /* Bind the parameters ... */
                        paramIndex = 1;
                        // Parameters bind in SQL order: first the SET values here, then the WHERE
                        // values in the next loop, with paramIndex carrying on from one loop to
                        // the other.
                        for (col = 0; col < this.columnCount; col++) {
                            if (((Object[]) this.rows[row][1])[col] != null) {
                                updateStmt.setObject(paramIndex++, ((Object[]) this.rows[row][1])[col]);
                            }
                        }
                        // With a key column this loop runs once: col jumps to PKColumn at the
                        // start and to columnCount at the end, which ends the loop.
                        for (col = 0; col < this.columnCount; col++) {
                            if (PKColumn != -1)
                                col = PKColumn;
                            if (this.serverResultSet.metaData.getColumnTypeName(col + 1) != "image"
                                    && this.serverResultSet.metaData.getColumnTypeName(col + 1) != "ntext"
                                    && this.serverResultSet.metaData.getColumnTypeName(col + 1) != "text") {
                                // The WHERE value is the row's old value. That is the server value
                                // when nothing was committed for this position, otherwise the
                                // committed value. When an earlier UPDATED commit left this column
                                // unchanged, the server value is used again.
                                if (this.originalRows[realID][0] == UNCHANGED) {
                                    this.serverResultSet.rowIndex = realID;
                                    updateStmt.setObject(paramIndex++,
                                            this.serverResultSet.getObject(col + 1));
                                } else {
                                    if (this.originalRows[realID][0] == UPDATED) {
                                        if (((Object[]) this.originalRows[realID][1])[col] == null) {
                                            if (realID < this.serverRowCount) {
                                                this.serverResultSet.rowIndex = realID;
                                                updateStmt.setObject(
                                                        paramIndex++,
                                                        this.serverResultSet.getObject(col + 1));
                                            } else {
                                                // A position past the server rows has no old value
                                                // to fall back on, so null is bound.
                                                updateStmt.setObject(paramIndex++, null);
                                            }
                                        } else
                                            updateStmt.setObject(paramIndex++,
                                                    ((Object[]) this.originalRows[realID][1])[col]);
                                    } else
                                        updateStmt.setObject(paramIndex++,
                                                ((Object[]) this.originalRows[realID][1])[col]);
                                }
                            }
                            if (PKColumn != -1)
                                col = this.columnCount;
                        }
                        // The statement is closed right after it runs, whatever number of rows it
                        // affected.
                        updateStmt.executeUpdate();
                        updateStmt.close();
                        // The new values become the committed values for this position. They are
                        // merged column by column into an existing committed array, or the row's
                        // array is taken over as a whole.
                        this.originalRows[realID][0] = UPDATED;
                        if (this.originalRows[realID][1] != null) {
                            for (col = 0; col < this.columnCount; col++) {
                                if (((Object[]) this.rows[row][1])[col] != null) {
                                    ((Object[]) this.originalRows[realID][1])[col] = ((Object[]) this.rows[row][1])[col];
                                }
                            }
                        } else
                            this.originalRows[realID][1] = this.rows[row][1];
                        // The row becomes UNCHANGED with no staged values, so later reads go to
                        // originalRows.
                        this.rows[row][0] = UNCHANGED;
                        this.rows[row][1] = null;
                        // Remembers the first row index that was written.
                        recordsChanged = recordsChanged == -1 ? row : recordsChanged;
                        continue;
                    }
                    // DELETED row: the WHERE values come from the row's current contents,
                    // preferring staged values, then committed ones, then the server bytes.
                    if (this.rows[row][0] == DELETED) {
                        String whereStatement = "";
                        if (PKColumn == -1) { /* Prepare the WHERE clause ..... */
                            for (int docol = 1; docol <= this.columnCount; docol++) {
                                if (this.serverResultSet.metaData.getColumnTypeName(docol) != "image"
                                        && this.serverResultSet.metaData.getColumnTypeName(docol) != "ntext"
                                        && this.serverResultSet.metaData.getColumnTypeName(docol) != "text") {
                                    whereStatement = whereStatement + this.columnNames[docol - 1] + "=?";
                                    if (docol < this.columnCount)
                                        whereStatement = whereStatement + " and ";
                                }
                            }
                        } else { /* Use the key column .... */
                            whereStatement = this.columnNames[PKColumn] + "=?";
                        }
                        if (whereStatement.endsWith(" and "))
                            whereStatement = whereStatement.substring(0, whereStatement.length() - 5);
                        if (this.connection instanceof TdsConnection)
                            updateStmt = (TdsPreparedStatement) this.connection
                                    .prepareStatement("delete from "
                                            + this.tableName
                                            + " where "
                                            + whereStatement);
                        else
                            updateStmt = (PooledPreparedStatement) this.connection
                                    .prepareStatement("delete from "
                                            + this.tableName
                                            + " where "
                                            + whereStatement);
                        paramIndex = 1;
                        for (col = 0; col < this.columnCount; col++) { /* For each column */
                            if (PKColumn != -1)
                                col = PKColumn;
                            if ((this.serverResultSet.metaData.getColumnTypeName(col + 1) != "image"
                                    && this.serverResultSet.metaData.getColumnTypeName(col + 1) != "ntext"
                                    && this.serverResultSet.metaData.getColumnTypeName(col + 1) != "text")) {
                                // No staged value for this column. A committed INSERTED position
                                // supplies its stored value, an UNCHANGED one reads the server,
                                // and any other state uses a non-null committed value before
                                // falling back to the server.
                                if (this.rows[row][1] == null || ((Object[]) this.rows[row][1])[col] == null) {
                                    if (this.originalRows[realID][0] == INSERTED
                                            || this.originalRows[realID][0] == UNCHANGED) {
                                        if (this.originalRows[realID][0] == INSERTED) {
                                            updateStmt.setObject(paramIndex++,
                                                    ((Object[]) this.originalRows[realID][1])[col]);
                                        } else {
                                            if (realID <= this.serverRowCount) {
                                                this.serverResultSet.rowIndex = realID;
                                                updateStmt.setObject(paramIndex++,
                                                        this.serverResultSet.getObject(col + 1));
                                            } else
                                                updateStmt.setObject(paramIndex++, null);
                                        }
                                    } else {
                                        if (this.originalRows[realID][1] != null
                                                && ((Object[]) this.originalRows[realID][1])[col] != null) {
                                            updateStmt.setObject(paramIndex++,
                                                    ((Object[]) this.originalRows[realID][1])[col]);
                                        } else {
                                            if (realID <= this.serverRowCount) {
                                                this.serverResultSet.rowIndex = realID;
                                                updateStmt.setObject(paramIndex++,
                                                        this.serverResultSet.getObject(col + 1));
                                            } else
                                                updateStmt.setObject(paramIndex++, null);
                                        }
                                    }
                                } else {
                                    updateStmt.setObject(paramIndex++,
                                            ((Object[]) this.rows[row][1])[col]);
                                }
                            } /* End (if IMAGE or TEXT ... */
                            if (PKColumn != -1)
                                col = this.columnCount;
                        }
                        /* This row is processed ... */
                        this.rows[row][0] = UNCHANGED;
                        this.rows[row][1] = null;
                        // rowState is null, so the committed slot becomes null here. The loop
                        // after all rows turns that null into DELETED, and mapRowIndex then skips
                        // the position.
                        this.originalRows[realID][0] = rowState;
                        this.originalRows[realID][1] = null;
                        updateStmt.executeUpdate();
                        updateStmt.close();
                        // Each delete written lowers rowCount and sets mappedRowsChanged, so
                        // mapping is recomputed on every call after the loop.
                        this.rowCount--;
                        mappedRowsChanged = true;
                        recordsChanged = recordsChanged == -1 ? row : recordsChanged;
                        continue;
                    }
                    if (this.rows[row][0] == INSERTED) { /* Yeah, good old insert ... */
                        // The column list and placeholders come from the non-null values. For
                        // example, values for a and c give "insert into T (a,c) values (?,?)", and
                        // the other columns take their database defaults.
                        String insertStatement = "", valueStatement = "";
                        for (col = 0; col < this.columnCount; col++) {
                            if (((Object[]) this.rows[row][1])[col] != null) {
                                if (insertStatement == "") {
                                    insertStatement = this.columnNames[col];
                                    valueStatement = "?";
                                } else {
                                    insertStatement += "," + this.columnNames[col];
                                    valueStatement += ",?";
                                }
                            }
                        }
                        if (this.connection instanceof TdsConnection)
                            updateStmt = (TdsPreparedStatement) this.connection
                                    .prepareStatement("insert into "
                                            + this.tableName
                                            + " ("
                                            + insertStatement
                                            + ")"
                                            + " values ("
                                            + valueStatement
                                            + ")");
                        else
                            updateStmt = (PooledPreparedStatement) this.connection
                                    .prepareStatement("insert into "
                                            + this.tableName
                                            + " ("
                                            + insertStatement
                                            + ")"
                                            + " values ("
                                            + valueStatement
                                            + ")");

                        paramIndex = 1;
                        for (col = 0; col < this.columnCount; col++) {
                            Object ob = ((Object[]) this.rows[row][1])[col];
                            if (ob != null)
                                updateStmt.setObject(paramIndex++,
                                        ob);
                        }
                        // With no non-null value at all, the row is written as "insert into T
                        // DEFAULT VALUES".
                        if (insertStatement == "") {
                            if (this.connection instanceof TdsConnection)
                                updateStmt = (TdsPreparedStatement) this.connection
                                        .prepareStatement("insert into "
                                                + this.tableName
                                                + " DEFAULT VALUES");
                            else
                                updateStmt = (PooledPreparedStatement) this.connection
                                        .prepareStatement("insert into "
                                                + this.tableName
                                                + " DEFAULT VALUES");
                        }
                        updateStmt.executeUpdate();
                        updateStmt.close();

                        /* Add the new row to the original row list */
                        Object[][] temp;
                        // originalRows grows by one for every insert written. The row's values are
                        // then stored at its mapped position marked INSERTED, and they become the
                        // committed values later reads use.
                        temp = this.originalRows;
                        this.originalRowCount++;
                        this.originalRows = new Object[originalRowCount][2];
                        System.arraycopy(temp,
                                0,
                                this.originalRows,
                                0,
                                this.originalRowCount - 1);
                        // realID comes from mapRowIndex for this row, which returns the index as
                        // it is when the index is greater than originalRowCount.
                        this.originalRows[realID][0] = INSERTED;
                        this.originalRows[realID][1] = this.rows[row][1];
                        this.rows[row][0] = UNCHANGED;
                        this.rows[row][1] = null;
                        recordsChanged = recordsChanged == -1 ? row : recordsChanged;
                        continue;
                    }
                }
                // After the loop the connection is fetched again and the column count is refreshed
                // from the metadata.
                this.getConnection();
                this.columnCount = serverResultSet.metaData.getColumnCount();
                this.cursorRow = recordsChanged;
                // The counts reset so that the written state becomes the new baseline for size(),
                // absolute() and restoreOriginal.
                this.visibleRowCount = this.rowCount;
                this.initialRowCount = this.rowCount;
                // Turns the null markers left by deletes into DELETED, so mapRowIndex steps over
                // those positions.
                for (row = 0; row < originalRowCount; row++) {
                    if (this.originalRows[row][0] == rowState)
                        this.originalRows[row][0] = DELETED;
                }
                jSetAnsiNulls.execute("SET ANSI_NULLS ON");
                // Mapping stays in recompute mode only if at least one delete changed the layout
                // of originalRows.
                this.mappingValid = mappedRowsChanged;
                jSetAnsiNulls.close();
            } else
                System.out.println("[CachedRowSet]Table is not updateable!!");
        }
        // The cursor returns to where it was before the call. The recordsChanged value assigned to
        // it after the loop is overwritten here.
        this.cursorRow = savedCursorRow;
    }

    /**
     * Uses the given connection for the writes. acceptChanges then applies no isolation level or
     * type map to it.
     */
    public void acceptChanges(Connection conn)
            throws java.sql.SQLException {
        this.connection = conn;
        this.acceptChanges();

    }

    /**
     * Drops every staged edit by resetting all rows to UNCHANGED with no value arrays, then tells
     * listeners that the rowset changed.
     */
    public void restoreOriginal() throws java.sql.SQLException {
        int i;
        for (i = 0; i < this.rowCount; i++) {
            this.rows[i][0] = UNCHANGED;
            this.rows[i][1] = null;
        }
        // rowCount returns to the count from the last load or acceptChanges, so rows appended by
        // insertRow since then fall outside the count.
        this.rowCount = this.initialRowCount;
        this.beforeFirst();
        this.notifyRowSetListeners(ROWSET_CHANGED);
    }

    /**
     * Drops the cached rows and zeroes both counts. Listeners hear rowChanged before the cursor is
     * reset.
     */
    public void release() throws java.sql.SQLException {
        this.rows = null;
        notifyRowSetListeners(ROW_CHANGED);
        this.beforeFirst();
        this.visibleRowCount = 0;
        this.rowCount = 0;

    }

    /**
     * Restores the state a row had before deleteRow, deduced from its staged values: a row with a
     * value array becomes UPDATED, one without becomes UNCHANGED. deleteRow removes INSERTED rows
     * outright, so those cannot be restored here.
     */
    public void cancelRowDelete() throws java.sql.SQLException {
        this.checkCurrentRow();
        if (this.rows[this.cursorRow][0] == DELETED) {
            // The visible count rises again only when the row really was DELETED.
            this.rows[this.cursorRow][0] = this.rows[this.cursorRow][1] == null ? UNCHANGED : UPDATED;
            this.visibleRowCount++;
        }
    }

    /**
     * Removes the current row from rows when it is INSERTED and shifts later rows down by one. The
     * cursor index stays where it was, so it now points at the following row.
     */
    public void cancelRowInsert() throws java.sql.SQLException {
        this.checkCurrentRow();
        if (this.rows[this.cursorRow][0] == INSERTED) {
            this.rows[this.cursorRow][0] = null;
            this.rows[this.cursorRow][1] = null;
            this.notifyRowSetListeners(ROW_CHANGED);
            Object[][] temp;
            temp = this.rows;
            this.rowCount--;
            this.rows = new Object[rowCount][2];
            System.arraycopy(temp, 0, this.rows, 0, this.cursorRow);
            System.arraycopy(temp, this.cursorRow + 1, this.rows, this.cursorRow, (this.rowCount)
                    - this.cursorRow);
            this.visibleRowCount--;
        }
    }

    /**
     * Returns this same object, so the "shared" set shares cursor position, edits and listeners as
     * well as data.
     */
    public RowSet createShared() throws java.sql.SQLException {

        return this;
    }

    /**
     * Shallow copy: arrays, Vectors, the server result set, the statement and the connection are
     * all shared with the original.
     */
    public Object clone() throws java.lang.CloneNotSupportedException {

        return super.clone();
    }

    /**
     * Starts from a shallow clone, then gives the copy its own params, listeners and rows down to
     * each value array. The server result set, statement and connection stay shared, so closing
     * either copy closes them for both.
     */
    public RowSet createCopy() throws java.sql.SQLException {

        try {
            CachedRowSet cr = (CachedRowSet) super.clone();
            cr.params = (Vector) this.params.clone();
            cr.transactionIsolation = this.transactionIsolation;
            cr.username = this.username;
            cr.command = this.command;
            cr.password = this.password;
            cr.url = this.url;
            cr.dataSourceName = this.dataSourceName;
            cr.resultSetType = this.resultSetType;
            cr.typeMap = this.typeMap;
            cr.concurrency = this.concurrency;
            cr.readOnly = this.readOnly;
            cr.queryTimeout = this.queryTimeout;
            cr.maxRows = maxRows;
            cr.maxFieldSize = this.maxFieldSize;
            cr.escapeProcessing = this.escapeProcessing;
            cr.cursorRow = this.cursorRow;
            cr.rowCount = this.rowCount;
            cr.visibleRowCount = this.visibleRowCount;
            cr.onInsertRow = this.onInsertRow;
            cr.showDeleted = this.showDeleted;
            cr.serverResultSet = this.serverResultSet;
            cr.statement = this.statement;
            cr.connection = this.connection;
            cr.listeners = this.listeners == null ? null : (Vector) this.listeners.clone();
            // rows.clone() copies only the outer array, so each pair and each value array is
            // cloned too. Without that, updateRow on one copy would change the other.
            cr.rows = (Object[][]) this.rows.clone();
            for (int i = 0; i < cr.rows.length; i++) {
                cr.rows[i] = (Object[]) this.rows[i].clone();
                if (cr.rows[i][1] != null)
                    cr.rows[i][1] = ((Object[]) cr.rows[i][1]).clone();
            }
            // Only the outer array of originalRows is new. Its pairs and committed value arrays
            // stay shared, so acceptChanges on one copy changes the committed values the other
            // reads.
            cr.originalRows = (Object[][]) this.originalRows.clone();
            cr.columnNames = (String[]) this.columnNames.clone();
            cr.tableName = this.tableName;
            return cr;

        } catch (Exception e) {
            // Any failure, including CloneNotSupportedException, is converted into an SQLException
            // by TdsDriver.toSqlException.
            new TdsDriver();
            throw TdsDriver.toSqlException(e);
        }
    }

    /**
     * Flattens every cell of every included row into one list in row-major order, rather than one
     * entry per row; 2 rows of 3 columns give 6 values. Deleted rows are left out unless
     * showDeleted is on.
     */
    public Collection toCollection() throws java.sql.SQLException {
        this.checkCursorState();
        Vector result = new Vector();
        for (int i = 0; i < this.rowCount; i++) {
            if (this.showDeleted) {
                for (int j = 0; j < this.columnCount; j++) {
                    result.add(this.getCellValue(i, j));
                }
            } else if (this.rows[i][0] != DELETED) {
                for (int j = 0; j < this.columnCount; j++) {
                    result.add(this.getCellValue(i, j));
                }
            }
        }
        return result;
    }

    /**
     * Takes a 1-based column and converts it to the 0-based index that getCellValue expects.
     */
    public Collection toCollection(int column)
            throws java.sql.SQLException {
        this.checkCursorState();
        Vector result = new Vector();
        column--;
        for (int i = 0; i < this.rowCount; i++) {
            if (this.showDeleted) {
                result.add(this.getCellValue(i, column));
            } else if (this.rows[i][0] != DELETED) {
                result.add(this.getCellValue(i, column));
            }
        }
        return result;
    }

    /**
     * Overrides the table name derived from the command. acceptChanges writes to whatever name is
     * set here, without checking it.
     */
    public void setTableName(String tableName)
            throws java.sql.SQLException {
        this.tableName = tableName;
    }

    public String getTableName() {
        return this.tableName;
    }

    /**
     * Writes the cache in a fixed order that readObject must mirror field by field: a presence
     * flag, connection settings, names and counts, the changed rows and the committed rows each
     * ended by -1, the metadata arrays, connection strings and the command, and finally the raw
     * cell bytes.
     */
    private void writeObject(java.io.ObjectOutputStream out)
            throws java.io.IOException, java.sql.SQLException {
        if (this.serverResultSet != null) {
            // true marks a loaded set. An unloaded set writes only false.
            out.writeBoolean(true);
            out.writeInt(this.serverResultSet.connection.protocolVersion);
            out.writeBoolean(this.serverResultSet.connection.unicodeParameters);
            out.writeObject(this.serverResultSet.connection.database);
            out.writeObject(this.columnNames); // column names
            out.writeInt(this.rowCount); // row count
            out.writeInt(this.visibleRowCount); // visible row count
            out.writeInt(this.serverRowCount); // server row count
            // Only rows that are not UNCHANGED are written, each as index, state byte and value
            // array. readObject fills every row it does not read with UNCHANGED.
            for (int i = 0; i < this.rowCount; i++) {
                Object state = this.rows[i][0];
                if (state != UNCHANGED) {
                    out.writeInt(i); // ID
                    if (state == DELETED) {
                        out.write(1);
                    } else if (state == INSERTED) {
                        out.write(2);
                    } else {
                        out.write(3);
                    }
                    out.writeObject((Object[]) this.rows[i][1]); // rows
                }
            }
            out.writeInt(-1); // end of list (row id == -1)
            out.writeInt(this.originalRowCount); // original row count
            for (int i = 0; i < this.originalRowCount; i++) {
                Object state = this.originalRows[i][0];
                if (state != UNCHANGED) {
                    out.writeInt(i); // ID
                    if (state == DELETED) {
                        out.write(1);
                    } else if (state == INSERTED) {
                        out.write(2);
                    } else {
                        out.write(3);
                    }
                    out.writeObject((Object[]) this.originalRows[i][1]); // rows
                }
            }
            out.writeInt(-1); // end of list (row id == -1)
            // rowDataCount is written here and again after mappingValid, and readObject reads both
            // copies in the same places.
            out.writeInt(this.serverResultSet.rowDataCount);

            // Writing TDSResultSetMetaData
            out.writeObject(this.serverResultSet.metaData.columnNames);
            out.writeObject(this.serverResultSet.metaData.columnUnknown);
            out.writeObject(this.serverResultSet.metaData.columnTypes);
            out.writeObject(this.serverResultSet.metaData.columnSubTypes);
            out.writeObject(this.serverResultSet.metaData.columnFlags);
            out.writeObject(this.serverResultSet.metaData.tableNames);
            out.writeObject(this.serverResultSet.metaData.tableIndexes);
            out.writeObject(this.serverResultSet.metaData.columnSizes);
            out.writeObject(this.serverResultSet.metaData.columnScales);
            out.writeObject(this.serverResultSet.metaData.columnPrecisions);
            // End of TDSResultSetMetaData

            out.writeObject(this.url);
            out.writeObject(this.dataSourceName);
            out.writeObject((String) this.tableName);
            out.writeObject((String) this.command);
            out.writeInt(this.columnCount);
            out.writeInt(this.initialRowCount);
            out.writeObject(this.savedParams);
            out.writeBoolean(this.mappingValid);
            // Second copy of rowDataCount, which readObject uses to size the rowData array.
            out.writeInt(this.serverResultSet.rowDataCount);

            int[] types = this.serverResultSet.metaData.columnTypes;
            int counter = 0;
            // Cells are written row by row. Each is an int length, or -2 for a null cell, followed
            // by that many bytes. rowData holds rowDataCount cells in row-major order, so
            // rowDataCount/columnCount is the number of rows.
            if (this.serverResultSet.rowDataCount != 0) {
                for (int r = 0; r < this.serverResultSet.rowDataCount
                        / this.columnCount; r++) {
                    for (int c = 0; c < this.columnCount; c++) {
                        byte[] b = (byte[]) this.serverResultSet.rowData[counter++];
                        if (b == null) {
                            out.writeInt(-2);
                        } else {
                            switch (types[c]) {
                                // For types 45 and 173, readObject pads the cell back with zeros
                                // up to the column size. Example: "ab" followed by 8 zero bytes in
                                // a 10-byte column is written with length 2.
                                case 45:
                                case 173: {
                                    // trailing zero bytes are not written
                                    int origLen = b.length;
                                    while (origLen > 0 && b[origLen - 1] == 0) {
                                        origLen--;
                                    }
                                    out.writeInt(origLen);
                                    out.write(b, 0, origLen);
                                    break;
                                }
                                // Pairs of a 32 byte followed by a 0 byte at the end are cut two
                                // bytes at a time. Example: a 6-byte cell [0x41, 0, 32, 0, 32, 0]
                                // is written with length 2, and readObject rebuilds the cut pairs.
                                case 239: {
                                    // trailing two-byte blanks are not written
                                    int origLen = b.length;
                                    while (origLen > 0 && b[origLen - 1] == 0 && b[origLen - 2] == 32) {
                                        origLen -= 2;
                                    }
                                    out.writeInt(origLen);
                                    out.write(b, 0, origLen);
                                    break;
                                }
                                // All other types are written at their full length, and readObject
                                // allocates exactly that length.
                                default:
                                    out.writeInt(b.length);
                                    out.write(b);
                            }
                        }
                    }
                }
            }
        } else {
            // Nothing else follows the false flag, and readObject reads nothing more either.
            out.writeBoolean(false);
        }
        out.flush();
    }

    /**
     * Rebuilds the state from the stream in the order writeObject used. Field initializers do not
     * run during deserialization, so fields not read below start at Java defaults (0, false, null)
     * rather than their declared initial values.
     */
    private void readObject(java.io.ObjectInputStream in)
            throws java.io.IOException, ClassNotFoundException {
        int c = 0, r, o, st;
        byte b[];
        // params is transient and starts empty. The saved parameters come back only in
        // savedParams.
        this.params = new Vector();

        if (in.readBoolean()) {
            // The statement field is null at this point, so the rebuilt result set has no
            // statement. A new TdsConnection object receives the three values written first.
            this.serverResultSet = new TdsResultSet((TdsStatement) statement);
            this.serverResultSet.connection = new TdsConnection();
            this.serverResultSet.connection.protocolVersion = in.readInt();
            this.serverResultSet.connection.unicodeParameters = in.readBoolean();
            this.serverResultSet.connection.database = (String) in.readObject();
            this.columnNames = (String[]) in.readObject();
            r = in.readInt(); // row count
            this.rowCount = r;
            this.visibleRowCount = in.readInt(); // Count of non-deleted rows
            this.serverRowCount = in.readInt(); // Count of rows on the server
            // All rows start UNCHANGED, and only the rows listed in the stream are overwritten.
            this.rows = new Object[r][2];
            for (o = 0; o < r; o++) {
                this.rows[o][0] = UNCHANGED;
                this.rows[o][1] = null;
            }
            o = 0;
            // Reads index, state byte and value array until the -1 end marker. Any state code
            // other than 1 or 2 becomes UPDATED.
            while ((c = in.readInt()) != -1) { // ID
                st = in.read(); // State of the row
                if (st == 1) {
                    this.rows[c][0] = DELETED;
                } else if (st == 2) {
                    this.rows[c][0] = INSERTED;
                } else {
                    this.rows[c][0] = UPDATED;
                }
                this.rows[c][1] = (Object[]) in.readObject(); // rows
            }
            c = 0;
            // Committed rows use the same list format as the changed rows above.
            r = in.readInt(); // original row count
            this.originalRowCount = r;
            this.originalRows = new Object[r][2];
            for (o = 0; o < r; o++) {
                this.originalRows[o][0] = UNCHANGED;
                this.originalRows[o][1] = null;
            }
            o = 0;
            while ((c = in.readInt()) != -1) { // ID
                st = in.read(); // State of the row
                if (st == 1) {
                    this.originalRows[c][0] = DELETED;
                } else if (st == 2) {
                    this.originalRows[c][0] = INSERTED;
                } else {
                    this.originalRows[c][0] = UPDATED;
                }
                this.originalRows[c][1] = (Object[]) in.readObject(); // rows
            }
            // First copy of rowDataCount. It sets the count the cell loop below runs on.
            r = in.readInt(); // rowDataMax
            this.serverResultSet.rowDataCount = r;

            // Reading TdsResultSetMetaData
            this.serverResultSet.metaData = new TdsResultSetMetaData(null, this.serverResultSet);
            this.serverResultSet.metaData.columnNames = (String[]) in.readObject();
            this.serverResultSet.metaData.columnUnknown = (int[]) in.readObject();
            this.serverResultSet.metaData.columnTypes = (int[]) in.readObject();
            this.serverResultSet.metaData.columnSubTypes = (int[]) in.readObject();
            this.serverResultSet.metaData.columnFlags = (int[]) in.readObject();
            this.serverResultSet.metaData.tableNames = (Object[]) in.readObject();
            this.serverResultSet.metaData.tableIndexes = (int[]) in.readObject();
            this.serverResultSet.metaData.columnSizes = (int[]) in.readObject();
            this.serverResultSet.metaData.columnScales = (int[]) in.readObject();
            this.serverResultSet.metaData.columnPrecisions = (int[]) in.readObject();
            // End of TdsResultSetMetaData

            this.url = (String) in.readObject();
            this.dataSourceName = (String) in.readObject();
            this.tableName = (String) in.readObject();
            this.command = (String) in.readObject();
            this.columnCount = in.readInt();
            this.initialRowCount = in.readInt();
            // savedParams comes back, but params stays empty, so a later execute() without new
            // parameters runs a plain query.
            this.savedParams = (Vector) in.readObject();
            this.mappingValid = in.readBoolean();
            r = in.readInt(); // rowDataMax
            this.serverResultSet.rowData = new Object[r];

            int[] types = this.serverResultSet.metaData.columnTypes;

            // Cells are read back in the same row-major order. A -2 length leaves the cell null.
            if (this.serverResultSet.rowDataCount > 0) {
                for (int f = 0; f < this.serverResultSet.rowDataCount
                        / this.columnCount; f++) {
                    for (int e = 0; e < this.columnCount; e++) {
                        b = null;
                        st = in.readInt();
                        if (st == -2) {
                            b = null;
                        } else {
                            switch (types[e]) {
                                // A trimmed cell gets a buffer of the full column size, so the
                                // bytes past the written length are zero again, which restores
                                // what writeObject cut.
                                case 45:
                                case 173:
                                    b = new byte[this.serverResultSet.metaData.columnSizes[e]];
                                    in.readFully(b, 0, st);
                                    break;
                                // The buffer is refilled with 32 at every second index from the
                                // written length on, leaving zeros in between. Example: column
                                // size 6 and length 2 give [x, y, 32, 0, 32, 0].
                                case 239: {
                                    b = new byte[this.serverResultSet.metaData.columnSizes[e]];
                                    int bStart = st;
                                    in.readFully(b, 0, bStart);
                                    while (bStart < b.length) {
                                        b[bStart] = 32;
                                        bStart += 2;
                                    }
                                    break;
                                }
                                // Cells of other types get a buffer of exactly the written length.
                                default:
                                    b = new byte[st];
                                    in.readFully(b);
                            }
                            this.serverResultSet.rowData[f * this.columnCount
                                    + e] = b;
                        }
                    }
                }
            }
            // The edit buffers and the cursor are reset for the restored column count. No
            // connection or statement exists until getConnection or execute() creates one.
            this.insertBuffer = new Object[this.columnCount];
            this.updateRowBuffer = new Object[this.columnCount][2];
            this.beforeFirst();
        } else {
            // For an unloaded stream this object keeps its default fields. The instance created
            // here is discarded, so its constructor's expiry check is the only effect.
            new CachedRowSet();
        }
    }

    public Object[] getParams() throws java.sql.SQLException {
        return this.params.toArray();
    }

    /**
     * Returns an existing connection untouched. Otherwise it resolves one from the JNDI data
     * source name, or failing that from the URL through DriverManager, and applies the isolation
     * level if set, the type map and the read-only flag to the new connection.
     */
    public Connection getConnection() throws java.sql.SQLException {
        if (this.connection != null)
            return this.connection;
        else if (this.dataSourceName != null) {
            try {
                // The lookup uses a default InitialContext, so the JNDI environment comes from
                // system properties or resource files.
                DataSource ds = (DataSource) (new javax.naming.InitialContext())
                        .lookup(this.dataSourceName);
                if (this.username == null) {
                    this.connection = ds.getConnection();
                } else {
                    this.connection = ds.getConnection(this.username,
                            this.password);
                }
            } catch (javax.naming.NamingException e) {
                // A naming failure becomes an SQLException that carries only the naming message.
                throw new java.sql.SQLException(
                        "[CachedRowSet]Unable to connect to JNDI - "
                                + e.getMessage());
            }
        } else if (this.url != null) {
            this.connection = DriverManager.getConnection(this.url,
                    this.username,
                    this.password);
        }
        // A DriverManager call that returns null ends up in the error branch below, just like
        // having neither a data source name nor a URL.
        if (this.connection != null) {
            if (this.transactionIsolation != -1) {
                this.connection.setTransactionIsolation(this.transactionIsolation);
            }
            if (this.typeMap != null) {
                this.connection.setTypeMap(this.typeMap);
            }
            this.connection.setReadOnly(this.readOnly);
            return this.connection;
        } else {
            throw new java.sql.SQLException(
                    "[CachedRowSet]Unable to create a connection.");
        }
    }

    /**
     * Turns each element of params into one JDBC setter call at position j+1. A plain object goes
     * to setObject. An Object[] element is read by its length and contents, in the layouts built
     * by this class's parameter setters.
     */
    private void bindParameters(PreparedStatement stmt)
            throws java.sql.SQLException {
        Object[] ob = this.getParams();
        for (int j = 0; j < ob.length; j++) {
            Object obj = ob[j];
            // A gap left by setParameter, when a higher index was set first, is a null element and
            // is bound through setObject with null.
            if (!(obj instanceof Object[])) {
                stmt.setObject(j + 1, obj);
                continue;
            }
            Object[] o = (Object[]) obj;
            int l = o.length;
            Object aO[] = o;
            Object value = aO[0];
            Object second = aO[1];
            // Two elements: [null, type] becomes setNull; [date or time value, Calendar] becomes
            // the matching calendar setter; [Reader, length] becomes setCharacterStream; [value,
            // Number] becomes setObject with a type. A date or time value whose second element is
            // not a Calendar is rejected.
            if (l == 2) {
                if (value == null) {
                    stmt.setNull(j + 1, ((Number) second).intValue());
                } else if (value instanceof java.sql.Date || value instanceof Time
                        || value instanceof Timestamp) {
                    if (second instanceof Calendar) {
                        if (value instanceof Time)
                            stmt.setTime(j + 1, (Time) value, (Calendar) second);
                        else if (value instanceof Timestamp)
                            stmt.setTimestamp(j + 1, (Timestamp) value, (Calendar) second);
                        else
                            stmt.setDate(j + 1, (java.sql.Date) value, (Calendar) second);
                    } else {
                        throw new java.sql.SQLException(
                                "Unable to deduce param type");
                    }
                } else if (value instanceof Reader) {
                    stmt.setCharacterStream(j + 1, (Reader) value,
                            ((Number) second).intValue());
                } else if (second instanceof Number) {
                    stmt.setObject(j + 1, value, ((Number) second).intValue());
                }
            } else if (l == 3) {
                // Three elements: [null, type, typeName] becomes setNull with the name; [stream,
                // length, kind] selects the stream setter; [value, type, scale] becomes setObject
                // with type and scale.
                Object third = aO[2];
                if (value == null) {
                    stmt.setNull(j + 1, ((Number) second).intValue(),
                            (String) third);
                } else if (value instanceof InputStream) {
                    int theLen = ((Number) second).intValue();
                    // The kind marker comes from BINARY_STREAM_TYPE (1) and ASCII_STREAM_TYPE (2).
                    // Kind 0 maps to setUnicodeStream, and any other kind is rejected.
                    switch (((Number) third).intValue()) {
                        case 0:
                            stmt.setUnicodeStream(j + 1, (java.io.InputStream) value,
                                    theLen);
                            break;
                        case 1:
                            stmt.setBinaryStream(j + 1, (java.io.InputStream) value, theLen);
                            break;
                        case 2:
                            stmt.setAsciiStream(j + 1, (java.io.InputStream) value, theLen);
                            break;
                        default:
                            throw new java.sql.SQLException(
                                    "Unable to deduce parameter type");
                    }
                } else if (second instanceof Number && third instanceof Number) {
                    stmt.setObject(j + 1, value,
                            ((Number) second).intValue(),
                            ((Number) third).intValue());
                } else {
                    throw new java.sql.SQLException(
                            "Unable to deduce param type");
                }
            }
        }
    }

    /**
     * Resolves one cell by row index instead of by cursor, for toCollection. It applies the same
     * priority as the getters: staged value, committed value, server bytes, and null for positions
     * past the server rows.
     */
    private Object getCellValue(int row, int column) throws java.sql.SQLException {
        Object value;
        int realRow = this.mapRowIndex(row);
        // A row with a value array may still defer to older data for the columns it did not
        // change.
        if (this.rows[row][1] != null) {
            // In an UPDATED row a null element means the column did not change, so the committed
            // or server value is used instead.
            if (((Object[]) this.rows[row][1])[column] == null
                    && this.rows[row][0] == UPDATED
                    && this.originalRows.length > 0) {
                // The committed value is used when the position was committed and either holds a
                // value for this column or was not committed as an update, since an insert keeps
                // its nulls as real values.
                if (this.originalRows[realRow][0] != UNCHANGED
                        && (((Object[]) this.originalRows[realRow][1])[column] != null
                        || this.originalRows[realRow][0] != UPDATED)) {
                    value = ((Object[]) this.originalRows[realRow][1])[column];
                } else {
                    if (realRow < this.serverRowCount) {
                        this.serverResultSet.rowIndex = realRow;
                        value = this.serverResultSet.getObject(column + 1);
                    } else
                        value = null;
                }
            } else {
                value = ((Object[]) this.rows[row][1])[column];
            }
        } else {
            // Without staged values, a committed array wins, unless it is an UPDATED commit that
            // left this column null, in which case the server value still applies.
            if (this.originalRows.length > 0
                    && this.originalRows[realRow][1] != null) {
                if (((Object[]) this.originalRows[realRow][1])[column] == null
                        && this.originalRows[realRow][0] == UPDATED) {
                    if (realRow < this.serverRowCount) {
                        this.serverResultSet.rowIndex = realRow;
                        value = this.serverResultSet.getObject(column + 1);
                    } else
                        value = null;
                } else {
                    value = ((Object[]) this.originalRows[realRow][1])[column];
                }
            } else {
                if (realRow < this.serverRowCount) {
                    this.serverResultSet.rowIndex = realRow;
                    value = this.serverResultSet.getObject(column + 1);
                } else
                    value = null;
            }
        }
        return value;
    }

    // Maps a row index to its position among the original rows, skipping deleted ones
    private int mapRowIndex(int x) {
        // Worked example: originalRows states [U, D, U, U], x = 2: one deleted entry lies below
        // index 2 and entry 2 is not deleted, so the result is 2 + 1 = 3. With states [U, D, D, U,
        // U], f also moves past entry 2 and the result is 3 + 1 = 4.
        int dels = 0, f = 0;

        // An index greater than originalRowCount is returned unchanged, without scanning.
        if (this.originalRowCount < x)
            return x;
        // In recompute mode the mapping is rebuilt on every call, and the cache fields are still
        // updated.
        if (this.mappingValid) {
            for (dels = 0, f = 0; f < x; f++) {
                if (this.originalRows[f][0] == DELETED)
                    dels++;
            }
            this.cachedRowIndex = x;
            f = x;
            while (f < this.originalRows.length
                    && this.originalRows[f][0] == DELETED) {
                f++;
            }
            this.cachedFlatRow = f + dels;
            return f + dels;
        }
        // Outside recompute mode the last result is reused when the same index is requested twice
        // in a row. Any other index is recomputed and becomes the new cached entry.
        if (this.cachedRowIndex != x) {
            for (dels = 0, f = 0; f < x; f++) {
                if (this.originalRows[f][0] == DELETED)
                    dels++;
            }
            this.cachedRowIndex = x;
            f = x;
            while (f < this.originalRows.length
                    && this.originalRows[f][0] == DELETED) {
                f++;
            }
            this.cachedFlatRow = f + dels;
            return f + dels;
        } else if (this.cachedRowIndex == x)
            return this.cachedFlatRow;
        else
            return x;
    }

    /**
     * Sets up the per-row state for freshly loaded data. It works on this.serverResultSet, which
     * both callers set to the same object they pass in.
     */
    private void initFromResultSet(TdsResultSet resultSet)
            throws java.sql.SQLException {
        if (resultSet.cursorHandle != null)
            throw new java.sql.SQLException(
                    "CachedRowSet can not use server cursor!");
        int columnCount = resultSet.getMetaData().getColumnCount();
        // The number of rows is the cell count divided by the number of columns; for example, 12
        // cells over 3 columns give 4 rows. Every count starts from this value.
        this.rowCount = resultSet.rowDataCount / resultSet.metaData.columnNames.length;
        this.initialRowCount = this.rowCount;
        this.visibleRowCount = this.rowCount;
        this.originalRowCount = this.rowCount;
        this.rows = new Object[this.rowCount][2];
        this.originalRows = new Object[this.rowCount][2];
        this.updateRowBuffer = new Object[resultSet.getMetaData().getColumnCount()][2];
        int state;
        if (this.rowCount != 0) {
            for (state = 0; state < this.rowCount; state++) {
                this.rows[state][0] = UNCHANGED;
                this.originalRows[state][0] = UNCHANGED;
            }
        }
        // Counts the server rows by stepping through the server result set once. serverRowCount
        // then limits which positions getters read from the server.
        this.serverResultSet.beforeFirst();
        this.serverRowCount = 0;
        while (this.serverResultSet.next()) {
            this.serverRowCount++;
        }
        // Column names are read once here. findColumn and acceptChanges use this array and do not
        // ask the metadata again.
        this.columnNames = new String[columnCount];
        for (state = 0; state < columnCount; state++) {
            this.columnNames[state] = resultSet.getMetaData()
                    .getColumnName(state + 1);
        }
        this.beforeFirst();
    }

    /**
     * Returns the current row's value array with one column set. A row already in a state other
     * than UNCHANGED reuses and changes its existing array. Otherwise the method builds a new
     * array and does not store it in rows.
     */
    private Object[] prepareRowValues(int columnIndex, Object x)
            throws java.sql.SQLException {
        this.checkCurrentRow();
        Object[] rowArr;
        if (this.rows[this.cursorRow][0] != UNCHANGED) {
            /* There is already a row refetch */
            rowArr = (Object[]) this.rows[this.cursorRow][1];
            rowArr[columnIndex - 1] = x;
        } else {
            rowArr = new Object[this.columnCount];
            rowArr[columnIndex - 1] = x;
        }
        return rowArr;
    }

    /**
     * Decides whether the cursor row's staged array supplies this 0-based column. That holds for a
     * non-null element, and also for a null element on an INSERTED row, where null is a real value
     * rather than "not changed".
     */
    private boolean hasRowValue(int columnIndex) {
        Object arr[] = (Object[]) this.rows[this.cursorRow][1];
        if (arr == null)
            return false;
        if (arr[columnIndex] == null && this.rows[cursorRow][0] != INSERTED)
            return false;
        return true;
    }

    /**
     * Same rule as hasRowValue, applied to the committed entry at the mapped position.
     */
    private boolean hasOriginalValue(int columnIndex) {
        int realID = this.mapRowIndex(cursorRow);
        Object[] arr = (Object[]) originalRows[realID][1];
        if (arr == null)
            return false;
        if (arr[columnIndex] == null && originalRows[realID][0] != INSERTED)
            return false;
        return true;
    }

    /**
     * Lets checkCurrentRow accept a cursor that sits on an INSERTED entry even when navigation
     * counts it as outside the visible rows.
     */
    private boolean isOnInsertedRow() throws java.sql.SQLException {
        if (this.cursorRow >= 0 && rows[this.cursorRow][0] == INSERTED) {
            return true;
        }
        return false;
    }

    private boolean isOnDeletedRow() throws java.sql.SQLException {
        if (this.cursorRow >= 0 && rows[this.cursorRow][0] == DELETED) {
            return true;
        }
        return false;
    }

    /**
     * Maps a 0-based column of the cursor row to an index in row-major flat storage. With 4
     * columns, cursor 2 and column 1, the result is 2 × 4 + 1 = 9.
     */
    private int toFlatIndex(int i) throws java.sql.SQLException {
        this.checkCurrentRow();
        return this.columnCount * this.cursorRow + i;
    }

    /**
     * findColumn is 1-based, hence the final -1.
     */
    private int toFlatIndexByName(String name) throws java.sql.SQLException {
        this.checkCurrentRow();
        return this.columnCount * this.cursorRow + this.findColumn(name)
                - 1;
    }

    /**
     * The row count that matches the current showDeleted mode.
     */
    public int size() throws java.sql.SQLException {
        if (this.getShowDeleted())
            return this.rowCount;
        else
            return this.visibleRowCount;
    }

    /**
     * Stores x at position index-1, growing the Vector with null elements when index is past its
     * end. Example: params of size 1 and setInt(3, v) grow it to size 3, leaving parameter 2 null.
     * An index of 0 or less makes setElementAt throw ArrayIndexOutOfBoundsException.
     */
    private void setParameter(int index, Object x) {
        if (this.params.size() >= index) {
            this.params.setElementAt(x, index - 1);
        } else {
            this.params.setSize(index);
            this.params.setElementAt(x, index - 1);
        }
    }

    public int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Fails only when the insert row is not active, the cursor is outside the visible rows, and
     * the entry under the cursor is neither INSERTED nor DELETED. A cursor left on a leading or
     * trailing deleted entry is still accepted.
     */
    private void checkCurrentRow() throws java.sql.SQLException {
        if (this.onInsertRow == false
                && (this.isAfterLast() || this.isBeforeFirst())) {
            if (!this.isOnInsertedRow() && !this.isOnDeletedRow()) {
                throw new java.sql.SQLException(
                        "[CachedRowSet]No current row");
            }
        }
    }

    /**
     * Sends one event type to every registered listener, building a single RowSetEvent whose
     * source is this set.
     */
    private void notifyRowSetListeners(int i) {
        if (this.listeners == null || this.listeners.size() <= 0) {
            return;
        }
        RowSetEvent rowSetEvent = new RowSetEvent(this);
        // Iterates over a copy of the listener list, so a listener may add or remove listeners
        // during its callback without disturbing this loop.
        Vector listeners = (Vector) this.listeners.clone();
        for (int j = 0; j < listeners.size(); j++) {
            RowSetListener rowSetListener = (RowSetListener) listeners
                    .elementAt(j);
            try {
                switch (i) {
                    case CURSOR_MOVED:
                        rowSetListener.cursorMoved(rowSetEvent);
                        break;
                    case ROW_CHANGED:
                        rowSetListener.rowChanged(rowSetEvent);
                        break;
                    case ROWSET_CHANGED:
                        rowSetListener.rowSetChanged(rowSetEvent);
                        break;
                }
            } catch (Exception ex) {
                // An exception from one listener is printed to the DriverManager log writer if one
                // is set, and the remaining listeners are still called.
                PrintWriter pw = DriverManager.getLogWriter();
                if (pw != null) {
                    ex.printStackTrace(pw);
                }
            }
        }
    }

    /**
     * Every method from here to the end of the class throws SQLFeatureNotSupportedException.
     */
    public int getHoldability() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Reader getNCharacterStream(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Reader getNCharacterStream(String string) throws java.sql.SQLException {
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

    public Object getObject(String string, Class classValue) throws java.sql.SQLException {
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

    public java.net.URL getURL(int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.net.URL getURL(String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * The closed state cannot be queried here. After close(), any data call fails in
     * checkCursorState because the server result set is null.
     */
    public boolean isClosed() throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Neither unwrapping nor the check for it is offered, so the TdsResultSet inside stays
     * reachable only through this class.
     */
    public boolean isWrapperFor(Class classValue) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Stream parameters without a length are not supported. The forms with an int length, defined
     * earlier, record the stream with its length and kind.
     */
    public void setAsciiStream(int n, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String string, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(String string, InputStream inputStream, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBigDecimal(String string, BigDecimal bigDecimal) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(int n, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String string, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(String string, InputStream inputStream, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(int n, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(int n, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(String string, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(String string, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(String string, Blob blob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Parameters can be set only by position. Every setter that takes a parameter name throws.
     */
    public void setBoolean(String string, boolean b) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setByte(String string, byte x) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBytes(String string, byte[] bytes) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(String string, Reader reader, int n) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(String string, Clob clob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setDate(String string, java.sql.Date date) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setDate(String string, java.sql.Date date, Calendar calendar) throws java.sql.SQLException {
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

    public void setNCharacterStream(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(int n, java.sql.NClob nClob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(String string, java.sql.NClob nClob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNString(int n, String string) throws java.sql.SQLException {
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

    public void setRowId(int n, java.sql.RowId rowId) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setRowId(String string, java.sql.RowId rowId) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setSQLXML(int n, java.sql.SQLXML sqlxml) throws java.sql.SQLException {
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

    public void setURL(int n, java.net.URL url) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class classValue) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Array values cannot be staged. getArray can still return an array read from the server.
     */
    public void updateArray(int n, Array array) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateArray(String string, Array array) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * The int-length updateAsciiStream defined earlier is the supported form. It reads the whole
     * stream at once and stages the bytes.
     */
    public void updateAsciiStream(int n, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateAsciiStream(int n, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateAsciiStream(String string, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateAsciiStream(String string, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBinaryStream(int n, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBinaryStream(int n, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBinaryStream(String string, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBinaryStream(String string, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBlob(int n, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBlob(int n, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Blob values cannot be staged. getBlob still returns server or committed values.
     */
    public void updateBlob(int n, Blob blob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBlob(String string, InputStream inputStream) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBlob(String string, InputStream inputStream, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateBlob(String string, Blob blob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateCharacterStream(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateClob(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateClob(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateClob(int n, Clob clob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateClob(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateClob(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateClob(String string, Clob clob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNCharacterStream(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNCharacterStream(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNCharacterStream(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNCharacterStream(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(int n, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(int n, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(int n, java.sql.NClob nClob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(String string, Reader reader) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(String string, Reader reader, long l) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNClob(String string, java.sql.NClob nClob) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNString(int n, String string) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateNString(String string1, String string2) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * Ref values cannot be staged. Only getRef reads them.
     */
    public void updateRef(int n, Ref ref) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRef(String string, Ref ref) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRowId(int n, java.sql.RowId rowId) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRowId(String string, java.sql.RowId rowId) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(int n, java.sql.SQLXML sqlxml) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(String string, java.sql.SQLXML sqlxml) throws java.sql.SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
