/*
 * Wraps streams in jzlib compression or decompression, chosen by an integer type code. DEFAULT
 * equals JZLIB, so the one-argument overloads pick jzlib. Output streams deflate at the best
 * compression level with partial flush mode, behind a 4096-byte buffer. Written bytes therefore
 * reach the deflater only when that buffer fills, is flushed or is closed.
 */
package com.fenvetro.mobtr.api.zip;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZInputStream;
import com.jcraft.jzlib.ZOutputStream;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class CompressFactory {
    private CompressFactory() {}

    public static final int DEFAULT = 2;

    public static final int JZLIB = 2;

    public static InputStream createInputStream(InputStream compressed) {
        return createInputStream(DEFAULT, compressed);
    }

    public static InputStream createInputStream(
        int compress_type,
        InputStream compressed)
    {
        switch (compress_type) {
            case JZLIB:
                return new ZInputStream(compressed);

            // Only JZLIB (2) is accepted; every other code, DEFAULT aside, ends here with an
            // exception.
            default:
                throw new IllegalArgumentException("Unknown compression type");
        }
    }

    public static OutputStream createOutputStream(OutputStream compressed) {
        return createOutputStream(DEFAULT, compressed);
    }

    public static OutputStream createOutputStream(
        int compress_type,
        OutputStream compressed)
    {
        switch (compress_type) {
            case JZLIB:
                ZOutputStream zstream = new ZOutputStream(compressed, JZlib.Z_BEST_COMPRESSION);
                zstream.setFlushMode(JZlib.Z_PARTIAL_FLUSH);
                return new BufferedOutputStream(zstream, 4096);

            // As on the input side, any code other than 2 is rejected before a stream is built.
            default:
                throw new IllegalArgumentException("Unknown compress_type!");
        }
    }
}
