/*
 * Answers JDBC ResultSetMetaData queries for a TDS result by reading package-private per-column
 * arrays. The main keys are the TDS type token in columnTypes, the size in columnSizes and a
 * subtype in columnSubTypes. Every column-specific method first passes the caller's 1-based index
 * through checkColumnIndex, which turns it into a 0-based array index and rejects hidden trailing
 * columns. Variable-width tokens such as INTN, FLOATN, MONEYN and DATETIMEN are resolved by their
 * byte size, so the arrays must be assigned before any query. Catalog, schema, writability and
 * case sensitivity get fixed answers.
 */
package com.inet.tds;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * TDS result set meta data.
 */
public class TdsResultSetMetaData implements ResultSetMetaData {

    /**
     * Wire type tokens compared against columnTypes in each switch below; several tokens share a
     * branch wherever the JDBC answer is the same.
     */
    private final static int VOID = 0x1F;

    private final static int BIT = 0x32;

    private final static int SMALLDATETIME = 0x3A;

    private final static int DATETIME = 0x3D;

    private final static int DATETIMEN = 0x6F;

    private final static int BINARY = 0x2D;

    private final static int REAL = 0x3B;

    private final static int FLOAT = 0x3E;

    private final static int FLOATN = 0x6D;

    private final static int IMAGE = 0x22;

    private final static int TINYINT = 0x30;

    private final static int SMALLINT = 0x34;

    private final static int INT = 0x38;

    private final static int INTN = 0x26;

    private final static int SMALLMONEY = 0x7A;

    private final static int MONEY = 0x3C;

    private final static int MONEYN = 0x6E;

    private final static int DECIMAL = 0x6a;

    private final static int NUMERIC = 0x6c;

    private final static int TEXT = 0x23;

    private final static int VARBINARY = 0x25;

    private final static int LONGBINARY = 0xe1;

    private final static int CHAR = 0x2F;

    private final static int VARCHAR = 0x27;

    private final static int SENSITIVITY = 0x67;

    private final static int BITN = 0x68;

    /**
     * Package-visible, unlike the other tokens, so classes in the same package can refer to it.
     */
    final static int TIMESTAMP = 0xbd;

    private final static int UNIQUEIDENTIFIER = 0x24;

    private final static int BINARY_FIXED = 0xad;

    private final static int VARBINARY_LEGACY = 0xa5;

    private final static int VARCHAR_LEGACY = 0xa7;

    private final static int CHAR_FIXED = 0xaf;

    private final static int NCHAR = 0xef;

    private final static int NTEXT = 0x63;

    private final static int NVARCHAR = 0xe7;

    private final static int SQL_VARIANT = 0x62;

    private final static int BIGINT = 0x7F;

    /**
     * All per-column arrays share one 0-based index, the value returned by checkColumnIndex;
     * entries at or past getColumnCount belong to hidden columns.
     */
    String[] columnNames;

    String[] columnTypeNames;

    int[] columnAttributes;

    /**
     * TDS type token per column, one of the constants above; every type-dependent method switches
     * on it.
     */
    int[] columnTypes;

    /**
     * Secondary code that refines the VARCHAR, VARBINARY and BINARY_FIXED tokens, e.g. subtype 80
     * makes a VARBINARY column report "timestamp" and Types.BINARY.
     */
    int[] columnSubTypes;

    /**
     * Bit flags per column: bit 0x01 marks nullable (isNullable) and bit 0x10 marks auto-increment
     * (isAutoIncrement).
     */
    int[] columnFlags;

    /**
     * Table names referenced by tableIndexes; entries are cast to String when read.
     */
    Object[] tableNames;

    /**
     * Per-column position in tableNames, negative when the column has no table.
     */
    int[] tableIndexes;

    /**
     * Number of trailing columns hidden from JDBC callers; it is subtracted from
     * columnNames.length for both the count and the valid index range.
     */
    int hiddenColumnCount;

    /**
     * Size per column; it picks the variant for INTN, FLOATN, MONEYN and DATETIMEN, is the
     * precision of character and binary columns, and is returned as display size.
     */
    int[] columnSizes;

    int[] columnScales;

