/*
 * Passes each ResultSetMetaData call to the driver's metadata after running checkOpen on the
 * connection handle it was built with; if that check throws, the driver's metadata is not reached.
 * Column numbers pass through unchanged and start at 1.
 */
package com.inet.pool;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/** Metadata of a pooled result set; checks the connection handle before each call. */
public class ResultSetMetaDataWrapper implements ResultSetMetaData {

    /**
     * The handle the result set came from; it is only used for the check, never for queries.
     */
    private ConnectionHandle connection;
    private ResultSetMetaData metaData;

    /**
     * Package-private, so only classes of this package build it.
     */
    ResultSetMetaDataWrapper(ConnectionHandle connection, ResultSetMetaData metaData) {
        this.connection = connection;
        this.metaData = metaData;
    }

    public String getCatalogName(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getCatalogName(n);
    }

    public String getColumnClassName(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getColumnClassName(n);
    }

    /**
     * A result with three columns answers 3, and valid column numbers then run from 1 to 3.
     */
    public int getColumnCount() throws SQLException {
        connection.checkOpen();
        return metaData.getColumnCount();
    }

    public int getColumnDisplaySize(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getColumnDisplaySize(n);
    }

    /**
     * The label is the AS name of a column when the query gives one, else usually the column name.
     */
    public String getColumnLabel(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getColumnLabel(n);
    }

    public String getColumnName(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getColumnName(n);
    }

    public int getColumnType(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getColumnType(n);
    }

    public String getColumnTypeName(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getColumnTypeName(n);
    }

    /**
     * Precision means digits for numbers and length in characters for text, as the driver reports
     * it.
     */
    public int getPrecision(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getPrecision(n);
    }

    public int getScale(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getScale(n);
    }

    public String getSchemaName(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getSchemaName(n);
    }

    public String getTableName(int n) throws SQLException {
        connection.checkOpen();
        return metaData.getTableName(n);
    }

    public boolean isAutoIncrement(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isAutoIncrement(n);
    }

    public boolean isCaseSensitive(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isCaseSensitive(n);
    }

    public boolean isCurrency(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isCurrency(n);
    }

    public boolean isDefinitelyWritable(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isDefinitelyWritable(n);
    }

    /**
     * Answers one of the constants columnNoNulls, columnNullable or columnNullableUnknown.
     */
    public int isNullable(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isNullable(n);
    }

    public boolean isReadOnly(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isReadOnly(n);
    }

    public boolean isSearchable(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isSearchable(n);
    }

    public boolean isSigned(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isSigned(n);
    }

    /**
     * Asked of the driver's metadata, so this wrapper's own class is not among the answers.
     */
    public boolean isWrapperFor(Class classValue) throws SQLException {
        connection.checkOpen();
        return metaData.isWrapperFor(classValue);
    }

    public boolean isWritable(int n) throws SQLException {
        connection.checkOpen();
        return metaData.isWritable(n);
    }

    /**
     * Unwraps from the driver's metadata, so the returned object runs no handle check.
     */
    public Object unwrap(Class classValue) throws SQLException {
        connection.checkOpen();
        return metaData.unwrap(classValue);
    }
}
