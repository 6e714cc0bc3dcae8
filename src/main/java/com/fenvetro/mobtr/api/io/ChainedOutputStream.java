/*
 * Writes pass through the wrapping output stream, while setOutputStream retargets only the base
 * flyweight beneath it, so a wrapper chain survives a change of destination.
 */
package com.fenvetro.mobtr.api.io;

import java.io.OutputStream;

/**
 * Single delegable interface for 2 unrelated glued together streams
 */
public class ChainedOutputStream extends FlyweightOutputStream {
    private FlyweightOutputStream fos;

    public ChainedOutputStream(OutputStream os, FlyweightOutputStream fos) {
        super(os);
        this.fos = fos;
    }

    public void setOutputStream(OutputStream in) {
        fos.setOutputStream(in);
    }
}
