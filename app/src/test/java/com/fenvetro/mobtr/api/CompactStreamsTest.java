package com.fenvetro.mobtr.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.junit.Test;

public class CompactStreamsTest {
    static final int[] INTS = {0, 1, -1, 63, -64, 64, 127, 128, -129, 300, Integer.MAX_VALUE, Integer.MIN_VALUE};
    static final long[] LONGS = {0, -1, 1L << 40, -(1L << 40), Long.MAX_VALUE, Long.MIN_VALUE};
    static final String[] STRINGS = {null, "", "a\u0000b", "\u00e9\u07ff\u0800\uffff", "\ud83d\ude00 \u65e5\u672c"};

    @Test
    public void numbersStringsAndBooleansComeBackWhole() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CompactOutputStream out = new CompactOutputStream(bytes);
        for (int i : INTS)
            out.writeCompactInt(i);
        for (long l : LONGS)
            out.writeCompactLong(l);
        for (String s : STRINGS)
            out.writeString(s);
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeUtfChar('\u20ac');
        CompactInputStream in = new CompactInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        for (int i : INTS)
            assertEquals(i, in.readCompactInt());
        for (long l : LONGS)
            assertEquals(l, in.readCompactLong());
        for (String s : STRINGS)
            assertEquals(s, in.readString());
        assertEquals(true, in.readBoolean());
        assertEquals(false, in.readBoolean());
        assertEquals('\u20ac', in.readUtfChar());
        try {
            in.readCompactInt();
            fail("read past the end");
        } catch (EOFException expected) {
        }
        // the -1 that ends a bundle body is one byte
        bytes.reset();
        out.writeCompactInt(-1);
        assertEquals(1, bytes.size());
    }

    @Test
    public void aTooLongIntIsAnError() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new CompactOutputStream(bytes).writeCompactLong(1L << 40);
        try {
            new CompactInputStream(new ByteArrayInputStream(bytes.toByteArray())).readCompactInt();
            fail("a long read as an int");
        } catch (IOException expected) {
        }
    }
}
