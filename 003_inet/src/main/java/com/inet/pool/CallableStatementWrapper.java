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

public class CallableStatementWrapper extends PooledPreparedStatement implements CallableStatement {

    public CallableStatementWrapper(ConnectionHandle con, CallableStatement stmt) {
        super(con, stmt);
    }

    public Array getArray(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getArray(i);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(parameterIndex);
    }

    public BigDecimal getBigDecimal(int i, int scale) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBigDecimal(i, scale);
    }

    public Blob getBlob(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBlob(i);
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBoolean(parameterIndex);
    }

    public byte getByte(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getByte(parameterIndex);
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getBytes(parameterIndex);
    }

    public Clob getClob(int i) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getClob(i);
    }

    public Date getDate(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDate(parameterIndex);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDate(parameterIndex, cal);
    }

    public double getDouble(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getDouble(parameterIndex);
    }

    public float getFloat(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getFloat(parameterIndex);
    }

    public int getInt(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getInt(parameterIndex);
    }

    public long getLong(int parameterIndex) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getLong(parameterIndex);
    }

    public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).getObject(i, map);
    }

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

    public void registerOutParameter(int parameterIndex, int type, int scale) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, type, scale);
    }

    public void registerOutParameter(int parameterIndex, int type) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(parameterIndex, type);
    }

    public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
        guard.checkOpen();
        ((CallableStatement) statement).registerOutParameter(paramIndex, sqlType, typeName);
    }

    public boolean wasNull() throws SQLException {
        guard.checkOpen();
        return ((CallableStatement) statement).wasNull();
    }
}
