/*
 * Wraps an input stream and hands each compact read to its own CompactReader, passing this stream
 * so the reader pulls bytes through the filter. The reader field is initialized while the instance
 * is built, before any method can run.
 */
package com.fenvetro.mobtr.api;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides reading of primitives and strings in a compact way.
 * See {@link CompactReader} for details.
 */
public class CompactInputStream extends FilterInputStream {

    public CompactInputStream(InputStream in) {
        super(in);
    }

    public String readString() throws IOException {
        return reader.readString(this);
    }

    public int readCompactInt() throws IOException {
        return reader.readCompactInt(this);
    }

    public long readCompactLong() throws IOException {
        return reader.readCompactLong(this);
    }

    public char readUtfChar() throws IOException {
        return reader.readUtfChar(this);
    }

    public boolean readBoolean() throws IOException {
        return reader.readBoolean(this);
    }

    private final CompactReader reader = new CompactReader();
}
