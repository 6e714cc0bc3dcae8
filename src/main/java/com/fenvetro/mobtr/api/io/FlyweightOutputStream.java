/*
 * A filter output stream whose destination can be swapped, so wrapper streams built over it can be
 * reused for each new output. Both write methods count the bytes they pass on in a shared static
 * counter.
 */
package com.fenvetro.mobtr.api.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This OutputStream is lightweight holder for underlying OutputStream
 * */
public class FlyweightOutputStream extends FilterOutputStream {
    public static int total_output = 0;   // :debug:

    public FlyweightOutputStream(OutputStream out) {
        super(out);
    }

    public FlyweightOutputStream() {
        super(null);
    }

    public void setOutputStream(OutputStream out) {
        this.out = out;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Hands the whole slice to the destination in one call instead of the byte-by-byte default of
     * FilterOutputStream.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        total_output += len;    // :debug:
        out.write(b, off, len);
    }

    public void write(int b) throws IOException {
        total_output ++;      // :debug:
        out.write(b);
    }
}
