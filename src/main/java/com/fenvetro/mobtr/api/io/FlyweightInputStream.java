/*
 * A filter input stream whose source can be swapped at any time. It lets wrapper streams be built
 * once and then pointed at each new input. suck is forwarded to the current source when that
 * source supports it.
 */
package com.fenvetro.mobtr.api.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exchangibe InputStream for flyweigth wrappers
 * */
public class FlyweightInputStream extends FilterInputStream implements SuckingStream {
    /**
     * This shared counter goes up only on single-byte reads, because bulk reads bypass read().
     */
    public static int total_input = 0;   // :debug:

    public FlyweightInputStream(InputStream in) {
        super(in);
    }

    public FlyweightInputStream() {
        super(null);
    }

    public void setInputStream(InputStream in) {
        this.in = in;
    }

    public InputStream getInputStream() {
        return in;
    }    

    public void suck() throws IOException {
        if (in instanceof SuckingStream)
            ((SuckingStream)in).suck();
    }

    public int read() throws IOException {
        total_input++;     // :debug:
        return super.read();
    }
}
