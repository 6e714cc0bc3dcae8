/*
 * Base class for marshallers that exchange batches of objects through reusable flyweight stream
 * chains. Subclasses may add top layers through wrapOutput and wrapInput, and supply per-object
 * write and read. A batch is one count byte followed by the objects. Bytes that are left over
 * after a read are kept and fed in front of the next input.
 */
package com.fenvetro.mobtr.api.io;

import com.fenvetro.mobtr.api.ByteBuffer;
import com.fenvetro.mobtr.api.Marshaller;
import com.fenvetro.mobtr.api.MarshallerParams;
import com.fenvetro.mobtr.util.List;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FlyweightMarshaller implements Marshaller {
    private final MarshallerParams params;
    private final FlyweightOutputStream foutput;
    private final FlyweightInputStream finput;
    /**
     * Holds bytes left over after one batch, which the next readObjects reads before its new
     * stream.
     */
    private final ByteBuffer bytesFromPreviousInput = new ByteBuffer();

    protected FlyweightMarshaller(MarshallerParams params, FlyweightInputStream finput, FlyweightOutputStream foutput) {
        try {
            this.params = params;
            // The wrap hooks run here, from the base constructor, and any IOException they throw
            // becomes IllegalArgumentException.
            this.foutput = wrapOutput(params, foutput);
            this.finput = wrapInput(params, finput);
        } catch (IOException e) {
            throw new IllegalArgumentException(e.toString());
        }
    }

    public MarshallerParams getParams() {
        return params;
    }

    public void writeObjects(List list, OutputStream output) throws IOException {
        try {
            int n = list.size();
            if (n != 0) {
                // The count goes out as a single byte, so a batch holds 1 to 255 objects. An empty
                // list writes nothing at all.
                if (n > 255)
                    throw new IllegalArgumentException("Too many objects: " + n);
                foutput.setOutputStream(output);
                foutput.write(n);
                for (int i = 0; i < n; i++)
                    write(list.getElement(i), foutput);
                foutput.flush();
            }
        } catch (IOException e) {
            // IOException passes through unchanged, while any other exception becomes a
            // RuntimeException that carries only its toString text.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    public int readObjects(List list, InputStream input) throws IOException {
        try {
            if (bytesFromPreviousInput.size() > 0)
                input = new CompositeInputStream(bytesFromPreviousInput.getStreamForRead(), input);
            finput.setInputStream(input);
            // A negative value means the input was already at its end, which an empty batch from
            // writeObjects also produces; the call then returns 0 without adding anything.
            int n = finput.read();
            if (n < 0)
                n = 0;
            else {
                for (int i = 0; i < n; i++) {
                    list.addElement(read(finput));
                }
                // Keep unconsumed bytes for the next read
                bytesFromPreviousInput.reset().readFrom(input);
                // Suck up remaining bytes from the wrapped streams
                finput.suck();
            }
            // Returns the number of objects appended to list, which is the count byte that was
            // read.
            return n;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    protected FlyweightOutputStream wrapOutput(MarshallerParams params, FlyweightOutputStream out) throws IOException {
        // no more wrappers by default
        return out;
    }

    protected FlyweightInputStream wrapInput(MarshallerParams params, FlyweightInputStream in) throws IOException {
        // no more wrappers by default
        return in;
    }

    protected abstract void write(Object object, FlyweightOutputStream output) throws IOException;

    protected abstract Object read(FlyweightInputStream input) throws IOException;
}
