/*
 * Runs SQL text over a shared connection and keeps every outcome of the last execution in the
 * results vector, where Number entries are update counts and ResultSet entries are result sets,
 * read in order through resultIndex. execute, executeQuery and executeUpdate first call
 * resetState, which fails once the statement is closed and discards earlier results, then send the
 * request and let connection.readResponse, which receives this statement, collect the reply while
 * the connection is locked. executeQuery either sends a plain batch or opens a server cursor
 * through an sp_cursoropen RPC, depending on the requested type, concurrency, cursor name and
 * fetch size. Batch commands are kept as encoded bytes, sent one request each, and reduced to one
 * update count per command.
 */
package com.inet.tds;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Vector;

public class TdsStatement implements Statement {
    TdsConnection connection;

    /**
     * Ordered outcomes of the last execution: Number update counts, ResultSet objects and, in
     * batches, NO_RESULT placeholders; null until first needed.
     */
    Vector results;

    boolean closed;

    /**
     * When set, ensureCursorName gives the query a cursor name, makes it updatable and sets the
     * fetch size to one.
     */
    boolean forceCursor;

    /**
     * Next output slot addOutputValue may fill; resetState sets it to 0 and setReturnValue to 3.
     */
    int outputIndex;

    String name;

    /**
     * Its length bounds the slot scan in addOutputValue.
     */
    Object[] outputSlots;

    int[] outputFlags;

    int[] paramTypes;

    /**
     * Marks which slots accept server output values; addOutputValue skips the others.
     */
    boolean[] outputEnabled;

    /**
     * Output values, server types and lengths are filled in parallel at the same index.
     */
    Object[] outputValues;

    int[] outputLengths;

    int[] outputTypes;

    boolean escapeProcessing = true;

    int resultIndex = 0;

    /**
     * Kept in milliseconds, starting from the connection's default; setQueryTimeout multiplies by
     * 1000 and getQueryTimeout divides back.
     */
    int queryTimeoutMillis;

    SQLWarning warnings = null;

    String sqlText;

    /**
     * Zero means no limit; any other value makes setRowCountLimit wrap each request in SET
     * ROWCOUNT commands.
     */
    int maxRows;

    int maxFieldSize;

    String cursorName;

    /**
     * True while a request is in progress; cancel sends its signal only when this is set.
     */
    boolean running;

    /**
     * Boxed option values used as cursor RPC parameters and, for FLAG_NONE and FLAG_ONE, as fetch
     * sizes.
     */
    protected static final Integer FLAG_NONE = new Integer(0);

    protected static final Integer FLAG_ONE = new Integer(1);

    private static final Integer FLAG_TWO = new Integer(2);

    private static final Integer FLAG_FOUR = new Integer(4);

    private static final Integer FLAG_EIGHT = new Integer(8);

    // Concurrency Flags.
    private static final Integer CONCUR_8193 = new Integer(8193);

    /**
     * These four are sent as concurrency options only to servers with major version 7 or above;
     * older servers get FLAG values instead.
     */
    private static final Integer CONCUR_8194 = new Integer(8194);

    private static final Integer CONCUR_8196 = new Integer(8196);

    private static final Integer CONCUR_8200 = new Integer(8200);

    static final int TOKEN_31 = 31;

    static final int TOKEN_50 = 50;

    static final int TOKEN_58 = 58;

    static final int TOKEN_61 = 61;

    static final int TOKEN_111 = 111;

    static final int TOKEN_59 = 59;

    static final int TOKEN_62 = 62;

    static final int TOKEN_109 = 109;

    static final int TOKEN_34 = 34;

    static final int TOKEN_48 = 48;

    static final int TOKEN_52 = 52;

    static final int TOKEN_56 = 56;

    static final int TOKEN_38 = 38;

    static final int TOKEN_122 = 122;

    static final int TOKEN_60 = 60;

    static final int TOKEN_110 = 110;

    static final int TOKEN_106 = 106;

    static final int TOKEN_108 = 108;

