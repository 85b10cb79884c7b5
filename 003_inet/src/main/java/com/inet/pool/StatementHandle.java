/*
 * Forwards each Statement call to the driver's statement after the connection handle's checkOpen;
 * if that throws, the driver is not called. Result sets from executeQuery and getResultSet go
 * through wrap, so they carry this handle, and getConnection answers with the handle instead of
 * the physical connection. PooledPreparedStatement extends it with the parameter methods.
 */
package com.inet.pool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** A statement of a pooled connection: checks the handle before each call and wraps the result sets. */
public class StatementHandle implements Statement {

    /**
     * Package-visible; PooledPreparedStatement reads both fields and casts statement back to its
     * prepared type.
     */
    ConnectionHandle guard;
    Statement statement;

    public StatementHandle(ConnectionHandle guard, Statement statement) {
        this.guard = guard;
        this.statement = statement;
    }

    /**
     * Null stays null, as getResultSet answers when the current result is an update count; any
     * other result set is paired with the handle and this statement.
     */
    ResultSet wrap(ResultSet resultSet) {
        return resultSet == null ? null : new ResultSetWrapper(guard, this, resultSet);
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        guard.checkOpen();
        return wrap(statement.executeQuery(sql));
    }

    /**
     * Each call builds a new wrapper, so two calls for the same result give two wrapper objects
     * over one driver result set.
     */
    public ResultSet getResultSet() throws SQLException {
        guard.checkOpen();
        return wrap(statement.getResultSet());
    }

    /**
     * The caller gets the handle, not the physical connection underneath.
     */
    public Connection getConnection() throws SQLException {
        guard.checkOpen();
        return guard;
    }

    public void addBatch(String string) throws SQLException {
        guard.checkOpen();
        statement.addBatch(string);
    }

    public void cancel() throws SQLException {
        guard.checkOpen();
        statement.cancel();
    }

    public void clearBatch() throws SQLException {
        guard.checkOpen();
        statement.clearBatch();
    }

    public void clearWarnings() throws SQLException {
        guard.checkOpen();
        statement.clearWarnings();
    }

    /**
     * The handle check comes first, so the close goes through only while that check passes.
     */
    public void close() throws SQLException {
        guard.checkOpen();
        statement.close();
    }

    public void closeOnCompletion() throws SQLException {
        guard.checkOpen();
        statement.closeOnCompletion();
    }

    public boolean execute(String string) throws SQLException {
        guard.checkOpen();
        return statement.execute(string);
    }

    /**
     * n is the generated-keys flag, such as Statement.RETURN_GENERATED_KEYS; the int array and
     * string array overloads name the key columns by index or by name.
     */
    public boolean execute(String string, int n) throws SQLException {
        guard.checkOpen();
        return statement.execute(string, n);
    }

    public boolean execute(String string, int[] ints) throws SQLException {
        guard.checkOpen();
        return statement.execute(string, ints);
    }

    public boolean execute(String string, String[] strings) throws SQLException {
        guard.checkOpen();
        return statement.execute(string, strings);
    }

    /**
     * Runs the batch built with addBatch; the array holds one update count per entry.
     */
    public int[] executeBatch() throws SQLException {
        guard.checkOpen();
        return statement.executeBatch();
    }

    public int executeUpdate(String string) throws SQLException {
        guard.checkOpen();
        return statement.executeUpdate(string);
    }

    public int executeUpdate(String string, int n) throws SQLException {
        guard.checkOpen();
        return statement.executeUpdate(string, n);
    }

    public int executeUpdate(String string, int[] ints) throws SQLException {
        guard.checkOpen();
        return statement.executeUpdate(string, ints);
    }

    public int executeUpdate(String string, String[] strings) throws SQLException {
        guard.checkOpen();
        return statement.executeUpdate(string, strings);
    }

    public int getFetchDirection() throws SQLException {
        guard.checkOpen();
        return statement.getFetchDirection();
    }

    public int getFetchSize() throws SQLException {
        guard.checkOpen();
        return statement.getFetchSize();
    }

    /**
     * Returned unwrapped, unlike the results of executeQuery and getResultSet.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        guard.checkOpen();
        return statement.getGeneratedKeys();
    }

    public int getMaxFieldSize() throws SQLException {
        guard.checkOpen();
        return statement.getMaxFieldSize();
    }

    public int getMaxRows() throws SQLException {
        guard.checkOpen();
        return statement.getMaxRows();
    }

    /**
     * Moves to the next result; a true answer is then read through getResultSet so that it is
     * wrapped.
     */
    public boolean getMoreResults() throws SQLException {
        guard.checkOpen();
        return statement.getMoreResults();
    }

    /**
     * n chooses what happens to the current result set: CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT
     * or CLOSE_ALL_RESULTS of Statement.
     */
    public boolean getMoreResults(int n) throws SQLException {
        guard.checkOpen();
        return statement.getMoreResults(n);
    }

    public int getQueryTimeout() throws SQLException {
        guard.checkOpen();
        return statement.getQueryTimeout();
    }

    public int getResultSetConcurrency() throws SQLException {
        guard.checkOpen();
        return statement.getResultSetConcurrency();
    }

    public int getResultSetHoldability() throws SQLException {
        guard.checkOpen();
        return statement.getResultSetHoldability();
    }

    public int getResultSetType() throws SQLException {
        guard.checkOpen();
        return statement.getResultSetType();
    }

    public int getUpdateCount() throws SQLException {
        guard.checkOpen();
        return statement.getUpdateCount();
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
        guard.checkOpen();
        return statement.getWarnings();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        guard.checkOpen();
        return statement.isCloseOnCompletion();
    }

    /**
     * Answered by the driver's statement, but only after the handle check passes.
     */
    public boolean isClosed() throws SQLException {
        guard.checkOpen();
        return statement.isClosed();
    }

    public boolean isPoolable() throws SQLException {
        guard.checkOpen();
        return statement.isPoolable();
    }

    /**
     * isWrapperFor and unwrap ask the driver's statement, so they see its classes, not this
     * handle's.
     */
    public boolean isWrapperFor(Class classValue) throws SQLException {
        guard.checkOpen();
        return statement.isWrapperFor(classValue);
    }

    public void setCursorName(String string) throws SQLException {
        guard.checkOpen();
        statement.setCursorName(string);
    }

    public void setEscapeProcessing(boolean b) throws SQLException {
        guard.checkOpen();
        statement.setEscapeProcessing(b);
    }

    public void setFetchDirection(int n) throws SQLException {
        guard.checkOpen();
        statement.setFetchDirection(n);
    }

    /**
     * A hint to the driver for the rows fetched per round trip; 0 leaves the choice to the driver.
     */
    public void setFetchSize(int n) throws SQLException {
        guard.checkOpen();
        statement.setFetchSize(n);
    }

    public void setMaxFieldSize(int n) throws SQLException {
        guard.checkOpen();
        statement.setMaxFieldSize(n);
    }

    /**
     * 0 means no row limit.
     */
    public void setMaxRows(int n) throws SQLException {
        guard.checkOpen();
        statement.setMaxRows(n);
    }

    public void setPoolable(boolean b) throws SQLException {
        guard.checkOpen();
        statement.setPoolable(b);
    }

    /**
     * Timeout in seconds; 0 means no limit, as JDBC defines.
     */
    public void setQueryTimeout(int n) throws SQLException {
        guard.checkOpen();
        statement.setQueryTimeout(n);
    }

    public Object unwrap(Class classValue) throws SQLException {
        guard.checkOpen();
        return statement.unwrap(classValue);
    }
}
