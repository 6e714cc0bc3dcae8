package com.fenvetro.mobtr.api;

import com.fenvetro.mobtr.api.io.CustomClassFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what CustomOutputStream writes, for the same protocol version.
 */
public class CustomInputStream extends CompactInputStream {
    private final int protocolVersion;
    private final CustomClassFactory factory;

    public CustomInputStream(InputStream in, int protocolVersion) {
        super(in);
        this.protocolVersion = protocolVersion;
        factory = new CustomClassFactory(protocolVersion);
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public CustomSerializable readCustomSerializable() throws IOException {
        int id = readCompactInt();
        if (id == 0)
            return null;
        CustomSerializable object = factory.getInstanceById(id);
        // a negative id is a shared enum constant: nothing follows and it is never filled
        if (id > 0)
            object.readSelf(this);
        return object;
    }

    public Object readObjectUnsafe() throws IOException {
        return readCustomSerializable();
    }
}