    static final int TOKEN_35 = 35;

    static final int TOKEN_45 = 45;

    static final int TOKEN_37 = 37;

    static final int TOKEN_225 = 225;

    static final int TOKEN_47 = 47;

    static final int TOKEN_39 = 39;

    static final int TOKEN_103 = 103;

    static final int TOKEN_104 = 104;

    static final int TOKEN_36 = 36;

    static final int TOKEN_173 = 173;

    static final int TOKEN_165 = 165;

    static final int TOKEN_167 = 167;

    static final int TOKEN_175 = 175;

    static final int TOKEN_239 = 239;

    static final int TOKEN_99 = 99;

    static final int TOKEN_231 = 231;

    /**
     * Count of results being kept; addResult cuts results back to it before a type-0 entry, and
     * executeBatch sets it so each command keeps one result.
     */
    private int resultCount;

    /**
     * Must be true for addOutputValue to store anything.
     */
    boolean outputsPending = false;

    /**
     * A value up to 0 keeps a plain forward-only read-only query off server cursors; a positive
     * value is copied onto cursor result sets.
     */
    Integer fetchSize = TdsResultSet.FETCH_NONE;

    /**
     * Requested type and concurrency; openCursor turns them into RPC options, and cursor result
     * sets may end up with the values the server returns instead.
     */
    int resultSetType;

    int concurrencyType;

    /**
     * Encoded commands waiting for executeBatch; emptied by clearBatch.
     */
    Vector batchSql;

    Vector batchItems;

    /**
     * Packet type sent with each batch command in executeBatch.
     */
    byte packetType = 1;

    /**
     * Placeholder stored for a batch command without a single update count; executeBatch reports
     * it as -2.
     */
    private static final Integer NO_RESULT = new Integer(-2);

    TdsStatement(TdsConnection connection) throws SQLException {
        this(connection, ResultSet.TYPE_FORWARD_ONLY,
            ResultSet.CONCUR_READ_ONLY);
    }

    /**
     * A non-default type or concurrency sets the fetch size to FETCH_REFRESH; any Throwable is
     * converted with TdsDriver.toSqlException.
     */
    TdsStatement(TdsConnection connection, int resultSetType,
            int concurrencyType) throws SQLException {
        try {
            this.connection = connection;
            this.queryTimeoutMillis = connection.defaultQueryTimeout;
            // An updatable scroll-insensitive request is served as scroll-sensitive.
            if (resultSetType == ResultSet.TYPE_SCROLL_INSENSITIVE
                && concurrencyType == ResultSet.CONCUR_UPDATABLE) {
                resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
            }
            this.resultSetType = resultSetType;
            this.concurrencyType = concurrencyType;
            if (resultSetType != ResultSet.TYPE_FORWARD_ONLY
                || concurrencyType != ResultSet.CONCUR_READ_ONLY) {
                fetchSize = TdsResultSet.FETCH_REFRESH;
            }
        } catch (Throwable err) {
            throw TdsDriver.toSqlException(err);
        }

    }

    public void setQueryTimeout(int seconds) throws SQLException {
        if (seconds < 0)
            throw new SQLException("Invalid query timeout: " + seconds);
        queryTimeoutMillis = seconds * 1000;
    }

    public void setMaxRows(int maxRows) throws SQLException {
        if (maxRows < 0)
            throw new SQLException("Invalid max rows: " + maxRows);
        this.maxRows = maxRows;
    }

    public void setMaxFieldSize(int maxFieldSize) throws SQLException {
        if (maxFieldSize < 0)
            throw new SQLException("Invalid max field size: " + maxFieldSize);
        this.maxFieldSize = maxFieldSize;
        // Only the value sent to the server changes: 0 becomes SET TEXTSIZE 2147483647 while
        // getMaxFieldSize still reports 0. Sending it through execute resets this statement and
        // closes its open results.
        if (maxFieldSize == 0) maxFieldSize = Integer.MAX_VALUE;
        execute("SET TEXTSIZE " + maxFieldSize);
    }

