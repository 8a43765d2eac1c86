/*
 * Writes the fields of one protocol chunk into a growing byte buffer. Integers are unsigned and
 * big-endian (U8, U16, U32, U64); a string is its UTF-8 bytes preceded by their count as an
 * unsigned LEB128 number, 7 bits a byte, low group first, high bit set on every byte but the
 * last (3 -> 0x03, 300 -> 0xAC 0x02). Chunk builders extend this class and write their fields in
 * the constructor; ComReq sends what byteArray returns.
 */
package com.netease.npsdk.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class IPW {

    private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();

    /** Writes the low 8 bits of value. */
    public void writeU8(int value) {
        mOut.write(value & 0xFF);
    }

    /** Writes the low 16 bits of value, high byte first. */
    public void writeU16(int value) {
        writeU8(value >>> 8);
        writeU8(value);
    }

    /** Writes the low 32 bits of value, high byte first. */
    public void writeU32(long value) {
        writeU16((int) (value >>> 16));
        writeU16((int) value);
    }

    /** Writes all 64 bits of value, high byte first; a negative long stands for a value over 2^63. */
    public void writeU64(long value) {
        writeU32(value >>> 32);
        writeU32(value);
    }

    /** Writes value as unsigned LEB128: 7 bits a byte, continuation bit 0x80 on all but the last. */
    public void writeULEB128(long value) {
        do {
            int group = (int) (value & 0x7F);
            value >>>= 7;
            writeU8(value != 0 ? group | 0x80 : group);
        } while (value != 0);
    }

    /** Writes the UTF-8 byte count as ULEB128, then the bytes; null is written as the empty string. */
    public void writeUTF8WithULEB128Length(String value) {
        byte[] bytes = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        writeULEB128(bytes.length);
        mOut.write(bytes, 0, bytes.length);
    }

    /** Writes raw bytes unchanged. */
    public void writeBytes(byte[] bytes) {
        mOut.write(bytes, 0, bytes.length);
    }

    /** The bytes written so far. */
    public byte[] byteArray() {
        return mOut.toByteArray();
    }
}
