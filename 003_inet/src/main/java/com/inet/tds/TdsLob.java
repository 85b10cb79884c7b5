/*
 * Holds a column value as a byte array and serves it through both the Clob and Blob read methods,
 * with positions 1-based as JDBC expects. The type code and the textEncoded flag decide whether
 * the bytes are read as two-byte characters, decoded by the connection, or as single bytes in the
 * connection's charset. String and Clob searches are turned into byte searches that end in the
 * byte-array position method. Every write, ranged-stream and free method throws
 * SQLFeatureNotSupportedException.
 */
package com.inet.tds;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

class TdsLob implements Clob, Blob {
    /**
     * The three type codes below mark data stored as two bytes per character; length, getSubString
     * and getCharacterStream each branch on them.
     */
    private static final int TYPE_NCHAR = 0xEF;
    private static final int TYPE_NTEXT = 99;
    private static final int TYPE_NVARCHAR = 231;

    /**
     * Raw value bytes, shared by both interfaces and searched directly when another TdsLob is
     * passed to a position method.
     */
    byte[] data;

    /**
     * Supplies decodeString, encode and the charset settings used to turn the bytes into text.
     */
    TdsConnection connection;

    boolean textEncoded;

    int dataType;

    TdsLob(byte[] data, TdsConnection connection, boolean textEncoded, int dataType) {
        this.data = data;
        this.connection = connection;
        this.textEncoded = textEncoded;
        this.dataType = dataType;
    }

    // ------------- Clob Interface. ---------------.

    public long length() throws SQLException {
        // A two-byte type's length is halved only when textEncoded is set, e.g. 10 bytes report 5
        // characters; any other case reports the byte count.
        if (textEncoded) {
            switch (dataType) {
            case TYPE_NTEXT:
            case TYPE_NVARCHAR:
            case TYPE_NCHAR:
                return data.length / 2;
            }
        }
        return data.length;
    }

    public String getSubString(long pos, int length)
            throws SQLException {
        // Two-byte types are decoded from byte offset (pos-1)*2, so pos 3 starts at byte 4, and
        // length is passed as a character count; this branch does not look at textEncoded.
        switch (dataType) {
        case TYPE_NTEXT:
        case TYPE_NVARCHAR:
        case TYPE_NCHAR:
            return connection.decodeString(data, ((int) (pos - 1)) * 2, length);
        }
        try {
            // Any failure of the charset constructor, such as an unknown charset name, is
            // swallowed and falls through to the byte-per-char conversion below.
            if (connection.useCharset) {
                return new String(data, (int) pos - 1, length, connection.charsetName);
            }
        } catch (Throwable ignore) {
        }
        // This String constructor turns each byte, starting at byte pos-1, into one char whose
        // high byte is zero.
        return new String(data, 0, (int) pos - 1, length);
    }

    public Reader getCharacterStream() throws SQLException {
        switch (dataType) {
        case TYPE_NTEXT:
        case TYPE_NVARCHAR:
        case TYPE_NCHAR:
            // The whole array is decoded as data.length/2 characters and served from memory.
            String str = connection.decodeString(data, 0, data.length / 2);
            return new StringReader(str);
        default:
            ByteArrayInputStream buffer = new ByteArrayInputStream(data);
            if (connection.useCharset) {
                try {
                    return new InputStreamReader(buffer, connection.charsetName);
                } catch (Throwable ignore) {
                }
            }
            // Reached without a charset or when the named charset could not be opened; the
            // platform default charset then applies.
            return new InputStreamReader(buffer);
        }
    }

    public InputStream getAsciiStream()
            throws SQLException {
        // Returns the raw bytes whatever the type, so two-byte data comes out with both bytes of
        // each character.
        return new ByteArrayInputStream(data);
    }

    public long position(String str, long pos) throws SQLException {
        // The search text is encoded by the connection and matched against the stored bytes, so
        // the result is a byte position.
        return position(connection.encode(str), pos);
    }

    public long position(Clob clob, long pos) throws SQLException {
        if (clob instanceof TdsLob) {
            return position(((TdsLob) clob).data, pos);
        }
        return position(clob.getSubString(0, (int) clob.length()), pos);
    }

    // -------------- Blob Interface. --------------.

    public byte[] getBytes(long pos, int length)
            throws SQLException {
        byte[] bytes = new byte[length];
        // pos is 1-based; a range that runs past the data makes arraycopy throw
        // IndexOutOfBoundsException rather than return fewer bytes.
        System.arraycopy(data, (int) pos - 1, bytes, 0, length);
        return bytes;
    }

    public InputStream getBinaryStream()
            throws SQLException {
        return new ByteArrayInputStream(data);
    }

    /**
     * Byte search returning the 1-based index of the first match at or after start, or -1. A start
     * below 1 is clamped to the first byte, a start past the last byte gives -1, and an empty
     * pattern returns start-1 clamped at 0. Trace: data {5,7,9,7,9}, pattern {7,9}, start 1: the
     * scan stops at i=1, k runs from 2 up to end 3 and matches 9, so 2 is returned.
     */
    public long position(byte[] pattern, long start)
            throws SQLException {
        byte[] array = data;
        byte[] target = pattern;
        // Last index where a match can begin; when the pattern is longer than the data it is
        // negative and the scan below returns -1 at once.
        int targetLength = data.length - pattern.length;
        long sourceOffset = start - 1;
        if (sourceOffset < 0)
            sourceOffset = 0;
        else if (sourceOffset >= data.length)
            return -1;

        if (pattern.length == 0)
            return sourceOffset;
        int offset = 0;
        byte first = target[offset];
        int i = (int) sourceOffset;

        while (true) {
            // Look for first element of search pattern in main array
            while (i <= targetLength && array[i] != first)
                i++;
            if (i > targetLength)
                return -1;

            // Found first element, see if the following elements also
            // match
            int k = i + 1;
            int end = k + pattern.length - 1;
            int j = offset + 1;
            // Compares the remaining pattern bytes; reaching end means every byte matched, while a
            // mismatch resumes the scan from the byte after i.
            do {
                if (k >= end)
                    return (i + 1);
            } while (array[k++] == target[j++]);
            i++;
        }
    }

    /**
     * Another TdsLob's bytes are searched directly; any other Blob is copied out first.
     */
    public long position(Blob blob, long pos) throws SQLException {
        if (blob instanceof TdsLob)
            return position(((TdsLob) blob).data, pos);
        return position(blob.getBytes(0, (int) blob.length()), pos);
    }

    /**
     * This and every method below throw SQLFeatureNotSupportedException, so the value cannot be
     * changed or freed through this object.
     */
    public void free() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public InputStream getBinaryStream(long l1, long l2) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public Reader getCharacterStream(long l1, long l2) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.OutputStream setAsciiStream(long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.OutputStream setBinaryStream(long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int setBytes(long l, byte[] bytes) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int setBytes(long l, byte[] bytes, int n1, int n2) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.io.Writer setCharacterStream(long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int setString(long l, String string) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int setString(long l, String string, int n1, int n2) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void truncate(long l) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }
}
