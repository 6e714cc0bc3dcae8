package com.fenvetro.mobtr.api;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes primitives and strings in a compact way; {@link CompactReader} reads them back.
 * <ul>
 * <li>compact int and long: zigzag (so small negatives stay short, -1 is one byte), then 7 bits a
 * byte, low bits first, the high bit set on every byte but the last;</li>
 * <li>char: UTF-8 form of one char, 1 to 3 bytes;</li>
 * <li>boolean: one byte, 0 or 1;</li>
 * <li>string: compact int length, -1 for null, then each char.</li>
 * </ul>
 */
public class CompactWriter {
    public void writeCompactInt(int i, OutputStream out) throws IOException {
        writeCompactLong(i, out);
    }

    public void writeCompactLong(long l, OutputStream out) throws IOException {
        long v = (l << 1) ^ (l >> 63);
        while ((v & ~0x7FL) != 0) {
            out.write((int)(v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write((int)v);
    }

    public void writeUtfChar(char c, OutputStream out) throws IOException {
        if (c >= 1 && c <= 0x7F) {
            out.write(c);
        } else if (c <= 0x7FF) {
            out.write(0xC0 | (c >> 6));
            out.write(0x80 | (c & 0x3F));
        } else {
            out.write(0xE0 | (c >> 12));
            out.write(0x80 | ((c >> 6) & 0x3F));
            out.write(0x80 | (c & 0x3F));
        }
    }

    public void writeBoolean(boolean b, OutputStream out) throws IOException {
        out.write(b ? 1 : 0);
    }

    public void writeString(String s, OutputStream out) throws IOException {
        if (s == null) {
            writeCompactInt(-1, out);
            return;
        }
        int n = s.length();
        writeCompactInt(n, out);
        for (int i = 0; i < n; i++)
            writeUtfChar(s.charAt(i), out);
    }
}