    public void setEscapeProcessing(boolean escape) throws SQLException {
        this.escapeProcessing = escape;
    }

    public void setCursorName(String name) throws SQLException {
        this.cursorName = name;
    }

    public SQLWarning getWarnings() throws SQLException {
        return warnings;
    }

    /**
     * Reads the entry at resultIndex; a ResultSet entry or no entry at all gives -1.
     */
    public int getUpdateCount() throws SQLException {
        if (results != null && results.size() > resultIndex) {
            Object value = results.elementAt(resultIndex);
            if (value instanceof Number)
                return ((Number) value).intValue();
        }
        return -1;
    }

    public ResultSet getResultSet() throws SQLException {
        if (results != null && results.size() > resultIndex) {
            Object value = results.elementAt(resultIndex);
            if (value instanceof ResultSet)
                return (ResultSet) value;
        }
        return null;
    }

    public int getQueryTimeout() throws SQLException {
        return queryTimeoutMillis / 1000;
    }

    /**
     * Closes the current ResultSet, steps on and reports whether the new entry is a ResultSet; an
     * update count gives false and is read with getUpdateCount, and past the end the getters
     * return -1 and null.
     */
    public boolean getMoreResults() throws SQLException {
        if (results == null)
            return false;

        // Close the last result set if there was one.
        if (results.size() > resultIndex) {
            Object value = results.elementAt(resultIndex);
            if (value instanceof ResultSet) {
                ((ResultSet) value).close();
            }
        }
        resultIndex++;
        if (results.size() > resultIndex) {
            return (results.elementAt(resultIndex) instanceof ResultSet);
        }
        return false;
    }

    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    public int executeUpdate(String sql) throws SQLException {
        // Expand SQL syntax.
        resetState();
        if (escapeProcessing)
            sql = connection.expandEscapes(sql, this, false);
        sendBatch(connection.encode(sql));
        int count = getUpdateCount();
        // A negative count means either no entry at resultIndex, returned as 0, or a ResultSet,
        // which is an error for an update.
        if (count < 0) {
            if (results == null || results.size() <= resultIndex)
                return 0; // No Results
            throw new SQLException("[TDS Driver]A ResultSet were produced by '"
                + sqlText + '\'');
        }
        return count;
    }

    /**
     * Names are 'C' followed by the current time and an object hash code, both in hex. forceCursor
     * also forces updatable concurrency and fetch size one, so executeQuery takes the cursor path;
     * otherwise a name is made only when the connection asks for cursor names.
     */
    void ensureCursorName() {
        if (forceCursor) {
            if (cursorName == null) {
                cursorName = 'C' + Long.toHexString(System.currentTimeMillis())
                    + Integer.toHexString(new Object().hashCode());
            }
            concurrencyType = ResultSet.CONCUR_UPDATABLE;
            fetchSize = FLAG_ONE;
        }
        if (cursorName == null && connection.useCursorNames) {
            cursorName = 'C' + Long.toHexString(System.currentTimeMillis())
                + Integer.toHexString(new Object().hashCode());
        }
    }

    public synchronized ResultSet executeQuery(String sql) throws SQLException {
        // Expand SQL syntax.
        resetState();
        if (escapeProcessing) {
            // Passes true only for a plain forward-only read-only query without a cursor name.
            sql = connection.expandEscapes(sql, this, (resultSetType == ResultSet.TYPE_FORWARD_ONLY
                && concurrencyType == ResultSet.CONCUR_READ_ONLY && cursorName == null));
        }
        // Must run before the check below, since it may set cursorName and fetchSize and so move
        // the query onto a server cursor.
        ensureCursorName();
        sqlText = sql;

        // A plain forward-only, read-only query without cursor needs no server cursor.
        if (resultSetType == ResultSet.TYPE_FORWARD_ONLY
            && concurrencyType == ResultSet.CONCUR_READ_ONLY
            && cursorName == null && fetchSize.intValue() <= 0) {
            return executeAndGetResult(connection.encode(sql));
        }
        return openCursor(connection.encode(sql));
    }

