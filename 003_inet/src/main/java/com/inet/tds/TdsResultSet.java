package com.inet.tds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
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
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;
import java.util.Vector;

/**
 * ResultSet over TDS results in two modes. With a server cursor (cursorHandle set), rows are paged
 * in through sp_cursorfetch and changed through sp_cursor. Without one, only the rows already in
 * rowData are navigated. Rows are stored flat, columnNames.length values per row, and rowIndex is
 * the 0-based row within that buffer.
 */
public class TdsResultSet implements ResultSet
{
	// --- TDS type codes related to ResultSet functionality ---

	private static final int NULL_TYPE = 0x1f;
	private static final int TYPE_BIT = 0x32;        
	private static final int TYPE_SMALLDATETIME = 0x3a;       
	private static final int TYPE_DATETIME = 0x3d;
	private static final int TYPE_DATETIMN = 0x6f;
	private static final int TYPE_REAL = 0x3b;
	private static final int TYPE_FLOAT = 0x3e;
	private static final int TYPE_FLOATN = 0x6d;
	private static final int TYPE_IMAGE = 0x22;
	private static final int TYPE_TINYINT = 0x30;
	private static final int TYPE_SMALLINT = 0x34;  
	private static final int TYPE_INT = 0x38;
	private static final int TYPE_INTN = 0x26;
	private static final int TYPE_MONEY4 = 0x7a;
	private static final int TYPE_MONEY = 0x3c;
	private static final int TYPE_MONEYN = 0x6e;
	private static final int TYPE_DECIMAL = 0x6a;
	private static final int TYPE_NUMERIC = 0x6c;
	private static final int TYPE_TEXT = 0x23;
	static final int TYPE_BINARY = 0x2d;        
	private static final int TYPE_VARBINARY = 0x25;
	private static final int TYPE_LONGBINARY = 0xe1;
	private static final int TYPE_CHAR = 0x2f;
	private static final int TYPE_VARCHAR = 0x27;
	private static final int TYPE_CHARN = 0x67;
	private static final int TYPE_BITN = 0x68;
	private static final int TYPE_TIMESTAMP = 0xbd;
	private static final int TYPE_UNIQUEIDENTIFIER = 0x24;        
	static final int TYPE_BIGBINARY = 0xad;
	private static final int TYPE_BIGVARBINARY = 0xa5;
	private static final int TYPE_BIGVARCHAR = 0xa7;
	private static final int TYPE_BIGCHAR = 0xaf;
	static final int TYPE_NCHAR = 0xef;
	private static final int TYPE_NTEXT = 0x63;
	private static final int TYPE_NVARCHAR = 0xe7;

	// --- Fetch orientation constants used by sp_cursor / sp_cursorfetch procedures ---

	static final Integer FETCH_NONE = new Integer(0x0);
	/**
	 * These values go to sp_cursorfetch as the fetch type; FETCH_NONE also serves as the default
	 * fetchSize of 0.
	 */
	private static final Integer FETCH_FIRST = new Integer(0x1);
	private static final Integer FETCH_NEXT = new Integer(0x2);
	private static final Integer FETCH_PREV = new Integer(0x4);
	private static final Integer FETCH_LAST = new Integer(0x8);
	private static final Integer FETCH_ABSOLUTE = new Integer(0x10);
	private static final Integer FETCH_RELATIVE = new Integer(0x20);

	static final Integer FETCH_REFRESH = new Integer(0x80);
	private static final Integer FETCH_BLOCK = new Integer(0x100);

	// --- Cursor options/modes constants for sp_cursor procedure ---

	private static final Integer CURSOR_DELETE = new Integer(0x22);
	private static final Integer CURSOR_UPDATE = new Integer(0x21);

	// --- Class instance data ---

	boolean lastValueNull = false;

	// true, if there is no more data to receive from server
	boolean exhausted = false;

	// TdsStatement associated with this ResultSet
	TdsStatement statement;
	// TdsConnection associated with this ResultSet
	TdsConnection connection;

	// Warnings associated with this ResultSet
	SQLWarning warnings;

	// Name of the cursor defined by SQL
	String cursorName;

	// Meta data associated with rows in this ResultSet
	TdsResultSetMetaData metaData;

	// handle of the server cursor
	Integer cursorHandle;

	// current position within the ResultSet as reported by sp_cursorfetch
	int cursorPosition = 0;

	// index of row corresponding to cursorPosition, relative from the beginning of the ResultSet
	int cursorBase = 0;

	// the number of rows reported for the cursor by sp_cursorfetch
	int cursorRowCount = -1;

	// Result set type
	int resultSetType;

	// status of the cursor client-side buffer
	int fetchState = 0;

	// # of rows to store in the client-side buffer
	Integer fetchSize = FETCH_NONE;

	// index within rowData for the current row
	int rowIndex = -1;

	// linear array of data for the rows currently in the client-side buffer
	Object[] rowData = new Object[10];

	// number of elements currently stored within rowData
	int rowDataCount = 0;

	// concurrency (CONCUR_READ_ONLY / CONCUR_UPDATABLE)
	int concurrency;

	// true while positioned on the insert row
	boolean insertMode;
	/**
	 * Per column, 0-based: true once an updateXXX call has given a value; cleared as insertRow or
	 * updateRow sends it.
	 */
	boolean[] insertSet;
	// the value of the column
	Object[] insertValues;
	// type of input
	int[] insertTypes;
	// length of input
	int[] insertLengths;

	// --- Auxiliary objects and constants for fetching ---

	// array of parameters values for use by cursor-related procedures
	Object[] rpcParams;
	// types of parameters in rpcParams
	int[] rpcParamTypes;
	// length (param size) of parameters in rpcParams
	int[] rpcParamLengths;
	// parameters flags
	boolean[] rpcParamFlags;

	// receives the response to RPC requests
	Vector responseParts;

	/***********************************************************
	 * Construct the result set.
	 ***********************************************************/
	public TdsResultSet(TdsStatement statement)
	{
		this.statement = statement;
		// Without a statement, connection stays null.
		if(statement != null) {
			this.connection = statement.connection;
		}
		this.metaData = new TdsResultSetMetaData(statement, this);
	}

	/***********************************************************
	 * Moves cursor forward by one row.
	 ***********************************************************/
	public boolean next() throws SQLException
	{
		try {
			// With a server cursor every move goes through fetchRows, which serves the buffer when
			// it can. Without one, only the local buffer is walked.
			if (cursorHandle != null)
				return fetchRows(cursorPosition + 1, FETCH_NEXT);

			// Moving past the end leaves rowIndex at or beyond rowCount, which isAfterLast reads
			// as after the last row.
			if (++rowIndex < rowCount()) // Local ResultSet implementation
				return true; // in range

			// RowIndex is at last row.

			if (exhausted) // if last fetch exhausted the input stream.
			{
				return false;
			}

			return false;
		} catch (Throwable t) {
			throw TdsDriver.toSqlException(t);
		}
	}

	/**
	 * Absolute move to a 1-based cursor position.
	 */
	private boolean fetchAt(int pos)
		throws SQLException
	{
		return fetchRows(pos, FETCH_ABSOLUTE);
	}

