/*
 * Presents an XA transaction id stored in a byte array at a given offset, and decodes its parts on
 * each call instead of copying them at construction. The layout is a 4-byte little-endian format
 * id, then one length byte each for the global id and the branch qualifier, then the global id
 * followed by the branch qualifier. Equality and hash code work by value, so an instance matches
 * any Xid with the same three parts.
 */
package com.inet.tds;

import javax.transaction.xa.Xid;

/**
 * This is the definition of the XID used by the TDS Driver.
 */
class TdsXid implements Xid {

    /**
     * Held by reference, not copied, so later changes to the caller's array change this id.
     */
    private byte[] data;
    private int offset;

    TdsXid(byte data[], int offset) {
        this.data = data;
        this.offset = offset;
    }

    public int getFormatId() {
        // Little-endian: bytes 01 00 00 00 give 1 and 00 01 00 00 give 256.
        return (data[offset] & 0xFF) + ((data[offset + 1] & 0xFF) << 8) + ((data[offset + 2] & 0xFF) << 16) + ((data[offset + 3] & 0xFF) << 24);
    }

    public byte[] getGlobalTransactionId() {
        byte length = data[offset + 4];
        byte[] result = new byte[length];
        // Each call returns a fresh copy starting 6 bytes past offset.
        System.arraycopy(data, offset + 6, result, 0, length);
        return result;
    }

    public byte[] getBranchQualifier() {
        byte length = data[offset + 5];
        byte[] result = new byte[length];
        System.arraycopy(data, offset + 6 + data[offset + 4], result, 0, length);
        return result;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer(getClass().getName());
        buffer.append('(').append(getFormatId()).append(',');
        buffer.append(TdsStatement.bytesToHex(getGlobalTransactionId())).append(',');
        buffer.append(TdsStatement.bytesToHex(getBranchQualifier()));
        buffer.append(')');
        return buffer.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Xid)) {
            return false;
        }
        if (getFormatId() != ((Xid) obj).getFormatId()) {
            return false;
        }
        if (!equalBytes(getGlobalTransactionId(), ((Xid) obj).getGlobalTransactionId())) {
            return false;
        }
        if (!equalBytes(getBranchQualifier(), ((Xid) obj).getBranchQualifier())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three parts that equals compares, so equal ids get equal hash codes.
        return (getFormatId() * 31 + java.util.Arrays.hashCode(getGlobalTransactionId())) * 31 + java.util.Arrays.hashCode(getBranchQualifier());
    }

    static boolean equalBytes(byte b0[], byte b1[]) {
        if (b0.length == b1.length) {
            for (int i = 0; i < b0.length; i++) {
                if (b0[i] != b1[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