    public boolean execute(String sql) throws SQLException {
        // Expand SQL syntax.
        resetState();
        if (escapeProcessing)
            sql = connection.expandEscapes(sql, this, false);
        sendBatch(connection.encode(sql));
        // True when the first result is a ResultSet, since sendBatch rewinds resultIndex to 0;
        // later results are reached through getMoreResults.
        if (getResultSet() != null)
            return true;
        return false;
    }

    /**
     * A second close does nothing; clearing connection makes later executes fail in resetState.
     */
    public void close() throws SQLException {
        if (connection == null) {
            return;
        }
        connection.logger.log("Statement.close");
        closeResults();
        connection = null;
    }

    /**
     * Closes result sets from resultIndex onward; entries before it were passed either by
     * getMoreResults, which closes them, or by currentResultSet, which skips only non-result-sets.
     */
    void closeResults() throws SQLException {
        if (results != null) {
            for (int i = resultIndex; i < results.size(); i++) {
                Object value = results.elementAt(i);
                if (value instanceof ResultSet) {
                    ((ResultSet) value).close();
                }
            }
        }
    }

    public void clearWarnings() throws SQLException {
        warnings = null;
    }

    /**
     * Sends the connection's cancel signal only while running is set; a failure is converted to
     * SQLException.
     */
    public void cancel() throws SQLException {
        // Send attention signal to cancel a running query.
        if (running) {
            connection.logger.log("Statement.cancel");
            try {
                connection.sendCancel();
            } catch (Throwable err) {
                throw TdsDriver.toSqlException(err);
            }
        }
        connection.logger.log("Statement.cancel:Statement is currently not running");
    }

    /**
     * Type 0 cuts the list back to resultCount before appending, type 2 appends without counting,
     * other types append and count. E.g. [A] with count 1: adding B as type 2 gives [A,B] and
     * count 1, then adding C as type 0 gives [A,C] and count 2.
     */
    void addResult(Object value, int type) {
        if (results == null) {
            results = new Vector();
        }
        if (type == 0) {
            results.setSize(resultCount);
        }
        results.addElement(value);
        if (type != 2) {
            resultCount = results.size();
        }
    }

    /**
     * Slot 2 holds the procedure return status, and output parameters continue from slot 3.
     */
    void setReturnValue(Object value) throws SQLException {
        outputValues[2] = value;
        outputTypes[2] = 56; // The return status is an int.
        outputLengths[2] = 0; // Unknown length.
        // The next output value goes after the return value.
        outputIndex = 3;
    }

    /**
     * Puts each server output value into the next enabled slot, skipping disabled ones: with slots
     * 3 and 5 enabled after a return value, the first value lands in 3 and the second skips 4 to
     * land in 5. Values beyond the last slot are dropped and a warning is chained onto the
     * connection's warnings.
     */
    void addOutputValue(Object value, int type, int length)
            throws SQLException {
        // Check that this statement will take Stored Procedure results.
        if (outputSlots == null || outputsPending == false)
            return;
        // Put the value into the next slot that accepts output.
        while (outputIndex < outputSlots.length) {
            if (outputEnabled[outputIndex] == true) {
                outputValues[outputIndex] = value;
                outputTypes[outputIndex] = type;
                outputLengths[outputIndex] = length;
                outputIndex++;
                return;
            }
            outputIndex++;
        }
        connection.warnings = (SQLWarning) TdsDriver.chainWarning(connection.warnings,
            new SQLWarning("[TDS Driver]Too many output values from server."));
    }

    /**
     * Runs before each execution: fails on a closed statement, closes and drops old results, and
     * zeroes the result, output and count indices.
     */
    void resetState() throws SQLException {
        if (connection == null) {
            throw new SQLException("[TDS Driver]Statement is closed.");
        }
        // Close any old ResultSets.
        closeResults();
        if (results != null) {
            results.removeAllElements();
        }
        resultIndex = 0;
        outputIndex = 0;
        resultCount = 0;
    }