    /**
     * Read only for DECIMAL and NUMERIC; every other type derives its precision from its token.
     */
    int[] columnPrecisions;
    int[] columnNameIndex;
    int[] columnUnknown;

    /**
     * Its connection logger records unknown type tokens in getPrecision, getColumnTypeName and
     * getColumnType.
     */
    TdsStatement statement;

    TdsResultSet resultSet;

    /**
     * Construct a meta data object for a statement.
     *
     * @param statement
     *            the statement.
     * @param resultSet
     *            the result set.
     */
    public TdsResultSetMetaData(TdsStatement statement, TdsResultSet resultSet) {
        // Only the two references are stored; the column arrays stay null until assigned, and
        // getColumnCount and every index check read columnNames.length.
        this.statement = statement;
        this.resultSet = resultSet;
    }

    @Override
    public boolean isWritable(int column) throws SQLException {
        // Every column reports writable regardless of type, while isReadOnly and
        // isDefinitelyWritable both return false.
        return true;
    }

    @Override
    public boolean isSigned(int column) throws SQLException {
        column = checkColumnIndex(column);
        // INTN is signed unless its size is 1, the size getColumnTypeName names "tinyint";
        // TINYINT, BIT and all character, binary and date tokens fall through to false.
        switch (columnTypes[column]) {
        case INTN:
            if (columnSizes[column] != 1) {
                return true;
            }
            break;
        case SMALLINT:
        case INT:
        case REAL:
        case MONEY:
        case FLOAT:
        case DECIMAL:
        case NUMERIC:
        case FLOATN:
        case MONEYN:
        case SMALLMONEY:
        case BIGINT:
            return true;
        }
        return false;
    }

