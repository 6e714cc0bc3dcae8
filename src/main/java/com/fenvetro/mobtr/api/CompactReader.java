/*
 * Decodes the byte forms CompactWriter produces: zigzag varints, one char in one to three UTF-8
 * bytes, one-byte booleans and length-prefixed strings. Every method gets its bytes through
 * readByte, so a stream that ends early surfaces as EOFException, and bytes that break the format
 * throw StreamCorruptedException.
 */
package com.fenvetro.mobtr.api;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamCorruptedException;

/**
 * Reads what {@link CompactWriter} writes. The end of the stream in the middle of a value, or
 * before it, is an EOFException.
 */
public class CompactReader {
    public int readCompactInt(InputStream in) throws IOException {
        long l = readCompactLong(in);
        // Casting to int and comparing rejects any long outside the int range instead of letting
        // it wrap.
        if (l != (int)l)
            throw new StreamCorruptedException("Compact int out of range: " + l);
        return (int)l;
    }

    public long readCompactLong(InputStream in) throws IOException {
        long v = 0;
        for (int shift = 0; ; shift += 7) {
            // Shifts 0, 7, ..., 63 allow ten bytes, enough for 64 bits; an eleventh byte fails.
            if (shift > 63)
                throw new StreamCorruptedException("Compact number too long");
            int b = readByte(in);
            v |= (long)(b & 0x7F) << shift;
            // A byte without the high bit ends the number; undoing zigzag maps v=1 to (0 ^ -1) =
            // -1 and v=4 to 2.
            if ((b & 0x80) == 0)
                return (v >>> 1) ^ -(v & 1);
        }
    }

    public char readUtfChar(InputStream in) throws IOException {
        int b = readByte(in);
        if (b < 0x80)
            return (char)b;
        if ((b & 0xE0) == 0xC0)
            return (char)(((b & 0x1F) << 6) | readTail(in));
        if ((b & 0xF0) == 0xE0)
            return (char)(((b & 0x0F) << 12) | (readTail(in) << 6) | readTail(in));
        throw new StreamCorruptedException("Bad char lead byte: " + b);
    }

    public boolean readBoolean(InputStream in) throws IOException {
        return readByte(in) != 0;
    }

    public String readString(InputStream in) throws IOException {
        int n = readCompactInt(in);
        // The writer uses -1 for null, and any negative length reads as null.
        if (n < 0)
            return null;
        // grows as chars arrive, so a corrupt length allocates nothing up front
        StringBuffer sb = new StringBuffer(Math.min(n, 64));
        for (int i = 0; i < n; i++)
            sb.append(readUtfChar(in));
        return sb.toString();
    }

    private static int readTail(InputStream in) throws IOException {
        int b = readByte(in);
        if ((b & 0xC0) != 0x80)
            throw new StreamCorruptedException("Bad char continuation byte: " + b);
        return b & 0x3F;
    }

    private static int readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0)
            throw new EOFException();
        return b;
    }
}