    // ===========================================================================
    // ===== Support for cursors required by ResultSets. =====
    // ===========================================================================

    ResultSet openCursor(byte[] sql) throws SQLException
    {
        // Builds a six-parameter sp_cursoropen RPC: slot 0 names the procedure, 1 is an output int
        // for the cursor handle, 2 holds the SQL, 3 and 4 carry the scroll and concurrency options
        // in and back out, and 5 is another output int. Type code 4 matches
        // java.sql.Types.INTEGER.
        try {
            Object[] parms = new Object[6];
            int[] types = new int[6];
            boolean[] isOutput = new boolean[6];
            parms[0] = "sp_cursoropen";
            types[0] = -12350;
            isOutput[1] = true;
            types[1] = 4;
            parms[2] = sql;
            types[2] = -12344;
            // Each scroll type maps to a single-bit option; 1006 is an extra value outside the
            // standard JDBC constants, accepted alongside them.
            switch (resultSetType) {
            case ResultSet.TYPE_FORWARD_ONLY:
                parms[3] = FLAG_FOUR;
                break;
            case ResultSet.TYPE_SCROLL_INSENSITIVE:
                parms[3] = FLAG_EIGHT;
                break;
            case ResultSet.TYPE_SCROLL_SENSITIVE:
                parms[3] = FLAG_ONE;
                break;
            case 1006:
                parms[3] = FLAG_TWO;
                break;
            default:
                throw new SQLException("[TDS Driver]Invalid Scroll Type: " + resultSetType);
            }
            isOutput[3] = true;
            types[3] = 4;
            // Version 7 and later servers take the 8193 to 8200 values, older ones take 1, 4, 2
            // and 8; 1009 and 1010 are extra concurrency values outside the JDBC constants.
            if (connection.serverInfo.majorVersion >= 7) {
                switch (concurrencyType) {
                case ResultSet.CONCUR_READ_ONLY:
                    parms[4] = CONCUR_8193;
                    break;
                case ResultSet.CONCUR_UPDATABLE:
                    parms[4] = CONCUR_8196;
                    break;
                case 1009:
                    parms[4] = CONCUR_8194;
                    break;
                case 1010:
                    parms[4] = CONCUR_8200;
                    break;
                default:
                    throw new SQLException("[TDS Driver]Invalid Concurrency Type: " + concurrencyType);
                }
            } else {
                switch (concurrencyType) {
                case ResultSet.CONCUR_READ_ONLY:
                    parms[4] = FLAG_ONE;
                    break;
                case ResultSet.CONCUR_UPDATABLE:
                    parms[4] = FLAG_FOUR;
                    break;
                case 1009:
                    parms[4] = FLAG_TWO;
                    break;
                case 1010:
                    parms[4] = FLAG_EIGHT;
                    break;
                default:
                    throw new SQLException("[TDS Driver]Invalid Concurrency Type: " + concurrencyType);
                }
            }
            isOutput[4] = true;
            types[4] = 4;
            isOutput[5] = true;
            types[5] = 4;
            Vector rowData;
            // The connection lock keeps the RPC and its reply together; the finally clears the row
            // limit and the running flag even if the call fails.
            synchronized (connection) {
                try {
                    setRowCountLimit(true);
                    connection.sendRpc((byte) 3, parms, types, types,
                            isOutput, 6);
                    if (connection.logger.isLogging()) {
                        connection.logger.log("sp_cursoropen:" + sqlText);
                    }
                    rowData = new Vector();
                    connection.readResponse(this, rowData, null);
                } finally {
                    setRowCountLimit(false);
                }
            }
            // The RPC's reply must have added a TdsResultSet, otherwise this throws.
            TdsResultSet resultSet = currentResultSet();

            // The cursor handle has been returned.
            int handle = (int) TdsConnection.readLong((byte[]) rowData.elementAt(1));
            if (handle != 0) {
                resultSet.setCursorHandle(new Integer(handle), rowData);
                // The actual scroll options returned.
                switch ((int) TdsConnection.readLong((byte[]) rowData.elementAt(2)) & 0x0f) {
                case 0x01:
                    resultSet.resultSetType = ResultSet.TYPE_SCROLL_SENSITIVE;
                    break;
                case 0x02:
                    resultSet.resultSetType = 1006;
                    break;
                case 0x04:
                    resultSet.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
                    break;
                case 0x08:
                    resultSet.resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
                    break;
                default:
                    resultSet.resultSetType = resultSetType;
                    break;
                }
                // The concurrency options returned.
                switch ((int) TdsConnection.readLong((byte[]) rowData.elementAt(3)) & 0x0f) {
                case 0x01:
                    resultSet.concurrency = ResultSet.CONCUR_READ_ONLY;
                    break;
                case 0x02:
                    resultSet.concurrency = 1009;
                    break;
                case 0x04:
                    resultSet.concurrency = ResultSet.CONCUR_UPDATABLE;
                    break;
                case 0x08:
                    resultSet.concurrency = 1010;
                    break;
                default:
                    resultSet.concurrency = concurrencyType;
                    break;
                }
                // Use the statement's fetch size if one was set.
                if (fetchSize.intValue() > 0) {
                    resultSet.fetchSize = fetchSize;
                } else {
                    resultSet.fetchSize = TdsResultSet.FETCH_REFRESH;
                }
                // A named cursor gets a second, four-parameter sp_cursoroption RPC with the
                // handle, option FLAG_TWO and the name as type 12, which matches
                // java.sql.Types.VARCHAR; rowData is cleared first so it holds only this reply.
                if (cursorName != null) {
                    parms[0] = "sp_cursoroption";
                    types[0] = -12352;
                    parms[1] = resultSet.cursorHandle;
                    types[1] = 4;
                    isOutput[1] = false;
                    parms[2] = FLAG_TWO;
                    types[2] = 4;
                    parms[3] = cursorName;
                    types[3] = 12;
                    isOutput[3] = false;
                    synchronized (connection) {
                        running = true;
                        connection.sendRpc((byte) 3, parms, types, types,
                                isOutput, 4);
                        rowData.removeAllElements();
                        connection.readResponse(this, rowData, null);
                        running = false;
                    }
                    resultSet.cursorName = cursorName;
                }
            } else // The cursor handle 0 indicates no cursor.
            {
                // Without a handle the result set falls back to forward-only, read-only, with
                // fetch size FLAG_NONE.
                resultSet.resultSetType = ResultSet.TYPE_FORWARD_ONLY;
                resultSet.concurrency = ResultSet.CONCUR_READ_ONLY;
                resultSet.fetchSize = FLAG_NONE;
            }
            return resultSet;
        } catch (Throwable err) {
            // Any failure, including the invalid type and concurrency errors above, is passed
            // through TdsDriver.toSqlException.
            throw TdsDriver.toSqlException(err);
        }
    }