    @Override
    public boolean isSearchable(int column) throws SQLException {
        column = checkColumnIndex(column);
        // Only the large-object tokens IMAGE, TEXT and NTEXT are unsearchable; any other token,
        // unknown ones included, counts as searchable.
        switch (columnTypes[column]) {
        case IMAGE:
        case TEXT:
        case NTEXT:
            return false;
        default:
            return true;
        }
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException {
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException {
        // Bit 0x01 decides, e.g. flags 0x11 give columnNullable and flags 0x10 give columnNoNulls;
        // columnNullableUnknown is never returned.
        return (columnFlags[checkColumnIndex(column)] & 1) > 0 ? columnNullable : columnNoNulls;
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException {
        return false;
    }

    @Override
    public boolean isCurrency(int column) throws SQLException {
        // MONEYN counts as currency whatever its size.
        switch (columnTypes[checkColumnIndex(column)]) {
        case MONEY:
        case MONEYN:
        case SMALLMONEY:
            return true;
        default:
            return false;
        }
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException {
        return false;
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException {
        // Tests flag bit 0x10, e.g. flags 0x11 give true and 0x01 give false.
        return (columnFlags[checkColumnIndex(column)] & 0x10) > 0;
    }

    @Override
    public String getTableName(int column) throws SQLException {
        // With either array null, null is returned before the index is validated, so an
        // out-of-range column yields null here rather than an SQLException.
        if (tableNames == null || tableIndexes == null) {
            return null;
        }
        final int tableIndex = tableIndexes[checkColumnIndex(column)];
        if (tableIndex < 0) {
            return null;
        }
        return (String) tableNames[tableIndex];
    }

    @Override
    public String getSchemaName(int column) throws SQLException {
        return "";
    }

    @Override
    public int getScale(int column) throws SQLException {
        // Scale comes straight from the array for every type, not only for DECIMAL and NUMERIC.
        return columnScales[checkColumnIndex(column)];
    }

    @Override
    public int getPrecision(int column) throws SQLException {
        column = checkColumnIndex(column);
        // Fixed tokens have fixed digit counts; variable-width tokens go by size, e.g. INTN size 2
        // gives 5, size 8 gives 19, and an unexpected size gives 10 as for int.
        switch (columnTypes[column]) {
        case TINYINT:
            return 3;
        case INTN:
            switch (columnSizes[column]) {
            case 1:
                return 3;
            case 2:
                return 5;
            case 4:
                return 10;
            case 8:
                return 19;
            default:
                return 10;
            }
        case SMALLINT:
            return 5;
        case INT:
            return 10;
        // 0x7F is the same value as BIGINT.
        case 0x7F:
            return 19;
        case BIT:
        case BITN:
            return 1;
        case REAL:
            return 24;
        case FLOATN:
            // FLOATN of size 4 matches REAL (24); any other size is treated as FLOAT (53).
            switch (columnSizes[column]) {
            case 4:
                return 24;
            case 8:
                return 53;
            default:
                return 53;
            }
        case FLOAT:
            return 53;
        case MONEY:
            return 19;
        case MONEYN:
            switch (columnSizes[column]) {
            case 4:
                return 10;
            case 8:
                return 19;
            default:
                return 19;
            }
        case SMALLMONEY:
            return 10;
        case DECIMAL:
        case NUMERIC:
            return columnPrecisions[column];
        case DATETIME:
            return 23;
        case DATETIMEN:
            switch (columnSizes[column]) {
            case 4:
                return 16;
            case 8:
                return 23;
            default:
                return 23;
            }
        case SMALLDATETIME:
            return 16;
        case UNIQUEIDENTIFIER:
            return 36;
        case SQL_VARIANT:
            return 0;
        case BINARY:
        case BINARY_FIXED:
        case VARCHAR:
        case VARCHAR_LEGACY:
        case VARBINARY:
        case VARBINARY_LEGACY:
        case NTEXT:
        case NVARCHAR:
        case LONGBINARY:
        case CHAR:
        case CHAR_FIXED:
        case NCHAR:
            // Character and binary tokens report their stored size as precision.
            return columnSizes[column];
        case IMAGE:
            // Large objects have no fixed length, so they report Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        case TEXT:
            return Integer.MAX_VALUE;
        default:
            // Tokens not listed above, including VOID, SENSITIVITY and TIMESTAMP, are logged and
            // fall out of the switch to return 0.
            statement.connection.logger.log("Unknown data type:" + columnTypes[column]);
        }
        return 0;
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException {
        column = checkColumnIndex(column);
        // Variable-width tokens are named from their size, e.g. DATETIMEN size 4 gives
        // "smalldatetime"; an unexpected size gives the token-style name such as "intn".
        switch (columnTypes[column]) {
        case TINYINT:
            return "tinyint";
        case INTN:
            switch (columnSizes[column]) {
            case 1:
                return "tinyint";
            case 2:
                return "smallint";
            case 4:
                return "int";
            case 8:
                return "bigint";
            default:
                return "intn";
            }
        case BIT:
        case BITN:
            return "bit";
        case SMALLINT:
            return "smallint";
        case INT:
            return "int";
        // 127 is the same value as BIGINT (0x7F).
        case 127:
            return "bigint";
        case REAL:
            return "real";
        case FLOATN:
            switch (columnSizes[column]) {
            case 4:
                return "real";
            case 8:
                return "float";
            default:
                return "floatn";
            }
        case FLOAT:
            return "float";
        case MONEY:
            return "money";
        case MONEYN:
            switch (columnSizes[column]) {
            case 4:
                return "smallmoney";
            case 8:
                return "money";
            default:
                return "moneyn";
            }
        case SMALLMONEY:
            return "smallmoney";
        case DECIMAL:
            return "decimal";
        case NUMERIC:
            return "numeric";
        case DATETIME:
            return "datetime";
        case DATETIMEN:
            switch (columnSizes[column]) {
            case 4:
                return "smalldatetime";
            case 8:
                return "datetime";
            default:
                return "datetimen";
            }
        case SMALLDATETIME:
            return "smalldatetime";
        case UNIQUEIDENTIFIER:
            return "uniqueidentifier";
        case SQL_VARIANT:
            return "sql_variant";
        case BINARY:
            return "binary";
        case BINARY_FIXED:
            // Subtype 80 reports "timestamp" here, while getColumnType still returns Types.BINARY
            // for this token.
            switch (columnSubTypes[column]) {
                case 80:
                    return "timestamp";
                default:
                    return "binary";
            }
        case VARBINARY:
        case VARBINARY_LEGACY:
            // Subtype 3 is named "binary" and subtype 80 "timestamp"; any other subtype keeps
            // "varbinary".
            switch (columnSubTypes[column]) {
                case 3:
                    return "binary";
                case 80:
                    return "timestamp";
                default:
                    return "varbinary";
            }
        case TIMESTAMP:
            return "timestamp";
        case IMAGE:
            return "image";
        case NTEXT:
            return "ntext";
        case LONGBINARY:
            return "longbinary";
        case CHAR:
            return "char";
        case CHAR_FIXED:
            return "char";
        case VARCHAR:
        case VARCHAR_LEGACY:
            // Subtype 1 gives "char" and 18 gives "sysname"; getColumnType maps only subtype 1 to
            // CHAR, so a sysname column stays VARCHAR there.
            switch (columnSubTypes[column]) {
                case 1:
                    return "char";
                case 18:
                    return "sysname";
                default:
                    return "varchar";
            }
        case SENSITIVITY:
            return "sensitivety";
        case VOID:
            return "void";
        case NVARCHAR:
            return "nvarchar";
        case NCHAR:
            return "nchar";
        case TEXT:
            return "text";
        default:
            // Unknown tokens are logged and yield null.
            statement.connection.logger.log("Unknown data type:" + columnTypes[column]);
        }
        return null;
    }

    @Override
    public int getColumnType(int column) throws SQLException {
        column = checkColumnIndex(column);
        // Money tokens all map to NUMERIC and the date tokens to TIMESTAMP; INTN of unexpected
        // size defaults to INTEGER.
        switch (columnTypes[column]) {
        case TINYINT:
            return Types.TINYINT;
        case INTN:
            switch (columnSizes[column]) {
            case 1:
                return Types.TINYINT;
            case 2:
                return Types.SMALLINT;
            case 4:
                return Types.INTEGER;
            case 8:
                return Types.BIGINT;
            default:
                return Types.INTEGER;
            }
        case BIT:
            return Types.BIT;
        case BITN:
            return Types.BIT;
        case SMALLINT:
            return Types.SMALLINT;
        case INT:
            return Types.INTEGER;
        case BIGINT:
            return Types.BIGINT;
        case REAL:
            return Types.REAL;
        case FLOATN:
            switch (columnSizes[column]) {
            case 4:
                return Types.REAL;
            case 8:
                return Types.FLOAT;
            default:
                return Types.FLOAT;
            }
        case FLOAT:
            return Types.FLOAT;
        case MONEY:
        case MONEYN:
        case SMALLMONEY:
            return Types.NUMERIC;
        case DECIMAL:
            return Types.DECIMAL;
        case NUMERIC:
            return Types.NUMERIC;
        case DATETIME:
        case DATETIMEN:
        case SMALLDATETIME:
            return Types.TIMESTAMP;
        case BINARY:
        case BINARY_FIXED:
        case TIMESTAMP:
            return Types.BINARY;
        case VARBINARY:
        case VARBINARY_LEGACY:
            // Subtypes 80 and 3 both report fixed BINARY, matching the "timestamp" and "binary"
            // names from getColumnTypeName.
            switch (columnSubTypes[column]) {
            case 80:
                return Types.BINARY;
            case 3:
                return Types.BINARY;
            default:
                return Types.VARBINARY;
            }
        case IMAGE:
            return Types.LONGVARBINARY;
        case LONGBINARY:
            return Types.VARBINARY;
        case CHAR:
            return Types.CHAR;
        case CHAR_FIXED:
            return Types.CHAR;
        case VARCHAR:
        case VARCHAR_LEGACY:
            switch (columnSubTypes[column]) {
            case 1:
                return Types.CHAR;
            default:
                return Types.VARCHAR;
            }
        case TEXT:
            return Types.LONGVARCHAR;
        // VOID and SENSITIVITY carry no data type and are reported as Types.NULL.
        case VOID:
            return Types.NULL;
        case SENSITIVITY:
            return Types.NULL;
        // driver specific type codes
        case NVARCHAR:
            return -9;
        case NCHAR:
            return -8;
        case NTEXT:
            return -10;
        case UNIQUEIDENTIFIER:
            return -11;
        case SQL_VARIANT:
            return -150;
        default:
            // Unknown tokens are logged and return 0.
            statement.connection.logger.log("Unknown data type:" + columnTypes[column]);
        }
        return 0;
    }

    @Override
    public String getColumnName(int column) throws SQLException {
        return columnNames[checkColumnIndex(column)];
    }

    @Override
    public String getColumnLabel(int column) throws SQLException {
        // The label is always the column name; no separate alias is kept.
        return columnNames[checkColumnIndex(column)];
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException {
        // The raw size value is returned, so numeric columns report their size rather than a digit
        // count, e.g. 4 for a 4-byte INTN.
        return columnSizes[checkColumnIndex(column)];
    }

    @Override
    public int getColumnCount() throws SQLException {
        // Hidden trailing columns are excluded from the count.
        return columnNames.length - hiddenColumnCount;
    }

    @Override
    public String getCatalogName(int column) throws SQLException {
        return "";
    }

    int checkColumnIndex(int column) throws SQLException {
        // Accepts 1 through the visible count; e.g. 5 names with 1 hidden make 1..4 valid, column
        // 3 returns 2, and column 5 throws with SQLState "S1002".
        if (column <= 0 || column > columnNames.length - hiddenColumnCount) {
            throw new SQLException("[TDS Driver]Invalid column number (" + column + "). A number between 1 and "
                    + (columnNames.length - hiddenColumnCount) + " is valid.", "S1002", 0);
        }
        return column - 1;
    }

    @Override
    public String getColumnClassName(int column) throws SQLException {
        column = checkColumnIndex(column);
        // Integral tokens, fixed ones included, are chosen by size: 1, 2 or 4 bytes give Integer,
        // 8 gives Long, any other size Number.
        switch (columnTypes[column]) {
        case TINYINT:
        case SMALLINT:
        case INT:
        // 0x7F is the same value as BIGINT.
        case 0x7F:
            switch (columnSizes[column]) {
            case 1:
            case 2:
            case 4:
                return "java.lang.Integer";
            case 8:
                return "java.lang.Long";
            default:
                return "java.lang.Number";
            }
        case INTN:
            switch (columnSizes[column]) {
            case 1:
            case 2:
            case 4:
                return "java.lang.Integer";
            case 8:
                return "java.lang.Long";
            default:
                return "java.lang.Number";
            }
        case BIT:
        case BITN:
            return "java.lang.Boolean";
        case REAL:
        case FLOATN:
        case FLOAT:
            // Only size 4 yields Float; REAL, FLOATN or FLOAT of any other size yields Double.
            switch (columnSizes[column]) {
            case 4:
                return "java.lang.Float";
            default:
                return "java.lang.Double";
            }
        case MONEY:
        case DECIMAL:
        case NUMERIC:
        case MONEYN:
        case SMALLMONEY:
            return "java.math.BigDecimal";
        case DATETIME:
        case DATETIMEN:
        case SMALLDATETIME:
            return "java.sql.Timestamp";
        case SQL_VARIANT:
            return "java.lang.Object";
        case BINARY_FIXED:
        case VARBINARY:
        case BINARY:
        case VARBINARY_LEGACY:
        case IMAGE:
        case TIMESTAMP:
        case LONGBINARY:
            // "[B" is the JVM class name of byte[], as Class.getName reports it.
            return "[B";
        case VARCHAR:
        case CHAR:
        case VARCHAR_LEGACY:
        case CHAR_FIXED:
        case TEXT:
        case NVARCHAR:
        case NCHAR:
        case UNIQUEIDENTIFIER:
        case NTEXT:
            return "java.lang.String";
        default:
            // Unlike the other type methods, an unknown token throws here instead of being logged;
            // VOID and SENSITIVITY reach this branch.
            throw new SQLException("[TDS Driver]Unknown data type:" + columnTypes[column]);
        }
    }

    public boolean isWrapperFor(Class classValue) throws SQLException {
        // Wrapper lookups are not supported; both isWrapperFor and unwrap always throw
        // SQLFeatureNotSupportedException.
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Object unwrap(Class classValue) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
