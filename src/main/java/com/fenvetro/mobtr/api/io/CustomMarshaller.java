/*
 * Marshals objects with the custom serialization streams, layered over whatever flyweight chain it
 * is given. The base constructor calls wrapOutput and then wrapInput. Each accepts only a
 * framework name starting with CUSTOM and a whole-number version, and puts a custom stream on top
 * of the given flyweight. write and read later cast that top stream back to the custom type.
 */
package com.fenvetro.mobtr.api.io;

import com.fenvetro.mobtr.api.CustomInputStream;
import com.fenvetro.mobtr.api.CustomOutputStream;
import com.fenvetro.mobtr.api.MarshallerParams;

import java.io.IOException;

/**
 * CustomSerializable serialization
 */
public class CustomMarshaller extends FlyweightMarshaller {
    public CustomMarshaller(MarshallerParams params, FlyweightInputStream finput, FlyweightOutputStream foutput) {
        super(params, finput, foutput);
    }

    protected FlyweightInputStream wrapInput(MarshallerParams params, FlyweightInputStream in) {
        if (!params.getSerializationFramework().startsWith("CUSTOM"))
            throw new IllegalArgumentException("CustomMarshaller can only work with CUSTOM serialization framework");
        String versionString = params.getSerializationVersion();
        try {
            // The version must be a plain integer, so "2" is accepted but "2.1" or an empty value
            // ends in IllegalArgumentException.
            int protocolVersion = Integer.parseInt(versionString);
            // Using in as the chained base means a later setInputStream reaches the stream beneath
            // the custom reader, so the reader itself is reused.
            return new ChainedInputStream(new CustomInputStream(in, protocolVersion), in);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Can not parse protocol version: " + versionString);
        }
    }

    protected FlyweightOutputStream wrapOutput(MarshallerParams params, FlyweightOutputStream out) {
        if (!params.getSerializationFramework().startsWith("CUSTOM"))
            throw new IllegalArgumentException("CustomMarshaller can only work with CUSTOM serialization framework");
        String versionString = params.getSerializationVersion();
        try {
            int protocolVersion = Integer.parseInt(versionString);
            return new ChainedOutputStream(new CustomOutputStream(out, protocolVersion), out);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Can not parse protocol version: " + versionString);
        }
    }

    protected void write(Object object, FlyweightOutputStream output) throws IOException {
        ((CustomOutputStream)output.getOutputStream()).writeObjectUnsafe(object);
    }

    protected Object read(FlyweightInputStream input) throws IOException {
        // The cast holds because wrapInput made a CustomInputStream the top of the chain this
        // marshaller reads through.
        return ((CustomInputStream)input.getInputStream()).readCustomSerializable();
    }
}
