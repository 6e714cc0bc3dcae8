/*
 * Joins a wrapping input stream, through which all reads go, to the base flyweight beneath it, so
 * that setInputStream swaps only the bottom source.
 */
package com.fenvetro.mobtr.api.io;

import java.io.InputStream;

/**
 * Single delegable interface for couple of glued streams
 */
public class ChainedInputStream extends FlyweightInputStream {
    private FlyweightInputStream fis;

    public ChainedInputStream(InputStream is, FlyweightInputStream fis) {
        super(is);
        this.fis = fis;
    }

    public void setInputStream(InputStream in) {
        fis.setInputStream(in);
    }
}
