/*
 * Reads a stream of named entries, each a header (name string, compact-int parameter count, then
 * name/value string pairs) followed by a body sent as chunks, each prefixed by its compact-int
 * byte count, with a negative count ending the body. The field entrySize holds the bytes left in
 * the current chunk: zero means the next size must be read, negative means the body is over.
 * nextEntry drains any remaining body through read(), parses the next header and resets entrySize
 * to zero; the read methods then return body bytes until the terminator, and -1 after it until
 * nextEntry is called again.
 */
package com.fenvetro.mobtr.api;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads several entries from one stream. Each entry has a name, parameters
 * and a body written as size-prefixed chunks.
 */
public class BundleInputStream extends InputStream {
    private CompactInputStream in;
    private int entrySize;

    public BundleInputStream(InputStream in) throws IOException {
        this.in = new CompactInputStream(in);
    }

    /**
     * Returns null when the stream ends while a header is being read, which marks the end of the
     * bundle.
     */
    public BundleEntry nextEntry() throws IOException {
        BundleEntry entry;

        try {
            //Skip all remained body
            while (read() != -1)
                ; // no body in loop

            entry = new BundleEntry(in.readString());
            int paramsCount = in.readCompactInt();
            for (int i = 0; i < paramsCount; i++) {
                String name = in.readString();
                String value = in.readString();
                entry.setParameter(name, value);
            }

            entrySize = 0;
        } catch (EOFException e) {
            entry = null;
        }

        return entry;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (b == null) {
            throw new NullPointerException();
        }

        if ((off < 0) || (len < 0) || (len > b.length - off)) {
            throw new IndexOutOfBoundsException();
        }

        if (len == 0) {
            return 0;
        }

        int retCount = 0;
        int readCount = 0;

        // Copies bytes across chunk boundaries; for example, chunks of 3 and 5 bytes with len 6
        // read 3, fetch size 5, then read 3 more, leaving entrySize at 2 and returning 6.
        while (true) {
            if (entrySize >= len) {
                readCount = in.read(b, off, len);
                if (readCount == -1) {
                    return (retCount > 0) ? retCount : -1;
                }
                entrySize -= readCount;
                retCount += readCount;
                return retCount;
            }

            if (entrySize > 0) {
                readCount = in.read(b, off, entrySize);
                if (readCount == -1) {
                    return (retCount > 0) ? retCount : -1;
                }
                if (readCount < entrySize) {
                    entrySize -= readCount;
                    return retCount + readCount;
                }

                // read all entry bytes, fetch the size of the next chunk
                entrySize = readInt();
                // A negative size ends the body: the bytes already copied are returned and
                // entrySize stays negative, so later reads return -1.
                if (entrySize < 0) {
                    return retCount + readCount;
                }

                retCount += readCount;
                off += readCount;
                len -= readCount;
            } else if (entrySize == 0) {
                entrySize = readInt();
                if (entrySize < 0) {
                    return (retCount > 0) ? retCount : -1;
                }
            } else {
                return -1;
            }
        }
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read() throws IOException {
        while (true) {
            if (entrySize > 0) {
                entrySize--;
                return in.read();
            }
            if (entrySize == 0) {
                entrySize = readInt();
                if (entrySize == -1)
                    return -1;
            } else {
                return -1;
            }
        }
    }

    /**
     * @return int entrySize number, -1 if EOF
     * @throws IOException if an exception occured when reading
     */
    private int readInt() throws IOException {
        // End of stream comes back as -1, so it is handled the same way as the body terminator.
        int ret;
        try {
            ret = in.readCompactInt();
        } catch (EOFException e) {
            ret = -1;
        }
        return ret;
    }

    public void close() throws IOException {
        in.close();
    }
}
