/*
 * Reads protocol fields from a received message, in the layout IPW writes: unsigned big-endian
 * integers and UTF-8 strings preceded by their byte count as unsigned LEB128. The reader walks
 * from a start position (ComReq places it at the payload of the expected response chunk) while
 * byteArray still hands out the whole message, so a ProtocolParser can read every chunk again.
 * Reading past the end throws BufferUnderflowException instead of returning made-up zeros.
 */
package com.netease.npsdk.utils;

import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;

public class IPR {

    private final byte[] mData;
    private final int mEnd;
    private int mPos;

    /** Reads data from its first to its last byte. */
    public IPR(byte[] data) {
        this(data, 0, data.length);
    }

    /** Reads data from start up to (not including) end; byteArray still returns all of data. */
    public IPR(byte[] data, int start, int end) {
        if (start < 0 || end > data.length || start > end) {
            throw new IndexOutOfBoundsException("range " + start + ".." + end + " of " + data.length);
        }
        mData = data;
        mPos = start;
        mEnd = end;
    }

    public int readU8() {
        need(1);
        return mData[mPos++] & 0xFF;
    }

    public int readU16() {
        return (readU8() << 8) | readU8();
    }

    public long readU32() {
        return ((long) readU16() << 16) | readU16();
    }

    /** All 64 bits; a value over 2^63 comes back as a negative long. */
    public long readU64() {
        return (readU32() << 32) | readU32();
    }

    /** Unsigned LEB128; more than 64 bits of value is refused. */
    public long readULEB128() {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = readU8();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                if (shift == 63 && b > 1) {
                    break;
                }
                return value;
            }
        }
        throw new NumberFormatException("ULEB128 value longer than 64 bits");
    }

    /** A ULEB128 byte count, then that many bytes decoded as UTF-8. */
    public String readUTF8AsStringWithULEB128Length() {
        long length = readULEB128();
        if (length > remaining()) {
            throw new BufferUnderflowException();
        }
        String value = new String(mData, mPos, (int) length, StandardCharsets.UTF_8);
        mPos += (int) length;
        return value;
    }

    public byte[] readBytes(int count) {
        need(count);
        byte[] bytes = new byte[count];
        System.arraycopy(mData, mPos, bytes, 0, count);
        mPos += count;
        return bytes;
    }

    /** Bytes left before the end of the readable range. */
    public int remaining() {
        return mEnd - mPos;
    }

    /** The whole message this reader was made over, from its first byte. */
    public byte[] byteArray() {
        return mData;
    }

    private void need(int count) {
        if (count < 0 || count > remaining()) {
            throw new BufferUnderflowException();
        }
    }
}
