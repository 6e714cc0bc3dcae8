/*
 * Wraps an output stream and hands each compact write to its own CompactWriter, passing this
 * stream so the writer's bytes go through the filter. writeUtfChar and writeBoolean are final, so
 * subclasses can override only the string, int and long writes.
 */
package com.fenvetro.mobtr.api;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Provides writing of primitives and strings in a compact way.
 * See {@link CompactWriter} for details.
 */
public class CompactOutputStream extends FilterOutputStream {
    public CompactOutputStream(OutputStream out) {
        super(out);
    }

    public void writeString(String s) throws IOException {
        writer.writeString(s, this);
    }

    public void writeCompactInt(int i) throws IOException {
        writer.writeCompactInt(i, this);
    }

    public void writeCompactLong(long i) throws IOException {
        writer.writeCompactLong(i, this);
    }

    public final void writeUtfChar(char c) throws IOException {
        writer.writeUtfChar(c, this);
    }

    public final void writeBoolean(boolean b) throws IOException {
        writer.writeBoolean(b, this);
    }

    private final CompactWriter writer = new CompactWriter();
}