	/***********************************************************
	 * Moves to the requested position, fetching rows from the
	 * server if needed.
	 *
	 * @param pos        the requested row number
	 * @param orientation    one of FETCH_* parameters
	 ***********************************************************/
	private boolean fetchRows(int pos, Integer orientation)
		throws SQLException
	{
		insertMode = false;	// any movement disables insert mode.
		try {
			// Buffered rows answer the move only while fetchState is 0. After insertRow sets it to
			// 1, the buffer is stale and the server is always asked.
			if (fetchState == 0) {
				// Use the buffered rows if the position is in range.
				int pi = pos - cursorBase;
				// pi maps an absolute position into the buffer: with cursorBase 21 and 10 buffered
				// rows, positions 21 to 30 map to 0 to 9.
				if (0 <= pi && pi < rowCount()) {
					cursorPosition = pos;
					rowIndex = pi;
					return true;
				}
			}

			// Ask SQL server to fetch the buffer.
			rpcParams[0] = "sp_cursorfetch";
			rpcParamTypes[0] = -12352;

			// Slots 0 to 4 are the procedure name, the handle placed in slot 1 by setCursorHandle,
			// the fetch type, the start row and the row count.
			rpcParams[2] = orientation;
			rpcParamTypes[2] = 4;

			int p = pos;
			// FETCH_RELATIVE receives an offset from the first buffered row, not from the current
			// row: cursorBase 21, cursorPosition 23 and relative(5) give pos 28 and p 7.
			if (orientation == FETCH_RELATIVE)
				p = pos - cursorBase;
			else {
				// A backward move before the buffer fetches a block that ends at the requested
				// row, so further previous() calls stay local. Example: fetchSize 10, cursorBase
				// 21, pos 20 gives p 11 and a buffer of rows 11 to 20. The start is clamped to 1.
				if (p < cursorBase && p > 0) {
					p += -fetchSize.intValue() + 1; // go one page ahead
					if (p <= 0)
						p = 1;
				}
			}

			rpcParams[3] = new Integer(p);
			rpcParamTypes[3] = 4;

			rpcParams[4] = fetchSize;
			rpcParamTypes[4] = 4;

			// Slots 5 to 9 carry a second sp_cursorfetch name with the same handle, FETCH_BLOCK
			// and two output parameters. executeRpc is called with 10, so all of them are sent.
			rpcParams[5] = "sp_cursorfetch";
			rpcParamTypes[5] = -12350;

			rpcParams[6] = cursorHandle;
			rpcParamTypes[6] = 4;

			rpcParams[7] = FETCH_BLOCK;
			rpcParamTypes[7] = 4;

			rpcParams[8] = null;
			rpcParamTypes[8] = 4;
			rpcParamFlags[8] = true; // output parameter

			rpcParams[9] = null;
			rpcParamTypes[9] = 4;
			rpcParamFlags[9] = true; // output parameter

			// execute command, accept rows into this result set.
			rowDataCount = 0;
			// Rows from this response go into a buffer emptied just above, so it holds only this
			// fetch.
			executeRpc(10);

			// responseParts element 2 is taken as the absolute number of the first buffered row.
			// The indexes 0, 2 and 3 used here depend on the order in which readResponse stores
			// the parts.
			cursorBase = (int)TdsConnection.readLong((byte[])responseParts.elementAt(2));

			// A negative pos, as passed by last() and by the refetch after insertRow, lands on the
			// last buffered row: cursorBase 41 with 10 rows gives 50.
			if (pos < 0)
				cursorPosition = cursorBase + rowCount() - 1;
			else
				cursorPosition = pos;

			// forward-only cursors keep the current row at the start of the buffer
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && cursorBase > 0) {
				cursorBase = cursorPosition;
			}
			rowIndex = cursorPosition - cursorBase;

			if ((0 <= rowIndex) && (rowIndex < rowCount())) {
				// requested row is in the buffer
			} else {
				// When the requested row is not in the buffer, FETCH_PREV settles on the last
				// buffered row and every other move on the first. cursorPosition is recomputed so
				// it matches the row actually exposed.
				if (orientation == FETCH_PREV && rowCount() > 0)
					rowIndex = rowCount() - 1;
				else
					rowIndex = 0;
				cursorPosition = rowIndex + cursorBase;
			}

			// cursorRowCount is refreshed on every fetch; isLast and negative absolute() read it.
			cursorRowCount = (int)TdsConnection.readLong((byte[])responseParts.elementAt(3));
			fetchState = 0;

			int status = (int)TdsConnection.readLong((byte[])responseParts.elementAt(0));
			// A start row of 0 counts as no row, whatever the status.
			return (status == 0 || status == 2) && cursorBase > 0; // row fetched?
		} catch (Throwable t) {
			throw TdsDriver.toSqlException(t);
		}
	}

	/***********************************************************
	 * Close this <code>ResultSet</code> object's underlying
	 * cursor, freeing resources immediately.
	 ***********************************************************/
	public void close() throws SQLException
	{
		connection.logger.log("ResultSet.close");
		// The server cursor is closed first. Nulling rowData afterwards makes every later read
		// report the set as closed.
		if (cursorHandle != null) { // Close the cursorHandle on server
			rpcParams[0] = "sp_cursorclose";
			rpcParamTypes[0] = -12350;
			executeRpc(2); // only cursor handle param
			cursorHandle = null;
		}
		rowData = null;
	}

	/***********************************************************
	 * Report if the last column read by a "getXXX()" method had
	 *      a value of SQL NULL.
	 ***********************************************************/
	public boolean wasNull() throws SQLException
	{
		return lastValueNull;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//	Type "getXXX( )" methods
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/***********************************************************
	 * Get a <code>String</code> value from the specified column index.
	 ***********************************************************/
	public String getString(int columnIndex) throws SQLException
	{
		Object value = getObject(columnIndex);

		// Convert value to string.
		if (value == null)
			return null;
		if (value instanceof String)
			return (String)value;
		// Booleans come out as "1" and "0", not "true" and "false"; binary values come out as hex
		// text.
		if (value instanceof Boolean) {
			if (((Boolean)value).booleanValue())
				return "1";
			else
				return "0";
		}
		if (value instanceof byte[])
		{
			return TdsStatement.bytesToHex((byte[])value);
		}
		else
			return value.toString();
	}

	/***********************************************************
	 * Get a <code>boolean</code> value from the specified column index.
	 ***********************************************************/
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		try {
			// NULL reads as 0 and therefore false; any nonzero number is true.
			return getLong(columnIndex) != 0;
		} catch (NumberFormatException ne) {
			// a non-numeric string starting with 't' counts as true
			Object o = getObject(columnIndex);
			if(o instanceof String && ((String) o).length() > 0) {
				return ((String) o).toLowerCase().charAt(0) == 't';
			}
			// An empty string or other non-numeric text passes the parse failure on.
			throw TdsDriver.toSqlException(ne);
		}
	}

	/***********************************************************
	 * Get a <code>byte</code> value from the specified column index.
	 ***********************************************************/
	public byte getByte(int columnIndex) throws SQLException
	{
		long lv = getLong(columnIndex);
		// Out-of-range values clamp instead of wrapping: 300 gives 127 and -300 gives -128.
		if (lv > 127)
			return (byte)127;
		if (lv < -128)
			return (byte)-128;
		return (byte)lv;
	}

	/***********************************************************
	 * Get a <code>short</code> value from the specified column index.
	 ***********************************************************/
	public short getShort(int columnIndex) throws SQLException
	{
		long lv = getLong(columnIndex);
		// Clamped the same way as getByte: 40000 gives 32767.
		if (lv > Short.MAX_VALUE)
			return Short.MAX_VALUE;
		if (lv < Short.MIN_VALUE)
			return Short.MIN_VALUE;
		return (short)lv;
	}

	/***********************************************************
	 * Get a <code>int</code> value from the specified column index.
	 ***********************************************************/
	public int getInt(int columnIndex) throws SQLException
	{
		long lv = getLong(columnIndex);
		if (lv > Integer.MAX_VALUE)
			return Integer.MAX_VALUE;
		if (lv < Integer.MIN_VALUE)
			return Integer.MIN_VALUE;
		return (int)lv;
	}

	/***********************************************************
	 * Get a <code>long</code> value from the specified column index.
	 ***********************************************************/
	public long getLong(int columnIndex) throws SQLException
	{
		if (insertMode) {
			// on the insert row, return the value previously set
			return ((Number)getInsertValue(columnIndex)).longValue();
		}
		byte[] data = getBytes(columnIndex);
		// An empty byte array counts as SQL NULL just like null. The assignment keeps wasNull
		// correct for callers such as getInt and getByte.
		if (lastValueNull = (data == null) || (data.length == 0))
			return 0;

		long ld;
		long l;
		int i, scale;

		// columnIndex is still 1-based here, hence the -1.
		switch (metaData.columnTypes[columnIndex - 1]) {
			case TYPE_NUMERIC:
			case TYPE_DECIMAL:
				// can't get long out of this, unless it fits in 8 bytes (minus the sign byte)
				if (data.length > 9)
					return (long)getDouble(columnIndex);
				// Byte 0 is the sign, with 0 meaning negative; the rest is the unscaled magnitude.
				// It is divided by 10 scale times, truncating toward zero: 12345 with scale 2
				// gives 123, or -123 when the sign byte is 0.
				l = TdsConnection.readLong(data, 1, data.length - 1);
				scale = metaData.columnScales[columnIndex - 1];
				for (i = scale; i-->0; )
					l = l / 10;
				if (data[0] == 0) // sign is always the first byte
					return -l;
				return l;
			case TYPE_INTN:
			case TYPE_INT:
			case TYPE_TINYINT:
			case TYPE_SMALLINT:
			case TYPE_BIT:
			// One-byte values are read unsigned, so 0xFF gives 255, not -1.
			case TYPE_BITN:
				// couple of 1 byte cases, retrieve BIT as unsigned byte (0,1)
				if (data.length == 1)
					return (long)(data[0] & 0xFF);
				// Wider integer types are read as a whole by readLong.
				return TdsConnection.readLong(data);

			case TYPE_REAL:
			case TYPE_FLOAT:
			case TYPE_FLOATN:
				ld = (long)getDouble(columnIndex);
				return ld;
		}
		// Other types use the decoded object. Strings are trimmed and parsed, and non-numeric text
		// throws NumberFormatException, which getBoolean relies on.
		Object value = getObject(columnIndex);
		if (value instanceof Number)
			return ((Number)value).longValue();
		else
			return Long.parseLong(value.toString().trim());
	}

	/**
	 * Get a <code>float</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>float</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public float getFloat(int columnIndex) throws SQLException
	{
		return (float)getDouble(columnIndex);
	}

	/**
	 * Get a <code>double</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>double</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public double getDouble(int columnIndex) throws SQLException
	{
		if (insertMode) {
			return ((Number)getInsertValue(columnIndex)).doubleValue();
		}
		long l;

		byte[] data = getBytes(columnIndex);
		if (lastValueNull = (data == null) || (data.length == 0))
			return 0;

		// columnIndex is still 1-based here, hence the -1.
		switch (metaData.columnTypes[columnIndex - 1]) {
			case TYPE_INTN:
			case TYPE_INT:
			case TYPE_TINYINT:
			case TYPE_SMALLINT:
			case TYPE_BIT:
				return (double)TdsConnection.readLong(data);

			case TYPE_REAL:
			case TYPE_FLOAT:
			case TYPE_FLOATN:
				// readLong yields the raw bits: 4 bytes are decoded as a float, 8 bytes as a
				// double, and any other length is rejected.
				l = TdsConnection.readLong(data);

				switch (data.length) {
					case 4:
						return (double)Float.intBitsToFloat((int)l);
					case 8:
						return bitsToDouble(l);
					default:
						throw new SQLException("[TDS Driver]Unknown float data type. length:" + data.length);

				}
			case TYPE_MONEY:
			case TYPE_MONEYN:
			case TYPE_MONEY4:
				switch (data.length) {
					case 4:
					case 8:
						// Money is fixed point in units of 1/10000: a raw 12345 gives 1.2345.
						return TdsConnection.readMoney(data, 0, data.length) / 10000.0;
					default:
						throw new SQLException("[TDS Driver]Unknown currency data type. length:" + data.length);
				}
		}

		Object value = getObject(columnIndex);

		if (value instanceof Number)
			return ((Number)value).doubleValue();
		return Double.valueOf(value.toString()).doubleValue();
	}

	/**
	 * Converts raw IEEE 754 bits to a double.
	 */
	private double bitsToDouble(long num)
	{
		return Double.longBitsToDouble(num);
	}

	/**
	 * Get a <code>java.math.BigDecimal</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 * @param scale the number of digits to the right of the decimal point
	 *
	 * @return <code>BigDecimal</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		Number num = (Number)getObject(columnIndex);
		if (num == null)
			return null;

		BigDecimal val;

		// A non-BigDecimal number goes through new BigDecimal(double), which keeps the exact
		// binary value before rounding. 2.675 is held as 2.67499999..., so scale 2 gives 2.67
		// under HALF_EVEN.
		if (num instanceof BigDecimal)
			val = (BigDecimal)num;
		else
			val = new BigDecimal(num.doubleValue());

		// Change the # of digits to the right of the decimal if request
		// is different.
		if (val.scale() != scale)
			return val.setScale(scale, BigDecimal.ROUND_HALF_EVEN);

		return val;
	}

	/**
	 * Get a <code>byte[]</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>byte[]</code>; if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		if (insertMode) {
			return (byte[])getInsertValue(columnIndex);
		}
		// Takes a 1-based index; checkColumnIndex returns the 0-based one used below.
		columnIndex = metaData.checkColumnIndex(columnIndex);
		Object value = getColumnBytes(columnIndex);
		if (lastValueNull = (value == null)) {
			return null;
		}
		return (byte[])value;
	}

	/**
	 * Get a <code>java.sql.Date</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>java.sql.Date</code> value; If the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException
	{
		Object value = getObject(columnIndex);

		if (value == null)
			return null;
		try {
			// Only a Timestamp takes this path, and its year, month and day are copied. Anything
			// else throws ClassCastException here and is then parsed as yyyy-[m]m-[d]d text.
			return new Date(((Timestamp)value).getYear(), ((Timestamp)value).getMonth(),
							((Timestamp)value).getDate());
		} catch (Exception e) {
			try {
				return Date.valueOf(value.toString().trim());
			} catch (Exception e2) {}
		}

		throw new SQLException("[TDS Driver]Can't convert '" + value + "' to Date.");
	}

	/**
	 * Get a <code>java.sql.Time</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>java.sql.Time</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public java.sql.Time getTime(int columnIndex) throws SQLException
	{
		Object value = getObject(columnIndex);

		if (value == null)
			return null;
		try {
			// The date part of a Timestamp is dropped. Other values are parsed as hh:mm:ss text.
			return new Time(((Timestamp)value).getHours(), ((Timestamp)value).getMinutes(),
							((Timestamp)value).getSeconds());
		} catch (Exception e) {
			try {
				return Time.valueOf(value.toString().trim());
			} catch (Exception e2) {}
		}

		throw new SQLException("[TDS Driver]Can't convert '" + value + "' to Time.");
	}

	/**
	 * Get a <code>java.sql.Timestamp</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>java.sql.Timestamp</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		Object value = getObject(columnIndex);

		if (value == null)
			return null;
		try {
			// Non-Timestamp values fall through to parsing as yyyy-[m]m-[d]d hh:mm:ss[.f...] text.
			return ((Timestamp)value);
		} catch (Exception e) {
			try {
				return Timestamp.valueOf(value.toString().trim());
			} catch (Exception e2) {}
		}

		throw new SQLException("[TDS Driver]Can't convert '" + value + "' to Timestamp.");
	}

	/**
	 * Get a <code>java.io.InputStream</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>InputStream</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		byte[] data = getBytes(columnIndex);

		if (data == null)
			return null;

		// if this is binary data, we'll return the hex representation as a stream of ASCII characters
		switch (metaData.getColumnType(columnIndex)) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				String hexData = TdsStatement.bytesToHex(data);
				return new java.io.StringBufferInputStream(hexData);
			default:
				return new ByteArrayInputStream(data);
		}
	}

	/**
	 * Get a <code>java.io.InputStream</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>InputStream</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		String data = getString(columnIndex);

		if (data == null)
			return null;

		int len = data.length();
		// big-endian UTF-16
		byte[] byteData = new byte[len * 2];
		for (int i = 0; i < len; i++) {
			char c = data.charAt(i);
			// Two bytes per char, high byte first: 'A' gives 0x00 0x41. Surrogate pairs pass as
			// two separate code units.
			byteData[2 * i] = (byte)(c >> 8);
			byteData[2 * i + 1] = (byte)c;
		}

		return new ByteArrayInputStream(byteData);
	}

	/**
	 * Get a <code>java.io.InputStream</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>InputStream</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		byte[] data = getBytes(columnIndex);

		if (data == null)
			return null;

		return new ByteArrayInputStream(data);
	}

	/**
	 * Get a <code>String</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>String</code> value; if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public String getString(String columnName) throws SQLException
	{
		return getString(findColumn(columnName));
	}

	/**
	 * Get a <code>boolean</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>boolean</code> value; if the value is SQL NULL, the value returned is false
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean getBoolean(String columnName) throws SQLException
	{
		return getBoolean(findColumn(columnName));
	}

	/**
	 * Get a <code>byte</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>byte</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public byte getByte(String columnName) throws SQLException
	{
		return getByte(findColumn(columnName));
	}

	/**
	 * Get a <code>short</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>short</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public short getShort(String columnName) throws SQLException
	{
		return getShort(findColumn(columnName));
	}

	/**
	 * Get a <code>int</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>int</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public int getInt(String columnName) throws SQLException
	{
		return getInt(findColumn(columnName));
	}

	/**
	 * Get a <code>long</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>long</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public long getLong(String columnName) throws SQLException
	{
		return getLong(findColumn(columnName));
	}

	/**
	 * Get a <code>float</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>float</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public float getFloat(String columnName) throws SQLException
	{
		return getFloat(findColumn(columnName));
	}

	/**
	 * Get a <code>double</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>double</code> value; if the value is SQL NULL, the value returned is 0
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public double getDouble(String columnName) throws SQLException
	{
		return getDouble(findColumn(columnName));
	}

	/**
	 * Get a <code>java.math.BigDecimal</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 * @param scale the number of digits to the right of the decimal point
	 *
	 * @return <code>BigDecimal</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException
	{
		return getBigDecimal(findColumn(columnName), scale);
	}

	/**
	 * Get a <code>byte[]</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>byte[]</code> value; if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public byte[] getBytes(String columnName) throws SQLException
	{
		return getBytes(findColumn(columnName));
	}

	/**
	 * Get a <code>java.sql.Date</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>java.sql.Date</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public Date getDate(String columnName) throws SQLException
	{
		return getDate(findColumn(columnName));
	}

	/**
	 * Get a <code>java.sql.Time</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>java.sql.Time</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public Time getTime(String columnName) throws SQLException
	{
		return getTime(findColumn(columnName));
	}

	/**
	 * Get a <code>java.sql.Timestamp</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>java.sql.Timestamp</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public Timestamp getTimestamp(String columnName) throws SQLException
	{
		return getTimestamp(findColumn(columnName));
	}

	/**
	 * Get a <code>java.io.InputStream</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>InputStream</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public InputStream getAsciiStream(String columnName) throws SQLException
	{
		return getAsciiStream(findColumn(columnName));
	}

	/**
	 * Get a <code>java.io.InputStream</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>InputStream</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public InputStream getUnicodeStream(String columnName) throws SQLException
	{
		return getUnicodeStream(findColumn(columnName));
	}

	/**
	 * Get a <code>java.io.InputStream</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>InputStream</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public InputStream getBinaryStream(String columnName) throws SQLException
	{
		return getBinaryStream(findColumn(columnName));
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Get the first warning of this ResultSet.
	 *
	 * @return first <code>SQLWarning</code> in this ResultSet;
	 * 		if no warnings, then null is returned
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return warnings;
	}

	/**
	 * Clear off the warnings for this ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public void clearWarnings() throws SQLException
	{
		warnings = null;
	}

	/**
	 * Get the name of the SQL cursor being used by this ResultSet.
	 *
	 * @return name of Cursor used by this ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public String getCursorName() throws SQLException
	{
		return cursorName;
	}

	/**
	 * Get the meta data for this ResultSet.
	 *
	 * @return results MetaData
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
	{
		return this.metaData;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Get a raw <code>byte[]</code> value from the specified column
	 * index, applying no conversions.
	 *
	 * @param columnIndex the zero based column index
	 *
	 * @return <code>byte[]</code> the raw column data of the current row
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	private byte[] getColumnBytes(int columnIndex) throws SQLException
	{
		// close() nulls rowData, so this check is what makes reads after close fail.
		if (this.rowData == null) // is result set closed?
			throw new SQLException("[TDS Driver]ResultSet is closed.");

		switch (this.fetchState) {
			case 1: // rows must be fetched again
				rowDataCount = 0; // reset row buffer
				// After insertRow cursorPosition is -1, so this refetch lands on the last row of
				// the returned buffer.
				fetchAt(cursorPosition);
				break;
		}

		try {
			// is row refreshing requested
			switch (getRowStatus()) {
				case 128: // row was updated, reload it
					// updateRow marks rows with 128. The refresh must come before the offset below
					// is computed, because it reloads rowData and may move rowIndex.
					refreshRow();
					break;
			}

			// columnIndex is 0-based here. Example: 4 columns, rowIndex 2 and column 1 give offset
			// 9.
			int pos = metaData.columnNames.length * rowIndex + columnIndex;

			// rowIndex -1 or a row past the end gives an offset outside the filled part; negative
			// offsets reach the catch below.
			if (pos >= rowDataCount)
				throw new SQLException("[TDS Driver]No current row");

			return (byte[])rowData[pos];
		} catch (ArrayIndexOutOfBoundsException ae) {
			throw new SQLException("[TDS Driver]No current row");
		}
	}

	/**
	 * Get a <code>Object</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>Object</code> value
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public Object getObject(int columnIndex) throws SQLException
	{
		if (insertMode) {
			return getInsertValue(columnIndex);
		}
		columnIndex = metaData.checkColumnIndex(columnIndex);

		byte[] dd = getColumnBytes(columnIndex);
		// Decoding uses the column's TDS type and scale. wasNull follows the decoded value, not
		// the raw bytes.
		int dataType = metaData.columnTypes[columnIndex];

		int scale = metaData.columnScales[columnIndex];
		Object value = connection.decodeValue(dd, dataType, scale);

		lastValueNull = (value == null);
		return value;
	}

	/**
	 * Get a <code>Object</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>Object</code> value
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public Object getObject(String columnName) throws SQLException
	{
		return getObject(findColumn(columnName));
	}

	/**
	 * Map a ResultSet column name to a ResultSet column index.
	 *
	 * @param columnName name of the Column
	 *
	 * @return column index
	 *
	 * @exception SQLException if the corresponding column is not found.
	 */
	public int findColumn(String columnName)
		throws SQLException
	{
		int[] ci = metaData.columnNameIndex;
		// The trie is built on the first lookup and cached in metaData, so later lookups reuse it.
		if (ci == null)
			metaData.columnNameIndex = ci = buildColumnIndex();

		// An empty name skips the loop and ends in "not found". Matching is case insensitive
		// through the same folding used when building.
		int l = columnName.length();
		int i = 0, j = 0;
		SEARCH:
		while (j < l) {
			int c = columnName.charAt(j) | 32; // lowercase all letters.
			// Nodes of a level are unordered; the scan walks triples until the -1 terminator.
			while (ci[i] != -1) {
				if (ci[i] == c) {
					if (j == l - 1) { // last char
						// Positions are stored as column index + 1, so cp is already the 1-based
						// JDBC index. A 0 marks a node that only prefixes longer names; the walk
						// then runs out of characters and fails.
						int cp = ci[i + 2]; // column position
						if (cp != 0)
							return cp;
					}
					// Example with the array from buildColumnIndex: "AB" matches 'a' at 0, moves
					// to level 6, matches 'b' there as the last character and returns column 2.
					i = ci[i + 1];
					// Offset 0 can only mean "no deeper level", since level 0 is the root.
					if (i == 0) // not found?
						break;
					j++;
					continue SEARCH;
				}
				// Next sibling on the same level.
				i += 3;
			}
			break;
		}

		throw new SQLException("[TDS Driver]Column '" + columnName + "' not found.", "S0022");
	}

	/**
	 * Builds an internal column name to index array.
	 *
	 * Puts ResultSet column names into a trie stored in an int
	 * array, 3 integers per node: the lowercased char, the offset of
	 * the next level (0 if none) and the column index + 1 (0 if none).
	 * Each level ends with -1. Lookup is case insensitive.
	 *
	 * @return the index array
	 */
	private int[] buildColumnIndex() throws SQLException
	{
		String[] names = metaData.columnNames;
		int columnCount = metaData.getColumnCount();
		int namesTotLength = 0;
		// Each character of each name needs at most one 3-int node plus one 3-int level
		// terminator, so the summed name length bounds the array size.
		for (int i = columnCount; i-- > 0; ) {
			namesTotLength += names[i].length();
		}

		// Worked size: names "a" and "ab" total 3 characters, giving 18 ints, of which building
		// uses 12: [a,6,1, -1,0,0, b,0,2, -1,0,0].
		int[] ci = new int[6 * namesTotLength]; // per char 3 integers + 3 integers for a level terminator
		// Slot 0 starts as the empty root level. Only the first int of a terminator is ever
		// written; its other two ints stay 0.
		ci[0] = -1;
		int el = 3; // next free index

		// Names go in from last to first. For duplicate names (after case folding) the leftmost
		// column writes its index last and so wins.
		for (int i = columnCount; i-- > 0; ) {
			String name = names[i];
			int nameLength = name.length();
			int ciIndex = 0; // start of the current level

			for (int j = 0; j < nameLength; j++) {
				// OR-ing 32 folds ASCII upper case onto lower case. Digits and space are
				// unchanged, while some symbols fold together, e.g. '[' and '{'. findColumn folds
				// the same way, so both sides agree.
				int c = name.charAt(j) | 32; // lowercase all letters.

				// find the node of this char on the current level
				while (ci[ciIndex] != -1 && ci[ciIndex] != c)
					ciIndex += 3;

				// The scan reached this level's terminator, so the character is new on this level
				// and a node is inserted in the terminator's place.
				if (ci[ciIndex] == -1) {
					// insert a new node of 3 positions at the ciIndex (existing items behind are on greater positions now)
					System.arraycopy(ci, ciIndex, ci, ciIndex + 3, el - ciIndex);
					el += 3;
					// adjust all references that point to items behind.
					for (int k = 1; k < el; k += 3) {
						// References strictly greater than ciIndex move by 3. One equal to ciIndex
						// points at the start of this level, which is now the new node, and must
						// stay. The new node inherits the terminator's two zero ints: no next
						// level and no column yet.
						if (ci[k] > ciIndex)
							ci[k] += 3;
					}

					// fill in new node
					ci[ciIndex] = c;
					if (j == nameLength - 1) { // last char?
						ci[ciIndex + 2] = i + 1; // assign column index + 1
					} else { // element has subnodes
						ci[ciIndex + 1] = el; // assign next segment
						// A freshly inserted node has no subtree, so the rest of the name becomes
						// a chain of one-node levels, each node followed by its own terminator.
						for (j++; j < nameLength; j++) { // allocate and prepare all subs in one batch
							ci[el] = name.charAt(j) | 32; // lowercase all letters.
							if (j == nameLength - 1) { // last char?
								ci[el + 2] = i + 1; // assign column index + 1
							} else { // element has subnodes
								// The next node sits 6 ints ahead, past this node's level
								// terminator.
								ci[el + 1] = el + 6; // assign next element
							}
							el += 3;
							ci[el] = -1;
							el += 3;
						}
					}
				} else if (j == nameLength - 1) { // last char?
					// A name that is a prefix of one already stored only sets the column here: "a"
					// after "ab" puts 1 into the existing 'a' node without new storage.
					ci[ciIndex + 2] = i + 1; // assign target column index + 1
				} else {
					int next = ci[ciIndex + 1];
					if (next == 0) { // no next level yet, open an empty one
						ci[ciIndex + 1] = el;
						next = el;
						ci[el] = -1;
						el += 3;
					}
					// The next character is searched on that level by the while loop above and, if
					// missing, inserted at its terminator.
					ciIndex = next;
				}
			}
		}
		return ci;
	}

	/**
	 * The result row count in the client-side row buffer.
	 * @return the number of rows in the client-side row buffer.
	 */
	private int rowCount() throws SQLException
	{
		// Whole rows only, since each row occupies columnNames.length slots: 12 values with 4
		// columns give 3.
		return rowDataCount / metaData.columnNames.length;
	}

	/**
	 * Get a <code>java.io.Reader</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return a <code>java.io.Reader</code>; if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String string = getString(columnIndex);
		if (string == null)
			return null;
		return new java.io.StringReader(string);
	}

	/**
	 * Get a <code>java.io.Reader</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return a <code>java.io.Reader</code>; if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public java.io.Reader getCharacterStream(String columnName) throws SQLException
	{
		return getCharacterStream(findColumn(columnName));
	}

	/**
	 * Get a <code>java.math.BigDecimal</code> value from the specified column index.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @return <code>BigDecimal</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		Object value = getObject(columnIndex);
		if (value == null)
			return null;

		if (value instanceof BigDecimal)
			return (BigDecimal)value;
		// The exact binary value is kept: 0.1 becomes
		// 0.1000000000000000055511151231257827021181583404541015625.
		if (value instanceof Number)
			return new BigDecimal(((Number)value).doubleValue());

		// Text is parsed exactly; unparsable text throws NumberFormatException.
		return new BigDecimal(value.toString());
	}

	/**
	 * Get a <code>java.math.BigDecimal</code> value from the specified column name.
	 *
	 * @param columnName name of the column
	 *
	 * @return <code>BigDecimal</code> value;
	 * 		if the value is SQL NULL, the value returned is null
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException
	{
		return getBigDecimal(findColumn(columnName));
	}

	/**
	 * Is the cursor before the first row in this ResultSet?
	 *
	 * @return true if before the first row; false otherwise
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean isBeforeFirst() throws SQLException
	{
		// Locally, rowIndex -1 makes getRow return 0. With a cursor, cursorPosition starts at 0.
		return getRow() == 0;
	}

	/**
	 * Is the cursor after the last row in this ResultSet?
	 *
	 * @return true if after the last row; false otherwise
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean isAfterLast() throws SQLException
	{
		if (cursorHandle != null)
			return cursorPosition == -1;
		else {
			int rowCount = rowCount();
			// An empty local result counts as after last even before the first next().
			return rowIndex >= rowCount || rowCount == 0;
		}
	}

	/**
	 * Is the cursor on the first row of this ResultSet?
	 *
	 * @return true if on the first row; false otherwise
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean isFirst() throws SQLException
	{
		return getRow() == 1;
	}

	/**
	 * Is the cursor on the last row of this ResultSet?
	 *
	 * @return true if on the last row; false otherwise
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean isLast() throws SQLException
	{
		// cursorRowCount starts at -1 and is known only after a fetch; until then, and for an
		// empty cursor, isLast is false.
		if (cursorHandle != null) {
			// If current row is last row and we know how many
			// rows the cursor has.
			return (cursorPosition == cursorRowCount) && cursorRowCount > 0;
		} else {
			int rowCount = rowCount();
			return rowCount > 0 && getRow() == rowCount;
		}
	}

	/**
	 * Moves the cursor to before the first row in this ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public void beforeFirst() throws SQLException
	{
		// Locally this ends at rowIndex -1. With a server cursor it costs two moves.
		first();
		previous();
	}

	/**
	 * Moves the cursor to after the last row in this ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public void afterLast() throws SQLException
	{
		// Locally this ends with rowIndex equal to rowCount.
		last();
		next();
	}

	/**
	 * Moves the cursor to first row in this ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean first() throws SQLException
	{
		if (cursorHandle != null)
			return fetchRows(1, FETCH_FIRST);
		else {
			// No check for an empty result: rowIndex becomes 0 even when false is returned.
			rowIndex = 0;
			return rowCount() > 0;
		}
	}

	/**
	 * Moves the cursor to last row in this ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean last() throws SQLException
	{
		if (cursorHandle != null)
			return fetchRows(-1, FETCH_LAST);
		else {
			int rowCount = rowCount();
			rowIndex = rowCount - 1;
			return rowCount > 0;
		}
	}

	/**
	 * What is the current row number?
	 *
	 * @return the current row number, or -1 if it is not available.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public int getRow() throws SQLException
	{
		if (cursorHandle != null) {
			// Cursors of result set type 1006 report no row number.
			if (resultSetType == 1006) // no row numbers for this cursor type
				return -1;
			return cursorPosition;
		} else {
			// Return row number (1 based counting)
			if ((rowCount() > rowIndex))
				return rowIndex + 1;

			// Reached only past the end. rowIndex -1 already returned 0 above, because rowCount is
			// never negative.
			return -1;
		}
	} // getRow();

	/**
	 * Move the cursor to the given row number in the ResultSet.
	 *
	 * <P>If the row number is positive, the cursor is moved to
	 * the given row number with respect to the beginning of the
	 * result set.  The first row is row 1, the second is row 2, etc.
	 *
	 * <P>If the given row number is negative, the cursor is moved to
	 * an absolute row position with respect to the end of the
	 * result set. Note that this does not mean that a negative row
	 * number is an offset from the end of the result set; -1 is the
	 * last row, -2 is the second to last row, and so on.
	 *
	 * <P>A row number of zero is invalid.
	 *
	 * <P>An attempt to position the cursor beyond the first/last row
	 * in the result set leaves the cursor before the first row or
	 * after the last row.
	 *
	 * <p><B>Note:</B> Calling absolute(1) is the same as calling first().
	 * Calling absolute(-1) is the same as calling last().
	 *
	 * @param row the row number to move the cursor to
	 *
	 * @return true if the cursor is on the result set,
	 *      false otherwise (before first or after last row)
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean absolute(int row) throws SQLException
	{
		if (row == 0)
			throw new SQLException("[TDS Driver]Cursor position (" + row + ") is invalid");

		int rowCount, rpos;

		if (cursorHandle != null) {
			// negative positions count from the end of the cursor
			if (row < 0) {
				if (cursorRowCount < 0)
					last(); // fetch last to get cursor rows counted, we don't know the cursor's number of rows yet.
				// With 50 rows, -1 gives 50 and -2 gives 49. Positions before the start clamp to
				// 0.
				row += cursorRowCount + 1;
				if (row < 0)
					row = 0;
			}
			return fetchAt(row);
		} else {
			rowCount = rowCount();
			if (row > 0) {
				rpos = row - 1;
				rowIndex = rpos;
			} else if (row < 0) {
				rpos = rowCount + row;
				rowIndex = rpos;
			}
			// Out of range leaves rowIndex at -1 before the first row or at rowCount after the
			// last, as relative and previous do.
			if (rowIndex < 0) {
				rowIndex = -1;
				return false;
			}
			if (rowIndex >= rowCount) {
				rowIndex = rowCount;
				return false;
			}
		}

		return true;
	} // absolute(int row)

	/**
	 * Move current row by given number of rows
	 *
	 * @param rows offset from the current row.
	 *
	 * @return true, if able to reposition within range of rows.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean relative(int rows) throws SQLException
	{
		int rowCount;

		if (cursorHandle != null)
			return fetchRows(cursorPosition + rows, FETCH_RELATIVE);
		else {
			rowCount = rowCount();
			rowIndex += rows;
			if (rowIndex < 0) {
				rowIndex = -1;
				return false;
			}
			if (rowIndex >= rowCount) {
				rowIndex = rowCount;

				return false;
			}
		}

		return true;
	}

	/**
	 * Move the cursor to the previous row in this ResultSet.
	 *
	 * @return   true if on a valid row; false if off the beginning of the
	 * 	       result set.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean previous() throws SQLException
	{
		if (cursorHandle != null)
			return fetchRows(cursorPosition - 1, FETCH_PREV);
		else {
			--rowIndex;
			if (rowIndex < 0) {
				rowIndex = -1;
				return false;
			}
		}

		return true;
	} // previous()

	/**
	 * Give a hint as to the direction in which the rows in this ResultSet
	 * will be processed. The initial value is determined by the
	 * Statement that produced the result set. The fetch direction
	 * may be changed at any time.
	 *
	 * @param direction the direction
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public void setFetchDirection(int direction) throws SQLException
	{
		// Any of the three JDBC directions is accepted and ignored; getFetchDirection always
		// reports FETCH_UNKNOWN.
		if ((direction >= FETCH_FORWARD) && (direction <= FETCH_UNKNOWN))
			return;

		throw new SQLException("Invalid fetch direction: " + direction);
	}

	/**
	 * Return the fetch direction for this ResultSet statement.
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public int getFetchDirection() throws SQLException
	{
		return FETCH_UNKNOWN;
	}

	/**
	 * Give the JDBC driver a hint as to the number of rows that should
	 * be fetched from the database when more rows are needed.
	 *
	 * @param rows the number of rows to fetch
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public void setFetchSize(int rows) throws SQLException
	{
		if (rows < 0)
			throw new SQLException("Invalid fetch size: " + rows);
		// Sent unchanged as the row count of every sp_cursorfetch, and used for the backward
		// paging in fetchRows. 0 is accepted.
		fetchSize = new Integer(rows);
	}

	/**
	 * Get the number of rows suggested as a fetch size.
	 *
	 * @return the fetch size
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public int getFetchSize() throws SQLException
	{
		return fetchSize.intValue();
	}

	/**
	 * Get the type of result set based on ability to scroll and sensitive to
	 * changes.
	 *
	 * @return the result set type
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public int getType() throws SQLException
	{
		return resultSetType;
	}

	/**
	 * Works what kind of ResultSet is this, read only or updatable.
	 *
	 * @return the current state of the concurrency
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public int getConcurrency() throws SQLException
	{
		return this.concurrency;
	}

	/**
	 * Check if this update command has updated the row in database
	 *
	 * @return always false
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean rowUpdated() throws SQLException
	{
		return false;
	}

	/**
	 * Check if this update command has inserted the row in database
	 *
	 * @return always false
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean rowInserted() throws SQLException
	{
		return false;
	}

	/**
	 * Check if this update command has deleted the row in database
	 *
	 * @return true, if row has been deleted
	 *
	 * @exception SQLException if a database-access error occurs.
	 */
	public boolean rowDeleted() throws SQLException
	{
		try {
			// Reads the status byte written by deleteRow, without a server call.
			return (getRowStatus() == 2);
		} catch (ArrayIndexOutOfBoundsException ae) {
			throw new SQLException("[TDS Driver]No current row");
		}
	}

	/**
	 * For server cursors, the last value of each buffered row carries a status byte: 2 after
	 * deleteRow, 128 after updateRow to request a refresh. Without a cursor the status is always
	 * 0.
	 */
	private int getRowStatus() throws SQLException
	{
		if (cursorHandle != null) {
			// Last slot of the current row: 3 columns and rowIndex 1 give 5.
			int pos = metaData.columnNames.length * (rowIndex + 1) - 1;

			if (pos >= rowDataCount) // allow for one additional column for status
				throw new SQLException("[TDS Driver]No current row");

			return ((byte[])rowData[pos])[0] & 0xFF;
		}
		return 0;
	}

	private void setRowStatus(int status) throws SQLException
	{
		int pos = metaData.columnNames.length * (rowIndex + 1) - 1;

		if (pos >= rowDataCount) // allow for one additional column for status
			throw new SQLException("[TDS Driver]No current row");

		byte[] statusData = (byte[])rowData[pos];

		// An empty status value is replaced by a 4-byte array so the first byte can be written.
		if (statusData.length == 0)
			rowData[pos] = statusData = new byte[4];

		statusData[0] = (byte)status;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	/**
	 * Set updateable values to a cursor.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 * @param value the new column value
	 * @param type the SQL type of the value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	private void setColumnValue(int columnIndex, Object value, int type) throws SQLException
	{
		int index = metaData.checkColumnIndex(columnIndex);

		try {
			// The value arrays are created on first use and shared by the insert row and
			// updateRow. cancelRowUpdates drops them, and the next update allocates them afresh.
			if (this.insertSet == null) {
				int len = metaData.getColumnCount();
				insertSet = new boolean[len];
				insertValues = new Object[len];
				insertTypes = new int[len];
				insertLengths = new int[len];
			}

			// Only TYPE_DECIMAL columns are rounded here; NUMERIC keeps the given scale. Under
			// HALF_UP, 1.005 at scale 2 becomes 1.01.
			if (type == Types.DECIMAL && metaData.columnTypes[index] == TYPE_DECIMAL && value instanceof BigDecimal) {
				// a larger scale than declared is rounded prior assigning
				int scale = metaData.columnScales[index];
				if (((BigDecimal)value).scale() > scale) {
					value = ((BigDecimal)value).setScale(scale, java.math.BigDecimal.ROUND_HALF_UP);
				}
			}
			insertSet[index] = true;
			insertValues[index] = value;
			insertTypes[index] = type;
			// The message is built only when logging is on.
			if (connection.logger.isLogging())
				connection.logger.log("[TDS Driver]value " + columnIndex + " = " + value);
		} catch (ArrayIndexOutOfBoundsException ae) {
			throw new SQLException("[TDS Driver]No current row");
		}
	}

	/**
	 * Get set value during insert operation.
	 *
	 * @param columnIndex the first column is 1, the second is 2, ...
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	private Object getInsertValue(int columnIndex) throws SQLException
	{
		int index = metaData.checkColumnIndex(columnIndex);
		// A column on the insert row that was never set fails instead of returning the current
		// row's value.
		if (insertSet[index]) {
			return insertValues[index];
		}
		throw new SQLException("[TDS Driver]Value for column " + columnIndex + " was not set on insert row.");
	}

	/**
	 * Update a column with a null value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateNull(int columnIndex) throws SQLException
	{
		setColumnValue(columnIndex, null, metaData.getColumnType(columnIndex));
	}

	/**
	 * Update a column with a boolean value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBoolean(int columnIndex, boolean value) throws SQLException
	{
		setColumnValue(columnIndex, new Boolean(value), Types.BIT);
	}

	/**
	 * Update a column with a byte value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateByte(int columnIndex, byte value) throws SQLException
	{
		setColumnValue(columnIndex, new Byte(value), Types.TINYINT);
	}

	/**
	 * Update a column with a short value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateShort(int columnIndex, short value) throws SQLException
	{
		setColumnValue(columnIndex, new Short(value), Types.SMALLINT);
	}

	/**
	 * Update a column with an integer value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateInt(int columnIndex, int value) throws SQLException
	{
		setColumnValue(columnIndex, new Integer(value), Types.INTEGER);
	}

	/**
	 * Update a column with a long value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateLong(int columnIndex, long value) throws SQLException
	{
		setColumnValue(columnIndex, new Long(value), Types.BIGINT);
	}

	/**
	 * Update a column with a float value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateFloat(int columnIndex, float value) throws SQLException
	{
		setColumnValue(columnIndex, new Float(value), Types.REAL);
	}

	/**
	 * Update a column with a double value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateDouble(int columnIndex, double value) throws SQLException
	{
		setColumnValue(columnIndex, new Double(value), Types.DOUBLE);
	}

	/**
	 * Update a column with a BigDecimal value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBigDecimal(int columnIndex, BigDecimal value) throws SQLException
	{
		setColumnValue(columnIndex, value, Types.DECIMAL);
	}

	/**
	 * Update a column with a String value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateString(int columnIndex, String value) throws SQLException
	{
		setColumnValue(columnIndex, value, Types.VARCHAR);
	}

	/**
	 * Update a column with a byte array value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBytes(int columnIndex, byte[] value) throws SQLException
	{
		setColumnValue(columnIndex, value, Types.BINARY);
	}

	/**
	 * Update a column with a Date value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateDate(int columnIndex, java.sql.Date value) throws SQLException
	{
		setColumnValue(columnIndex, value, Types.DATE);
	}

	/**
	 * Update a column with a Time value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateTime(int columnIndex, Time value) throws SQLException
	{
		setColumnValue(columnIndex, value, Types.TIME);
	}

	/**
	 * Update a column with a Timestamp value.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateTimestamp(int columnIndex, Timestamp value) throws SQLException
	{
		setColumnValue(columnIndex, value, Types.TIMESTAMP);
	}

	/**
	 * Update a column with an ascii stream value. The updateXXX()
	 * methods are used to update column values in the current row,
	 * or the insert row. The updateXXX() methods do not update the
	 * underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param x the new column value
	 * @param length of the stream
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException
	{
		setColumnValue(columnIndex, x, Types.LONGVARCHAR);
		// The length is stored after setColumnValue, because that call allocates insertLengths on
		// first use. Here columnIndex is 1-based.
		insertLengths[columnIndex - 1] = length;
	}

	/**
	 * Update a column with a binary stream value. The updateXXX()
	 * methods are used to update column values in the current row,
	 * or the insert row. The updateXXX() methods do not update the
	 * underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param x the new column value
	 * @param length of the stream
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException
	{
		setColumnValue(columnIndex, x, Types.LONGVARBINARY);
		insertLengths[columnIndex - 1] = length;
	}

	/**
	 * Update a column with a character stream value. The updateXXX()
	 * methods are used to update column values in the current row,
	 * or the insert row. The updateXXX() methods do not update the
	 * underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnIndex the first column is 1, the second is 2...
	 * @param x the new column value
	 * @param length of the stream
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException
	{
		setColumnValue(columnIndex, x, -12348);
		insertLengths[columnIndex - 1] = length;
	}

	/**
	 * Update a column with an Object value. The updateXXX()
	 * methods are used to update column values in the current row,
	 * or the insert row. The updateXXX() methods do not update the
	 * underlying database; instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param value the new column value
	 * @param scale the new scale for numeric value (ignored)
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateObject(int columnIndex, Object value, int scale) throws SQLException
	{
		updateObject(columnIndex, value);
	}

	/**
	 * Update a column with an Object value.  The updateXXX()
	 * methods are used to update column values in the current row,
	 * or the insert row.  The updateXXX() methods do not
	 * update the underlying database; instead the updateRow() or
	 * insertRow() methods are called to update the database.
	 *
	 * @param columnIndex the first column is 1, the second is 2
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateObject(int columnIndex, Object value) throws SQLException
	{
		try {

			// null goes through updateNull, so the column's own JDBC type is sent.
			if (value == null) {
				updateNull(columnIndex);
				return;
			}
			// ct is the column's TDS type code, not its JDBC type.
			int ct = metaData.columnTypes[metaData.checkColumnIndex(columnIndex)];

			switch (ct) {
				case TdsResultSet.TYPE_IMAGE:
				case TdsResultSet.TYPE_VARBINARY:
				case TdsResultSet.TYPE_BINARY:
				case TdsResultSet.TYPE_BIGVARBINARY:
				case TdsResultSet.TYPE_BIGBINARY:
					if (value instanceof java.io.InputStream) {
						// read the whole stream to know its exact length
						java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
						byte[] chunk = new byte[4096];
						int n;
						while ((n = ((java.io.InputStream)value).read(chunk)) != -1)
							buf.write(chunk, 0, n);
						byte[] streamBytes = buf.toByteArray();
						// The caller's stream is consumed here; an in-memory stream over the same
						// bytes is stored in its place.
						setColumnValue(columnIndex, new ByteArrayInputStream(streamBytes), Types.LONGVARBINARY);
						insertLengths[columnIndex - 1] = streamBytes.length;
						return;
					} else {
						if (value instanceof byte[] || value == null) {
							setColumnValue(columnIndex, value, Types.BINARY);
							return;
						} else {
							// Other values become the bytes of their toString() in the platform
							// default charset.
							setColumnValue(columnIndex, value.toString().getBytes(), Types.BINARY);
							return;
						}
					}

				case TdsResultSet.TYPE_TEXT:
				case TdsResultSet.TYPE_VARCHAR:
				case TdsResultSet.TYPE_CHAR:
				case TdsResultSet.TYPE_NTEXT:
				case TdsResultSet.TYPE_BIGVARCHAR:
				case TdsResultSet.TYPE_BIGCHAR:
				case TdsResultSet.TYPE_NVARCHAR:
				case TdsResultSet.TYPE_NCHAR:
					setColumnValue(columnIndex, String.valueOf(value), Types.VARCHAR);
					return;

				case TdsResultSet.TYPE_SMALLDATETIME:
				case TdsResultSet.TYPE_DATETIMN:
				case TdsResultSet.TYPE_DATETIME:
					// Only java.util.Date and its subclasses are accepted. Other values break out
					// of the switch and are rejected with IM001.
					if (value instanceof java.util.Date) {
						setColumnValue(columnIndex, value, Types.TIMESTAMP);
						return;
					}
					break;

				case TdsResultSet.TYPE_TINYINT:
				case TdsResultSet.TYPE_INTN:
				case TdsResultSet.TYPE_SMALLINT:
				case TdsResultSet.TYPE_INT:
					// Non-numeric values are sent as their text, still tagged INTEGER.
					if (value instanceof java.lang.Number) {
						setColumnValue(columnIndex, value, Types.INTEGER);
					} else {
						setColumnValue(columnIndex, String.valueOf(value), Types.INTEGER);
					}
					return;

				case TdsResultSet.TYPE_BIT:
				case TdsResultSet.TYPE_BITN:
					if (value instanceof Boolean)
						setColumnValue(columnIndex, value, Types.BIT);
					else if (value instanceof java.lang.Number)
						setColumnValue(columnIndex, value, Types.INTEGER);
					else
						setColumnValue(columnIndex, String.valueOf(value), Types.INTEGER);
					return;

				case TdsResultSet.TYPE_REAL:
				case TdsResultSet.TYPE_MONEY:
				case TdsResultSet.TYPE_FLOAT:
				case TdsResultSet.TYPE_DECIMAL:
				case TdsResultSet.TYPE_NUMERIC:
				case TdsResultSet.TYPE_FLOATN:
				case TdsResultSet.TYPE_MONEYN:
				case TdsResultSet.TYPE_MONEY4:
					if (value == null)
						setColumnValue(columnIndex, value, Types.FLOAT);
					else if (value instanceof BigDecimal) {
						setColumnValue(columnIndex, value, Types.DECIMAL);
					} else if (value instanceof Float) {
						setColumnValue(columnIndex, value, Types.REAL);
					} else if (value instanceof Double) {
						setColumnValue(columnIndex, value, Types.DOUBLE);
					} else if (value instanceof java.lang.Number)
						setColumnValue(columnIndex, value, Types.BIGINT);
					else
						setColumnValue(columnIndex, new Double(value.toString()), Types.DOUBLE);
					return;

			}
			// Column types not listed above, e.g. TYPE_UNIQUEIDENTIFIER and TYPE_TIMESTAMP, end
			// here.
			throw new SQLException("[TDS Driver]updateObject( " + columnIndex + ", " + value.getClass() + " ) not supported.", "IM001");
		} catch (Throwable t) {
			throw TdsDriver.toSqlException(t);
		}
	}

	/**
	 * Update a column with a null value (by name).
	 *
	 * @param columnName the name of the column
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateNull(String columnName) throws SQLException
	{
		updateNull(findColumn(columnName));
	}

	/**
	 * Update a column with a boolean value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBoolean(String columnName, boolean value) throws SQLException
	{
		updateBoolean(findColumn(columnName), value);
	}

	/**
	 * Update a column with a byte value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateByte(String columnName, byte value) throws SQLException
	{
		updateByte(findColumn(columnName), value);
	}

	/**
	 * Update a column with a short value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateShort(String columnName, short value) throws SQLException
	{
		updateShort(findColumn(columnName), value);
	}

	/**
	 * Update a column with an integer value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateInt(String columnName, int value) throws SQLException
	{
		updateInt(findColumn(columnName), value);
	}

	/**
	 * Update a column with a long value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateLong(String columnName, long value) throws SQLException
	{
		updateLong(findColumn(columnName), value);
	}

	/**
	 * Update a column with a float value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateFloat(String columnName, float value) throws SQLException
	{
		updateFloat(findColumn(columnName), value);
	}

	/**
	 * Update a column with a double value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateDouble(String columnName, double value) throws SQLException
	{
		updateDouble(findColumn(columnName), value);
	}

	/**
	 * Update a column with a BigDecimal value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBigDecimal(String columnName, BigDecimal value) throws SQLException
	{
		updateBigDecimal(findColumn(columnName), value);
	}

	/**
	 * Update a column with a String value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateString(String columnName, String value) throws SQLException
	{
		updateString(findColumn(columnName), value);
	}

	/**
	 * Update a column with a byte array value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBytes(String columnName, byte[] value) throws SQLException
	{
		updateBytes(findColumn(columnName), value);
	}

	/**
	 * Update a column with a Date value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateDate(String columnName, Date value) throws SQLException
	{
		updateDate(findColumn(columnName), value);
	}

	/**
	 * Update a column with a Time value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateTime(String columnName, java.sql.Time value) throws SQLException
	{
		updateTime(findColumn(columnName), value);
	}

	/**
	 * Update a column with a Timestamp value (by name).
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateTimestamp(String columnName, java.sql.Timestamp value) throws SQLException
	{
		updateTimestamp(findColumn(columnName), value);
	}

	/**
	 * Update a column with an ascii stream value (by name).
	 * The updateXXX() methods are used to update column values in the
	 * current row, or the insert row.  The updateXXX() methods do not
	 * update the underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnName the name of the column
	 * @param x the new column value
	 * @param length of the stream
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws SQLException
	{
		updateAsciiStream(findColumn(columnName), x, length);
	}

	/**
	 * Update a column with a binary stream value (by name).
	 * The updateXXX() methods are used to update column values in the
	 * current row, or the insert row. The updateXXX() methods do not
	 * update the underlying database; instead, the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnName the name of the column
	 * @param x the new column value
	 * @param length of the stream
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws SQLException
	{
		updateBinaryStream(findColumn(columnName), x, length);
	}

	/**
	 * Update a column with a character stream value (by name).
	 * The updateXXX() methods are used to update column values in the
	 * current row, or the insert row. The updateXXX() methods do not
	 * update the underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnName the name of the column
	 * @param reader the new column value
	 * @param length of the stream
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateCharacterStream(String columnName, java.io.Reader reader, int length) throws SQLException
	{
		updateCharacterStream(findColumn(columnName), reader, length);
	}

	///////////////////////////////////////////////////////////////////

	/**
	 * Update a column with an Object value (by name).
	 * The updateXXX() methods are used to update column values in the
	 * current row, or the insert row. The updateXXX() methods do not
	 * update the underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 * @param scale the new scale for numeric value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateObject(String columnName, Object value, int scale) throws SQLException
	{
		updateObject(findColumn(columnName), value, scale);
	}

	/**
	 * Update a column with an Object value (by name).
	 * The updateXXX() methods are used to update column values in the
	 * current row, or the insert row. The updateXXX() methods do not
	 * update the underlying database, instead the updateRow() or insertRow()
	 * methods are called to update the database.
	 *
	 * @param columnName the name of the column
	 * @param value the new column value
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateObject(String columnName, Object value) throws SQLException
	{
		updateObject(findColumn(columnName), value);
	}

	/**
	 * Insert the contents of the insert row into the SQL database and
	 * the ResultSet.
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void insertRow() throws SQLException
	{
		try {
			if (cursorHandle == null)
				throw new SQLException("[TDS Driver]ResultSet is read only.");

			rpcParams[0] = "sp_cursor";
			rpcParamTypes[0] = -12350;

			// FETCH_PREV and FETCH_FIRST serve here only for their values 4 and 1, as the
			// sp_cursor operation and row arguments.
			rpcParams[2] = FETCH_PREV;
			rpcParamTypes[2] = 4;

			rpcParams[3] = FETCH_FIRST;
			rpcParamTypes[3] = 4;

			// Slot 4 holds " " as the table argument. The multi-table path of updateRow puts a
			// table name there instead.
			rpcParams[4] = " ";
			rpcParamTypes[4] = 12;

			// Each set column adds a name parameter (the columnTypeNames entry when present) and a
			// value parameter, so pc runs 5, 7, 9 and so on. setCursorHandle sized the arrays for
			// 10 fixed slots plus two per column.
			int pc = 5;

			if (insertSet != null) {
				for (int i = 0; i < insertSet.length; i++) {
					if (insertSet[i]) {
						if (metaData.columnTypeNames == null || metaData.columnTypeNames[i] == null)
							this.rpcParams[pc] = metaData.columnNames[i];
						else
							this.rpcParams[pc] = metaData.columnTypeNames[i];
						this.rpcParamTypes[pc++] = -12349; // column name parameter

						// The length recorded by a stream update travels with the value slot.
						this.rpcParamLengths[pc] = insertLengths[i];
						this.rpcParams[pc] = insertValues[i];
						this.rpcParamFlags[pc] = false;
						this.rpcParamTypes[pc++] = insertTypes[i];
						// Flags are cleared as parameters are built, so a second insertRow without
						// new updates sends DEFAULT VALUES.
						insertSet[i] = false;
					}
				}
			}

			if (pc == 5) { // no columns updated?
				// The table name is taken from the first column's metadata.
				rpcParams[5] = "INSERT " + metaData.getTableName(1) + " DEFAULT VALUES";
				rpcParamTypes[5] = 12;
				pc++;
			}

			executeRpc(pc);

			fetchState = 1; // rows are fetched again on next access
			// -1 makes the refetch in getColumnBytes land on the last row of the returned buffer.
			cursorPosition = -1;
		} catch (Throwable t) {
			throw TdsDriver.toSqlException(t);
		}
	}

	/**
	 * Update the underlying database with the new contents of the
	 * current row.  Cannot be called when on the insert row.
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void updateRow() throws SQLException
	{
		try {
			if (cursorHandle == null)
				throw new SQLException("[TDS Driver]ResultSet is read only.");
			// Nothing has been set since creation or the last cancelRowUpdates, so no call is
			// made.
			if (insertSet == null)
				return; // nothing to do here.

			rpcParams[0] = "sp_cursor";
			rpcParamTypes[0] = -12350;

			rpcParams[2] = CURSOR_UPDATE;
			rpcParamTypes[2] = 4;

			// The row argument is 1-based within the current fetch buffer, not the absolute cursor
			// position: rowIndex 0 sends 1.
			rpcParams[3] = new Integer(rowIndex + 1);
			rpcParamTypes[3] = 4;

			// Updating a row here.
			rpcParams[4] = " ";
			rpcParamTypes[4] = 12;

			int pc = 5;

			// One sp_cursor call covers all columns when the metadata shows at most one table,
			// table indexes are missing, or the connection has noTransactionBatch set.
			if (metaData.tableNames == null || metaData.tableNames.length <= 1 || metaData.tableIndexes == null
				|| connection.noTransactionBatch) {
				for (int i = 0; i < this.insertSet.length; i++) {
					if (insertSet[i]) {
						if (metaData.columnTypeNames == null || metaData.columnTypeNames[i] == null)
							this.rpcParams[pc] = metaData.columnNames[i];
						else
							this.rpcParams[pc] = metaData.columnTypeNames[i];
						this.rpcParamTypes[pc++] = -12349; // column name parameter

						this.rpcParamLengths[pc] = insertLengths[i];
						this.rpcParams[pc] = insertValues[i];
						this.rpcParamFlags[pc] = false;
						this.rpcParamTypes[pc++] = insertTypes[i];
						insertSet[i] = false;
					}
				}

				if (pc == 5) // no columns updated?
					return; // there is nothing to do.

				executeRpc(pc);

				// mark the row to be refreshed on next access
				setRowStatus(128);
			} else { // update is done on multiple tables.
				synchronized (this.connection) { // do not allow any BATCH or transaction commands in between
					// s records that BEGIN TRAN was sent. multiUpdate records that columns of
					// another table were seen.
					boolean s = false, multiUpdate = false;
					try {
						// Example: columns 0 and 1 in table 0, column 2 in table 1. Pass 1 sends
						// columns 0 and 1 and, having seen column 2, opens the transaction before
						// sending. Pass 2 sends column 2. Pass 3 finds nothing and commits.
						do { // keep on building sp_cursor updates for each table, one at a time
							// Scan through first not updated columns
							int prev = -1; // index of table that has pending changes
							pc = 5;

							for (int i = 0; i < this.insertSet.length; i++) {
								if (insertSet[i]) {
									// The table of the first pending column is handled in this
									// pass. Columns of other tables stay flagged for later passes.
									if (prev == -1)
										prev = metaData.tableIndexes[i]; // first table index for changes
									if (prev == metaData.tableIndexes[i]) { // is this part of the current table
										if (metaData.columnTypeNames == null || metaData.columnTypeNames[i] == null)
											this.rpcParams[pc] = metaData.columnNames[i];
										else
											this.rpcParams[pc] = metaData.columnTypeNames[i];
										this.rpcParamTypes[pc++] = -12349; // column name parameter

										this.rpcParamLengths[pc] = insertLengths[i];
										this.rpcParams[pc] = insertValues[i];
										this.rpcParamFlags[pc] = false;
										this.rpcParamTypes[pc++] = insertTypes[i];
										insertSet[i] = false;
									} else {
										multiUpdate = true;
									}

								}
							}
							// if we are updating multiple tables, start a transaction
							if (multiUpdate && !s) {
								this.connection.sendCommand((byte) 1, "BEGIN TRAN");
								this.connection.logger.log("BEGIN TRAN");
								s = true;
								this.connection.readResponse(null, null, null);
							}

							// With changes in one table only, multiUpdate stays false: no
							// transaction is opened, and the next pass finds nothing and ends the
							// loop.
							if (pc > 5) { // changes to single table pending?
								// Slot 4 keeps this table name until another method writes it
								// again.
								rpcParams[4] = this.metaData.tableNames[prev];
								executeRpc(pc);
								// mark the row to be refreshed on next access
								setRowStatus(128);
							} else if (multiUpdate) {
								this.connection.sendCommand((byte) 1, "COMMIT TRAN");
								this.connection.logger.log("COMMIT TRAN");
								this.connection.readResponse(null, null, null);
							}
						} while (pc > 5); // keep repeating update operations table by table
					} catch (Throwable t) {
						// A failure during a multi-table update sends ROLLBACK TRAN before the
						// error is passed on.
						if (multiUpdate) {
							this.connection.sendCommand((byte) 1, "ROLLBACK TRAN");
							this.connection.logger.log("ROLLBACK TRAN");
							this.connection.readResponse(null, null, null);
						}
						throw TdsDriver.toSqlException(t);
					}
				}
			}
		} catch (Throwable t) {
			throw TdsDriver.toSqlException(t);
		}
	}

	/**
	 * Delete the current row from the database
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void deleteRow() throws SQLException
	{
		try {
			if (cursorHandle == null)
				throw new SQLException("[TDS Driver]ResultSet is read only.");

			rpcParams[0] = "sp_cursor";
			rpcParamTypes[0] = -12350;

			rpcParams[2] = CURSOR_DELETE; // special mode for delete
			rpcParamTypes[2] = 4;

			rpcParams[3] = new Integer(rowIndex + 1); // rowIndex is zero based
			rpcParamTypes[3] = 4;

			// The status byte lets rowDeleted answer from the buffer; the row itself stays there.
			executeRpc(4); // no row data
			setRowStatus(2); // deleted
		} catch (Throwable t) {
			throw TdsDriver.toSqlException(t);
		}
	}

	/**
	 * Refresh the value of the current row with its current value in the database
	 *
	 * @exception SQLException if a database-access error occurs
	 */
	public void refreshRow() throws SQLException
	{
		this.rowDataCount = 0; // force fetch
		// With the buffer emptied, the buffer check in fetchRows cannot match, so the row is read
		// from the server again.
		fetchRows(cursorPosition, FETCH_REFRESH);
	}

	/**
	 * Drops pending values for both updateRow and the insert row. updateRow then returns without a
	 * call.
	 */
	public void cancelRowUpdates() throws SQLException
	{
		// discards all pending column updates
		insertSet = null;
	}

	public void moveToInsertRow() throws SQLException
	{
		if (cursorHandle == null)
			throw new SQLException("[TDS Driver]ResultSet is read only.");
		// While set, getters return the values given by updateXXX calls. Any move through
		// fetchRows, or moveToCurrentRow, clears it.
		insertMode = true;
	}

	public void moveToCurrentRow() throws SQLException
	{
		insertMode = false;
	}

	/**
	 * Returns the Statement that produced this ResultSet object.
	 */
	public Statement getStatement() throws SQLException
	{
		return this.statement;
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	//	Type "getXXX( )" methods
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	public Object getObject(int i, Map map) throws SQLException
	{
		throw new SQLException("[TDS Driver]Function not supported", "IM001");
	}

	public Ref getRef(int i) throws SQLException
	{
		throw new SQLException("[TDS Driver]Function not supported", "IM001");
	}

	public Blob getBlob(int i) throws SQLException
	{
		return getLob(i, false);
	}

	public Clob getClob(int i) throws SQLException
	{
		return getLob(i, true);
	}

	private TdsLob getLob(int i, boolean text) throws SQLException
	{
		// getBytes runs first, so a NULL column returns null before the type is looked up.
		byte[] data = getBytes(i);
		if (data == null)
			return null;
		i = metaData.checkColumnIndex(i);
		int ct = metaData.columnTypes[i];

		return new TdsLob(data, connection, text, ct);
	}

	public Array getArray(int i) throws SQLException
	{
		throw new SQLException("[TDS Driver]Function not supported", "IM001");
	}

	public Object getObject(String colName, Map map) throws SQLException
	{
		return getObject(findColumn(colName), map);
	}

	public Ref getRef(String colName) throws SQLException
	{
		return getRef(findColumn(colName));
	}

	public Blob getBlob(String colName) throws SQLException
	{
		return getBlob(findColumn(colName));
	}

	public Clob getClob(String colName) throws SQLException
	{
		return getClob(findColumn(colName));
	}

	public Array getArray(String colName) throws SQLException
	{
		return getArray(findColumn(colName));
	}

	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		// The last argument selects the result class, as the casts show: 1 yields Timestamp, 2
		// Date and 3 Time.
		return (java.sql.Date)connection.convertDateTime(getBytes(columnIndex), metaData.columnTypes[columnIndex - 1], cal, 2);
	}

	public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException
	{
		return getDate(findColumn(columnName), cal);
	}

	public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		return (java.sql.Time)connection.convertDateTime(getBytes(columnIndex), metaData.columnTypes[columnIndex - 1], cal, 3);
	}

	public java.sql.Time getTime(String columnName, Calendar cal) throws SQLException
	{
		return getTime(findColumn(columnName), cal);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		return (java.sql.Timestamp)connection.convertDateTime(getBytes(columnIndex), metaData.columnTypes[columnIndex - 1], cal, 1);
	}

	public java.sql.Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(columnName), cal);
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -

	void setCursorHandle(Integer handle, Vector responseParts) throws SQLException
	{
		this.cursorHandle = handle;

		final int rpcParamCount = 10;
		// 10 fixed slots for the fetch request, plus a name/value pair per column for sp_cursor.
		rpcParams = new Object[rpcParamCount + metaData.getColumnCount() * 2];
		rpcParamTypes = new int[rpcParams.length];
		rpcParamLengths = new int[rpcParams.length];
		rpcParamFlags = new boolean[rpcParams.length];

		// Slot 1 carries the handle for every cursor procedure and is not rewritten afterwards.
		this.rpcParams[1] = cursorHandle; // cursor handle for the cursor procedures
		rpcParamTypes[1] = 4;
		// The caller's vector is kept and cleared before each call. fetchRows reads elements 0, 2
		// and 3 after every fetch.
		this.responseParts = responseParts;
	}

	void executeRpc(int paramCount) throws SQLException
	{
		this.responseParts.removeAllElements();

		// Sending and reading the response happen under one lock on the connection, so no other
		// request's traffic falls between them.
		synchronized (this.connection) {
			connection.sendRpc((byte) 3, this.rpcParams, this.rpcParamLengths, this.rpcParamTypes, this.rpcParamFlags, paramCount);
			statement.connection.logger.log(String.valueOf(rpcParams[0]));
			// read the response parts; rows are added to this result set
			connection.readResponse(statement, responseParts, this);
		}
	}

	/**
	 * Append a new element to the rowData storage array.
	 * Doubles the storage when it is full.
	 * @param o row datum object
	 */
	void appendRow(Object o)
	{
		int rowsize = this.rowData.length;
		// Growth doubles: the 11th value into a 10-slot array makes 20 slots. Only the first
		// rowDataCount entries are copied.
		if (this.rowDataCount >= rowsize) {
			Object[] od = this.rowData;
			this.rowData = new Object[rowsize * 2];
			System.arraycopy(od, 0, this.rowData, 0, this.rowDataCount);
		}
		this.rowData[this.rowDataCount++] = o;
	}

	public int getHoldability() throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.io.Reader getNCharacterStream(int n) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.io.Reader getNCharacterStream(String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.NClob getNClob(int n) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.NClob getNClob(String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public String getNString(int n) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public String getNString(String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public Object getObject(int n, Class classValue) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public Object getObject(String string, Class classValue) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.RowId getRowId(int n) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.RowId getRowId(String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML getSQLXML(int n) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.sql.SQLXML getSQLXML(String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.net.URL getURL(int n) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public java.net.URL getURL(String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public boolean isClosed() throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class classValue) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public Object unwrap(Class classValue) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateArray(int n, Array array) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateArray(String string, Array array) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int n, InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(int n, InputStream inputStream, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String string, InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateAsciiStream(String string, InputStream inputStream, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int n, InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(int n, InputStream inputStream, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String string, InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBinaryStream(String string, InputStream inputStream, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBlob(int n, InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBlob(int n, InputStream inputStream, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBlob(int n, Blob blob) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBlob(String string, InputStream inputStream) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBlob(String string, InputStream inputStream, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateBlob(String string, Blob blob) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int n, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(int n, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String string, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateCharacterStream(String string, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateClob(int n, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateClob(int n, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateClob(int n, Clob clob) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateClob(String string, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateClob(String string, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateClob(String string, Clob clob) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int n, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(int n, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String string, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNCharacterStream(String string, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNClob(int n, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNClob(int n, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNClob(int n, java.sql.NClob nClob) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNClob(String string, java.io.Reader reader) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNClob(String string, java.io.Reader reader, long l) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNClob(String string, java.sql.NClob nClob) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNString(int n, String string) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateNString(String string1, String string2) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateRef(int n, Ref ref) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateRef(String string, Ref ref) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateRowId(int n, java.sql.RowId rowId) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateRowId(String string, java.sql.RowId rowId) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(int n, java.sql.SQLXML sqlxml) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public void updateSQLXML(String string, java.sql.SQLXML sqlxml) throws SQLException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}
}