    /**
     * Advances resultIndex past update counts and other entries to the first TdsResultSet and
     * leaves it pointing there; throws, naming sqlText, when none remain.
     */
    TdsResultSet currentResultSet() throws SQLException {
        if (results != null) {
            while (resultIndex < results.size()) {
                Object value = results.elementAt(resultIndex);
                if (value instanceof TdsResultSet) return (TdsResultSet) value;
                // Skip entries that are not result sets.
                resultIndex++;
            }
        }
        throw new SQLException("[TDS Driver]No result sets were produced by '" + sqlText + '\'');
    }

    /**
     * Used by executeQuery for queries that need no server cursor.
     */
    synchronized ResultSet executeAndGetResult(byte[] sql) throws SQLException {
        sendBatch(sql);
        return currentResultSet();
    }

    /**
     * Logs the decoded SQL with logging errors ignored, sends it as request type 1 under the
     * connection lock with the row limit set around it, and rewinds resultIndex to 0.
     */
    private void sendBatch(byte[] sql) throws SQLException {
        try {
            if (connection.logger.isLogging()) {
                // Dividing by bytesPerChar turns the byte length into the character count
                // decodeString takes.
                connection.logger.log(connection.decodeString(sql, 0, sql.length / connection.bytesPerChar));
            }
        } catch (Throwable ignore) {
        }
        synchronized (connection) {
            try {
                setRowCountLimit(true);
                connection.sendRequest((byte) 1, sql);
                connection.readResponse(this, null, null);
                resultIndex = 0;
            } catch (Throwable err) {
                throw TdsDriver.toSqlException(err);
            } finally {
                setRowCountLimit(false);
            }
        }
        // Results of a plain batch are forward-only and read-only.
        if (results != null) {
            for (int i = 0; i < results.size(); i++) {
                Object value = results.elementAt(i);
                if (value instanceof TdsResultSet) {
                    ((TdsResultSet) value).concurrency = ResultSet.CONCUR_READ_ONLY;
                    ((TdsResultSet) value).resultSetType = ResultSet.TYPE_FORWARD_ONLY;
                }
            }
        }
    }

