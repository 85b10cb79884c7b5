/*
 * Implements a JDBC prepared statement on top of TdsStatement by cutting the escape-expanded SQL
 * into an array of text slots and parameter slots. parseParameters builds that array once, and
 * every setter funnels through setParameter, which fills the slot for parameter n along with its
 * scale or length and a type code in parallel arrays. execute, executeUpdate and the direct path
 * of executeQuery run through executeInternal, while addBatch queues a request. Both
 * executeInternal and addBatch use packet type 3 when parsing recognized a plain exec call or the
 * connection prepares as RPC, and 1 otherwise. executeInternal and getMetaData send and read while
 * holding the connection's monitor.
 */
package com.inet.tds;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * The inherited outputSlots array is the request: slot 0 holds the leading SQL text or a procedure
 * name, slot 1 an empty string, parameter n sits at slot 2n and the text after it at slot 2n+1,
 * with outputFlags, paramTypes and outputEnabled running parallel to it.
 */
public class TdsPreparedStatement extends TdsStatement implements java.sql.PreparedStatement {
    String sqlText2;
    /**
     * Defaults to a forward-only, read-only statement.
     */
    TdsPreparedStatement(TdsConnection connection, String sql) throws SQLException {
        this(connection, sql, java.sql.ResultSet.TYPE_FORWARD_ONLY, java.sql.ResultSet.CONCUR_READ_ONLY);
    }
    TdsPreparedStatement(TdsConnection connection, String sql, int resultSetType, int concurrencyType) throws SQLException {
        super(connection, resultSetType, concurrencyType);
        // The escape expansion gets true as its last argument only for a forward-only, read-only
        // statement; parsing must come after it because it scans the expanded text in sqlText.
        this.sqlText = connection.expandEscapes(sql, this, resultSetType == java.sql.ResultSet.TYPE_FORWARD_ONLY && concurrencyType == java.sql.ResultSet.CONCUR_READ_ONLY);
        parseParameters();
    }
    /**
     * Splits sqlText at every '?' outside single or double quotes. For "a = ? AND b = ?" it yields
     * ["a = ", "", null, " AND b = ", null], so parameter 1 lands at slot 2 and parameter 2 at
     * slot 4.
     */
    private void parseParameters() throws SQLException {
        //find '?' on not be in '[^\']' or "[^"]"
        char[] ls = sqlText.toCharArray();
        // Holds the quote character that opened the current literal, or 0 outside quotes; only the
        // same character closes it, so a " inside '...' is ignored and a doubled '' just closes
        // and reopens the literal.
        char lastQuote = 0;
        int i = 0;
        int bpos = 0;
        Vector items = new Vector();
        for (int len = ls.length; i < len; i++) {
            char c = ls[i];
            switch (c) {
            case '\'':
            case '"':
                if (lastQuote == 0) {
                    lastQuote = c;
                } else if (lastQuote == c) {
                    lastQuote = 0;
                }
                break;
            case '?':
                if (lastQuote != 0) {
                    break;
                }
                // The text before this placeholder becomes the next text slot, and the next
                // segment starts right after the '?'.
                items.addElement(sqlText.substring(bpos, i));
                bpos = i + 1;
                // Only after the first placeholder is an empty string put at slot 1, which pushes
                // every parameter onto an even slot so setParameter can map index n to slot 2n.
                if (items.size() == 1) {
                    items.addElement("");
                }
                // A null marks an unset parameter slot.
                items.addElement(null);
                break;
            }
        }
        // Text after the last placeholder is kept only if it is not blank, so a statement ending
        // in '?' or '?' plus spaces gets 2n+1 slots, and one with trailing text gets 2n+2.
        String sx = sqlText.substring(bpos, i);
        if (sx.trim().length() > 0) {
            items.addElement(sx);
        }
        int ll = items.size();
        // With no placeholder at all the single text slot is padded to two slots, so setParameter
        // rejects index 1 because slot 2 is not below the length 2.
        if (ll == 1) {
            ll++;
            items.addElement("");
        }
        this.outputSlots = new Object[ll];
        items.copyInto(this.outputSlots);

        outputFlags = new int[ll];
        paramTypes = new int[ll];
        outputEnabled = new boolean[ll];
        for (i = 0; i < ll; i++) {
            // Parameter slots start with the marker -12345, the same value clearParameters
            // restores; text slots get -12346.
            if (this.outputSlots[i] == null) paramTypes[i] = -12345;
            else paramTypes[i] = -12346;
        }
        
        // detect a plain "exec <procedure> ?, ?" call
        String sql = ((String)this.outputSlots[0]).trim();
		// When closed is already set, slot 0 must be exactly exec or execute with the first
		// placeholder right after it; the name is then read from slot 3 and the comma checks start
		// at slot 5, and setParameter skips parameter 1 in this case.
		if (this.closed) {
			if (this.outputSlots.length > 3) {
			    if (sql.equalsIgnoreCase("exec") || sql.equalsIgnoreCase("execute")) {
					sql = ((String)this.outputSlots[3]).trim();
					i = 5;
			    } else {
			        return;
			    }
			} else {
			    return;
			}
		} else if (sql.length() > 5 && "exec ".equalsIgnoreCase(sql.substring(0, 5))) {
            sql = sql.substring(5).trim();
            i = 3;
        } else if (sql.length() > 8 && "execute ".equalsIgnoreCase(sql.substring(0, 8))) {
            sql = sql.substring(8).trim();
            i = 3;
        } else {
            return;
        }
        // A name followed by more text before the first placeholder, as in exec p @a = ?, contains
        // a blank, so the statement stays plain SQL.
        if (sql.indexOf(' ') > 0) return;
        // Every text slot from i on must be just a comma: exec p ?, ? qualifies, while exec p ?,
        // ?; fails on the ';' in slot 5.
        for (; i < ll; i+=2) {
            if (((String)this.outputSlots[i]).trim().equals(",")==false) {
                return;
			}
        }
        // Setting name and the -12350 marker on slot 0 switches executeInternal and addBatch to
        // packet type 3, and slot 0 now holds only the procedure name.
        name = sql;
        this.outputSlots[0] = sql;
        paramTypes[0] = -12350;
    }
    /**
     * Central store for every setter: parameter n goes to slot 2n, with scale or stream length in
     * outputFlags and the type code in paramTypes. An index that maps to slot 0 or past the end
     * throws; with two parameters the array has 5 slots, so index 3 maps to 6 and fails, and an
     * index whose doubling overflows int turns negative and fails the same way.
     */
    private void setParameter(int parameterIndex, Object value, int scale, int paramUsage) throws SQLException {
    	// In the closed exec layout parameter 1 is not stored, and the call returns without error.
    	if (parameterIndex==1 && this.closed) {
    	    return;
    	}
        int index = parameterIndex*2;
        if (index >= this.outputSlots.length || index <= 0) {
			throw new SQLException(
				"[TDS Driver]Parameter index out of range:" + parameterIndex
			);

        }
        this.outputSlots[index] = value;
        this.outputFlags[index] = scale;
        this.paramTypes[index] = paramUsage;
        // The value is written with its toString text only when the connection's logger is active.
        if (connection.logger.isLogging()) connection.logger.log("[TDS Driver]param " + parameterIndex + " = " + value);
    }
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParameter(parameterIndex, new Short(x), 0, java.sql.Types.SMALLINT);
    }
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        setParameter(parameterIndex, null, 0, sqlType);
    }
    /**
     * typeName is not used; this behaves like the two-argument setNull.
     */
    public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
        setParameter(paramIndex, null, 0, sqlType);
    }
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParameter(parameterIndex, new Long(x), 0, java.sql.Types.BIGINT);
    }
    public void setInt(int parameterIndex, int x) throws SQLException {
        setParameter(parameterIndex, new Integer(x), 0, java.sql.Types.INTEGER);
    }
    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParameter(parameterIndex, new Float(x), 0, java.sql.Types.REAL);
    }
    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParameter(parameterIndex, new Double(x), 0, java.sql.Types.DOUBLE);
    }
    public void setBytes(int parameterIndex, byte x[]) throws SQLException {
        // Any failure from setParameter, including the out-of-range exception, passes through
        // TdsDriver.toSqlException before it reaches the caller.
        try {
            setParameter(parameterIndex, x, 0, java.sql.Types.BINARY);
        } catch (Throwable e) {
            throw TdsDriver.toSqlException(e);
        }
    }
    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParameter(parameterIndex, new Byte(x), 0, java.sql.Types.TINYINT);
    }
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParameter(parameterIndex, new Boolean(x), 0, java.sql.Types.BIT);
    }
    /**
     * Sets the designated parameter to SQL <code>DECIMAL</code> value, which the driver then sends to the database as a
     * <code>DECIMAL</code>.
     * 
     * @param parameterIndex
     *        The first parameter is 1, the second is 2, ...
     * @param x
     *        The parameter value
     * @exception SQLException
     *            if a database access error occurs
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        // A null value is recorded with scale 4; otherwise the scale comes from the value, e.g.
        // 12.345 gives 3.
        int i = 4;
        if (x != null) i = x.scale();
        setParameter(parameterIndex, x, i, java.sql.Types.DECIMAL);
    }
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        // The stream length goes into the outputFlags slot that numeric setters use for the scale.
        setParameter(parameterIndex, x, length, java.sql.Types.LONGVARCHAR);
    }
    /**
     * Not supported by this driver.
     * 
     * @exception java.sql.SQLException
     *            Allways thown.
     */
    public void setArray(int param1, java.sql.Array param2) throws java.sql.SQLException {
        throw new java.sql.SQLException("[TDS Driver]Function not supported", "IM001");
    }
    /**
     * Not supported by this driver.
     * 
     * @exception java.sql.SQLException
     *            Allways thown.
     */
    public void setRef(int param1, java.sql.Ref param2) throws java.sql.SQLException {
        throw new java.sql.SQLException("[TDS Driver]Function not supported", "IM001");
    }
    /**
     * Sets the designated parameter to a  <code>CLOB</code> object value.
     * 
     * @param parameterIndex
     *        Index of the parameter. First parameter is 1, second is 2, ...
     * @param x
     *        Object containing the data to be sent with the parameter.
     */
    public void setClob(int parameterIndex, java.sql.Clob x) throws java.sql.SQLException {
		if (x == null) {
			setParameter(parameterIndex, null, 0, java.sql.Types.CLOB);
			return;
		}
        // A TdsLob is passed on as the Clob itself only when the connection prepares as RPC;
        // otherwise it is sent as a character stream when unicodeParameters is set, or else as an
        // ASCII stream, with its long length narrowed to int.
        if (x instanceof TdsLob && connection.prepareAsRpc) {
            setParameter(parameterIndex, x, (int) x.length(), -12341);
        } else if (connection.unicodeParameters) {
            setParameter(parameterIndex, x.getCharacterStream(), (int) x.length(), -12348);
        } else {
            setParameter(parameterIndex, x.getAsciiStream(), (int) x.length(), java.sql.Types.LONGVARCHAR);
        }
    }
    public void setBlob(int parameterIndex, java.sql.Blob x) throws java.sql.SQLException {
		if (x == null) {
			setParameter(parameterIndex, null, 0, java.sql.Types.BLOB);
			return;
		}
        // A Blob is sent as its binary stream with the same type as setBinaryStream, its length
        // narrowed to int.
        setParameter(parameterIndex, x.getBinaryStream(), (int) x.length(), java.sql.Types.LONGVARBINARY);
    }
    /**
     * Sets the designated parameter to a byte stream.
     * 
     * @param parameterIndex
     *        Index of the parameter. First parameter is 1, second is 2, ...
     * @param x
     *        Object containing the data to be sent with the parameter.
     * @param length
     *        Length of the stream (java.io.InputStream) being sent with the parameter.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        setParameter(parameterIndex, x, length, java.sql.Types.LONGVARBINARY);
    }
    /**
     * Sets the designated parameter to a UNICODE stream.
     * 
     * @param parameterIndex
     *        Index of the parameter. First parameter is 1, second is 2, ...
     * @param x
     *        Object containing the data to be sent with the parameter.
     * @param length
     *        Length of the stream (java.io.InputStream) being sent with the parameter.
     */
    public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
        // Unicode streams use the driver code -12347 instead of a java.sql.Types value.
        setParameter(parameterIndex, x, length, -12347);
    }
    /**
     * Sets the designated parameter to a character stream.
     * 
     * @param parameterIndex
     *        Index of the parameter. First parameter is 1, second is 2, ...
     * @param x
     *        Object containing the data to be sent with the parameter.
     * @param length
     *        Length of the stream (java.io.Reader) being sent with the parameter.
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader x, int length) throws SQLException {
        // -12348 is the same code setClob uses for its character-stream case.
        setParameter(parameterIndex, x, length, -12348);
    }
    /**
     * Chooses the type from the runtime class in the order tested below; the java.sql date classes
     * are checked before java.util.Date because they extend it.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        try {
            // A BigInteger is stored unchanged under BIGINT, and a plain java.util.Date becomes a
            // Timestamp with the same milliseconds.
            if (x instanceof String) setParameter(parameterIndex, x, 0, java.sql.Types.VARCHAR);
            else if (x instanceof Double) setParameter(parameterIndex, x, 0, java.sql.Types.DOUBLE);
            else if (x instanceof Float) setParameter(parameterIndex, x, 0, java.sql.Types.REAL);
            else if (x instanceof Integer) setParameter(parameterIndex, x, 0, java.sql.Types.INTEGER);
            else if (x instanceof Long || x instanceof BigInteger) setParameter(parameterIndex, x, 0, java.sql.Types.BIGINT);
            else if (x instanceof Short) setParameter(parameterIndex, x, 0, java.sql.Types.SMALLINT);
            else if (x instanceof Byte) setParameter(parameterIndex, x, 0, java.sql.Types.TINYINT);
            else if (x instanceof Timestamp || x instanceof java.sql.Date || x instanceof java.sql.Time) {
                // java.sql.Date and Time values are bound with TIMESTAMP as type, not DATE or
                // TIME.
                setParameter(parameterIndex, x, 0, java.sql.Types.TIMESTAMP);
            } else if (x instanceof java.util.Date) setParameter(parameterIndex, new Timestamp(((java.util.Date) x).getTime()), 0, java.sql.Types.TIMESTAMP);
            else if (x instanceof Boolean) setParameter(parameterIndex, x, 0, java.sql.Types.BIT);
            else if (x instanceof BigDecimal) setBigDecimal(parameterIndex, (BigDecimal) x);
            else if (x == null) {
                setParameter(parameterIndex, null, 0, java.sql.Types.NULL);
            } else if (x instanceof byte[]) {
                setParameter(parameterIndex, x, 0, java.sql.Types.BINARY);
           } else if (x instanceof java.io.InputStream) {
                setParameter(parameterIndex, x, 0, java.sql.Types.LONGVARBINARY);
            } else if (x instanceof java.sql.Clob) {
                setClob(parameterIndex, (java.sql.Clob) x);
            } else if (x instanceof java.sql.Blob) {
                setBlob(parameterIndex, (java.sql.Blob) x);
            } else {
                // This exception is also caught below and passed through TdsDriver.toSqlException.
                throw new SQLException("[TDS Driver]Driver does not support this function. setObject("
                        + parameterIndex + ',' + x.getClass() + ')', "IM001");
            }
        } catch (Throwable e) {
            throw TdsDriver.toSqlException(e);
        }
    }
    public void setString(int parameterIndex, String x) throws SQLException {
            setParameter(parameterIndex, x, 0, java.sql.Types.VARCHAR);
    }
    public void setDate(int parameterIndex, java.sql.Date x) throws SQLException {
    	// The value is cloned so later changes to the caller's Date object don't alter the bound
    	// parameter.
    	if (x!=null) x = (Date)x.clone();
        setParameter(parameterIndex, x, 0, java.sql.Types.DATE);
    }
    public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
    	if (x!=null) x = (Time)x.clone();
        setParameter(parameterIndex, x, 0, java.sql.Types.TIME);
    }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x) throws SQLException {
    	if (x!=null) x = (java.sql.Timestamp)x.clone();
        setParameter(parameterIndex, x, 0, java.sql.Types.TIMESTAMP);
    }
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal) throws SQLException {
    	if (cal!=null && x!=null) {
    		// A new Calendar in the caller's time zone is built so the caller's Calendar is left
    		// unchanged, and that Calendar, not the Date, becomes the stored value.
    		cal = Calendar.getInstance(cal.getTimeZone());
    		cal.setTime(x);
    	}else{
    		// With no Calendar or a null value the plain setter is used, so a null is stored with
    		// type DATE.
    		setDate(parameterIndex,x);
    		return;
    	}
        setParameter(parameterIndex, cal, 0, java.sql.Types.DATE);
    }
    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
    	if (cal!=null && x!=null) {
    		cal = Calendar.getInstance(cal.getTimeZone());
    		cal.setTime(x);
    	}else{
    		setTime(parameterIndex,x);
    		return;
    	}
        setParameter(parameterIndex, cal, 0, java.sql.Types.TIME);
    }
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x, Calendar cal) throws SQLException {
    	if (cal!=null && x!=null) {
    		cal = Calendar.getInstance(cal.getTimeZone());
    		cal.setTime(x);    		
    		// The millisecond field is set from the nanos, truncated: 123456789 ns gives 123 ms,
    		// and anything below a millisecond is dropped.
    		cal.set(Calendar.MILLISECOND, x.getNanos()/1000000);
    	}else{
    		setTimestamp(parameterIndex,x);
    		return;
    	}
        setParameter(parameterIndex, cal, 0, java.sql.Types.TIMESTAMP);
    }
    /**
     * Sets the value of the designated parameter with the given object.
     * 
     * @param parameterIndex
     *        Parameter index
     * @param x
     *        Object containing the value to be sent
     * @param targetSqlType
     *        SQL Type to which the object is to be converted
     * @param scaleOrLength
     *        For numeric types the scale
     * @exception java.sql.SQLException
     *            Thrown if parameter index is out of range or if the object value cannot be converted to the specified SQL
     *            Server type
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        // Converts x toward targetSqlType; a case that can't convert breaks out of the switch and
        // reaches the unsupported-type exception after it.
        try {
            if (x == null) {
                if (connection.logger.isLogging()) connection.logger.log("setObject:" + parameterIndex + ",null," + targetSqlType);
                // A null value keeps the caller's type and ignores scaleOrLength.
                setParameter(parameterIndex, null, 0, targetSqlType);
                return;
            }
            if (connection.logger.isLogging()) connection.logger.log(
                        "setObject:" + parameterIndex + ',' + x.getClass().getName() + ',' + targetSqlType);
            switch (targetSqlType) {
            // -150 hands the value to the type-based setObject, ignoring scaleOrLength.
            case -150:
                setObject(parameterIndex, x);
                return;
            case java.sql.Types.BIGINT:
            case java.sql.Types.INTEGER:
            case java.sql.Types.SMALLINT:
            case java.sql.Types.TINYINT:
            case java.sql.Types.DECIMAL:
            case java.sql.Types.NUMERIC:
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            case java.sql.Types.REAL:
                // Any Number is stored as it is, with the target type and scale, so an Integer
                // bound as DECIMAL is not converted here.
                if (x instanceof Number) {
                    setParameter(parameterIndex, x, scaleOrLength, targetSqlType);
                    return;
                }
                // Strings are parsed per target type, e.g. "42" for INTEGER becomes Integer 42; a
                // parse failure passes through TdsDriver.toSqlException in the catch below.
                if (x instanceof String) {
                	String sx = (String)x;
                    switch (targetSqlType) {
                    case java.sql.Types.BIGINT:
                        setParameter(parameterIndex, new Long(sx), scaleOrLength, targetSqlType);
                        return;
                    case java.sql.Types.INTEGER:
                        setParameter(parameterIndex, new Integer(sx), scaleOrLength, targetSqlType);
                        return;
                    case java.sql.Types.SMALLINT:
                        setParameter(parameterIndex, new Short(sx), scaleOrLength, targetSqlType);
                        return;
                    case java.sql.Types.TINYINT:
                        setParameter(parameterIndex, new Byte(sx), scaleOrLength, targetSqlType);
                        return;
                    case java.sql.Types.DECIMAL:
                    case java.sql.Types.NUMERIC:
                        setParameter(parameterIndex, new BigDecimal(sx), scaleOrLength, targetSqlType);
                        return;
                    case java.sql.Types.FLOAT:
                    case java.sql.Types.DOUBLE:
                        setParameter(parameterIndex, new Double(sx), scaleOrLength, targetSqlType);
                        return;
                    case java.sql.Types.REAL:
                        setParameter(parameterIndex, new Float(sx), scaleOrLength, targetSqlType);
                        return;
                    }
                }
                // A Boolean becomes TdsStatement.FLAG_ONE or FLAG_NONE for any numeric target.
                if (x instanceof Boolean) {
                    setParameter(parameterIndex, ((Boolean) x).booleanValue() ? TdsStatement.FLAG_ONE
                            : TdsStatement.FLAG_NONE, scaleOrLength, targetSqlType);
                    return;
                }
                break;
            // The raw codes -11 to -8 are handled like the character types: a stream is stored
            // with length 0 and anything else as its toString text.
            case -11:
            case -10:
            case -9:
            case -8:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.LONGVARCHAR:
                if (x instanceof java.io.InputStream) setParameter(parameterIndex, x, 0, java.sql.Types.LONGVARCHAR);
                else setParameter(parameterIndex, x.toString(), 0, java.sql.Types.VARCHAR);
                return;
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:
                // Only here does a stream keep scaleOrLength as its length; other non-byte-array
                // objects are converted by connection.toBinary from their toString text.
                if (x instanceof java.io.InputStream) {
                    setParameter(parameterIndex, x, scaleOrLength, java.sql.Types.LONGVARBINARY);
                } else if (x instanceof byte[]) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.BINARY);
                } else setParameter(parameterIndex, connection.toBinary(x.toString()), 0, java.sql.Types.BINARY);
                return;
            case java.sql.Types.DATE:
            case java.sql.Types.TIME:
            case java.sql.Types.TIMESTAMP:
                // java.sql date values keep the caller's target type even when it differs from
                // their class, e.g. a Timestamp bound as DATE.
                if (x instanceof java.sql.Date || x instanceof java.sql.Time || x instanceof java.sql.Timestamp) {
                    setParameter(parameterIndex, x, 0, targetSqlType);
                    return;
                }
                if (x instanceof java.util.Date) {
                    setParameter(parameterIndex, new Timestamp(((java.util.Date) x).getTime()), 0, targetSqlType);
                    return;
                }
                // Strings must follow the formats valueOf accepts (yyyy-mm-dd, hh:mm:ss,
                // yyyy-mm-dd hh:mm:ss[.f]); the result is stored as TIMESTAMP, and a malformed
                // string's IllegalArgumentException goes through the catch below.
                if (x instanceof String) {
                	String sx = (String)x;
                    switch (targetSqlType) {
                    case java.sql.Types.DATE:
                        setParameter(parameterIndex, java.sql.Date.valueOf(sx), 0, java.sql.Types.TIMESTAMP);
                        return;
                    case java.sql.Types.TIME:
                        setParameter(parameterIndex, java.sql.Time.valueOf(sx), 0, java.sql.Types.TIMESTAMP);
                        return;
                    case java.sql.Types.TIMESTAMP:
                        setParameter(parameterIndex, java.sql.Timestamp.valueOf(sx), 0, java.sql.Types.TIMESTAMP);
                        return;
                    }
                }
                break;
            case Types.BIT:
                // Strings become true only for "true" in any case; numbers use intValue, so 2 is
                // true but 0.5 truncates to 0 and is false.
                if (x instanceof String) x = Boolean.valueOf((String) x);
                if (x instanceof Number) x = new Boolean(((Number) x).intValue()!=0);
                if (x instanceof Boolean) {
                    setParameter(parameterIndex, x, 0, java.sql.Types.BIT);
                    return;
                }
                break;
            case Types.JAVA_OBJECT:
                // The object is written with Java serialization and sent as bytes; a value that
                // isn't Serializable throws here and is converted by the catch.
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream os = new ObjectOutputStream(bos);
                os.writeObject(x);
                setParameter(parameterIndex, bos.toByteArray(), 0, Types.JAVA_OBJECT);
                return;
            // OTHER and unlisted codes fall out of the switch and are rejected.
            case Types.OTHER: // fall through
            default:
                break;
            }
            throw new SQLException("Not supported type with setObject:" + parameterIndex
                    + ',' + x.getClass().getName() + ',' + targetSqlType, "IM001");
        } catch (Throwable e) {
            throw TdsDriver.toSqlException(e);
        }
    }
    public void setObject(int parameterIndex, Object x, int param) throws SQLException {
        // A BigDecimal keeps its own scale; every other value gets 0.
        if (x instanceof BigDecimal) setObject(parameterIndex, x, param, ((BigDecimal) x).scale());
        else setObject(parameterIndex, x, param, 0);
    }
    public void clearParameters() throws SQLException {
        // Only parameter slots are reset, starting at 2 and stepping by 2, so the SQL text and a
        // detected procedure name in slot 0 survive; outputFlags keep their old values.
        for (int i = 2; i < this.outputSlots.length; i+=2) {
            this.outputSlots[i] = null;
            this.paramTypes[i] = -12345;
            this.outputEnabled[i] = false;
        }
    }
    public boolean execute() throws SQLException {
        resetState();
        executeInternal();
        // Returns true when the response produced a result set; otherwise the outcome is read
        // through getUpdateCount.
        return getResultSet()!=null;
    }
    public java.sql.ResultSet executeQuery() throws SQLException {
        resetState();
        // ensureCursorName runs before the check below, which reads cursorName.
        ensureCursorName();
        // A forward-only, read-only query with no cursor name and no positive fetch size runs
        // directly; any other combination goes to openCursor with a request built with packet type
        // 1.
        if (resultSetType == java.sql.ResultSet.TYPE_FORWARD_ONLY && concurrencyType == java.sql.ResultSet.CONCUR_READ_ONLY
        		&& this.cursorName == null && fetchSize.intValue() <= 0) {
	        executeInternal();
	        return currentResultSet();
        }
        return openCursor(connection.createRequest((byte) 1, this.outputSlots, this.outputFlags, this.paramTypes, this.outputEnabled));
    }
    public int executeUpdate() throws SQLException {
        resetState();
        executeInternal();
        int result = getUpdateCount();
        // A negative count means no update count; if a result set remains past resultIndex the
        // call fails, and otherwise 0 is returned.
        if (result < 0) {
            if (results != null && results.size() > resultIndex) {
				throw new SQLException("[TDS Driver]A ResultSet were produced by '" + sqlText + '\'');
			}
            result = 0;
            
        }
        return result;

    }
    public void addBatch() throws SQLException {
        // Both batch vectors are created together on first use.
        if (this.batchSql == null) {
            this.batchSql = new Vector();
            this.batchItems = new Vector();
        }
        resetState();
        // The packet type is chosen as in executeInternal but kept in the inherited packetType
        // field, and in the RPC case a TdsBatchItem is also queued in batchItems.
        if (name != null) {
            packetType = 3;
        } else if (connection.prepareAsRpc) {
            TdsBatchItem bitem = TdsBatchItem.create(connection, this);
            this.batchItems.addElement(bitem);
            packetType = 3;
        } else {
            packetType = 1;
        }
        // The request is built from the slot arrays as they are at the time of this call.
        this.batchSql.addElement(connection.createRequest(packetType, this.outputSlots, this.outputFlags, this.paramTypes, this.outputEnabled));
    }
    public java.sql.ResultSetMetaData getMetaData() throws java.sql.SQLException {
        try {
            // An existing result set answers directly; exec calls and statements that already
            // produced results give null without a round trip.
            java.sql.ResultSet rs = getResultSet();
            if (rs != null) {
                return rs.getMetaData();
            }
            if (name != null) return null;
            if (results != null && results.size() > 0) return null;
            sqlText = sqlText.trim();
            String upperCaseSql = sqlText.toUpperCase();
            // Only statements starting with SELECT are probed.
            if (upperCaseSql.startsWith("SELECT") == false) return null;
            // Everything from the first WHERE on is cut, so the probe applies no filter and any
            // '?' in that part is not sent.
            int wherepos = upperCaseSql.indexOf("WHERE");
            if (wherepos >= 0) upperCaseSql = sqlText.substring(0, wherepos);
            // SET FMTONLY ON makes SQL Server return column descriptions without rows; the closing
            // SET FMTONLY OFF in the same batch turns it off again.
            String fmtOnlySql = "SET FMTONLY ON " + upperCaseSql + " SET FMTONLY OFF";
            // Holding the connection's monitor keeps other statements from interleaving with this
            // send and read.
            synchronized (connection) {
                running = true;
                connection.sendCommand((byte) 1, fmtOnlySql);
                connection.logger.log(fmtOnlySql);
                connection.readResponse(this, null, null);
                running = false;
            }
            rs = getResultSet();
 			resetState();
            if (rs != null) return rs.getMetaData();
        } catch (Exception e) {
            
        }
        // Any exception during the probe is swallowed and reported as no metadata.
        return null;
    }
    public void close() throws java.sql.SQLException {
        super.close();
    }
    private void executeInternal() throws SQLException {
        // Packet type 3 is used for a detected exec call and, together with a TdsBatchItem, when
        // the connection prepares as RPC; otherwise it is 1.
        int packetType2 = 0;
        TdsBatchItem bitem = null;
        if (name != null) {
            packetType2 = 3;
        } else if (connection.prepareAsRpc) {
            bitem = TdsBatchItem.create(connection, this);
            packetType2 = 3;
        } else {
            packetType2 = 1;
        }
        synchronized (connection) {
            try {
            	// The row count limit is switched on only around this send and read; the finally
            	// switches it off again even if sending or reading throws.
            	setRowCountLimit(true);
           		connection.sendRequest((byte) packetType2, this.outputSlots, this.outputFlags, this.paramTypes, outputEnabled,this.outputSlots.length);
                connection.logger.log(this.sqlText);
                connection.readResponse(this, null, null);
                // resultIndex restarts at 0 so reading begins with the first result of this
                // response.
                resultIndex = 0;
            } finally {
           		setRowCountLimit(false);
            }
        }
        // complete runs only in the RPC case, after the connection's monitor has been released.
        if (bitem != null) {
            bitem.complete(connection, this);
        }
    }

    /**
     * This and the setters below that take no length or a long length always throw
     * SQLFeatureNotSupportedException; the int-length stream setters above remain the supported
     * way to bind streams.
     */
    public java.sql.ParameterMetaData getParameterMetaData() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(int n, java.io.InputStream inputStream) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setAsciiStream(int n, java.io.InputStream inputStream, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(int n, java.io.InputStream inputStream) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBinaryStream(int n, java.io.InputStream inputStream, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(int n, java.io.InputStream inputStream) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setBlob(int n, java.io.InputStream inputStream, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(int n, java.io.Reader reader) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setCharacterStream(int n, java.io.Reader reader, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(int n, java.io.Reader reader) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setClob(int n, java.io.Reader reader, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * National-character variants are not offered; setString, setCharacterStream and setClob bind
     * text instead.
     */
    public void setNCharacterStream(int n, java.io.Reader reader) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNCharacterStream(int n, java.io.Reader reader, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(int n, java.io.Reader reader) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(int n, java.io.Reader reader, long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNClob(int n, java.sql.NClob nClob) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setNString(int n, String string) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setRowId(int n, java.sql.RowId rowId) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void setSQLXML(int n, java.sql.SQLXML sqlxml) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    /**
     * URLs can't be bound; this always throws.
     */
    public void setURL(int n, java.net.URL url) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