    /**
     * Sets running and, only when maxRows is nonzero, sends SET ROWCOUNT maxRows before a request
     * or SET ROWCOUNT 0 after it, reading each reply; maxRows 50 gives SET ROWCOUNT 50, then SET
     * ROWCOUNT 0.
     */
    void setRowCountLimit(boolean set) throws SQLException {
        running = set;
        if (maxRows != 0) {
            String newTxt = "SET ROWCOUNT ";
            if (set) {
                newTxt += maxRows;
            } else {
                newTxt += "0";
            }
            connection.sendCommand((byte) 1, newTxt);
            connection.logger.log(newTxt);
            connection.readResponse(this, null, null);
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        // Accepts only FETCH_FORWARD through FETCH_UNKNOWN, the values 1000 to 1002.
        if (direction < ResultSet.FETCH_FORWARD || ResultSet.FETCH_UNKNOWN < direction) throw new SQLException("Invalid fetch direction: " + direction);
    }

    public int getFetchDirection() throws SQLException {
        return ResultSet.FETCH_UNKNOWN;
    }

    public void setFetchSize(int rows) throws SQLException {
        if (rows < 0) throw new SQLException("Invalid fetch size: " + rows);
        // 0 is allowed and, being not positive, keeps plain queries off server cursors.
        fetchSize = new Integer(rows);
    }

    public int getFetchSize() throws SQLException {
        return fetchSize.intValue();
    }

    public int getResultSetConcurrency() throws SQLException {
        return concurrencyType;
    }

    public int getResultSetType() throws SQLException {
        return resultSetType;
    }

    // ===========================================================================
    // ======================= Batch Methods =====================================
    // ===========================================================================

    public void addBatch(String sql) throws SQLException {
        if (batchSql == null) {
            batchSql = new Vector();
        }
        // Each added command resets the statement, so open results are closed and a closed
        // statement throws here.
        resetState();
        if (escapeProcessing) {
            sql = connection.expandEscapes(sql, this, false);
        }
        // Commands are stored escape-expanded and already encoded, ready to send.
        batchSql.addElement(connection.encode(sql));
    }

    public void clearBatch() throws SQLException {
        if (batchSql != null) {
            batchSql.removeAllElements();
        }
        if (batchItems != null) {
            // Each batch item is released before the list is emptied.
            for (int i = 0; i < batchItems.size(); i++) {
                ((TdsBatchItem) batchItems.elementAt(i)).release();
            }
            batchItems.removeAllElements();
        }
    }

    public synchronized int[] executeBatch() throws SQLException {
        if (batchSql == null) {
            return new int[0];
        }
        int length = batchSql.size();
        if (length == 0) {
            return new int[0];
        }
        // j doubles as the count of finished commands: after a fault it is the failing command's
        // index, so only earlier commands get update counts.
        Throwable fault = null;
        int j = 0;
        // Make sure that all the results and Exceptions produced are returned.
        if (results != null) {
            results.removeAllElements();
        } else {
            results = new Vector();
        }
        boolean logging = connection.logger.isLogging();
        try {
            for (j = 0; j < length; j++) {
                byte[] sql = (byte[]) batchSql.elementAt(j);
                // An empty command sends nothing and so ends up with a NO_RESULT placeholder.
                if (sql.length > 0) {
                    try {
                        if (logging) {
                            connection
                                .logger.log(connection.decodeString(sql, 0, sql.length / connection.bytesPerChar));
                        }
                    } catch (Throwable ignore) {
                    }
                    synchronized (connection) {
                        connection.sendRequest(packetType, sql);
                        connection.readResponse(this, null, null);
                    }
                }
                // Keep exactly one result per command.
                int resultSize = results.size();
                // No new result: type 0 cuts results back to resultCount, which is j, so the
                // placeholder lands at index j.
                if (resultSize <= j) {
                    addResult(NO_RESULT, 0); // Failed assume placeholder.
                }
                // More than one result from this command: resultCount is set to j so addResult
                // drops them all and stores one placeholder, e.g. [3, 1, 2] after command 1
                // becomes [3, NO_RESULT].
                if (resultSize > j + 1)
                {
                    resultCount = j;
                    addResult(NO_RESULT, 0); // Failed assume placeholder.
                }
                // A command whose one result is a ResultSet stops the batch with an error.
                if (results.elementAt(j) instanceof ResultSet) {
                    throw new SQLException("Invalid Batch SQL Expression. A ResultSet was produced.");
                }
                resultCount = j + 1;
            }
        } catch (Throwable err) {
            fault = err;
        } finally {
            // The batch is emptied whether or not a command failed.
            clearBatch();
        }
        int[] updateCounts = new int[j];
        for (int i = 0; i < j; i++) {
            Object value = results.elementAt(i);
            // Numbers give their count, so NO_RESULT gives -2, and any other entry also gives -2.
            updateCounts[i] = value instanceof Number ? ((Number) value).intValue() : -2;
        }
        if (fault != null) {
            if (fault instanceof SQLException) {
                SQLException err = (SQLException) fault;
                // The failing SQLException's message, state, code and next exception are kept,
                // with counts for the commands that finished.
                SQLException batchErr = new BatchUpdateException(err.getMessage(), err.getSQLState(),
                        err.getErrorCode(), updateCounts);
                SQLException nextErr = err.getNextException();
                if (nextErr != null) {
                    batchErr.setNextException(nextErr);
                }
                throw batchErr;
            }
            // Any other throwable is reported through its toString text.
            throw new BatchUpdateException(fault.toString(), updateCounts);
        }
        return updateCounts;
    }

    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Two hex digits per byte, high half first; the & 0x0f removes the sign bits >>> leaves on a
     * negative byte, so 0xA5 gives HEX_DIGITS[10] then HEX_DIGITS[5].
     */
    static String bytesToHex(byte[] buffer) {
        StringBuffer hexString = new StringBuffer(2 * buffer.length);
        for (int i = 0; i < buffer.length; i++) {
            byte value = buffer[i];
            char second = (char) TdsConnection.HEX_DIGITS[value & 0x0f];
            char first = (char) TdsConnection.HEX_DIGITS[(byte) (value >>> 4) & 0x0f];
            hexString.append(first);
            hexString.append(second);
        }
        return new String(hexString);
    }

    /**
     * This and every method below throw SQLFeatureNotSupportedException.
     */
    public void closeOnCompletion() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean execute(String string, int n) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean execute(String string, int[] ints) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean execute(String string, String[] strings) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int executeUpdate(String string, int n) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int executeUpdate(String string, int[] ints) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int executeUpdate(String string, String[] strings) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean getMoreResults(int n) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int getResultSetHoldability() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean isClosed() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean isPoolable() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public boolean isWrapperFor(Class classValue) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setPoolable(boolean b) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class classValue) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
